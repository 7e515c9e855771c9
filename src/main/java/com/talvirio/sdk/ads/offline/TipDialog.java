/*
 * Two-button message dialog inflated from layout_tip_dialog, with a builder that creates the
 * dialog at once and forwards each call to it. The buttons do not dismiss the dialog by
 * themselves; each listener has to call dismiss, as NetworkTips does. Because the views exist from
 * construction, the setters work before or after show.
 */
package com.talvirio.sdk.ads.offline;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talvirio.sdk.R;

public class TipDialog extends Dialog {

    private TextView contentView;

    private Button positiveButton;
    private Button negativeButton;

    public TipDialog(Context context, int dialogTheme) {
        super(context, dialogTheme);
        // Runs in the constructor so the text and button fields are ready before any setter is
        // called.
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflated with no parent, then set as the dialog's whole content view.
        View view = inflater.inflate(R.layout.layout_tip_dialog, null, false);
        contentView = view.findViewById(R.id.dialog_content_view);
        positiveButton = view.findViewById(R.id.dialog_positive_button);
        negativeButton = view.findViewById(R.id.dialog_negative_button);
        setContentView(view);
    }


    /**
     * Setting again replaces the earlier text and listener.
     */
    public void setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void setMessage(String text) {
        contentView.setText(text);
    }



    public void setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    /**
     * The builder owns a single dialog, so its dismiss closes that same dialog, which lets a
     * button listener close it through the builder it captured.
     */
    public static class TipDialogBuilder {
        private TipDialog dialog;

        public TipDialogBuilder(Context context) {
            dialog = new TipDialog(context, R.style.DialogTipTheme);
        }

        public TipDialogBuilder dismiss() {
            dialog.dismiss();
            return this;
        }

        public TipDialogBuilder negativeButton(CharSequence text, View.OnClickListener listener) {
            dialog.setNegativeButton(text, listener);
            return this;
        }

        public TipDialogBuilder message(String text) {
            dialog.setMessage(text);
            return this;
        }

        public TipDialogBuilder cancelable(boolean flag) {
            dialog.setCancelable(flag);
            return this;
        }

        /**
         * Returns the same dialog instance the builder keeps, now showing.
         */
        public TipDialog show() {
            dialog.show();
            return dialog;
        }

        public TipDialogBuilder positiveButton(CharSequence text, View.OnClickListener listener) {
            dialog.setPositiveButton(text, listener);
            return this;
        }
    }
}
