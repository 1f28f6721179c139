package com.sydelia.wifix.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sydelia.wifix.R;
import com.sydelia.wifix.data.adapter.WifiListAdapter;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.service.WiFiScreenService;
import com.sydelia.wifix.service.WiFiService;
import com.sydelia.wifix.ui.home.HomeScreenTest;
import com.sydelia.wifix.ui.widget.rippleLayout.RippleLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import server.StandInServer;

/**
 * About, feedback and settings, opened from the home screen's drawer, and the personal hotspot
 * screen, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class SideScreensTest {
    private Application app;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        server = TestDevice.startServer();
        app = RuntimeEnvironment.getApplication();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
    }

    /**
     * The assist and token maps are static. The feedback tests read entry 0, so a leftover entry
     * would break them.
     */
    @After
    public void tearDown() {
        server.stop(0);
        StandInServer.assists.clear();
        StandInServer.tokens.clear();
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; null if
     * none matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Opens the home screen's drawer, taps the item and starts the screen it asks for. */
    private <T extends android.app.Activity> T fromDrawer(int item, Class<T> screen) {
        WifiXEntryActivity home = Robolectric.buildActivity(WifiXEntryActivity.class).setup().get();
        // The condition is never true, so this only lets time pass while the home screen starts.
        HomeScreenTest.waitFor(() -> false, 10);
        // The drawer item's label sits inside the row that handles the click, so its parent is
        // clicked.
        home.findViewById(R.id.toolbar_icon).performClick();
        ((View) withText(home.getWindow().getDecorView(), home.getString(item)).getParent()).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The screen is built from the intent the drawer started, so it gets the same extras.
        return Robolectric.buildActivity(screen, intent).create().start().resume().get();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aboutShowsVersionAndIntroChecksForUpdateAndGoesBack() {
        WifiXAboutActivity about = fromDrawer(R.string.navigation_about, WifiXAboutActivity.class);
        assertEquals("WifiX", text(about, R.id.tv_version_about));
        assertTrue(text(about, R.id.tv_version_intro).contains("WifiX"));

        // the update check sends the app id kept hidden in the encrypted store; none is stored
        // here, so no check is sent and the app says it is the latest version
        about.findViewById(R.id.btn_check_update).performClick();
        HomeScreenTest.waitFor(() -> about.getString(R.string.new_version_now).equals(ShadowToast.getTextOfLatestToast()), 20);
        assertEquals(about.getString(R.string.new_version_now), ShadowToast.getTextOfLatestToast());

        // The toolbar icon finishes the screen.
        about.findViewById(R.id.toolbar_icon).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void feedbackRefusesAnEmptyFormAndSendsAFilledOne() throws Exception {
        WifiXFeedbackActivity feedback = fromDrawer(R.string.navigation_feedback, WifiXFeedbackActivity.class);
        Button send = (Button) feedback.findViewById(R.id.btn_feedback_send);
        send.performClick();
        // The empty form is refused on the device: the toast shows and the server records no
        // assist.
        HomeScreenTest.waitFor(() -> false, 2);
        assertEquals(feedback.getString(R.string.text_feedback_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, StandInServer.assists.size());

        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("The list is empty");
        ((EditText) feedback.findViewById(R.id.et_feedback_email)).setText("me@example.org");
        send.performClick();
        HomeScreenTest.waitFor(feedback::isFinishing, 20);
        assertEquals("The list is empty", StandInServer.assists.get(0).get("content"));
        assertEquals("me@example.org", StandInServer.assists.get(0).get("contact"));
        assertEquals("1.0.0_gp", StandInServer.assists.get(0).get("appVer"));
        // the JSON body goes along with the flat fields, with the contact JSON the screen built
        JSONObject body = new JSONObject(StandInServer.assists.get(0).get("body"));
        assertEquals(new JSONObject().put("email", "me@example.org").toString(), body.getString("other"));
        assertEquals(feedback.getString(R.string.text_feedback_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsSwitchesReadAndWriteTheNotificationPreferences() {
        PrefsUtil.putBoolean(app, "notification", true);
        WifiXSettingActivity settings = fromDrawer(R.string.toolbar_title_setting, WifiXSettingActivity.class);
        android.widget.CompoundButton notification = (android.widget.CompoundButton) settings.findViewById(R.id.switch_notification);
        android.widget.CompoundButton free = (android.widget.CompoundButton) settings.findViewById(R.id.switch_free_wifi_notification);
        // The switch starts from the stored preference.
        assertEquals(PrefsUtil.getBoolean(app, "notification"), notification.isChecked());
        assertFalse(free.isChecked());

        // A click on the free Wi-Fi switch and a direct setChecked on the other switch both write
        // their preference.
        free.performClick();
        notification.setChecked(!notification.isChecked());
        assertTrue(PrefsUtil.getBoolean(app, "free_wifi_notification"));
        assertEquals(notification.isChecked(), PrefsUtil.getBoolean(app, "notification"));
    }

    /** The device's ARP table: two clients of the personal hotspot answer (no probe leaves this host). */
    @Implements(DeviceUtils.class)
    public static class ShadowArpTable {
        @Implementation
        protected static ArrayList<String> getReachableArpHosts() {
            return new ArrayList<>(Arrays.asList("192.168.43.2", "192.168.43.3"));
        }
    }

    /**
     * instrumentedPackages names the network package so that ShadowArpTable replaces the
     * DeviceUtils lookup. Its two hosts give the count "2".
     */
    @Test
    @Config(shadows = ShadowArpTable.class, instrumentedPackages = "com.sydelia.wifix.network")
    public void personalHotspotNeedsEightCharactersOpensCountsDevicesAndCloses() {
        // The screen service is created first, since it counts the devices that the screen shows.
        Robolectric.buildService(WiFiScreenService.class).create();
        WifiXAPActivity ap = Robolectric.buildActivity(WifiXAPActivity.class).setup().get();
        Button open = (Button) ap.findViewById(R.id.btn_operation);
        EditText password = (EditText) ap.findViewById(R.id.tv_pwd);
        // Seven characters keep the open button disabled; eight enable it.
        password.setText("1234567");
        assertFalse(open.isEnabled());
        password.setText("12345678");
        assertTrue(open.isEnabled());

        open.performClick();
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 12));
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        // the service counts the devices that the hotspot reaches, and the screen shows the count
        String twoDevices = ap.getString(R.string.text_ap_conn_more_devices, "2");
        // The count is polled because it comes from the service, not from the click.
        HomeScreenTest.waitFor(() -> twoDevices.equals(text(ap, R.id.tv_conn_devices)), 250);
        assertEquals(View.VISIBLE, ap.findViewById(R.id.re_end).getVisibility());
        assertEquals(twoDevices, text(ap, R.id.tv_conn_devices));

        ap.findViewById(R.id.btn_end_operation).performClick();
        // After the close click, states 10 and 11 are sent, and the start view and open label are
        // expected back.
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 10));
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 11));
        HomeScreenTest.waitFor(() -> false, 2);
        assertEquals(View.VISIBLE, ap.findViewById(R.id.re_start).getVisibility());
        assertEquals(ap.getString(R.string.ap_open), text(ap, R.id.btn_operation));
    }

    @Test
    public void leavingThePersonalHotspotScreenWhileTheHotspotIsOnEndsItsRipple() {
        ActivityController<WifiXAPActivity> controller = Robolectric.buildActivity(WifiXAPActivity.class).setup();
        WifiXAPActivity ap = controller.get();
        // Counts the times the opening ripple starts.
        AtomicInteger ripples = TestDevice.rippleStarts((RippleLayout) ap.findViewById(R.id.ap_opening_ripple_layout));
        ap.findViewById(R.id.btn_operation).performClick();
        app.sendBroadcast(new Intent("android.net.wifi.WIFI_AP_STATE_CHANGED").putExtra("wifi_state", 13));
        HomeScreenTest.waitFor(() -> ripples.get() > 0, 10);
        assertTrue(ripples.get() > 0);

        controller.pause().stop().destroy();
        // Reset after destroy. Any start during the wait would mean the ripple outlived the
        // screen.
        ripples.set(0);
        HomeScreenTest.waitFor(() -> false, 8);
        assertEquals(0, ripples.get());
    }

    /** The home screen that the splash opens, started with the given intent. */
    private WifiXEntryActivity homeThroughSplash(Intent start) {
        WifiXSplashActivity splash = Robolectric.buildActivity(WifiXSplashActivity.class, start).setup().get();
        WifiXEntryActivity home = Robolectric.buildActivity(WifiXEntryActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        HomeScreenTest.waitFor(() -> false, 10);
        return home;
    }

    /**
     * Drawer, Language, a language and OK: the app saves it and restarts through the splash (its
     * System.exit, after the process kill that ends it on a device, is refused here), and the new
     * home screen shows its drawer, tabs and list headers in that language.
     */
    @Test
    public void languageChoiceRestartsTheHomeScreenInThatLanguage() {
        WifiXEntryActivity home = homeThroughSplash(new Intent(app, WifiXSplashActivity.class));
        // Each row holds the language's name as listed, the drawer's Language label, page 1's
        // title and the first list header. English is last, so the app ends in English.
        String[][] expected = {{"Deutsch", "Sprache", "Gratis-WLAN", "Kostenloses WLAN"},
                {"Español", "Idioma", "WiFi gratis", "Wi-Fi gratis"}, {"English", "Language", "Free WiFi", "Free Wi-Fi"}};
        for (String[] language : expected) {
            // The Language entry, like the other drawer items, is clicked through its label's
            // parent row.
            home.findViewById(R.id.toolbar_icon).performClick();
            ((View) withText(home.getWindow().getDecorView(), home.getString(R.string.text_language)).getParent()).performClick();
            HomeScreenTest.waitFor(() -> false, 1);
            android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The dialog's list is found through its "English" item, which keeps that name in
            // every language.
            android.widget.ListView list = (android.widget.ListView) withText(dialog.getWindow().getDecorView(), "English").getParent();
            for (int i = 0; i < list.getCount(); i++) {
                if (language[0].equals(list.getItemAtPosition(i))) {
                    list.performItemClick(null, i, i);
                }
            }
            // Only exit is refused. The empty checkPermission allows everything else, including
            // removing this manager in finally.
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                HomeScreenTest.waitFor(() -> false, 1);
                // Reaching this line means OK never called System.exit. AssertionError is not
                // caught below, so it fails the test.
                throw new AssertionError("OK did not restart the app");
            } catch (SecurityException refusedExit) {
                // the restart reached System.exit
            } finally {
                // Removed in finally so the manager never outlives this round.
                System.setSecurityManager(null);
            }
            Intent restart = shadowOf(home).getNextStartedActivity();
            assertEquals(WifiXSplashActivity.class.getName(), restart.getComponent().getClassName());

            // Each round continues from the restarted home screen.
            home = homeThroughSplash(restart);
            home.findViewById(R.id.toolbar_icon).performClick();
            assertNotNull(withText(home.getWindow().getDecorView(), language[1]));
            // The toolbar title stays "WifiX" in every language.
            assertEquals("WifiX", text(home, R.id.toolbar_title));
            assertEquals(language[2], ((ViewPager) home.findViewById(R.id.vp_entry)).getAdapter().getPageTitle(1));
            StickyListHeadersListView wifiList = (StickyListHeadersListView) home.findViewById(R.id.wifi_list);
            assertEquals(language[3], ((TextView) ((WifiListAdapter) wifiList.getAdapter())
                    .getHeaderView(0, null, wifiList).findViewById(R.id.text_wifi_group)).getText().toString());
        }
    }

    @Test
    public void notificationSwitchRestartsTheNotificationService() {
        WifiXSettingActivity settings = fromDrawer(R.string.toolbar_title_setting, WifiXSettingActivity.class);
        // Clears the services started while the screens opened, so only the switch's stop and
        // start are seen.
        shadowOf(app).clearStartedServices();
        settings.findViewById(R.id.switch_notification).performClick();
        assertEquals(WiFiService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(WiFiService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void feedbackWithoutATokenAsksForOneAndIsSent() {
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        WifiXFeedbackActivity feedback = fromDrawer(R.string.navigation_feedback, WifiXFeedbackActivity.class);
        // With Wi-Fi off at start, the token is still unset when the form opens.
        assertEquals(null, PrefsUtil.getString(app, "token"));
        ((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("No Wi-Fi at start");
        feedback.findViewById(R.id.btn_feedback_send).performClick();
        HomeScreenTest.waitFor(feedback::isFinishing, 20);
        // The send fetched a token that the server knows, and the feedback arrived.
        assertTrue(StandInServer.tokens.containsKey(PrefsUtil.getString(app, "token")));
        assertEquals("No Wi-Fi at start", StandInServer.assists.get(0).get("content"));
    }
}
