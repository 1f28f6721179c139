package dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import open.lib.supplies.R;

/**
 * Asks before a download that is not on Wi-Fi.
 */
public class DownloadConfirmDialog extends AlertDialog {

    /**
     * listener must be non-null, since either button calls it. A button click closes the dialog as
     * AlertDialog does, but back or an outside touch calls neither method.
     */
    public DownloadConfirmDialog(Context context, final DownloadConfirmListener listener) {
        super(context);
        setMessage(context.getString(R.string.ls_ads_download_confirm_message));
        setButton(BUTTON_POSITIVE, context.getString(R.string.ls_ads_download_confirm_ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(R.string.ls_ads_download_confirm_cancel), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onCancel();
            }
        });
    }
}
