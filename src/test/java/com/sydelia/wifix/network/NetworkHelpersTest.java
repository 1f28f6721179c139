package com.sydelia.wifix.network;

import static org.junit.Assert.*;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkHelpersTest {

    @Test
    public void downloadedApkDigestIsTheHexMd5TheServerSends() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        FileOutputStream out = new FileOutputStream(apk);
        out.write("abc".getBytes("UTF-8"));
        out.close();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.computeMd5(apk));
    }

    @Test
    public void reportDevicesFieldIsBase64GzipOnOneLine() throws Exception {
        String devs = "[{\"ssid\":\"Café\",\"bssid\":\"aa:bb:cc:dd:ee:ff\"}]";
        String field = GzipUtil.compress(devs);
        assertFalse(field.contains("\n"));
        // read back the way a server does, with the JDK only
        GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(field)));
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for (int n; (n = in.read(buffer)) != -1; ) text.write(buffer, 0, n);
        assertEquals(devs, text.toString("UTF-8"));
        assertEquals(devs, GzipUtil.decompress(field));
    }

    @Test
    public void remoteConfigLoadFillsTheValuesTheUserHasNotSet() {
        Context context = RuntimeEnvironment.getApplication();
        PrefsUtil.putBoolean(context, "notification", true);
        assertEquals(-1, PrefsUtil.getInt(context, "list"));

        Map<String, Object> defaults = new HashMap<>();
        defaults.put("notification", false);
        defaults.put("result_ad_num", 3);
        defaults.put("test", "0");
        ConfigManager.getInstance().init(context);
        ConfigManager.getInstance().setDefaults(defaults);
        ConfigManager.getInstance().load();

        assertTrue(PrefsUtil.getBoolean(context, "notification"));
        assertEquals(3, PrefsUtil.getInt(context, "result_ad_num"));
        assertEquals("0", PrefsUtil.getString(context, "test"));
    }
}
