/*
 * Builds a dialog from dialog_loading, starts its frame animation and shows it from the
 * constructor. close dismisses it only while it is showing, so repeated or late calls do nothing.
 */
package com.solnevik.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.tencent_live_package.R;

/**
 * A loading animation with a message, shown as soon as it is made.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Activity activity, int messageId, boolean cancelable) {
        super(activity);
        setContentView(R.layout.dialog_loading);
        ((TextView) findViewById(R.id.loading_tv)).setText(messageId);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        ((AnimationDrawable) ((ImageView) findViewById(R.id.loading_iv)).getDrawable()).start();
        // A finishing activity can no longer host a window, so the dialog is built but not shown.
        if (!activity.isFinishing()) {
            show();
        }
    }

    public void close() {
        if (isShowing()) {
            dismiss();
        }
    }
}
