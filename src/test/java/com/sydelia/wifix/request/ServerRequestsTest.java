package com.sydelia.wifix.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;
import com.sydelia.wifix.apinfo.ApInfoRequest;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.assist.AssistRequest;
import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.reportcheck.ReportCheckRequest;
import com.sydelia.wifix.ui.activity.WifiXEntryActivity;
import com.sydelia.wifix.ui.home.HomeScreenTest;
import com.sydelia.wifix.update.UpdateCheckRequest;
import com.sydelia.wifix.update.UpdateInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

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
        TestDevice.setUp();
        server = TestDevice.startServer();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Stops the server and drops the address property so no later test reaches a closed port.
     */
    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(ServerConfig.SERVER_KEY);
    }

    @Test
    public void tokenSyncGivesATokenTheServerKnows() {
        String token = homeToken();
        assertEquals(token, PrefsUtil.getString(context, "token"));
        assertTrue(StandInServer.tokens.containsKey(token));
    }

    @Test
    public void queryWithUnknownTokenGivesNull() {
        homeToken();
        // Forgetting every token makes the one just synced unknown, which the server answers with
        // 501 and no hotspot list.
        StandInServer.tokens.clear();
        final Object[] queried = new Object[2];
        WifiHelper.uploadHotspots(context, new ArrayList<WifiHotspots>(Arrays.asList(hotspot("Cafe", "00:11:22:33:44:55", null))),
                ApiCommands.FIRST_QUERY, callback(queried));
        assertEquals(501, await(queried)[1]);
        assertNull(queried[0]);
    }

    @Test
    public void apInfoFeedbackIsKeptAndApListAnswersTheSharedHotspot() {
        String token = homeToken();
        final Object[] shared = new Object[2];
        // The share comes first so that the later lookup of the same BSSID has a password to
        // return.
        WifiHelper.sharePassword(context, hotspot("Lab", "12:34:56:78:9a:bc", "c2VjcmV0"), ApiCommands.SHARE, callback(shared));
        assertEquals(200, await(shared)[1]);

        final Object[] info = new Object[2];
        new ApInfoRequest(context, "uid", "aid", "en", "US", "wifi", 1920, 1080, token, "Lab", "12:34:56:78:9a:bc",
                "pwd-id", "1", 1, "match").sendRequest(apiCallback(info));
        assertEquals(200, await(info)[1]);
        // The feedback list is only appended to, so its last entry belongs to this request.
        assertEquals("right pwd", StandInServer.feedback.get(StandInServer.feedback.size() - 1).get("tryMsg").getAsString());

        final Object[] listed = new Object[2];
        WifiHelper.queryPassword(context, "12:34:56:78:9a:bc", "123456789ABC", "ssid", "Lab",
                new ArrayList<WifiHotspots>(Arrays.asList(hotspot("Lab", "12:34:56:78:9a:bc", null))), callback(listed));
        assertEquals(200, await(listed)[1]);
        // The listed password is the same encrypted text that was shared.
        assertEquals("c2VjcmV0", ((List<WifiHotspots>) listed[0]).get(0).getPassword());
    }

    @Test
    public void assistFeedbackIsUploaded() {
        // Reading from this index skips entries that earlier tests recorded.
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
        // devs arrives as the same JSON text that was sent.
        assertEquals(devs, report.get("devs"));
        assertEquals("en", report.get("lang"));
    }

    @Test
    public void updateCheckOffersANewerVersionOnly() throws Exception {
        final Object[] older = new Object[2];
        // "1.0.0_1" is older than the server's 1.1.0, so 100 comes with an UpdateInfo; "9.0.0_1"
        // is not, so the answer is 200.
        new UpdateCheckRequest(context, "app", "dev", "1.0.0_1", "US", "en").sendRequest(apiCallback(older));
        assertEquals(100, await(older)[1]);
        assertEquals("1.1.0", ((UpdateInfo) older[0]).getVersion());

        final Object[] current = new Object[2];
        new UpdateCheckRequest(context, "app", "dev", "9.0.0_1", "US", "en").sendRequest(apiCallback(current));
        assertEquals(200, await(current)[1]);
    }

    /** The token that the home screen syncs with the server and keeps when it starts. */
    private String homeToken() {
        Robolectric.buildActivity(WifiXEntryActivity.class).setup();
        // The token arrives asynchronously, so the cache is polled before it is read.
        HomeScreenTest.waitFor(() -> CacheStore.getInstance(context).getString("token") != null, 100);
        assertNotNull(CacheStore.getInstance(context).getString("token"));
        return CacheStore.getInstance(context).getString("token");
    }

    private static WifiHotspots hotspot(String ssid, String bssid, String encryptedPassword) {
        WifiHotspots hotspot = new WifiHotspots();
        hotspot.setSsid(ssid);
        hotspot.setBssid(bssid);
        hotspot.setSecurityType(2);
        // Only a hotspot with a password gets a password source and share state; without one it
        // has no password list at all.
        if (encryptedPassword != null) {
            hotspot.setPasswords(new ArrayList<String>(Arrays.asList(encryptedPassword)));
            hotspot.setPasswordSource("1");
            hotspot.setShareState("1");
        }
        return hotspot;
    }

    /**
     * For WifiHelper callbacks. The response goes to slot 0 and the code to slot 1, so a filled
     * slot 1 marks an answer.
     */
    static WifiHelper.ResultCallback callback(final Object[] result) {
        return new WifiHelper.ResultCallback() {
            @Override
            public void onResult(Object response, int code) {
                result[0] = response;
                result[1] = code;
            }
        };
    }

    /**
     * The same layout for ApiRequest callbacks, whose parameters come in the opposite order.
     */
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
        // Idling the main looper runs callbacks posted there. The 20 ms sleep leaves time for work
        // off the main thread; about 500 rounds fit in the 10 s.
        while (result[1] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A callback that never fires fails here with "no answer" instead of returning an empty
        // result.
        assertNotNull("no answer", result[1]);
        return result;
    }
}
