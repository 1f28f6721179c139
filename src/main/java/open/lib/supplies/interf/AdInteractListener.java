package open.lib.supplies.interf;

/**
 * Set on an Ad through setAdInteractListener. Its one callback is for clicks only.
 */
public interface AdInteractListener {
    void onAdClicked();
}
