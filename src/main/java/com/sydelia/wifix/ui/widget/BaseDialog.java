package com.sydelia.wifix.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.Window;

/**
 * Wraps an AlertDialog built from a custom view. The subclass inflates its views in initView (run
 * by the constructor, so setters work right after new), puts them into the builder in applyView,
 * and may style the window and the dialog; the dialog itself is created on first show.
 */
public abstract class BaseDialog {
    protected Context context;
    protected AlertDialog.Builder builder;
    protected AlertDialog dialog;
    protected boolean positiveEnabled = true;
    private DialogInterface.OnClickListener positiveListener;

    public BaseDialog(Context context, int themeRes) {
        this.context = context;
        // Every setter writes to this builder until createDialog.
        builder = new AlertDialog.Builder(context, themeRes);
        // initView runs inside the base constructor, before subclass field initializers. Subclass
        // fields set there can be overwritten, and fields not yet set still hold their defaults.
        initView();
    }

    protected abstract void initView();

    public abstract void applyView();

    public void configureWindow(Window window) {
    }

    public void configureDialog(AlertDialog dialog) {
    }

    public void createDialog() {
        // applyView must fill the builder before create; builder changes made after create do not
        // reach this dialog.
        applyView();
        dialog = builder.create();
        configureWindow(dialog.getWindow());
        configureDialog(dialog);
    }

    /**
     * Creates the dialog on first use; true shows it and false dismisses it, only when the state
     * changes.
     */
    public void showDialog(boolean show) {
        if (dialog == null) {
            createDialog();
        }
        if (show) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void showDialog() {
        showDialog(true);
    }

    public void setTitleRes(int titleRes) {
        builder.setTitle(context.getText(titleRes));
    }

    public void setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
    }

    /**
     * Acts on the shown dialog, so it is called after showDialog.
     */
    public void setCancelOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    /**
     * Whether pressing the positive button closes the dialog (AlertDialog closes it by default).
     * Acts on the shown dialog: false keeps it open after the listener runs.
     */
    public void setDismissible(boolean dismissible) {
        // true changes nothing, and false has no effect unless a positive listener was added
        // first.
        if (!dismissible && positiveListener != null) {
            // Replacing the button's own click handler skips AlertDialog's automatic dismiss. The
            // dialog must already be shown, since the button exists only then.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    positiveListener.onClick(dialog, AlertDialog.BUTTON_POSITIVE);
                }
            });
        }
    }

    public void setPositiveEnabled(boolean enabled) {
        // Only stored here. Subclasses apply it to the real button in their own showDialog.
        positiveEnabled = enabled;
    }

    public void addPositiveButton(String text, DialogInterface.OnClickListener listener) {
        positiveListener = listener;
        builder.setPositiveButton(text, listener);
    }

    public void addNegativeButton(String text, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(text, listener);
    }
}
