package open.lib.supplies.interf;

import android.view.View;

/**
 * One loaded ad of any network.
 */
public interface Ad {
    double getAppRank();

    String getTitle();

    String getDesc();

    String getIconUrl();

    String getBackgroundUrl();

    String getADURL();

    /**
     * This returns Object, so callers must cast it to the network's own type.
     */
    Object getRawData();

    String getPlatformName();

    void setAdInteractListener(AdInteractListener listener);

    void registerView(View view);

    void unregisterView();
}
