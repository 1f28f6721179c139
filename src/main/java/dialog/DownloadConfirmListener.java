package dialog;

/**
 * Receives the button choice of DownloadConfirmDialog, on the UI thread.
 */
public interface DownloadConfirmListener {
    void onConfirm();

    void onCancel();
}
