/*
 * Runs timeout callbacks on the main thread. schedule posts a message that carries the listener
 * after the given delay, and handleMessage calls onTimeout for it. The static timeout value is
 * only stored and read here; schedule uses the delay passed to it.
 */
package app.timeout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TimeoutHandler extends Handler {

    private static long DEFAULT_TIMEOUT = 45 * 1000; // ms
    /**
     * Starts at 45000 ms and is shared by all instances.
     */
    private static long timeout = DEFAULT_TIMEOUT;

    /**
     * Package-private; TimeoutManager creates the shared instance.
     */
    TimeoutHandler() {
        super(Looper.getMainLooper());
    }

    public void schedule(long delay, TimeoutListener listener) {
        Message m = Message.obtain();
        // handleMessage ignores messages with any other what value, and it skips a null listener.
        m.what = 10;
        m.obj = listener;
        sendMessageDelayed(m, delay);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 10:
                if (msg.obj != null) {
                    TimeoutListener l = (TimeoutListener) msg.obj;
                    l.onTimeout();
                }
                break;
        }
    }

    public interface TimeoutListener {
        void onTimeout();
    }

    /**
     * Update the time out; values of 1000 ms or less are ignored.
     */
    public static void setTimeout(long timeout) {
        if (timeout > 1000) {
            TimeoutHandler.timeout = timeout;
        }
    }

    public static long getTimeout() {
        return TimeoutHandler.timeout;
    }

}
