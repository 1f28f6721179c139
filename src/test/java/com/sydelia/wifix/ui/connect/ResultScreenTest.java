package com.sydelia.wifix.ui.connect;

import static com.sydelia.wifix.TestDevice.connectTo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydelia.wifix.R;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.adapter.WifiListAdapter;
import com.sydelia.wifix.data.crypto.AesEncryptor;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.activity.WifiXEntryActivity;
import com.sydelia.wifix.ui.activity.WifiXResultActivity;
import com.sydelia.wifix.ui.home.HomeScreenTest;
import com.sydelia.wifix.ui.widget.rippleLayout.RippleLayout;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;

import com.sun.net.httpserver.HttpServer;

import server.StandInServer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.AdStandIn;
import server.StandInServer;

/**
 * The result screen, opened from the home screen the way a user opens it: the security check from
 * the state page, and connect / share from the hotspot sheet, on the shadow Wi-Fi.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        // no server: the ad loads fail, as with no fill
        wifi = TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // Two hotspots with fixed BSSIDs: "Cafe" is open and "Home" is WPA2-PSK. The share tests
        // look uploads up by Home's BSSID, so keep these in step with those keys.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:11:22:33:44:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Home", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60, 2437))));
        // These are static fields, so they outlive a single test. Reset them here so tries and ads
        // from one test never reach the next.
        DeviceInfo.crackTries = 0;
        DeviceInfo.resultAds.clear();
    }

    private WifiXEntryActivity home() {
        WifiXEntryActivity home = Robolectric.buildActivity(WifiXEntryActivity.class).setup().get();
        // The condition is never true, so this waits the full limit of 30 and gives the home
        // screen's start-up work time to finish.
        HomeScreenTest.waitFor(() -> false, 30);
        return home;
    }

    private WifiXResultActivity open(Intent intent) {
        // Robolectric only records the activities an app starts and never launches them. Tests
        // take the recorded intent and build the result screen from it here.
        return Robolectric.buildActivity(WifiXResultActivity.class, intent).setup().get();
    }

    private static WifiHotspots hotspot(String ssid, String bssid) {
        WifiHotspots spot = new WifiHotspots();
        spot.setSsid(ssid);
        spot.setBssid(bssid);
        return spot;
    }

    /**
     * The connection is announced explicitly. The screen reacts to this broadcast, and changing
     * the Wi-Fi state alone does not trigger it.
     */
    private void broadcastConnected() {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    /** Taps the "Home" row, then the sheet's button, types the password and confirms. */
    private Intent fromSheet(WifiXEntryActivity home, int button, String password) {
        StickyListHeadersListView list = (StickyListHeadersListView) home.findViewById(R.id.wifi_list);
        WifiListAdapter adapter = (WifiListAdapter) list.getAdapter();
        adapter.getView(1, null, list).findViewById(R.id.list_container).performClick();
        HomeScreenTest.waitFor(() -> false, 1);
        // The button chooses the path: ll_bottom_input connects with a typed password, and
        // ll_bottom_share shares it.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.input_pw_view)).setText(password);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        HomeScreenTest.waitFor(() -> false, 2);
        // The sheet starts the result screen for a result. Its intent carries the hotspot and the
        // password into open().
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    /**
     * Collects the text of every TextView under the view, depth first in layout order. EditTexts
     * and Buttons count too, and other views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static String text(WifiXResultActivity result, int id) {
        return ((TextView) result.findViewById(id)).getText().toString();
    }

    @Test
    public void securityCheckFromTheStatePageRunsTheStepsScoresAndTheStatePageReadsIt() throws Exception {
        // The check runs against the connected network, so Home must be connected before the home
        // screen is built.
        connectTo("Home");
        WifiXEntryActivity home = home();
        home.findViewById(R.id.rl_wifi_state_center).performClick();
        WifiXResultActivity result = open(shadowOf(home).getNextStartedActivityForResult().intent);

        View steps = result.findViewById(R.id.wifi_state_recycler_view);
        // Steps appear one after another. Wait for the ARP step first; the DNS step is already
        // listed by then.
        HomeScreenTest.waitFor(() -> texts(steps).contains(result.getString(R.string.text_arping)), 20);
        assertTrue(texts(steps).contains(result.getString(R.string.text_dnsing)));
        HomeScreenTest.waitFor(() -> text(result, R.id.tv_conn_wifi_state).length() > 0, 60);
        // the arc reaches 100, and the score shows, only after the last step has begun
        assertTrue(texts(steps).contains(result.getString(R.string.text_enhanceing)));
        assertEquals(result.getString(R.string.wifi_scan_state_safe), text(result, R.id.tv_conn_wifi_state));
        assertEquals(result.getString(R.string.text_no_questions), text(result, R.id.tv_conn_wifi_state_questions));

        // Results are cached by SSID, not BSSID.
        JSONObject saved = CacheStore.getInstance(app).getJson("Home");
        assertEquals(35, saved.getInt("arp"));
        assertEquals(35, saved.getInt("dns"));
        assertEquals(95, saved.getInt("total"));
        // A new home screen reads the cached result, so it shows "safe" without running the check
        // again.
        WifiXEntryActivity again = home();
        assertEquals(again.getString(R.string.wifi_scan_state_safe),
                ((TextView) again.findViewById(R.id.tv_wifi_state)).getText().toString());
    }

    @Test
    public void connectWithATypedPasswordFromTheSheetShowsTheStepsThenConnected() throws Exception {
        WifiXEntryActivity home = home();
        WifiXResultActivity connect = open(fromSheet(home, R.id.ll_bottom_input, "secret123"));
        assertTrue(texts(connect.findViewById(R.id.wifi_state_recycler_view))
                .contains(connect.getString(R.string.text_conn_with_local_pwd)));
        // the typed password, kept encrypted on the way, is the key the Wi-Fi is given
        assertEquals("\"secret123\"", wifi.getConfiguredNetworks().get(0).preSharedKey);

        // Both calls are needed. The Wi-Fi must report Home, and the screen only moves on when the
        // broadcast arrives.
        connectTo("Home");
        broadcastConnected();
        HomeScreenTest.waitFor(() -> text(connect, R.id.tv_conn_wifi_state_questions).length() > 0, 20);
        assertEquals("Home", text(connect, R.id.tv_conn_wifi_state));
        assertEquals(connect.getString(R.string.text_connect_success), text(connect, R.id.tv_conn_wifi_state_questions));
    }

    @Test
    public void shareConnectsThenShowsSharedAndTheHomeScreenUploadsIt() throws Exception {
        // The finally block stops the server and clears the static share map, so neither leaks
        // into later tests.
        HttpServer server = TestDevice.startServer();
        try {
            WifiXResultActivity share = open(fromSheet(home(), R.id.ll_bottom_share, "secret123"));
            connectTo("Home");
            broadcastConnected();
            HomeScreenTest.waitFor(() -> text(share, R.id.tv_conn_wifi_state_questions).length() > 0, 20);
            assertEquals(share.getString(R.string.text_successfully_share), text(share, R.id.tv_conn_wifi_state_questions));

            // the home screen uploads the queued share with its next password query
            home().findViewById(R.id.float_btn).performClick();
            // Shares are keyed by BSSID, which is why the scan result's BSSID is fixed.
            HomeScreenTest.waitFor(() -> StandInServer.shares.containsKey("00:11:22:33:44:02"), 200);
            assertEquals("Home", StandInServer.shares.get("00:11:22:33:44:02").get("ssid").getAsString());
        } finally {
            StandInServer.shares.clear();
            server.stop(0);
        }
    }

    @Test
    public void resultAdsAreaOpensEmptyWhenTheAdServerHasNoFill() throws Exception {
        WifiHotspots cafe = hotspot("Cafe", "00:11:22:33:44:01");
        home();
        WifiXResultActivity result = open(new Intent(app, WifiXResultActivity.class)
                .putExtra("start_type", 189).putExtra("go_type", 11).putExtra("WifiHotspot", cafe));
        connectTo("Cafe");
        broadcastConnected();
        // setUp starts no server, so every ad load fails. The area still turns visible, but it
        // stays empty.
        HomeScreenTest.waitFor(() -> result.findViewById(R.id.ad_layout).getVisibility() == View.VISIBLE, 30);
        assertEquals(View.VISIBLE, result.findViewById(R.id.ad_layout).getVisibility());
        assertEquals(0, ((ViewGroup) result.findViewById(R.id.ad_layout)).getChildCount());
    }

    @Test
    public void wrongPasswordTellsTheHomeScreenWithTheRecoveryState() throws Exception {
        // No home screen is built in this test, so WifiHelper needs the application directly.
        WifiHelper.getInstance().init(app);
        // An authenticating error on a supplicant state change is how Android reports a wrong
        // password.
        Intent failed = new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
        // The controller is kept, not just the activity, so the screen can be driven through
        // pause, stop and destroy later.
        ActivityController<WifiXResultActivity> connect = Robolectric.buildActivity(WifiXResultActivity.class,
                new Intent(app, WifiXResultActivity.class).putExtra("start_type", 189)
                        .putExtra("WifiHotspot", hotspot("Home", "00:11:22:33:44:02"))).setup();
        app.sendBroadcast(failed);
        HomeScreenTest.waitFor(() -> false, 2);
        Intent state = null;
        // Keep the last matching broadcast, as several can be sent. If none arrives, state stays
        // null and the asserts below throw.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("com.sydelia.wifix.android.WIFI_CONN_STATE".equals(sent.getAction())) {
                state = sent;
            }
        }
        assertEquals(302, state.getIntExtra("wifi_conn_state", 0));
        // The message is the SSID, a space, then the wrong-password text.
        assertEquals("Home " + app.getString(R.string.text_wrong_password), state.getStringExtra("msg"));
        assertTrue(connect.get().isFinishing());

        // once the finished screen is destroyed, its ripple pulses no more
        connect.pause().stop().destroy();
        AtomicInteger ripples = TestDevice.rippleStarts((RippleLayout) connect.get().findViewById(R.id.result_conn_ripple_layout));
        HomeScreenTest.waitFor(() -> false, 8);
        assertEquals(0, ripples.get());
    }

    private Intent authFailed() {
        return new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING);
    }

    /** Opens a second result screen with no idle(): the first one's ripple pulse keeps the looper busy. */
    private WifiXResultActivity reopen(Intent intent) {
        return Robolectric.buildActivity(WifiXResultActivity.class, intent).create().start().resume().get();
    }

    /**
     * Returns the key of the network most recently enabled, or null if none was. Android stores a
     * passphrase wrapped in double quotes.
     */
    private String enabledKey() {
        Pair<Integer, Boolean> last = shadowOf(wifi).getLastEnabledNetwork();
        return last == null ? null : shadowOf(wifi).getWifiConfiguration(last.first).preSharedKey;
    }

    @Test
    public void wrongPasswordClosesTheScreenToTheRetrySnackbarAndARetypedPasswordIsTheOneUsed() throws Exception {
        WifiXEntryActivity home = home();
        WifiXResultActivity first = open(fromSheet(home, R.id.ll_bottom_input, "wrong123"));
        app.sendBroadcast(authFailed());
        HomeScreenTest.waitFor(() -> false, 2);
        assertTrue(first.isFinishing());
        ArrayList<View> bar = new ArrayList<>();
        // The snackbar carries the same SSID-plus-message text that the broadcast sends.
        home.getWindow().getDecorView().findViewsWithText(bar, "Home " + home.getString(R.string.text_wrong_password),
                View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, bar.size());

        Thread.sleep(1500); // the list ignores taps less than 1.5 s apart (real time)
        reopen(fromSheet(home, R.id.ll_bottom_input, "right123"));
        // The network enabled last must hold the new key, not the first one.
        assertEquals("\"right123\"", enabledKey());
    }

    @Test
    public void recoveryFromTheRetrySnackbarConnectsWithThePasswordTheServerKnows() throws Exception {
        HttpServer server = TestDevice.startServer();
        try {
            WifiXEntryActivity home = home();
            open(fromSheet(home, R.id.ll_bottom_input, "wrong123"));
            app.sendBroadcast(authFailed());
            HomeScreenTest.waitFor(() -> false, 2);
            // another device has shared the password meanwhile
            TestDevice.sharedOnServer("00:11:22:33:44:02", "Home", AesEncryptor.getInstance().encrypt("right123"));
            ArrayList<View> retry = new ArrayList<>();
            home.getWindow().getDecorView().findViewsWithText(retry, home.getString(R.string.text_entry_snack_action),
                    View.FIND_VIEWS_WITH_TEXT);
            retry.get(0).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            HomeScreenTest.waitFor(() -> false, 1);
            reopen(shadowOf(home).getNextStartedActivityForResult().intent);
            // the recovery screen's animations never let the looper idle: one task at a time
            for (int i = 0; i < 1000 && !"\"right123\"".equals(enabledKey()); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
                Thread.sleep(10);
            }
            assertEquals("\"right123\"", enabledKey());
        } finally {
            StandInServer.shares.clear();
            server.stop(0);
        }
    }

    @Test
    public void resultScreenShowsTheAdServersAdCountsItsImpressionAndATapOpensItsLandingPage() throws Exception {
        HttpServer server = TestDevice.startServer();
        // The landing URL is built from the port the server actually bound.
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            connectTo("Home");
            WifiXEntryActivity home = home();
            // Clear the tracked events first so that only this screen's impression counts.
            AdStandIn.tracked.clear();
            home.findViewById(R.id.rl_wifi_state_center).performClick();
            WifiXResultActivity result = open(shadowOf(home).getNextStartedActivityForResult().intent);
            ViewGroup ads = (ViewGroup) result.findViewById(R.id.ad_layout);
            HomeScreenTest.waitFor(() -> HomeScreenTest.adRow(ads, R.id.ad_title, R.id.ad_icon) != null
                    && AdStandIn.tracked.contains("show:1"), 100);
            assertTrue(AdStandIn.tracked.contains("show:1"));
            HomeScreenTest.adRow(ads, R.id.ad_title, R.id.ad_icon).findViewById(R.id.ad_button).performClick();
            // Robolectric records the started activity instead of opening the browser. Its data is
            // the landing URL.
            assertEquals(base + "/landing", shadowOf(result).getNextStartedActivity().getDataString());
        } finally {
            server.stop(0);
        }
    }
}
