package com.sydelia.wifix.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Two shared handlers: one on the main thread (views, adapters, timers) and one on a worker
 * thread for jobs that must not block the screen.
 */
public class MainHandler {

    private static Handler mainHandler;
    private static Handler backgroundHandler;

    /**
     * Creates only the main handler. The background one is made on first use.
     */
    public static synchronized void init() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public static Handler getMainHandler() {
        // Lazy, so callers need not call init first.
        init();
        return mainHandler;
    }

    public static synchronized Handler getBackgroundHandler() {
        if (backgroundHandler == null) {
            // The thread runs for the life of the process, and its jobs run one at a time in the
            // order they are posted.
            HandlerThread thread = new HandlerThread("wifix-background");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }
}
