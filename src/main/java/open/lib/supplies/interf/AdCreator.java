package open.lib.supplies.interf;

import android.content.Context;

import java.util.Map;

/**
 * Loads the ads of one network from its parameter map.
 */
public interface AdCreator {
    /**
     * Results go to the listener rather than a return value, so loading may finish later.
     */
    void loadAd(Context context, Map<String, String> initialConfig, AdReqListener listener);
}
