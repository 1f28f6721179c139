/*
 * Shows an update dialog with an update button and a cancel button, built on BaseDialog from the
 * same layout as the forced update dialog. It can be cancelled, and it has no key handling of its
 * own. setContent writes into the message view that initView inflates. showDialog creates the
 * dialog on first use and then shows or dismisses it only when its visible state differs from what
 * is asked.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.ui.widget.BaseDialog;

public class UpdateDialog extends BaseDialog {
    View contentView;
    TextView messageView;

    public UpdateDialog(Context context) {
        super(context, R.style.AlertDialogCustom);
    }

    public UpdateDialog setConfirmListener(DialogInterface.OnClickListener onClickListener) {
        addPositiveButton(context.getString(R.string.dialog_button_update), onClickListener);
        return this;
    }

    public UpdateDialog setCancelListener(DialogInterface.OnClickListener listener) {
        addNegativeButton(context.getString(R.string.text_cancel_upper_case), listener);
        return this;
    }

    public void setContent(String content) {
        messageView.setText(content);
    }

    @Override
    public void applyView() {
        builder.setView(contentView);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void initView() {
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_wifix_update_dialog, null);
        this.messageView = (TextView) contentView.findViewById(R.id.update_message);
    }

    @Override
    public void configureWindow(Window window) {
        window.setWindowAnimations(R.style.input_dialog_anim);
    }

    @Override
    public void configureDialog(AlertDialog dialog) {
        // Cancelable, so the back key or the platform's cancel handling can dismiss this dialog.
        // Contrast the forced update dialog, which sets false here.
        dialog.setCancelable(true);
    }

    @Override
    public void showDialog(boolean show) {
        // The dialog is created on first use, so showDialog(false) before any show builds the
        // dialog and then does nothing more.
        if (dialog == null) {
            createDialog();
        }

        if (show) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
