package open.lib.supplies.sdk.request;

import static ads.AdTestServer.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import ads.AdTestServer;
import app.ads.AdLoader;
import dialog.AdWebDialog;
import open.lib.supplies.api.OPCreator;
import open.lib.supplies.interf.Ad;
import open.lib.supplies.interf.AdReqListener;
import open.lib.supplies.param.NativeParameter;
import server.AdStandIn;

@RunWith(RobolectricTestRunner.class)
public class NativeResTest {
    private HttpServer server;
    private Activity activity;
    private NativeRes res;
    private Button adView;

    @Before
    public void setUp() throws Exception {
        // Each test starts with one ad loaded from the local server, wrapped in a NativeRes. The
        // Button is registered as its ad view, so a click on it goes through res.
        server = AdTestServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicReference<List<Ad>> loaded = new AtomicReference<>();
        NativeParameter parameter = new NativeParameter();
        parameter.setReqCount(1);
        new OPCreator().loadAd(activity, parameter, new AdReqListener() {
            @Override
            public void onAdLoaded(List<Ad> ads) {
                loaded.set(ads);
            }

            @Override
            public void onAdError(int errorCode) {
            }
        });
        await(() -> loaded.get() != null);
        res = new NativeRes(loaded.get().get(0));
        adView = new Button(activity);
        res.registerAdView(adView);
    }

    @After
    public void tearDown() {
        // AdLoader.enabled is static and the tests set it false. It is put back so later tests see
        // the default.
        AdLoader.enabled = true;
        AdTestServer.stop(server);
    }

    @Test
    public void impressionAndClickAreReportedAndTheLandingPageOpensByConfig() {
        AtomicBoolean clicked = new AtomicBoolean();
        res.setOnAdClickListener(() -> clicked.set(true));
        adView.performClick();
        // One click produces the show, load and click reports. containsAll ignores their order.
        await(() -> AdStandIn.tracked.containsAll(List.of("show:1", "load:1", "click:1")));
        assertTrue(clicked.get());
        // With AdLoader.enabled true, the landing page opens in a browser activity.
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().endsWith("/landing"));

        // With AdLoader.enabled false, the same landing page loads in the WebView of an
        // AdWebDialog instead.
        AdLoader.enabled = false;
        adView.performClick();
        AdWebDialog dialog = (AdWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog.getWebView()).getLastLoadedUrl().endsWith("/landing"));
    }

    @Test
    public void aDownloadOffWifiIsConfirmedFirstAndTheReceiverOffersTheApk() {
        // Mounted storage and the write permission are set first so the download can be enqueued
        // to external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Context app = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        // Robolectric numbers downloads from 0, a device from 1: an earlier download takes the 0
        dm.enqueue(new DownloadManager.Request(Uri.parse("http://127.0.0.1/earlier")));
        AdLoader.enabled = false;
        adView.performClick();
        AdWebDialog webDialog = (AdWebDialog) ShadowDialog.getLatestDialog();
        // The download is started as the WebView would start it: empty user agent and content
        // disposition, and length 0.
        shadowOf(webDialog.getWebView()).getDownloadListener()
                .onDownloadStart("http://127.0.0.1/app.apk", "", "", "application/vnd.android.package-archive", 0);

        // The confirm dialog comes before any enqueue. Only its positive button leads to the
        // toast.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(open.lib.supplies.R.string.ls_ads_download_toast_message),
                ShadowToast.getTextOfLatestToast());

        // This is the id of the latest request. With the earlier download at 0, a count of 2 gives
        // id 1.
        long id = shadowOf(dm).getRequestCount() - 1;
        // Sent to the application context, where the completion receiver is expected to be
        // listening.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The install screen is started from the application context, so it is read from the
        // application's shadow, not the activity's.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }
}
