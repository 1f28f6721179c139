package com.sydelia.wifix.news;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.bean.ResultAD;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.MainHandler;

import java.util.ArrayList;
import java.util.List;

import open.lib.supplies.sdk.request.NativeRes;

/**
 * The news of the Discovery page, under the toolbox: the topics above the news of the selected
 * topic. The feed is read on the background handler; the items reach the list on the main thread,
 * followed by the toolbox's native ads.
 */
public class NewsPage implements TopicsAdapter.OnTopicSelectedListener, NewsCallback {

    private Activity activity;
    private View view;
    private TopicsAdapter topicsAdapter;
    private NewsAdapter newsAdapter;

    public NewsPage(Activity activity) {
        this.activity = activity;
        view = View.inflate(activity, R.layout.layout_wifix_news_page, null);

        // The order here is the order of the topics on screen; TopicsAdapter decides which one
        // starts selected.
        List<NewsTopic> topics = new ArrayList<>();
        topics.add(new NewsTopic(activity.getString(R.string.news_topic_world), AppTags.worldTag));
        topics.add(new NewsTopic(activity.getString(R.string.news_topic_business), AppTags.businessTag));
        topics.add(new NewsTopic(activity.getString(R.string.news_topic_technology), AppTags.technologyTag));
        topics.add(new NewsTopic(activity.getString(R.string.news_topic_entertainment), AppTags.entertainmentTag));
        topics.add(new NewsTopic(activity.getString(R.string.news_topic_sports), AppTags.sportsTag));
        topics.add(new NewsTopic(activity.getString(R.string.news_topic_science), AppTags.scienceTag));
        topics.add(new NewsTopic(activity.getString(R.string.news_topic_health), AppTags.healthTag));
        topicsAdapter = new TopicsAdapter(activity, topics);
        topicsAdapter.setOnTopicSelectedListener(this);
        RecyclerView topicsView = (RecyclerView) view.findViewById(R.id.news_topics);
        // one row of topics, scrolled sideways by the HorizontalScrollView around it
        topicsView.setLayoutManager(new GridLayoutManager(activity, topics.size()));
        topicsView.setAdapter(topicsAdapter);

        newsAdapter = new NewsAdapter(activity);
        RecyclerView newsView = (RecyclerView) view.findViewById(R.id.news_list);
        newsView.setLayoutManager(new LinearLayoutManager(activity));
        newsView.setAdapter(newsAdapter);
    }

    /**
     * Puts the toolbox page above the news, starts loading the selected topic and returns the
     * whole Discovery page.
     */
    public View attach(View toolboxPage) {
        ((FrameLayout) view.findViewById(R.id.news_toolbox)).addView(toolboxPage);
        // The first feed is loaded only once the page is attached. Call attach once: a view that
        // already has a parent can't be added to the frame again.
        load(topicsAdapter.getSelectedTopic());
        return view;
    }

    @Override
    public void onTopicSelected(NewsTopic topic) {
        // Each selection is tracked first, then its feed is loaded.
        AnalyticsHub.getInstance().trackDiscoveryCategory(topic.getCode());
        load(topic);
    }

    private void load(final NewsTopic topic) {
        // The feed is fetched off the main thread; onSuccess or onError are then called on
        // whatever thread NewsFeedLoader uses.
        MainHandler.getBackgroundHandler().post(new Runnable() {
            @Override
            public void run() {
                NewsFeedLoader.loadNews(topic.getCode(), NewsPage.this);
            }
        });
    }

    @Override
    public void onSuccess(String topic, final List<ListItem> items) {
        // Adapter changes must happen on the main thread. The topic argument isn't checked, so
        // whichever feed answers last fills the list.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                newsAdapter.replaceItems(items);
                // Ads go in after the items are replaced, so every new feed gets them again.
                showAds();
            }
        });
    }

    /**
     * Puts the toolbox's native ads (DeviceInfo.toolboxAds) into the news list: after each feed,
     * and when the ads arrive. Runs on the main thread.
     */
    public void showAds() {
        // insertAds takes the ads out of the list it is given, so it gets a copy
        List<NativeRes> ads = new ArrayList<>();
        // Null until the toolbox ads have loaded; the list then gets no ads.
        if (DeviceInfo.toolboxAds != null) {
            for (ResultAD ad : DeviceInfo.toolboxAds) {
                ads.add(ad.getAdData());
            }
        }
        newsAdapter.insertAds(ads);
    }

    @Override
    public void onError(String message) {
        AppLog.error("news error " + message);
        // Toast needs a looper thread, so it is shown through the main handler; the log line is
        // written on the calling thread.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, R.string.news_load_error, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
