/*
 * Gives fragments a lazy-loading hook and shared helpers that switch a page between loading,
 * content and failure states. Each time setUserVisibleHint reports the fragment visible, onVisible
 * runs the subclass's lazyLoad; a hidden report calls onInvisible. The three state helpers look up
 * uploadview, succeedview and commonfailview inside the given root and show one while hiding the
 * others, skipping any the layout lacks. The failure view's button calls reload(1), which
 * subclasses override to retry.
 */
package com.solnevik.activity.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.tencent_live_package.R;
import com.solnevik.union.base.cache.WebViewHelper;
import com.solnevik.union.utils.DrawableUtils;

abstract public class BaseLazyFragment extends Fragment {
    protected Activity activity;
    /**
     * Mirrors the most recent visibility hint.
     */
    protected boolean isVisible;
    protected WebViewHelper controller = WebViewHelper.getInstance();


    /**
     * Prefers the activity stored in onAttach and falls back to getContext when none has been
     * stored.
     */
    public Context getHostContext() {
        return activity != null ? activity : getContext();
    }

    public Activity getHostActivity() {
        return activity != null ? activity : getActivity();
    }

    protected void onVisible() {
        lazyLoad();
    }

    protected abstract void lazyLoad();

    protected void onInvisible() {
    }

    /**
     * Does nothing here; the failure button passes 1, and subclasses decide what each type means.
     */
    public void reload(int type) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reads the hint back from the base class rather than using the argument, so the flag
        // follows whatever value the base class kept.
        if (getUserVisibleHint()) {
            isVisible = true;
            onVisible();
        } else {
            isVisible = false;
            onInvisible();
        }
    }

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);
        // Stored so the host getters can return it without going through getActivity.
        this.activity = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    //显示加载动画
    protected void showUploadView(View fragmentView) {

        // Any exception, including a null root, is caught and printed, so the caller always
        // continues.
        try {

            if (fragmentView.findViewById(R.id.uploadview) != null) {
                fragmentView.findViewById(R.id.uploadview).setVisibility(View.VISIBLE);
            }

            if (fragmentView.findViewById(R.id.succeedview) != null) {
                fragmentView.findViewById(R.id.succeedview).setVisibility(View.GONE);
            }

            if (fragmentView.findViewById(R.id.commonfailview) != null) {
                fragmentView.findViewById(R.id.commonfailview).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //出错时显示
    protected void comFailView(View fragmentView, int visiableimag, String failText, String faildesc, String buttontext, String urlpage, int reloadbutton) {
        View commonfailview = fragmentView.findViewById(R.id.commonfailview);
        if (commonfailview != null && getActivity() != null) {
            FragmentActivity activity = getActivity();
            ImageView failimage = (ImageView) fragmentView.findViewById(R.id.failimage);//失败时的提醒图片
            TextView failtext = (TextView) fragmentView.findViewById(R.id.failtext);//失败时的提醒文字
            TextView faildescText = (TextView) fragmentView.findViewById(R.id.faildesc);//失败时的提醒文字
            Button faildatabtn = (Button) fragmentView.findViewById(R.id.faildatabtn);
            failimage.setImageResource(visiableimag);
            failtext.setText(failText);
            faildescText.setText(faildesc + "(" + urlpage + ")");
            // An empty label hides the retry button. Otherwise reloadbutton 2 selects the red
            // style, and any other value selects the normal style.
            if (!TextUtils.isEmpty(buttontext)) {//为空时不显示
                faildatabtn.setText(buttontext);
                faildatabtn.setVisibility(View.VISIBLE);
                faildatabtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reload(1);
                    }
                });
                if (reloadbutton == 2) {
                    faildatabtn.setTextColor(DrawableUtils.getColor(activity, R.color.b7_red_typeface_color));
                    faildatabtn.setBackground(DrawableUtils.getDrawable(activity, R.drawable.night_transsolid_redstroke_30radius));
                } else {//正常的样式
                    faildatabtn.setTextColor(DrawableUtils.getColor(activity, R.color.C4));
                    faildatabtn.setBackground(DrawableUtils.getDrawable(activity, R.drawable.radius_e13b29stroke_transsolid_30corner));
                }
            } else {
                faildatabtn.setVisibility(View.GONE);
            }
            if (fragmentView.findViewById(R.id.uploadview) != null) {
                fragmentView.findViewById(R.id.uploadview).setVisibility(View.GONE);
            }
            if (fragmentView.findViewById(R.id.succeedview) != null) {
                fragmentView.findViewById(R.id.succeedview).setVisibility(View.GONE);
            }
            commonfailview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the content view and hides the loading and failure views, tolerating missing ids and
     * exceptions the same way as showUploadView.
     */
    protected void showSucceedView(View fragmentView) {

        try {

            if (fragmentView.findViewById(R.id.uploadview) != null) {
                fragmentView.findViewById(R.id.uploadview).setVisibility(View.GONE);
            }

            if (fragmentView.findViewById(R.id.succeedview) != null) {
                fragmentView.findViewById(R.id.succeedview).setVisibility(View.VISIBLE);
            }

            if (fragmentView.findViewById(R.id.commonfailview) != null) {
                fragmentView.findViewById(R.id.commonfailview).setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
