package com.sydelia.wifix.data.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what AesEncryptor encrypted (stored or shared passwords).
 * Throws an unchecked exception when the text is not such a ciphertext.
 */
public class AesDecryptor {

    private static AesDecryptor instance;

    private Cipher cipher;

    /**
     * One shared cipher for the app. init must run before decrypt; otherwise decrypt throws
     * IllegalStateException.
     */
    public static synchronized AesDecryptor getInstance() {
        if (instance == null) {
            instance = new AesDecryptor();
        }
        return instance;
    }

    /**
     * Key and IV are taken as their UTF-8 bytes. Any failure, such as a key that is not 16, 24 or
     * 32 bytes, surfaces as IllegalStateException.
     */
    public synchronized void init(String transformation, String key, String iv) {
        try {
            cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES"),
                    new IvParameterSpec(iv.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Synchronized because the single Cipher keeps state between calls, and doFinal resets it for
     * the next text.
     */
    public synchronized String decrypt(String encrypted) {
        try {
            // NO_WRAP must match AesEncryptor's encoding.
            return new String(cipher.doFinal(Base64.decode(encrypted, Base64.NO_WRAP)), Charset.forName("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
