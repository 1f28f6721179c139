package com.sydelia.wifix.data.crypto;

import static org.junit.Assert.*;

import com.sydelia.wifix.data.AppConfig2;
import com.sydelia.wifix.network.NativeLibInstaller;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PasswordCryptoTest {

    @Before
    public void initCiphers() {
        AesEncryptor.getInstance().init("AES/CBC/PKCS5Padding", NativeLibInstaller.getKey(), NativeLibInstaller.getIv());
        AesDecryptor.getInstance().init("AES/CBC/PKCS5Padding", NativeLibInstaller.getKey(), NativeLibInstaller.getIv());
    }

    @Test
    public void aTypedPasswordIsStoredEncryptedAndReadBack() {
        String stored = AesEncryptor.getInstance().encrypt("my wifi pwd");
        assertNotEquals("my wifi pwd", stored);
        assertEquals("my wifi pwd", AesDecryptor.getInstance().decrypt(stored));
    }

    @Test
    public void theKeyStoreKeepsValuesEncryptedUnderTheirName() {
        AppConfig2.init(RuntimeEnvironment.getApplication());
        assertNull(CryptoManager.getInstance().loadAndDecrypt(AppConfig2.TOKEN_KEY));
        CryptoManager.getInstance().encryptAndSave(AppConfig2.TOKEN_KEY, "tok");
        assertEquals("tok", CryptoManager.getInstance().loadAndDecrypt(AppConfig2.TOKEN_KEY));
    }

    @Test(expected = IllegalStateException.class)
    public void textThatIsNoCiphertextFailsToDecrypt() {
        AesDecryptor.getInstance().decrypt("bm90IGEgY2lwaGVydGV4dA==");
    }
}
