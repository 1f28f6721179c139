package com.sydelia.wifix.data.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords before they are kept or sent: AES with the key and IV from
 * NativeLibInstaller, result in Base64.
 */
public class AesEncryptor {

    private static AesEncryptor instance;

    private Cipher cipher;

    /**
     * One shared cipher for the app. init must run before encrypt, with the same transformation,
     * key and IV as AesDecryptor, or nothing saved can be read back.
     */
    public static synchronized AesEncryptor getInstance() {
        if (instance == null) {
            instance = new AesEncryptor();
        }
        return instance;
    }

    public synchronized void init(String transformation, String key, String iv) {
        try {
            cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(Charset.forName("UTF-8")), "AES"),
                    new IvParameterSpec(iv.getBytes(Charset.forName("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A null text ends in IllegalStateException, as does any cipher failure.
     */
    public synchronized String encrypt(String plain) {
        try {
            // NO_WRAP keeps the output on one line, so it fits a preference or a form field as is.
            return Base64.encodeToString(cipher.doFinal(plain.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
