package open.lib.supplies.api.natv;

import android.content.Context;
import android.view.View;

/**
 * The data and events of one native ad of the OP network.
 */
public interface NativeADMeta {
    double getAppRank();

    String getTitle();

    String getDesc();

    String getADURL();

    String getIconUrl();

    long getExpireTime();

    String getBackgroundUrl();

    void onPrepared(Context context);

    /**
     * Event reports. These two take the view the ad is shown in, while onPrepared takes only a
     * context.
     */
    void onImpressed(View view);

    void onClicked(View view);
}
