package com.sydelia.wifix.data;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.sydelia.wifix.R;

/**
 * Asks before leaving the app; confirming calls the listener.
 */
public class ExitDialog {

    private final Dialog dialog;

    public ExitDialog(Activity activity, final ExitDialogListener listener) {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_wifix_exit_dialog);
        dialog.findViewById(R.id.btn_exit_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.btn_exit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                listener.onConfirmExit();
            }
        });
    }

    public void show(Activity activity) {
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    public interface ExitDialogListener {
        void onConfirmExit();
    }
}
