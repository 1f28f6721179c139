package com.sydelia.wifix.ui.home;

import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static com.sydelia.wifix.TestDevice.connectTo;
import static com.sydelia.wifix.TestDevice.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.HotspotCache;
import com.sydelia.wifix.data.adapter.WifiListAdapter;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.data.entity.HotspotRow;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.request.ServerConfig;
import com.sydelia.wifix.ui.activity.WifiXAPActivity;
import com.sydelia.wifix.ui.activity.WifiXEntryActivity;
import com.sydelia.wifix.ui.activity.WifiXResultActivity;
import com.sydelia.wifix.ui.activity.WifiXSplashActivity;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.AdStandIn;
import server.StandInServer;

/**
 * The home screen jobs, driven through WifiXEntryActivity on the shadow Wi-Fi: an open "Cafe" and
 * a WPA "Home" seen through two access points.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private Application app;
    private WifiManager wifi;

    /**
     * Clears the server address a test pointed the app at, so a later test does not send requests
     * to a server already stopped in that test's finally block.
     */
    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.SERVER_KEY);
    }

    @Before
    public void setUp() throws Exception {
        wifi = TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // The two "Home" results share an SSID under different BSSIDs, and the list folds them
        // into one row, so the screen shows two rows rather than three.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60, 2437),
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -80, 2462))));
        // These DeviceInfo fields are static and outlive a test, so each test starts with no crack
        // tries and an empty feedback record.
        DeviceInfo.crackTries = 0;
        DeviceInfo.feedbackHotspot = new FeedbackRequest.FeedbackHotspot();
        DeviceInfo.hotspotCache = new HotspotCache(); // no passwords left from an earlier test's query
    }

    /**
     * The condition is never true, so all 30 rounds run: about 15 s of main-looper time and at
     * least 0.6 s of real time for the worker threads.
     */
    private static void settle() {
        waitFor(() -> false, 30);
    }

    /** Runs the main looper (and gives the worker threads time) until the condition holds. */
    public static void waitFor(BooleanSupplier condition, int rounds) {
        // The condition is checked before each round, so zero rounds run if it already holds.
        // Running out of rounds is not a failure here; the caller's assert has to catch it.
        for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
            // This advances the main looper's clock by 500 ms and runs whatever falls due; the
            // real sleep below lets background threads make progress.
            ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException ignored) {
            }
        }
    }

    private WifiXEntryActivity launch(Intent intent) {
        // setup() takes the activity through create, start and resume; settle() then runs the work
        // it posted and waits on its threads.
        ActivityController<WifiXEntryActivity> controller = Robolectric.buildActivity(WifiXEntryActivity.class, intent).setup();
        settle();
        return controller.get();
    }

    private WifiXEntryActivity launch() {
        return launch(new Intent(app, WifiXEntryActivity.class));
    }

    private static StickyListHeadersListView list(WifiXEntryActivity activity) {
        return (StickyListHeadersListView) activity.findViewById(R.id.wifi_list);
    }

    @Test
    public void launchGoesFromSplashToHomeWithToolbarDrawerAndThreePages() {
        WifiXSplashActivity splash = Robolectric.buildActivity(WifiXSplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WifiXEntryActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WifiXEntryActivity home = launch(next);
        assertEquals("WifiX", ((TextView) home.findViewById(R.id.toolbar_title)).getText().toString());
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_entry);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(home.getString(R.string.text_discovery), pager.getAdapter().getPageTitle(2));
        // the first start shows the float button's guide over the window until it is tapped away
        View gotIt = home.findViewById(R.id.guide_float_got_it);
        assertTrue(gotIt.isShown());
        gotIt.performClick();
        // Tapping the guide removes it from the window, not just hides it.
        assertEquals(null, home.findViewById(R.id.guide_float_got_it));
        home.findViewById(R.id.toolbar_icon).performClick();
        assertTrue(homeController(home).isDrawerOpen());
    }

    @Test
    public void toolbarSwitchTurnsWifiOffAndOn() {
        WifiXEntryActivity home = launch();
        home.findViewById(R.id.toolbar_menu).performClick();
        assertFalse(wifi.isWifiEnabled());

        // The off panel follows the state broadcast, so the test sends the disabled state as the
        // adapter would after switching.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.display_when_wifi_off).getVisibility());

        home.findViewById(R.id.toolbar_menu).performClick();
        assertTrue(wifi.isWifiEnabled());
    }

    /** A Wi-Fi adapter that stays enabling until the test enables it; a screen that keeps polling it fails. */
    @Implements(WifiManager.class)
    public static class ShadowEnablingWifi extends ShadowWifiManager {
        /**
         * This is static because Robolectric creates the shadow itself, so the test sets it before
         * launch. Reads are counted only while enabling, and after 10000 of them a busy poll fails
         * instead of hanging the test.
         */
        static int state = WifiManager.WIFI_STATE_ENABLING;
        static int reads;

        @Implementation
        protected int getWifiState() {
            if (state == WifiManager.WIFI_STATE_ENABLING && ++reads > 10000) {
                throw new AssertionError("the screen keeps polling the Wi-Fi state while it is enabling");
            }
            return state;
        }
    }

    @Test
    @Config(shadows = ShadowEnablingWifi.class)
    public void wifiStillEnablingAtLaunchShowsTheListOnceEnabled() {
        // Both statics keep their values between tests, so they are reset here.
        ShadowEnablingWifi.state = WifiManager.WIFI_STATE_ENABLING;
        ShadowEnablingWifi.reads = 0;
        WifiXEntryActivity home = launch();
        assertEquals(View.VISIBLE, home.findViewById(R.id.display_when_wifi_off).getVisibility());

        ShadowEnablingWifi.state = WifiManager.WIFI_STATE_ENABLED;
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        settle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.display_when_wifi_on).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.display_when_wifi_off).getVisibility());
    }

    @Test
    public void refusedWifiPermissionLeadsToTheAppSettings() {
        // With both permissions refused, the enable button has to ask for them first.
        shadowOf(app).denyPermissions(ACCESS_WIFI_STATE, CHANGE_WIFI_STATE);
        wifi.setWifiEnabled(false);
        WifiXEntryActivity home = launch();

        home.findViewById(R.id.btn_wifi_enable).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The refusal is handed straight to the activity's callback under the same request code it
        // asked with.
        assertEquals(134, request.requestCode);
        home.onRequestPermissionsResult(134, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(home.getString(R.string.text_wifi_state_permission_rationale), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedActivity(); // the system permission screen first
        while (started != null && !Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(started.getAction())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        // Wi-Fi stays off because the permission was never granted.
        assertFalse(wifi.isWifiEnabled());
    }

    @Test
    public void scanListsFreeThenLockedHotspotsGroupedUnderTheConnectedHeader() throws Exception {
        connectTo("Home");
        WifiXEntryActivity home = launch();

        WifiListAdapter adapter = (WifiListAdapter) list(home).getAdapter();
        // The open "Cafe" row comes first, then one locked "Home" row that holds both of its
        // access points.
        assertEquals(2, adapter.getCount());
        assertEquals("Cafe", ((HotspotRow) adapter.getItem(0)).getHotspot().getSsid());
        HotspotRow locked = (HotspotRow) adapter.getItem(1);
        assertEquals("Home", locked.getHotspot().getSsid());
        assertEquals(2, locked.getHotspot().getGroupedHotspots().size());
        assertEquals(View.VISIBLE, home.findViewById(R.id.view_header_connected).getVisibility());
        assertEquals("Home " + home.getString(R.string.text_connected),
                ((TextView) home.findViewById(R.id.text_connected_info)).getText().toString());

        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[ESS]", -50, 2412))));
        // the app throttles on wall-clock times: let them lie in the past
        PrefsUtil.putLong(home, "STS_SCAN_TIME", 0);
        PrefsUtil.putLong(home, "UPDATE_LIST_TIME", 0);
        // The rescan now finds only "Cafe".
        app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Row 1 stays in the adapter but holds no hotspot once "Home" is gone.
        waitFor(() -> ((HotspotRow) adapter.getItem(1)).getHotspot() == null, 30);
        assertEquals("Cafe", ((HotspotRow) adapter.getItem(0)).getHotspot().getSsid());
        assertEquals(null, ((HotspotRow) adapter.getItem(1)).getHotspot());
    }

    @Test
    public void tappingALockedHotspotOpensItsSheet() {
        WifiXEntryActivity home = launch();
        WifiListAdapter adapter = (WifiListAdapter) list(home).getAdapter();
        View row = adapter.getView(1, null, list(home));
        row.findViewById(R.id.list_container).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theConnectedHotspotOpensItsMenu() throws Exception {
        connectTo("Home");
        WifiXEntryActivity home = launch();
        // Reports the stronger "Home" access point (…:02) as connected, so its row opens the menu
        // rather than the sheet.
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, connected)
                .putExtra(WifiManager.EXTRA_BSSID, "00:11:22:33:44:02"));
        settle();
        WifiListAdapter adapter = (WifiListAdapter) list(home).getAdapter();
        View row = adapter.getView(1, null, list(home));
        row.findViewById(R.id.list_container).performClick();
        assertEquals("com.sydelia.wifix.ui.widget.dialog.HotspotMenuDialog",
                ShadowDialog.getLatestDialog().getClass().getName());
        // the sheet binds its buttons once it is attached to the window
        waitFor(() -> false, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_bottom_detect).performClick();
        // The detect button opens the same check screen (start_type 187) as the centre status does
        // below.
        assertEquals(187, shadowOf(home).getNextStartedActivityForResult().intent.getIntExtra("start_type", 0));
    }

    @Test
    public void recoveryIsOfferedAfterAFailedConnectUntilTheLimit() throws Exception {
        // the server answers each recovery's password query only after the Wi-Fi's authentication
        // error has ended that recovery, and then knows no password
        Semaphore authErrors = new Semaphore(0);
        Semaphore answers = new Semaphore(0);
        // Port 0 takes any free port; the port actually bound is read back when the app is pointed
        // at this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/wifi/ap_list", ex -> {
            try {
                // The boolean result is ignored, so a missed release makes the answer go out after
                // 10 s instead of blocking forever.
                authErrors.tryAcquire(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
            // A 503 with no body (-1) means the query fails and yields no password.
            ex.sendResponseHeaders(503, -1);
            ex.close();
            // Tells the test that this round's answer has gone out.
            answers.release();
        });
        // The handler blocks on a semaphore, so a thread pool keeps one waiting request from
        // stalling the others on the server's single dispatch thread.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Cleared again in tearDown.
        System.setProperty(ServerConfig.SERVER_KEY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            connectTo("Home");
            WifiXEntryActivity home = launch();
            home.findViewById(R.id.rl_wifi_state_center).performClick();
            Intent check = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(187, check.getIntExtra("start_type", 0));
            // Result code 2 reports the check as failed, which brings up the first retry dialog.
            shadowOf(home).receiveResult(check, 2, null);
            // each retry opens the recovery screen (204), whose failure comes back as result code 2;
            // its ripple pulse never ends, so frames advance the clock only when the test does
            ShadowChoreographer.setPaused(true);
            // Integer division, and <= runs one round past it: with a crackFactor of 100 there are
            // five rounds, and only after the last one does the fail title appear.
            for (int tries = 0; tries <= 400 / ConnectConfig.crackFactor; tries++) {
                AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals(home.getString(R.string.text_crack_title_second), shadowOf(retry).getTitle().toString());
                retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // One round lets the click's posted start of the recovery screen run.
                waitFor(() -> false, 1);
                Intent recovery = shadowOf(home).getNextStartedActivityForResult().intent;
                assertEquals(204, recovery.getIntExtra("start_type", 0));
                WifiXResultActivity result = Robolectric.buildActivity(WifiXResultActivity.class, recovery).setup().get();
                // The authentication error is what ends this recovery attempt.
                app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                        .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
                waitFor(result::isFinishing, 2);
                // The server is let go only after the result screen is finishing, which keeps the
                // order the stub needs: error first, then the answer.
                authErrors.release();
                // Consumes exactly one answer, so the next round has to wait for its own.
                waitFor(answers::tryAcquire, 100);
                waitFor(() -> false, 2);
                // Passes the result screen's code back to the home screen, as the system would
                // when it finishes.
                shadowOf(home).receiveResult(recovery, shadowOf(result).getResultCode(), null);
            }
            assertEquals(home.getString(R.string.text_crack_title_fail),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void notificationShareShortcutOpensTheShareDialogOnAColdStart() throws Exception {
        connectTo("Home");
        // The call type is the one that, per this test, the notification's share shortcut launches
        // with.
        WifiXEntryActivity home = launch(new Intent(app, WifiXEntryActivity.class).putExtra("wifix_call_type", -8));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.vp_entry)).getCurrentItem());
    }

    @Test
    public void backClosesTheDrawerThenAsksToExit() {
        WifiXEntryActivity home = launch();
        home.findViewById(R.id.toolbar_icon).performClick();
        // The first back only closes the drawer; the second opens the exit dialog instead of
        // finishing.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(homeController(home).isDrawerOpen());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void toolboxOffersThePersonalHotspotAndTheServersRecommendedApps() throws Exception {
        HttpServer server = startServer();
        try {
            WifiXEntryActivity home = launch();
            ViewGroup toolbox = (ViewGroup) home.findViewById(R.id.toolbox_recycleview);
            waitFor(() -> toolbox.getChildCount() > 1 && PrefsUtil.getInt(home, "list") == 1, 500);
            // the ad switches (al_ad) and the recommended apps (app_recomment) of the stand-in server
            assertEquals(1, PrefsUtil.getInt(home, "splash"));
            assertEquals(home.getString(R.string.text_personal_hotspot),
                    ((TextView) toolbox.getChildAt(0).findViewById(R.id.toolbox_item_title)).getText().toString());
            toolbox.getChildAt(0).performClick();
            assertEquals(WifiXAPActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
            toolbox.getChildAt(1).performClick();
            assertEquals("market://details?id=example.cleaner", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void floatButtonQueriesTheServerAndMarksSharedHotspots() throws Exception {
        HttpServer server = startServer();
        try {
            // Makes the server know the password of the weaker-signal-free "Home" access point
            // …:02.
            TestDevice.sharedOnServer("00:11:22:33:44:02", "Home", "secret");
            WifiXEntryActivity home = launch();
            home.findViewById(R.id.float_btn).performClick();
            WifiListAdapter adapter = (WifiListAdapter) list(home).getAdapter();
            // the hotspot whose password the server knows moves up into the free group, labelled
            waitFor(() -> ((HotspotRow) adapter.getItem(0)).getHotspot().isShared(), 1500);
            HotspotRow row = (HotspotRow) adapter.getItem(0);
            assertEquals("Home", row.getHotspot().getSsid());
            assertEquals(home.getString(R.string.text_open_free_wifi), row.getSectionTitle());
            assertEquals(View.VISIBLE, adapter.getView(0, null, list(home)).findViewById(R.id.label).getVisibility());
        } finally {
            StandInServer.shares.clear();
            server.stop(0);
        }
    }

    @Test
    public void reportsWaitingWhileNoHotspotIsConnectedAreSentOnceOneIs() throws Exception {
        HttpServer server = startServer();
        // sixteen hotspot reports wait from earlier scans; more than fifteen are sent together
        CacheStore store = CacheStore.getInstance(app);
        for (int i = 1; i <= 16; i++) {
            // Keys "1" to "16", BSSIDs ending 11 to 26; the last argument is one hour in
            // milliseconds (60*60*1000 = 3,600,000).
            store.putJson(i + "", new JSONObject().put("ssid", "Old" + i).put("bssid", "00:00:00:00:01:" + (10 + i))
                    .put("type", "wpa"), 60 * 60 * 1000);
        }
        // Must match the sixteen entries stored above.
        store.putString("REPORT_NUM", "16");
        // an earlier test's scan left its report pending on the worker thread, which the host ends
        Field ready = WifiHomePresenter.class.getDeclaredField("reportReady");
        ready.setAccessible(true);
        // The field is static, hence the null target.
        ready.set(null, true);
        try {
            WifiXEntryActivity home = launch();
            // a scan's reports are sent 150 s after it; with no connected hotspot they wait
            waitFor(() -> false, 310);
            assertTrue(StandInServer.reports.isEmpty());

            connectTo("Home");
            PrefsUtil.putLong(home, "STS_SCAN_TIME", 0);
            PrefsUtil.putLong(home, "UPDATE_LIST_TIME", 0);
            app.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            waitFor(() -> !StandInServer.reports.isEmpty(), 600);
            // All sixteen go out in a single report; "Old16", the last one stored, is in it.
            assertEquals(1, StandInServer.reports.size());
            assertTrue(StandInServer.reports.get(0).get("devs").contains("Old16"));
        } finally {
            StandInServer.reports.clear();
            server.stop(0);
        }
    }

    @Test
    public void rotationKeepsTheDrawerOpen() {
        ActivityController<WifiXEntryActivity> controller =
                Robolectric.buildActivity(WifiXEntryActivity.class).setup();
        settle();
        controller.get().findViewById(R.id.toolbar_icon).performClick();
        // recreate() destroys the activity and builds it again as a rotation would, so the drawer
        // state has to come back through the saved instance state.
        controller.recreate();
        settle();
        assertTrue(homeController(controller.get()).isDrawerOpen());
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void aScanLeavesTheDeviceLanguage() {
        ActivityController<WifiXEntryActivity> controller =
                Robolectric.buildActivity(WifiXEntryActivity.class).setup();
        settle();
        assertEquals(2, list(controller.get()).getAdapter().getCount());
        // the screen built again after the scan, as on a rotation, still speaks the device's language
        controller.recreate();
        settle();
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.vp_entry);
        // The German title shows the recreated screen still uses the de-rDE resources.
        assertEquals("Entdecken", pager.getAdapter().getPageTitle(2));
    }

    /**
     * entryController is private, so it is read by reflection; any failure becomes an
     * AssertionError that carries its cause.
     */
    static WifiHomeController homeController(WifiXEntryActivity activity) {
        try {
            Field field = WifiXEntryActivity.class.getDeclaredField("entryController");
            field.setAccessible(true);
            return (WifiHomeController) field.get(activity);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void findFreeIconQueriesTheServerAgain() throws Exception {
        HttpServer server = startServer();
        try {
            WifiXEntryActivity home = launch();
            home.findViewById(R.id.float_btn).performClick();
            View findFree = home.findViewById(R.id.view_find_free_wifi);
            waitFor(() -> findFree.getVisibility() == View.VISIBLE, 1500);
            // The share is added only after the first query has ended, so only the second query,
            // started by the icon, can return it.
            TestDevice.sharedOnServer("00:11:22:33:44:02", "Home", "secret");
            WifiListAdapter adapter = (WifiListAdapter) list(home).getAdapter();
            assertEquals("Cafe", ((HotspotRow) adapter.getItem(0)).getHotspot().getSsid());
            home.findViewById(R.id.find_free_wifi).performClick();
            waitFor(() -> ((HotspotRow) adapter.getItem(0)).getHotspot().isShared(), 1500);
            assertEquals("Home", ((HotspotRow) adapter.getItem(0)).getHotspot().getSsid());
        } finally {
            StandInServer.shares.clear();
            server.stop(0);
        }
    }

    /** The row of the list that shows the stand-in's first ad: its title and its loaded icon; or null. */
    public static View adRow(ViewGroup list, int titleId, int iconId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(titleId);
            // A row counts only once it has both the ad's title and a loaded picture; a row still
            // showing the placeholder does not.
            if (title != null && "Wi-Fi Booster".equals(title.getText().toString())
                    && showsPicture(list.getChildAt(i).findViewById(iconId))) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** True when the image shows a loaded picture rather than the placeholder shape. */
    private static boolean showsPicture(View image) {
        Drawable drawable = ((ImageView) image).getDrawable();
        // A GradientDrawable is taken to be the placeholder shape; any other non-null drawable
        // counts as a loaded picture.
        return drawable != null && !(drawable instanceof GradientDrawable);
    }

    @Test
    public void toolboxShowsTheAdServersAdCountsItsImpressionAndATapOpensItsLandingPage() throws Exception {
        HttpServer server = startServer();
        // no news feed: the news list, which takes the same ad, registers it only as the ads arrive,
        // not again after a later feed (the ad answers taps on the view registered last)
        server.removeContext("/news");
        try {
            // The tracked impressions are shared across tests, so they are cleared before this
            // launch.
            AdStandIn.tracked.clear();
            WifiXEntryActivity home = launch();
            ViewGroup toolbox = (ViewGroup) home.findViewById(R.id.toolbox_recycleview);
            waitFor(() -> adRow(toolbox, R.id.toolbox_item_title, R.id.toolbox_item_icon) != null
                    && AdStandIn.tracked.contains("show:1"), 500);
            assertTrue(AdStandIn.tracked.contains("show:1"));
            adRow(toolbox, R.id.toolbox_item_title, R.id.toolbox_item_icon).performClick();
            assertEquals(System.getProperty(ServerConfig.SERVER_KEY) + "/landing", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void connectedHeaderShareOpensThePasswordDialogInShareMode() throws Exception {
        connectTo("Home");
        WifiXEntryActivity home = launch();
        home.findViewById(R.id.button_share_on_connected_header).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Home", ((TextView) dialog.findViewById(R.id.input_pw_wifi_name)).getText().toString());
        assertEquals(home.getString(R.string.text_share_upper_case),
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void newsListShowsTheToolboxAdAsItArrivesAndAgainAfterATopicSwitch() throws Exception {
        HttpServer server = startServer();
        DeviceInfo.toolboxAds = null; // as in a fresh process: no ads of an earlier load
        try {
            WifiXEntryActivity home = launch();
            ViewGroup news = (ViewGroup) home.findViewById(R.id.news_list);
            waitFor(() -> adRow(news, R.id.news_ad_item_title, R.id.news_ad_item_img) != null, 500);
            assertNotNull(adRow(news, R.id.news_ad_item_title, R.id.news_ad_item_img));
            // Cleared so that only impressions after the topic switch count.
            AdStandIn.tracked.clear();
            ((ViewGroup) home.findViewById(R.id.news_topics)).getChildAt(1).performClick();
            waitFor(() -> news.getChildCount() == 2 && adRow(news, R.id.news_ad_item_title, R.id.news_ad_item_img) != null
                    && AdStandIn.tracked.contains("show:1"), 500);
            assertTrue(AdStandIn.tracked.contains("show:1"));
            adRow(news, R.id.news_ad_item_title, R.id.news_ad_item_img).performClick();
            assertEquals(System.getProperty(ServerConfig.SERVER_KEY) + "/landing", shadowOf(home).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void withTheAdServerDownTheToolboxAndTheNewsShowNoAd() throws Exception {
        HttpServer server = startServer();
        AtomicInteger asked = new AtomicInteger();
        server.removeContext("/data");
        server.createContext("/data", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(503, -1);
            ex.close();
        });
        DeviceInfo.toolboxAds = null; // as in a fresh process: no ads of an earlier load
        try {
            WifiXEntryActivity home = launch();
            ViewGroup toolbox = (ViewGroup) home.findViewById(R.id.toolbox_recycleview);
            ViewGroup news = (ViewGroup) home.findViewById(R.id.news_list);
            waitFor(() -> asked.get() >= 2 && toolbox.getChildCount() == 3 && news.getChildCount() == 2, 500);
            // Extra rounds after the wait, so an ad row arriving late would still show up in the
            // counts.
            settle();
            // the personal hotspot and the two recommended apps; the first topic's two news
            assertEquals(3, toolbox.getChildCount());
            assertEquals(2, news.getChildCount());
        } finally {
            server.stop(0);
        }
    }
}
