package com.sydelia.wifix.data;

import android.content.Context;

import com.sydelia.wifix.data.crypto.CryptoManager;

/**
 * Names under which CryptoManager keeps encrypted values.
 */
public class SecureConfig {
    public static final String APP_ID = "app_id";
    public static final String TOKEN_KEY = "token_key";

    public static void init(Context context) {
        CryptoManager.getInstance().init(context);
    }
}
