package com.sydelia.wifix;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import server.StandInServer;

/**
 * The start (README): the stand-in server on 127.0.0.1, a few scanned hotspots on the shadow
 * Wi-Fi, the manifest's launcher activity and the activity it opens; saves target/start.png and
 * prints the texts on the screen. Run with: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 picks a free port. The app is pointed at it through wifix.server.
        HttpServer server = StandInServer.start(0);
        System.setProperty("wifix.server", "http://127.0.0.1:" + server.getAddress().getPort());
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the app's Wi-Fi scan gets the shadow results.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.CHANGE_WIFI_STATE);
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        List<ScanResult> scan = new ArrayList<>();
        // One open and two WPA2 hotspots, strongest first, -45 to -70 dBm.
        scan.add(hotspot("Cafe Free", "00:11:22:33:44:01", "[ESS]", -45));
        scan.add(hotspot("Library", "00:11:22:33:44:02", "[WPA2-PSK-CCMP][ESS]", -60));
        scan.add(hotspot("Home 5G", "00:11:22:33:44:03", "[WPA2-PSK-CCMP][ESS]", -70));
        shadowOf(wifi).setScanResults(scan);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher is the one the manifest declares.
        Activity launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // If the launcher opens another activity at once, that one is the screen captured.
        // Otherwise the launcher itself is.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        Activity home = next == null ? launcher : Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Ten rounds: 300 ms real sleep for background threads, plus 1 s of looper time. Posted
        // delays advance 10 s in total.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(300);
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }

        View root = home.getWindow().getDecorView();
        // A fixed 480x800 size, as no real window lays the views out.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Drawing real pixels needs the NATIVE graphics mode set on the class.
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, under target/ when run by Maven.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + home.getClass().getSimpleName() + " (target/start.png)");
        printTexts(root);
        server.stop(0);
    }

    private static ScanResult hotspot(String ssid, String bssid, String capabilities, int level) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        result.BSSID = bssid;
        result.capabilities = capabilities;
        result.level = level;
        // 2437 MHz is 2.4 GHz channel 6.
        result.frequency = 2437;
        return result;
    }

    private static void printTexts(View view) {
        // Invisible views are skipped with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
