package com.sydelia.wifix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.request.ServerConfig;
import com.sydelia.wifix.ui.activity.WifiXEntryActivity;
import com.sydelia.wifix.ui.home.HomeScreenTest;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/**
 * The background service, the ongoing and the free Wi-Fi notifications and the receivers, on the
 * shadow Wi-Fi ("Home" WPA, "Cafe" open), notification and download services.
 */
@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {
    private static final String HOME = "00:11:22:33:44:02";
    private Application app;
    private WifiManager wifi;
    private NotificationManager notifications;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                ShadowScanResult.newInstance("Home", HOME, "[WPA2-PSK-CCMP][ESS]", -60, 2437),
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[ESS]", -50, 2412))));
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestDevice.reset();
        WifiHelper.getInstance().init(app);
        // Port 0 lets the server pick a free port, which is then read back for the address
        // property.
        server = StandInServer.start(0);
        System.setProperty(ServerConfig.SERVER_KEY, "http://127.0.0.1:" + server.getAddress().getPort());
        // a token the server handed out, and a password shared for "Home"
        StandInServer.tokens.put("tok", "");
        PrefsUtil.putString(app, "token", "tok");
        TestDevice.sharedOnServer(HOME, "Home", "c2VjcmV0");
    }

    /**
     * The token and share maps are static, so they are emptied to keep one test's data out of the
     * next.
     */
    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.SERVER_KEY);
        server.stop(0);
        StandInServer.tokens.clear();
        StandInServer.shares.clear();
    }

    /**
     * Registers a receiver for the cache broadcasts and collects each "wificache" list in arrival
     * order. It must be called before the service starts, or the first push is missed.
     */
    private List<ArrayList<WifiHotspots>> cachePushes() {
        final List<ArrayList<WifiHotspots>> pushed = new ArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pushed.add((ArrayList<WifiHotspots>) intent.getExtras().get("wificache"));
            }
        }, new IntentFilter(WiFiScreenService.cacheAction));
        return pushed;
    }

    private View ongoing() {
        // Reads the notification posted under 0xe9 and inflates its remote views into a throwaway
        // layout so the texts can be inspected.
        Notification notification = shadowOf(notifications).getNotification(0xe9);
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    private static String shown(View notification, int id) {
        TextView view = (TextView) notification.findViewById(id);
        // Gives null for a hidden view, so tests can tell which of the on and off labels is
        // showing.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Idling the main looper runs the receivers before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private void connected(String ssid) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The SSID is quoted, the form the extra info carries. The BSSID is always HOME.
        info.setExtraInfo("\"" + ssid + "\"");
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info).putExtra(WifiManager.EXTRA_BSSID, HOME));
    }

    private WiFiService startOngoingNotification() {
        // The preference is set before the service starts, and the test then expects foreground
        // notification id 1.
        PrefsUtil.putBoolean(app, "notification", true);
        return Robolectric.buildService(WiFiService.class).create().startCommand(0, 1).get();
    }

    private Intent startedScreenService() {
        // Drains the queue of started services and returns the first WiFiScreenService, or null.
        // Any other services seen before it are consumed.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (WiFiScreenService.class.getName().equals(started.getComponent().getClassName())) {
                return started;
            }
        }
        return null;
    }

    @Test
    public void serviceStartsWithTheApp() {
        Robolectric.buildActivity(WifiXEntryActivity.class).setup();
        assertTrue(startedScreenService() != null);
    }

    @Test
    public void bootStartsTheServiceWhichStartsTheNotificationServiceAndPushesTheHotspotCache() throws Exception {
        final List<ArrayList<WifiHotspots>> pushed = cachePushes();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = startedScreenService();

        // The service is built from the intent that the boot broadcast started.
        Robolectric.buildService(WiFiScreenService.class, started).create();
        assertEquals(WiFiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        HomeScreenTest.waitFor(() -> pushed.size() == 1, 100);
        assertEquals(1, pushed.size());
        for (WifiHotspots hotspot : pushed.get(0)) {
            // Only "Home" has a password shared on the server, so every other hotspot carries an
            // empty one.
            assertEquals(hotspot.getSsid().equals("Home") ? "c2VjcmV0" : "", hotspot.getPassword());
        }
        // the home screen asks again when it needs the cache
        broadcast(new Intent(WiFiScreenService.callCacheAction));
        assertEquals(2, pushed.size());
    }

    @Test
    public void ongoingNotificationFollowsWifiAndHotspotState() {
        WiFiService service = startOngoingNotification();
        assertEquals(1, shadowOf(service).getLastForegroundNotificationId());

        // With Wi-Fi off, the off label shows and the switch label is hidden.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        assertEquals(app.getString(R.string.text_wifi_off), shown(ongoing(), R.id.notification_switch_off));
        assertNull(shown(ongoing(), R.id.notification_switch));
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        assertEquals(app.getString(R.string.text_wifi_not_connected), shown(ongoing(), R.id.notification_switch));
        connected("Home");
        assertEquals("Home", shown(ongoing(), R.id.notification_switch));

        broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        assertEquals(app.getString(R.string.text_ap_not_open, "0"), shown(ongoing(), R.id.notification_ap_switch));
        // The count from the extra appears in the AP line as "2".
        broadcast(new Intent(WiFiScreenService.apConnectedAction).putExtra("count", 2));
        assertEquals(app.getString(R.string.text_ap_not_open, "2"), shown(ongoing(), R.id.notification_ap_switch));
        broadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        assertEquals(app.getString(R.string.text_ap_off), shown(ongoing(), R.id.notification_ap_switch_off));
        assertNull(shown(ongoing(), R.id.notification_ap_switch));
    }

    @Test
    public void ongoingNotificationButtonsOpenTheHomeScreenWithTheirCallType() {
        startOngoingNotification();
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        int[] buttons = {R.id.notification_connect, R.id.notification_home, R.id.notification_share};
        // Expected call types, in the same order as the buttons.
        int[] callTypes = {-10, -9, -8};
        for (int i = 0; i < buttons.length; i++) {
            ongoing().findViewById(buttons[i]).performClick();
            ShadowLooper.idleMainLooper();
            // Each getNextStartedActivity takes the intent off the queue, so each round sees only
            // its own click.
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(WifiXEntryActivity.class.getName(), opened.getComponent().getClassName());
            assertEquals(callTypes[i], opened.getIntExtra("wifix_call_type", -1));
        }
    }

    @Test
    public void wifiBroadcastsPointTheShareButtonAndTheSwitchTogglesWifi() {
        startOngoingNotification();
        broadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED)));
        assertEquals(app.getString(R.string.text_wifi_not_connected), shown(ongoing(), R.id.notification_switch));
        ongoing().findViewById(R.id.notification_share).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(app).getNextStartedActivity();
        // Without a connection the share button opens no screen, or at most an intent with no
        // component.
        assertTrue(opened == null || opened.getComponent() == null);

        connected("Home");
        ongoing().findViewById(R.id.notification_share).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-8, shadowOf(app).getNextStartedActivity().getIntExtra("wifix_call_type", -1));

        // Each SWITCH broadcast flips Wi-Fi, first off and then back on.
        broadcast(new Intent("com.sydelia.wifix.SWITCH"));
        assertEquals(WifiManager.WIFI_STATE_DISABLED, wifi.getWifiState());
        broadcast(new Intent("com.sydelia.wifix.SWITCH"));
        assertEquals(WifiManager.WIFI_STATE_ENABLED, wifi.getWifiState());
    }

    @Test
    public void freeWifiNotificationOnlyWithTheSettingAndItsClickOpensTheApp() throws Exception {
        final List<ArrayList<WifiHotspots>> pushed = cachePushes();
        Robolectric.buildService(WiFiScreenService.class).create();
        HomeScreenTest.waitFor(() -> pushed.size() == 1, 100);
        assertEquals(1, pushed.size());
        // Without the free Wi-Fi setting the cache is still pushed, but nothing is posted under
        // 0xea.
        assertNull(shadowOf(notifications).getNotification(0xea));

        PrefsUtil.putBoolean(app, "free_wifi_notification", true);
        // A second service is created after the setting changes so that its check runs with the
        // setting on.
        Robolectric.buildService(WiFiScreenService.class).create();
        HomeScreenTest.waitFor(() -> shadowOf(notifications).getNotification(0xea) != null, 100);
        Notification free = shadowOf(notifications).getNotification(0xea);
        assertEquals(app.getString(R.string.text_free_wifi_content, 1), free.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        free.contentIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(WifiXEntryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void finishDownload(String storedMd5) throws Exception {
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        long id = downloads.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/apk/wifix.apk")));
        // The download is marked successful before the completion broadcast. That broadcast
        // carries the same id that is stored under "plato".
        shadowOf(shadowOf(downloads).getRequest(id)).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        PrefsUtil.putLong(app, "plato", id);
        PrefsUtil.putString(app, "serverApkMd5", storedMd5);
        broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    @Test
    public void finishedUpdateIsInstalledOnlyWhenItsMd5Matches() throws Exception {
        // the shadow download cursor gives this text as the local file name
        File apk = new File("local file name not implemented");
        FileOutputStream out = new FileOutputStream(apk);
        out.write("stand-in apk".getBytes("UTF-8"));
        out.close();
        // "%032x" keeps leading zeros, so the digest is always 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest("stand-in apk".getBytes("UTF-8"))));
        try {
            // The stored MD5 is upper case, so a match here shows that the check ignores case.
            finishDownload(md5.toUpperCase());
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());

            // A differing MD5 starts no install and shows the mismatch toast instead.
            finishDownload("0123456789abcdef0123456789abcdef");
            assertNull(shadowOf(app).getNextStartedActivity());
            assertEquals(app.getString(R.string.md5_not_match), ShadowToast.getTextOfLatestToast());
        } finally {
            // The file sits in the working directory, so it is removed even when an assertion
            // fails.
            apk.delete();
        }
    }

    @Test
    public void installReferrerIsRecorded() {
        // Clears earlier log lines so only this broadcast's entry can make the test pass.
        ShadowLog.clear();
        broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=news"));
        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WifiX")) {
            recorded |= item.msg.contains("LJ_INSTALL_REFERRER") && item.msg.contains("referrer->utm_source=news");
        }
        assertTrue(recorded);
    }
}
