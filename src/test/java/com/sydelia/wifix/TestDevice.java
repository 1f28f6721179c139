package com.sydelia.wifix;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.ACCESS_WIFI_STATE;
import static android.Manifest.permission.CHANGE_WIFI_STATE;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.sydelia.wifix.network.MainHandler;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.request.ServerConfig;
import com.sydelia.wifix.ui.notify.NotificationHelper;
import com.sydelia.wifix.ui.widget.rippleLayout.RippleLayout;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

import server.StandInServer;

/** The test host's set-up shared by the screen tests: the shadow device and the stand-in server. */
public class TestDevice {

    /**
     * Forgets what the app's helpers kept from an earlier test: the application they were given,
     * and the worker thread, whose looper the host quits after each test.
     */
    public static void reset() throws Exception {
        // These singletons keep the Application of an earlier test. Each field must be named
        // "instance", or getDeclaredField throws NoSuchFieldException.
        for (Class<?> helper : new Class<?>[]{WifiHelper.class, NotificationHelper.class}) {
            Field instance = helper.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        // Cleared, so the next use does not post to the quit looper of an earlier test.
        Field worker = MainHandler.class.getDeclaredField("backgroundHandler");
        worker.setAccessible(true);
        worker.set(null, null);
    }

    /** Wi-Fi on with its permissions held, and no server unless a test starts the stand-in. */
    public static WifiManager setUp() throws Exception {
        // reset() comes first, so the helpers take this test's Application.
        reset();
        // Nothing listens on port 1, so any request fails at connect and no outside server is
        // reached.
        System.setProperty(ServerConfig.SERVER_KEY, "http://127.0.0.1:1");
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        // Without these the shadow Wi-Fi would not hand scan and connection data to the app.
        shadowOf(app).grantPermissions(ACCESS_WIFI_STATE, CHANGE_WIFI_STATE, ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION);
        return wifi;
    }

    /** Starts the stand-in server and points the app at it. */
    public static HttpServer startServer() throws Exception {
        HttpServer server = StandInServer.start(0);
        // The port is only known once the server has started.
        System.setProperty(ServerConfig.SERVER_KEY, "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }

    /** The shadow Wi-Fi is connected to the access point 00:11:22:33:44:02 under this name. */
    public static void connectTo(String ssid) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadow = shadowOf(info);
        shadow.setSSID(ssid);
        shadow.setBSSID("00:11:22:33:44:02");
        shadow.setNetworkId(1);
        shadow.setSupplicantState(SupplicantState.COMPLETED);
        shadow.setInetAddress(InetAddress.getByName("192.168.1.5"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Another device has shared this hotspot's password with the stand-in server. */
    public static void sharedOnServer(String bssid, String ssid, String password) {
        // The entry is stored in StandInServer.shares, keyed by BSSID.
        JsonObject share = new JsonObject();
        share.addProperty("ssid", ssid);
        share.addProperty("pwd", password);
        share.addProperty("pwdSource", "1");
        share.addProperty("shareState", "1");
        StandInServer.shares.put(bssid, share);
    }

    /** Counts the ripples that the layout starts from now on. */
    public static AtomicInteger rippleStarts(RippleLayout layout) {
        AtomicInteger starts = new AtomicInteger();
        // Counts only the starts after this call. Ends are ignored.
        layout.setRippleCallback(new RippleLayout.RippleCallback() {
            @Override
            public void onRippleStart() {
                starts.incrementAndGet();
            }

            @Override
            public void onRippleEnd() {
            }
        });
        return starts;
    }
}
