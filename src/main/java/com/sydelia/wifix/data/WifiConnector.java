package com.sydelia.wifix.data;

import android.content.Context;

import com.sydelia.wifix.cache.CacheCleaner;

/**
 * A connection attempt: keeps the step log of the connection under CONNECT_TAG.
 */
public class WifiConnector {

    public static final String CONNECT_TAG = "WifiConnect";

    private CacheCleaner logger;

    public WifiConnector(Context context) {
        logger = new CacheCleaner();
        logger.init(context, CONNECT_TAG);
    }

    public CacheCleaner getLogger() {
        return logger;
    }
}
