/*
 * Shows an update dialog that the user cannot cancel and that offers only an update button. The
 * back key is handled by exitKeyListener. The first press shows a toast and arms exit. A second
 * press while armed shows another toast and ends the process two seconds later. A one-shot
 * 3-second timer disarms the first armed state. showDialog() creates the dialog on first use and
 * attaches the key listener before showing it.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.sydelia.wifix.R;
import com.sydelia.wifix.ui.widget.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

public class ForceUpdateDialog extends BaseDialog {
    /**
     * The flags are static, so their state carries over to every instance of this dialog in the
     * process. exitExpired is set once the reset timer fires, and no shown code clears it.
     */
    private static Boolean exitArmed = false, exitExpired = false;
    View contentView;
    TextView messageView;
    Timer exitTimer;
    /**
     * Runs on the Timer's background thread. It disarms exit, marks the window as expired and
     * cancels its own timer so the timer thread can finish.
     */
    TimerTask exitResetTask = new TimerTask() {
        @Override
        public void run() {
            exitArmed = false;
            exitExpired = true;
            exitTimer.cancel();
        }
    };

    DialogInterface.OnKeyListener exitKeyListener = new DialogInterface.OnKeyListener() {

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Reacts only to the first key-down of the back key. A repeat count of 0 ignores the
            // auto-repeat events sent while the key is held.
            if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN)) {
                if (!exitArmed) {
                    exitArmed = true;
                    final Toast toast = Toast.makeText(context, context.getText(R.string.update_please),
                            Toast.LENGTH_SHORT);
                    toast.show();
                    // A TimerTask can be scheduled only once. After this task has run, exitExpired
                    // stays true and later first presses arm exit with no reset, so the next press
                    // exits.
                    if (!exitExpired) {
                        exitTimer = new Timer();
                        exitTimer.schedule(exitResetTask, 3000);
                    }
                } else {
                    final Toast toast = Toast.makeText(context, "exit app", Toast.LENGTH_SHORT);
                    toast.show();
                    // Ends the process with status 0 once the toast has been shown.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 2000);
                }
                // Consumes the back event, so the dialog's own cancel handling never sees it.
                return true;
            }
            return false;
        }

    };

    public ForceUpdateDialog(Context context) {
        super(context, R.style.AlertDialogCustom);
    }

    public ForceUpdateDialog setConfirmListener(DialogInterface.OnClickListener onClickListener) {
        addPositiveButton(context.getString(R.string.dialog_button_update), onClickListener);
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
        // With cancelable false, neither back nor an outside touch can dismiss the dialog. The
        // update button is the only way out other than the two-press exit.
        dialog.setCancelable(false);
    }

    @Override
    public void showDialog(boolean show) {
        // The dialog is created on first use, so showDialog works without an earlier explicit
        // create call.
        if (dialog == null) {
            createDialog();
        }

        if (show) {
            if (!dialog.isShowing()) {
                // The listener is attached just before each show. Showing a dialog that is already
                // visible does nothing.
                dialog.setOnKeyListener(exitKeyListener);
                dialog.setCancelable(false);
                dialog.show();
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }
}
