/*
 * Holds a lazily created shared TimeoutHandler and a separate Handler that callers can set. reset
 * drops the instance, so the next getInstance makes a new one.
 */
package app.timeout;

import android.os.Handler;

public class TimeoutManager {

    private static TimeoutHandler instance = null;
    private static Handler handler = null;

    public static Handler getHandler() {
        return handler;
    }

    public static void setHandler(Handler h) {
        handler = h;
    }

    public static TimeoutHandler getInstance() {
        if (instance == null) {
            instance = new TimeoutHandler();
        }
        return instance;
    }

    /**
     * Messages already posted to the old handler still fire, because reset does not remove them.
     */
    public static void reset() {
        instance = null;
    }
}
