package com.sydelia.wifix.network;

import android.content.Context;

/**
 * Supplies the AES key and IV of the stored-password ciphers (AesEncryptor/AesDecryptor). The
 * native library that used to carry them is not part of the project, so both come from this
 * class and installNativeLib has nothing to unpack.
 */
public class NativeLibInstaller {

    /**
     * Taken as UTF-8 bytes: 16 characters give a 16-byte AES key and a 16-byte IV. Changing either
     * makes values already stored unreadable.
     */
    private static final String KEY = "k7Qm2xVd9rTf4Lp8";
    private static final String IV = "z3Hn6cWb1sJy5Ge0";

    private static NativeLibInstaller instance;

    public static synchronized NativeLibInstaller getInstance() {
        if (instance == null) {
            instance = new NativeLibInstaller();
        }
        return instance;
    }

    /**
     * Only logs; there is nothing to unpack.
     */
    public void installNativeLib(Context context) {
        AppLog.debug("installNativeLib: key and iv are held by " + getClass().getSimpleName());
    }

    public static String getKey() {
        return KEY;
    }

    public static String getIv() {
        return IV;
    }
}
