package com.sydelia.wifix.data;

import android.content.Context;

import com.sydelia.wifix.cache.StepLogger;

/**
 * A connection attempt: keeps the step log of the connection under CONNECT_TAG.
 */
public class WifiConnector {

    public static final String CONNECT_TAG = "WifiConnect";

    private StepLogger logger;

    public WifiConnector(Context context) {
        logger = new StepLogger();
        logger.init(context, CONNECT_TAG);
    }

    public StepLogger getLogger() {
        return logger;
    }
}
