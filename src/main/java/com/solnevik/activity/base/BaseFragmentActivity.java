/*
 * Gives subclasses three mutually exclusive states over the views uploadview, succeedview and
 * commonfailview: loading, content, or failure with an image, texts and an optional retry button.
 * Each switch hides the other two. The three state views are looked up through a null-tolerant
 * helper, so a layout may lack the loading or content view.
 */
package com.solnevik.activity.base;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.example.tencent_live_package.R;
import com.solnevik.union.utils.DrawableUtils;

/**
 * Base for activities that switch between loading, content and failure views, as BaseLazyFragment
 * does for fragments.
 */
public class BaseFragmentActivity extends FragmentActivity {
    protected Activity activity;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set only after super.onCreate, so it is still null for any code that runs before this
        // line.
        activity = this;
    }

    /**
     * Does nothing by default; the failure button calls reload(1) unless given its own listener.
     */
    public void reload(int type) {
    }

    //显示加载动画
    protected void showUploadView() {
        setVisibility(R.id.uploadview, View.VISIBLE);
        setVisibility(R.id.succeedview, View.GONE);
        setVisibility(R.id.commonfailview, View.GONE);
    }

    protected void showSucceedView() {
        setVisibility(R.id.uploadview, View.GONE);
        setVisibility(R.id.succeedview, View.VISIBLE);
        setVisibility(R.id.commonfailview, View.GONE);
    }

    //出错时显示
    protected void comFailView(int visiableimag, int failText, int faildesc, int buttontext,
                               @Nullable View.OnClickListener buttonListener, int reloadbutton, String urlpage) {
        View commonfailview = findViewById(R.id.commonfailview);
        // Without the failure container nothing changes, not even the loading and content views.
        if (commonfailview == null) {
            return;
        }
        ((ImageView) findViewById(R.id.failimage)).setImageResource(visiableimag);
        ((TextView) findViewById(R.id.failtext)).setText(failText);
        ((TextView) findViewById(R.id.faildesc)).setText(getString(faildesc) + "(" + urlpage + ")");
        Button faildatabtn = (Button) findViewById(R.id.faildatabtn);
        // 0 means no button. A resource that resolves to an empty string hides the button as well.
        String text = buttontext == 0 ? null : getString(buttontext);
        if (!TextUtils.isEmpty(text)) {
            faildatabtn.setText(text);
            faildatabtn.setVisibility(View.VISIBLE);
            // The listener is replaced on every call, so a handler from an earlier failure does
            // not linger.
            faildatabtn.setOnClickListener(buttonListener != null ? buttonListener : new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    reload(1);
                }
            });
            // 2 selects the red style; every other value gets the normal style.
            if (reloadbutton == 2) {
                faildatabtn.setTextColor(DrawableUtils.getColor(this, R.color.b7_red_typeface_color));
                faildatabtn.setBackground(DrawableUtils.getDrawable(this, R.drawable.night_transsolid_redstroke_30radius));
            } else {
                faildatabtn.setTextColor(DrawableUtils.getColor(this, R.color.C4));
                faildatabtn.setBackground(DrawableUtils.getDrawable(this, R.drawable.radius_e13b29stroke_transsolid_30corner));
            }
        } else {
            faildatabtn.setVisibility(View.GONE);
        }
        // The texts and the button are filled in before the failure view is made visible.
        setVisibility(R.id.uploadview, View.GONE);
        setVisibility(R.id.succeedview, View.GONE);
        commonfailview.setVisibility(View.VISIBLE);
    }

    private void setVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }
}
