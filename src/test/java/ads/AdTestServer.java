package ads;

import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

import server.AdStandIn;

/** Starts the ad servers' stand-in on 127.0.0.1 and points the SDK at it. */
public class AdTestServer {

    public static HttpServer start() throws IOException {
        // Port 0 lets the system pick a free port.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        AdStandIn.register(server);
        server.start();
        // Set after start, so the chosen port is known. The SDK reads its server address from this
        // property.
        System.setProperty("wifix.server", "http://127.0.0.1:" + server.getAddress().getPort());
        // Each test starts with no recorded tracking calls.
        AdStandIn.tracked.clear();
        return server;
    }

    public static void stop(HttpServer server) {
        server.stop(0);
        System.clearProperty("wifix.server");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        // Idles the main looper each round so posted callbacks run. The sleep gives background
        // threads real time.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A second check, so a timeout fails with this message.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
