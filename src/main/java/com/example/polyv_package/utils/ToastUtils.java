/*
 * Shows short toasts built from custom layouts, centred on screen: a text toast shifted downward
 * and a text-with-icon variant. The plain and resource-id entry points pass an empty code into
 * showToastWithDetail, and showRightToast does the same into showRightToastWithDetail. Each call
 * inflates a fresh layout and builds a new Toast.
 */
package com.example.polyv_package.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.polyv_package.R;

public class ToastUtils {
    public static void showToastResId(Context ctx, int resId) {
        Resources resources = ctx.getResources();
        String msg = resources.getString(resId);
        showToast(ctx, msg);
    }
    public static void showToast(Context ctx, String msg) {
        showToastWithDetail(ctx,msg,"");
    }

    public static void showToastWithDetail(Context ctx, String msg,String code) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View layout = inflater.inflate(R.layout.toast_view, null);

        TextView textView = (TextView) layout.findViewById(R.id.toast_tv);
        // An alpha of 166 out of 255 leaves the text background partly transparent.
        textView.getBackground().setAlpha(166);
        // A non-empty code is appended in parentheses, so msg "Failed" with code "404" shows
        // "Failed(404)".
        if (TextUtils.isEmpty(code)) {
            textView.setText(msg);
        } else {
            textView.setText(msg+"("+code+")");
        }
        Toast toast = new Toast(ctx);

        int dx = 0;
        // The vertical offset from the centre is DensityUtils.dpToPx for 70, which pushes the
        // toast below the middle of the screen.
        int dy = new DensityUtils().dpToPx(ctx, 70);
        int gravity = Gravity.CENTER;
        toast.setGravity(gravity, dx, dy);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    public static void showRightToast(Context ctx, String msg, int imgId) {
        showRightToastWithDetail(ctx,msg,imgId,"");
    }

    public static void showRightToastWithDetail(Context ctx, String msg,int imgId ,String code) {
        LayoutInflater inflater = LayoutInflater.from(ctx);
        View layout = inflater.inflate(R.layout.toast_right_view, null);

        TextView textView = (TextView) layout.findViewById(R.id.toast_tv);
        if (TextUtils.isEmpty(code)) {
            textView.setText(msg);
        } else {
            textView.setText(msg+"("+code+")");
        }
        ImageView imageView = (ImageView) layout.findViewById(R.id.imageView);
        // -1 selects the bundled warning icon; any other value is used as a drawable resource id.
        if(imgId==-1){
            imageView.setImageResource(R.drawable.icon_warning);
        }
        else {
            imageView.setImageResource(imgId);
        }

        Toast toast = new Toast(ctx);
        int dx = 0;
        // No offset, so this variant sits exactly at the centre.
        int dy = 0;
        int gravity = Gravity.CENTER;
        toast.setGravity(gravity, dx, dy);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

}
