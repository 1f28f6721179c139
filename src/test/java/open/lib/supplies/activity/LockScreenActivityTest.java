package open.lib.supplies.activity;

import static ads.AdTestServer.await;
import static org.junit.Assert.*;

import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ads.AdTestServer;
import open.lib.supplies.R;

@RunWith(RobolectricTestRunner.class)
public class LockScreenActivityTest {
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own local ad server, which is stopped in tearDown.
        server = AdTestServer.start();
    }

    @After
    public void tearDown() {
        AdTestServer.stop(server);
    }

    @Test
    public void theBillboardAdIsShownInTheNativeFragment() {
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        // The ad loads asynchronously, so the test waits until the fragment has put the title view
        // in place.
        await(() -> activity.findViewById(R.id.ads_native_title) != null);
        assertEquals("Wi-Fi Booster", ((TextView) activity.findViewById(R.id.ads_native_title)).getText().toString());
    }

    @Test
    public void aFailedLoadClosesTheScreen() {
        // Loopback port 1 is expected to refuse the connection, so the load fails.
        System.setProperty("wifix.server", "http://127.0.0.1:1");
        LockScreenActivity activity = Robolectric.buildActivity(LockScreenActivity.class).setup().get();
        await(activity::isFinishing);
    }
}
