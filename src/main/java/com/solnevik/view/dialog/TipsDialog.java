/*
 * Inflates dialog_tips, fills the title and message, wires the buttons through setButton, and
 * shows the dialog before returning it, so callers keep it only to close it early. An empty title
 * hides the title view.
 */
package com.solnevik.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.example.tencent_live_package.R;

/**
 * A message with one or two buttons; a button runs its listener and closes the dialog.
 */
public class TipsDialog extends Dialog {

    private TipsDialog(Activity activity, String title, String message) {
        super(activity);
        setContentView(R.layout.dialog_tips);
        TextView titleView = (TextView) findViewById(R.id.tips_title);
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.tips_message)).setText(message);
    }

    private void setButton(int id, String text, final View.OnClickListener listener) {
        Button button = (Button) findViewById(id);
        button.setText(text);
        // Made visible here, so a button that the layout hides appears only once it is configured.
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing first lets the listener open another dialog without this one still on
                // screen; a null listener just closes.
                dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /** Two buttons: cancel and confirm. */
    public static TipsDialog showDialog(Activity activity, String title, String message, String cancelText, String confirmText,
                                        View.OnClickListener cancelListener, View.OnClickListener confirmListener) {
        TipsDialog dialog = new TipsDialog(activity, title, message);
        dialog.setButton(R.id.cancel, cancelText, cancelListener);
        dialog.setButton(R.id.confirm, confirmText, confirmListener);
        // Shown only after both buttons are wired, so neither appears unconfigured.
        dialog.show();
        return dialog;
    }

    /** One confirm button. */
    public static TipsDialog showTipsDialog(Activity activity, String title, String message, String confirmText,
                                            View.OnClickListener confirmListener) {
        TipsDialog dialog = new TipsDialog(activity, title, message);
        // Hidden rather than wired, which leaves confirm as the only button.
        dialog.findViewById(R.id.cancel).setVisibility(View.GONE);
        dialog.setButton(R.id.confirm, confirmText, confirmListener);
        dialog.show();
        return dialog;
    }
}
