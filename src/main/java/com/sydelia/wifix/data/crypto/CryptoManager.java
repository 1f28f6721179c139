package com.sydelia.wifix.data.crypto;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Encrypted key-value store: values are kept AES-encrypted (AesEncryptor) in private
 * preferences and decrypted on reading.
 */
public class CryptoManager {

    private static CryptoManager instance;

    private SharedPreferences store;

    public static synchronized CryptoManager getInstance() {
        if (instance == null) {
            instance = new CryptoManager();
        }
        return instance;
    }

    /**
     * Must run before any save or load, since store stays null until then.
     */
    public void init(Context context) {
        store = context.getSharedPreferences("crypto_store", Context.MODE_PRIVATE);
    }

    public void encryptAndSave(String key, String value) {
        // Encryption happens before the edit, so a failing encryptor leaves the old value in
        // place. apply writes to disk later, but a read sees the new value straight away.
        store.edit().putString(key, AesEncryptor.getInstance().encrypt(value)).apply();
    }

    /**
     * @return the decrypted value saved under key, null if there is none
     */
    public String loadAndDecrypt(String key) {
        String encrypted = store.getString(key, null);
        return encrypted == null ? null : decrypt(encrypted);
    }

    /**
     * Throws IllegalStateException for text that is not such a ciphertext.
     */
    public String decrypt(String encrypted) {
        return AesDecryptor.getInstance().decrypt(encrypted);
    }
}
