package com.webank.facelight.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.webank.facelight.R;

/**
 * A dialog with a title and a message; with a click listener it also has confirm and cancel
 * buttons, which close it and tell the listener.
 */
public class TipDialog extends Dialog {
    private OnDialogClickListener listener;

    /** Hears the dialog's buttons. */
    public interface OnDialogClickListener {
        void onConfirm();

        void onCancel();
    }

    public TipDialog(Context context, String title, String message) {
        super(context);
        setContentView(R.layout.wbcf_tip_dialog);
        ((TextView) findViewById(R.id.wbcf_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.wbcf_dialog_message)).setText(message);
        findViewById(R.id.wbcf_dialog_confirm).setOnClickListener(v -> {
            dismiss();
            listener.onConfirm();
        });
        findViewById(R.id.wbcf_dialog_cancel).setOnClickListener(v -> {
            dismiss();
            listener.onCancel();
        });
        setButtonsShown(false);
        setCancelable(false);
    }

    /** Shows the buttons, which then go to listener. */
    public TipDialog setOnDialogClickListener(OnDialogClickListener listener) {
        this.listener = listener;
        setButtonsShown(true);
        return this;
    }

    private void setButtonsShown(boolean shown) {
        findViewById(R.id.wbcf_dialog_buttons).setVisibility(shown ? View.VISIBLE : View.GONE);
    }
}
