package ads.loader;

import static ads.AdTestServer.await;
import static org.junit.Assert.*;

import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import ads.AdTestServer;
import open.lib.supplies.api.natv.NativeADMeta;
import open.lib.supplies.bean.AgencyInfo;
import open.lib.supplies.param.NativeParameter;
import open.lib.supplies.sdk.OpenPlatform;
import open.lib.supplies.sdk.request.NativeClient;
import open.lib.supplies.sdk.request.NativeRes;

@RunWith(RobolectricTestRunner.class)
public class AdFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * 0 means no failure yet. The awaits wait for a non-zero code.
     */
    private final AtomicInteger failedCode = new AtomicInteger();
    private final AtomicReference<List<NativeRes>> loaded = new AtomicReference<>();
    private final AtomicBoolean onMainThread = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        server = AdTestServer.start();
    }

    @After
    public void tearDown() {
        AdTestServer.stop(server);
    }

    @Test
    public void whenNoAgencyHasAdsTheLastErrorReachesTheApp() {
        // With 0 ads asked for, no agency returns any. The code expected is the last agency's
        // error.
        load(0);
        await(() -> failedCode.get() != 0);
        assertEquals(1004, failedCode.get());
        assertTrue(onMainThread.get());
    }

    @Test
    public void scheduleIsSortedByIdxAndKeepsOnlySupportedSequenceAgencies() {
        initSchedule();
        assertTrue(PlatformManager.isServerConfigEnabled());
        List<String> names = new ArrayList<>();
        for (AgencyInfo info : PlatformManager.getAgencies(context)) {
            names.add(info.name);
        }
        assertEquals(List.of("fb", "op", "admob"), names);
    }

    @Test
    public void theFailingAgencyIsSkippedAndOpAdsArrive() {
        load(2);
        // Also stops on failure, so a wrong outcome shows in the asserts and not as a timeout.
        await(() -> loaded.get() != null || failedCode.get() != 0);
        assertEquals(2, loaded.get().size());
        assertEquals("Wi-Fi Booster", loaded.get().get(0).getAdTitle());
        assertTrue(loaded.get().get(0).getAdObject() instanceof NativeADMeta);
        assertTrue(onMainThread.get());
    }

    @Test
    public void aSilentAdServerEndsInTheTimeout() throws Exception {
        initSchedule();
        // This socket accepts but never answers, so the ad request hangs until the SDK's own
        // timeout.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("wifix.server", "http://127.0.0.1:" + silent.getLocalPort());
            AtomicBoolean reached = new AtomicBoolean();
            new Thread(() -> {
                try {
                    // accept() blocks, so it runs on its own thread. reached shows that the SDK
                    // really connected before time is advanced.
                    silent.accept();
                    reached.set(true);
                } catch (Exception ignored) {
                }
            }).start();
            load(1);
            await(reached::get);
            // Advances the main looper's clock 45 s, past the timeout, without waiting in real
            // time.
            ShadowLooper.idleMainLooper(45, TimeUnit.SECONDS);
            assertEquals(ScheduleLoader.ERROR_TIMEOUT, failedCode.get());
        }
    }

    /**
     * Loads the server schedule. onFailed does nothing, so a failed init ends in await's 10 s
     * assertion.
     */
    private void initSchedule() {
        AtomicBoolean done = new AtomicBoolean();
        PlatformManager.init(context, new OpenPlatform.InitListener() {
            @Override
            public void onSuccess() {
                done.set(true);
            }

            @Override
            public void onFailed(int errorCode) {
            }
        });
        await(done::get);
    }

    private void load(int reqCount) {
        NativeParameter parameter = new NativeParameter();
        parameter.setReqCount(reqCount);
        parameter.setMetaType(101);
        // A unit id for "AN" only. Other networks get none.
        parameter.setAgencyAdUnitIDs(Collections.singletonMap("AN", "test-placement"));
        new NativeClient(context).load(parameter, new NativeClient.LoaderListener() {
            @Override
            public void onLoaded(List<NativeRes> nativeResList) {
                // Records the thread, which checks NativeClient's hand-off to the main looper.
                onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
                loaded.set(nativeResList);
            }

            @Override
            public void onFailed(int errorCode) {
                onMainThread.set(Looper.myLooper() == Looper.getMainLooper());
                failedCode.set(errorCode);
            }
        });
    }
}
