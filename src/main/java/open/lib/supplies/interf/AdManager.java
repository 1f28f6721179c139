package open.lib.supplies.interf;

import android.content.Context;
import android.os.Handler;

/**
 * Sends the advertising id to the handler as the String obj of a Message.
 */
public interface AdManager {
    /**
     * The result comes back through handler, on its looper's thread, not as a return value.
     */
    void getAdvertisingIdInfo(Context context, Handler handler);
}
