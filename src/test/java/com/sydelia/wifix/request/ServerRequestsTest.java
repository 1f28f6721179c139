package com.sydelia.wifix.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.sydelia.wifix.apinfo.ApInfoRequest;
import com.sydelia.wifix.assist.AssistRequest;
import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.Md5Util;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.reportcheck.ReportCheckRequest;
import com.sydelia.wifix.update.UpdateCheckRequest;
import com.sydelia.wifix.update.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import server.StandInServer;

/** The app's server jobs, each from the code that calls it, against the stand-in server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ServerRequestsTest {

    private HttpServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty(ServerConfig.SERVER_KEY, "http://127.0.0.1:" + server.getAddress().getPort());
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(ServerConfig.SERVER_KEY);
    }

    @Test
    public void tokenSyncGivesATokenTheServerKnows() {
        Object[] result = syncToken();
        assertEquals(200, result[1]);
        assertTrue(StandInServer.tokens.containsKey((String) result[0]));
    }

    @Test
    public void sharedPasswordReachesAnotherDevicesQueryAndTheHotspotCache() {
        useToken((String) syncToken()[0]);
        ArrayList<WifiHotspots> queue = new ArrayList<WifiHotspots>();
        queue.add(hotspot("Cafe", "00:11:22:33:44:55", "ZW5jcnlwdGVk"));
        CacheStore.getInstance(context).putList("SHARE_CACHE", queue);
        WifiHotspots head = (WifiHotspots) CacheStore.getInstance(context).getList("SHARE_CACHE").get(0);
        final Object[] shared = new Object[2];
        WifiHelper.sharePassword(context, head, ApiCommands.SHARE, callback(shared));
        assertEquals(200, await(shared)[1]);

        useToken((String) syncToken()[0]);
        List<WifiHotspots> visible = new ArrayList<WifiHotspots>(Arrays.asList(
                hotspot("Cafe", "00:11:22:33:44:55", null), hotspot("Home", "66:77:88:99:aa:bb", null)));
        final Object[] queried = new Object[2];
        WifiHelper.uploadHotspots(context, visible, ApiCommands.QUERY, callback(queried));
        assertEquals(200, await(queried)[1]);
        List<WifiHotspots> answer = (List<WifiHotspots>) queried[0];
        assertEquals(2, answer.size());
        WifiHelper.saveHotspots(answer, DeviceInfo.hotspotCache);
        assertEquals("ZW5jcnlwdGVk", DeviceInfo.hotspotCache.getHotspot("00:11:22:33:44:55").getPassword());
        assertTrue(!DeviceInfo.hotspotCache.getHotspot("66:77:88:99:aa:bb").isShared());
    }

    @Test
    public void queryWithUnknownTokenGivesNull() {
        useToken("not-a-token");
        final Object[] queried = new Object[2];
        WifiHelper.uploadHotspots(context, new ArrayList<WifiHotspots>(Arrays.asList(hotspot("Cafe", "00:11:22:33:44:55", null))),
                ApiCommands.FIRST_QUERY, callback(queried));
        assertEquals(501, await(queried)[1]);
        assertNull(queried[0]);
    }

    @Test
    public void apInfoFeedbackIsKeptAndApListAnswersTheSharedHotspot() {
        String token = (String) syncToken()[0];
        useToken(token);
        final Object[] shared = new Object[2];
        WifiHelper.sharePassword(context, hotspot("Lab", "12:34:56:78:9a:bc", "c2VjcmV0"), ApiCommands.SHARE, callback(shared));
        assertEquals(200, await(shared)[1]);

        final Object[] info = new Object[2];
        new ApInfoRequest(context, "uid", "aid", "en", "US", "wifi", 1920, 1080, token, "Lab", "12:34:56:78:9a:bc",
                "pwd-id", "1", 1, "match").sendRequest(apiCallback(info));
        assertEquals(200, await(info)[1]);
        assertEquals("right pwd", StandInServer.feedback.get(StandInServer.feedback.size() - 1).get("tryMsg").getAsString());

        final Object[] listed = new Object[2];
        WifiHelper.queryPassword(context, "12:34:56:78:9a:bc", "123456789ABC", "ssid", "Lab",
                new ArrayList<WifiHotspots>(Arrays.asList(hotspot("Lab", "12:34:56:78:9a:bc", null))), callback(listed));
        assertEquals(200, await(listed)[1]);
        assertEquals("c2VjcmV0", ((List<WifiHotspots>) listed[0]).get(0).getPassword());
    }

    @Test
    public void assistFeedbackIsUploaded() {
        int before = StandInServer.assists.size();
        final Object[] result = new Object[2];
        new AssistRequest(context, "token", new FeedbackRequest(), "US", "1.0.0", "aid", "en", "wifi", 1920, 1080)
                .sendRequest(apiCallback(result));
        assertEquals(200, await(result)[1]);
        assertEquals(String.valueOf(ApiCommands.ASSIST_CMD), StandInServer.assists.get(before).get("cmd"));
    }

    @Test
    public void hotspotReportArrivesUnpacked() {
        String devs = "[{\"ssid\":\"Cafe\",\"bssid\":\"00:11:22:33:44:55\",\"state\":1}]";
        final Object[] result = new Object[2];
        new ReportCheckRequest(context, "uid", "en", devs, hotspot("Cafe", "00:11:22:33:44:55", null), false)
                .sendRequest(apiCallback(result));
        assertEquals(200, await(result)[1]);
        Map<String, String> report = StandInServer.reports.get(StandInServer.reports.size() - 1);
        assertEquals(devs, report.get("devs"));
        assertEquals("en", report.get("lang"));
    }

    @Test
    public void updateCheckOffersANewerVersionWhoseApkMatchesItsMd5() throws Exception {
        final Object[] older = new Object[2];
        new UpdateCheckRequest(context, "app", "dev", "1.0.0_1", "US", "en").sendRequest(apiCallback(older));
        assertEquals(100, await(older)[1]);
        UpdateInfo info = (UpdateInfo) older[0];
        File apk = new File(context.getCacheDir(), "update.apk");
        try (InputStream in = new URL(info.getUrl()).openStream(); FileOutputStream out = new FileOutputStream(apk)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
        }
        assertTrue(info.getMd5().equalsIgnoreCase(Md5Util.computeMd5(apk)));

        final Object[] current = new Object[2];
        new UpdateCheckRequest(context, "app", "dev", "9.0.0_1", "US", "en").sendRequest(apiCallback(current));
        assertEquals(200, await(current)[1]);
    }

    private Object[] syncToken() {
        final Object[] result = new Object[2];
        WifiHelper.syncToken(context, callback(result));
        return await(result);
    }

    // as WifiHomePresenter keeps a synced token
    private void useToken(String token) {
        PrefsUtil.putString(context, "token", token);
        CacheStore.getInstance(context).putStringExpiring("token", token, 86400);
    }

    private static WifiHotspots hotspot(String ssid, String bssid, String encryptedPassword) {
        WifiHotspots hotspot = new WifiHotspots();
        hotspot.setSsid(ssid);
        hotspot.setBssid(bssid);
        hotspot.setSecurityType(2);
        if (encryptedPassword != null) {
            hotspot.setPasswords(new ArrayList<String>(Arrays.asList(encryptedPassword)));
            hotspot.setPasswordSource("1");
            hotspot.setShareState("1");
        }
        return hotspot;
    }

    static WifiHelper.ResultCallback callback(final Object[] result) {
        return new WifiHelper.ResultCallback() {
            @Override
            public void onResult(Object response, int code) {
                result[0] = response;
                result[1] = code;
            }
        };
    }

    static ApiRequest.ResultCallback apiCallback(final Object[] result) {
        return new ApiRequest.ResultCallback() {
            @Override
            public void onResult(int code, Object response) {
                result[0] = response;
                result[1] = code;
            }
        };
    }

    /** Runs the main looper until the callback has filled the result (10 s at most). */
    static Object[] await(Object[] result) {
        long end = System.currentTimeMillis() + 10000;
        while (result[1] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertNotNull("no answer", result[1]);
        return result;
    }
}
