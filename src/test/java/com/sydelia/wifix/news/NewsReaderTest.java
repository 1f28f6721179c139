package com.sydelia.wifix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.request.ServerConfig;
import com.sydelia.wifix.ui.activity.WifiXNewsWebActivity;
import com.sydelia.wifix.ui.home.HomeScreenTest;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


/**
 * The news of the Discovery page, read from the stand-in feed (stubs/server/news.rss).
 */
@RunWith(RobolectricTestRunner.class)
public class NewsReaderTest {
    private HttpServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        server = TestDevice.startServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Leftover toolbox ads would otherwise appear in this test.
        DeviceInfo.toolboxAds = null; // no toolbox ads left from an earlier test
    }

    @After
    public void tearDown() {
        // Cleared, so later tests do not reach the stopped server.
        System.clearProperty(ServerConfig.SERVER_KEY);
        server.stop(0);
    }

    private RecyclerView openDiscovery() throws Exception {
        // The page is attached to a detached FrameLayout first, then shown as the content view.
        View page = new NewsPage(activity).attach(new FrameLayout(activity));
        activity.setContentView(page);
        final RecyclerView news = (RecyclerView) page.findViewById(R.id.news_list);
        // The feed loads asynchronously, so the test waits for rows before asserting.
        HomeScreenTest.waitFor(() -> news.getChildCount() > 0, 100);
        assertTrue(news.getChildCount() > 0);
        return news;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstTopicShowsItsNewsWithSourceTimeAndImage() throws Exception {
        RecyclerView news = openDiscovery();

        assertEquals(2, news.getChildCount());
        // Texts as the rows render them, with the trailing space of titles and the leading space
        // of authors.
        assertEquals("City opens free Wi-Fi in every park ", text(news.getChildAt(0), R.id.news_item_title));
        assertEquals(" Daily Planet - 2 hours ago", text(news.getChildAt(0), R.id.news_item_author));
        assertEquals(" World Wire - 1 day ago", text(news.getChildAt(1), R.id.news_item_author));
        final ImageView image = (ImageView) news.getChildAt(0).findViewById(R.id.news_item_img);
        // the feed's picture replaces the placeholder shape
        HomeScreenTest.waitFor(() -> image.getDrawable() != null && !(image.getDrawable() instanceof GradientDrawable), 100);
        assertTrue(image.getDrawable() != null && !(image.getDrawable() instanceof GradientDrawable));
    }

    @Test
    public void choosingATopicLoadsItsNews() throws Exception {
        final RecyclerView news = openDiscovery();
        RecyclerView topics = (RecyclerView) activity.findViewById(R.id.news_topics);

        // Selects the second topic. The list then holds only that topic's news.
        topics.getChildAt(1).performClick();
        HomeScreenTest.waitFor(() -> news.getChildCount() == 1, 100);
        assertEquals("Markets close higher on tech gains ", text(news.getChildAt(0), R.id.news_item_title));
        TextView business = (TextView) topics.getChildAt(1).findViewById(R.id.topic_item_title);
        // The chosen topic is white, and the others stay 0xff121212.
        assertEquals(0xffffffff, business.getCurrentTextColor());
        assertEquals(0xff121212, ((TextView) topics.getChildAt(0).findViewById(R.id.topic_item_title)).getCurrentTextColor());
    }

    @Test
    public void tappingANewsItemOpensItsArticleInTheWebPage() throws Exception {
        RecyclerView news = openDiscovery();

        news.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WifiXNewsWebActivity.class.getName(), started.getComponent().getClassName());
        String link = "http://127.0.0.1:" + server.getAddress().getPort() + "/news/article/w1";
        assertEquals(link, started.getStringExtra("newsUrl"));

        WifiXNewsWebActivity web = Robolectric.buildActivity(WifiXNewsWebActivity.class, started).setup().get();
        assertEquals("City opens free Wi-Fi in every park ", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals(link, shadowOf((android.webkit.WebView) web.findViewById(R.id.news_web_view)).getLastLoadedUrl());
        // The toolbar icon closes the web page.
        web.findViewById(R.id.toolbar_icon).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void anUnreachableFeedIsReportedAndLeavesTheListEmpty() throws Exception {
        // Bound, then closed: the port almost surely has no listener, so the connection is
        // refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        System.setProperty(ServerConfig.SERVER_KEY, "http://127.0.0.1:" + closed.getLocalPort());
        View page = new NewsPage(activity).attach(new FrameLayout(activity));

        HomeScreenTest.waitFor(() -> activity.getString(R.string.news_load_error).equals(ShadowToast.getTextOfLatestToast()), 100);
        assertEquals(activity.getString(R.string.news_load_error), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.news_list)).getChildCount());
    }

    @Test
    public void pubDatesBecomeTimeAgoAndFutureOrUnreadableDatesNothing() throws Exception {
        // A private static method reached by reflection. Renaming it breaks this test.
        Method formatDate = NewsFeedLoader.class.getDeclaredMethod("formatDate", String.class);
        formatDate.setAccessible(true);
        // The RSS pubDate form, with US locale for English day and month names.
        SimpleDateFormat rss = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        long now = System.currentTimeMillis();
        // 20 s ago is reported in seconds.
        assertTrue(((String) formatDate.invoke(null, rss.format(new Date(now - 20 * 1000)))).endsWith("secs ago"));
        // Worked cases: 90 s gives "1 min" (rounded down), 7 200 s "2 hours", 3 days plus 1 h "3
        // days".
        long[] agoSeconds = {90, 600, 7200, 5 * 3600, 3 * 86400 + 3600};
        String[] expected = {"1 min ago", "10 mins ago", "2 hours ago", "5 hours ago", "3 days ago"};
        for (int i = 0; i < agoSeconds.length; i++) {
            assertEquals(expected[i], formatDate.invoke(null, rss.format(new Date(now - agoSeconds[i] * 1000))));
        }
        // A date an hour ahead gives an empty string, as does text that cannot be parsed.
        assertEquals("", formatDate.invoke(null, rss.format(new Date(now + 3600 * 1000))));
        assertEquals("", formatDate.invoke(null, "yesterday"));
    }
}
