/*
 * Wraps a non-cancelable dialog holding a progress wheel, shown and hidden only through
 * setLoading, which attaches the inflated layout to the dialog the first time it is called.
 */
package com.sydelia.wifix.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pnikosis.materialishprogress.ProgressWheel;
import com.sydelia.wifix.R;

public class LoadingDialog {

    Dialog dialog;
    ProgressWheel progressWheel;
    View contentView;
    boolean contentSet = false;
    /**
     * Back presses cannot close the dialog because it is not cancelable, so within this class only
     * setLoading(false) hides it.
     */
    public LoadingDialog(Context context,int theme)
    {
        dialog = new Dialog(context, theme);
        dialog.setCancelable(false);
        contentView = View.inflate(context,R.layout.layout_wifix_loading_dialog,null);
        progressWheel = (ProgressWheel)contentView.findViewById(R.id.dialog_loading);
    }

    public void init()
    {
        dialog.setContentView(contentView);
        contentSet = true;
    }

    /**
     * Safe to call repeatedly: showing while already shown, or hiding while hidden, does nothing.
     * Content is attached lazily via init on first call, so calling init beforehand is optional.
     * On hide the wheel is stopped before dismissal.
     */
    public void setLoading(boolean loading) {

        if(!contentSet)
        {
            init();
        }

        if (loading) {
            if (!dialog.isShowing()) {
                progressWheel.spin();
                if (!progressWheel.isSpinning()) {
                    progressWheel.spin();
                }
                dialog.show();
            }
        } else {
            if (dialog.isShowing()) {
                if (progressWheel.isSpinning()) {
                    progressWheel.stopSpinning();
                }
                dialog.dismiss();
            }
        }
    }
}
