package com.sydelia.wifix.request;

import static com.sydelia.wifix.request.ServerRequestsTest.apiCallback;
import static com.sydelia.wifix.request.ServerRequestsTest.await;
import static com.sydelia.wifix.request.ServerRequestsTest.callback;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.sydelia.wifix.apinfo.ApInfoRequest;
import com.sydelia.wifix.data.ApiCommands;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.net.ResponseListener;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.query.ApQueryRequest;
import com.sydelia.wifix.reportcheck.ReportCheckRequest;
import com.sydelia.wifix.update.UpdateCheckRequest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** The failure codes and empty bodies the response handlers check. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Clears the server address that the query test points at an unreachable port, so later tests
     * use the default again.
     */
    @After
    public void tearDown() {
        System.clearProperty(ServerConfig.SERVER_KEY);
    }

    @Test
    public void reportAnswerIsItsCodeAndAnEmptyAnswerIsSuccess() {
        ResponseListener listener;
        Object[] result = new Object[2];
        listener = new ReportCheckRequest(context, "uid", "en", "[]", new WifiHotspots(), false).createResponseListener(apiCallback(result));
        // An empty body counts as 200, a numeric body is taken as the code itself (403), and any
        // other text gives 198.
        listener.onSuccess(context, "");
        assertEquals(200, result[1]);
        listener.onSuccess(context, "403");
        assertEquals(403, result[1]);
        listener.onSuccess(context, "busy");
        assertEquals(198, result[1]);
    }

    @Test
    public void queryWithoutAnswerOrServerIsAFailure() {
        Object[] result = new Object[2];
        new ApQueryRequest(context, "dev", "1.0.0", "gp", "en", "US", "wifi", "token", new ArrayList<WifiHotspots>(), ApiCommands.QUERY)
                .createResponseListener(apiCallback(result)).onSuccess(context, "");
        // An empty query answer is reported as 193.
        assertEquals(193, result[1]);

        // Port 1 on loopback; the test expects the upload to fail with 190.
        System.setProperty(ServerConfig.SERVER_KEY, "http://127.0.0.1:1");
        Object[] unreachable = new Object[2];
        WifiHelper.uploadHotspots(context, new ArrayList<WifiHotspots>(), ApiCommands.QUERY, callback(unreachable));
        assertEquals(190, await(unreachable)[1]);
    }

    @Test
    public void serverCodesOtherThanSuccessReachTheCaller() {
        Object[] result = new Object[2];
        // A retCode other than 200 reaches the callback unchanged, with msg as the response.
        new ApInfoRequest(context, "uid", "aid", "en", "US", "wifi", 1, 1, "token", "s", "b", "p", "0", 0, "m")
                .createResponseListener(apiCallback(result)).onSuccess(context, "{\"retCode\":501,\"msg\":\"token invalid\"}");
        assertEquals(501, result[1]);
        assertEquals("token invalid", result[0]);

        Object[] noAppId = new Object[2];
        // A null app id answers 198; await is needed because sendRequest replies asynchronously.
        new UpdateCheckRequest(context, null, "dev", "1.0.0_1", "US", "en").sendRequest(apiCallback(noAppId));
        assertEquals(198, await(noAppId)[1]);
    }
}
