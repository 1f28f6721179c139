package open.lib.supplies.api;

import static ads.AdTestServer.await;
import static org.junit.Assert.*;

import android.content.Context;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ads.AdData;
import ads.AdListener;
import ads.AdLoader;
import ads.AdTestServer;
import open.lib.supplies.api.natv.NativeADMeta;
import open.lib.supplies.api.natv.NativeReq;
import open.lib.supplies.interf.Ad;
import open.lib.supplies.interf.AdReqListener;
import open.lib.supplies.param.NativeParameter;
import server.AdStandIn;

@RunWith(RobolectricTestRunner.class)
public class OPCreatorTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * The callbacks may run on another thread. Atomics let await's polling see the results.
     */
    private final AtomicReference<List<Ad>> loaded = new AtomicReference<>();
    /**
     * 0 means no error has been reported yet.
     */
    private final AtomicInteger errorCode = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        server = AdTestServer.start();
    }

    @After
    public void tearDown() {
        AdTestServer.stop(server);
    }

    @Test
    public void theEncodedRequestBringsBackDecodedOpAds() {
        load(2);
        assertEquals(2, loaded.get().size());
        Ad ad = loaded.get().get(0);
        assertTrue(ad instanceof OPAd);
        assertEquals("Wi-Fi Booster", ad.getTitle());
        // A delta of 0 requires an exact match.
        assertEquals(4.5, ad.getAppRank(), 0);
        // Only the suffix is checked because the prefix is the local server's address.
        assertTrue(ad.getIconUrl().endsWith("/img/icon1.png"));
        assertTrue(ad.getBackgroundUrl().endsWith("/img/cover1.png"));
        assertTrue(ad.getRawData() instanceof NativeADMeta);
    }

    @Test
    public void theNativeLoaderCountsTheAdsItHandsOn() {
        AtomicReference<List<AdData>> ads = new AtomicReference<>();
        AtomicInteger count = new AtomicInteger();
        NativeReq req = new NativeReq();
        req.adCount = 2;
        new AdLoader(context, new AdListener() {
            @Override
            public void onNoData() {
            }

            @Override
            public void onHaveData(int adCount, List<AdData> adDataList) {
                count.set(adCount);
                ads.set(adDataList);
            }
        }).requestNativeAd(req);
        // requestNativeAd returns before the ads arrive.
        await(() -> ads.get() != null);
        assertEquals(2, ads.get().size());
        assertEquals(2, count.get());
    }

    @Test
    public void anOpAdReportsItsLoadWhenPreparedAndItsShowWhenImpressed() {
        load(1);
        NativeADMeta meta = (NativeADMeta) loaded.get().get(0).getRawData();
        // onPrepared sends only the load report. The show report waits for onImpressed.
        meta.onPrepared(context);
        await(() -> AdStandIn.tracked.contains("load:1"));
        assertFalse(AdStandIn.tracked.contains("show:1"));
        meta.onImpressed(new View(context));
        await(() -> AdStandIn.tracked.contains("show:1"));
    }

    @Test
    public void anEmptyAnswerIsNoAd1004() {
        // Asking for zero ads gives error 1004 rather than an empty list.
        load(0);
        assertNull(loaded.get());
        assertEquals(1004, errorCode.get());
    }

    private void load(int reqCount) {
        NativeParameter parameter = new NativeParameter();
        parameter.setReqCount(reqCount);
        new OPCreator().loadAd(context, parameter, new AdReqListener() {
            @Override
            public void onAdLoaded(List<Ad> ads) {
                loaded.set(ads);
            }

            @Override
            public void onAdError(int code) {
                errorCode.set(code);
            }
        });
        // Returns as soon as either callback has fired. loaded stays null when the error path was
        // taken.
        await(() -> loaded.get() != null || errorCode.get() != 0);
    }
}
