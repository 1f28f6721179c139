package com.sydelia.wifix.ui.home;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.view.View;

import com.sydelia.wifix.R;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.HotspotCache;
import com.sydelia.wifix.data.adapter.WifiListAdapter;
import com.sydelia.wifix.data.entity.FeedbackRequest;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.request.ServerConfig;
import com.sydelia.wifix.ui.activity.WifiXEntryActivity;

import java.lang.reflect.Field;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

import com.sun.net.httpserver.HttpServer;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.StandInServer;

/**
 * The rules the home screen jobs rest on: list order, the tap throttle and the routing of the two
 * permission request codes.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    private Application app;
    private WifiManager wifi;

    /**
     * System properties live for the whole JVM, so this key is cleared after every test and no
     * test sees a value left by another.
     */
    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.SERVER_KEY);
    }

    @Before
    public void setUp() throws Exception {
        wifi = TestDevice.setUp();
        app = RuntimeEnvironment.getApplication();
        // These static fields are replaced in every test so cached hotspots and feedback never
        // carry over.
        DeviceInfo.hotspotCache = new HotspotCache();
        DeviceInfo.feedbackHotspot = new FeedbackRequest.FeedbackHotspot();
    }

    private static ScanResult locked(String ssid, String bssid, int level) {
        return ShadowScanResult.newInstance(ssid, bssid, "[WPA2-PSK-CCMP][ESS]", level, 2412);
    }

    private WifiXEntryActivity launch() {
        WifiXEntryActivity activity = Robolectric.buildActivity(WifiXEntryActivity.class).setup().get();
        HomeScreenTest.waitFor(() -> false, 30);
        return activity;
    }

    @Test
    public void listOrderIsSharedThenSavedThenOpenThenTheRestBySignal() throws Exception {
        // The scan order is shuffled on purpose. The expected order is Shared, Saved, Open, then
        // Strong (-45) before Weak (-80). The group outranks signal, so Saved at -75 still comes
        // before Open at -40.
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(
                locked("Weak", "00:00:00:00:00:01", -80),
                locked("Shared", "00:00:00:00:00:02", -70),
                ShadowScanResult.newInstance("Open", "00:00:00:00:00:03", "[ESS]", -40, 2412),
                locked("Strong", "00:00:00:00:00:04", -45),
                locked("Saved", "00:00:00:00:00:05", -75))));
        // another device has shared the password of "Shared" with the server
        TestDevice.sharedOnServer("00:00:00:00:00:02", "Shared", "secret");
        HttpServer server = TestDevice.startServer();
        WifiConfiguration saved = new WifiConfiguration();
        // Configured networks store the SSID in double quotes, and the list matches "Saved"
        // through that form.
        saved.SSID = "\"Saved\"";
        wifi.addNetwork(saved);

        try {
            WifiHomePresenter presenter = presenter(launch());
            List<String> order = new ArrayList<String>();
            // The order is rebuilt on every poll. Shared reaches the top only after the server's
            // reply, so it marks the list as final.
            HomeScreenTest.waitFor(() -> {
                order.clear();
                for (WifiHotspots spot : presenter.hotspotList) {
                    order.add(spot.getSsid());
                }
                return !order.isEmpty() && order.get(0).equals("Shared");
            }, 1500);
            assertEquals(Arrays.asList("Shared", "Saved", "Open", "Strong", "Weak"), order);
        } finally {
            StandInServer.shares.clear();
            server.stop(0);
        }
    }

    @Test
    public void aSecondTapWithinOneAndAHalfSecondsIsIgnored() {
        shadowOf(wifi).setScanResults(new ArrayList<ScanResult>(Arrays.asList(locked("Home", "00:00:00:00:00:02", -60))));
        WifiXEntryActivity home = launch();
        StickyListHeadersListView list = (StickyListHeadersListView) home.findViewById(R.id.wifi_list);
        View row = ((WifiListAdapter) list.getAdapter()).getView(1, null, list);

        row.findViewById(R.id.list_container).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("HotspotDialog", sheet.getClass().getSimpleName());
        // This tap is within 1.5 s of the first, so no new sheet opens and the same dialog stays
        // the latest.
        row.findViewById(R.id.list_container).performClick();
        assertSame(sheet, ShadowDialog.getLatestDialog());
        // 1.6 s later (the throttle reads the wall clock)
        PrefsUtil.putLong(home, "onItemClick", System.currentTimeMillis() - 1600);
        row.findViewById(R.id.list_container).performClick();
        assertNotSame(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void locationCode133GoesToTheListAndWifiCode134ToTheSwitch() {
        WifiXEntryActivity home = launch();
        for (String permission : new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE}) {
            // With the rationale flag set, a denial leads to the rationale dialogs instead of
            // being treated as final.
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
        }
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};

        home.onRequestPermissionsResult(133, new String[]{ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION}, denied);
        assertEquals(home.getString(R.string.text_location_permission_rationale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        home.onRequestPermissionsResult(134, new String[]{ACCESS_WIFI_STATE, CHANGE_WIFI_STATE}, denied);
        assertEquals(home.getString(R.string.text_wifi_state_permission_rationale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // Code 99 belongs to neither request, so it must not add a dialog.
        int shown = ShadowDialog.getShownDialogs().size();
        home.onRequestPermissionsResult(99, new String[]{ACCESS_WIFI_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    static WifiHomePresenter presenter(WifiXEntryActivity activity) throws Exception {
        // This reaches the private field by name. Renaming homePresenter breaks this only when the
        // test runs, not at compile time.
        Field field = WifiHomeController.class.getDeclaredField("homePresenter");
        field.setAccessible(true);
        return (WifiHomePresenter) field.get(HomeScreenTest.homeController(activity));
    }
}
