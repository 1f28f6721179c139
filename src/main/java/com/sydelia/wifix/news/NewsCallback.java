package com.sydelia.wifix.news;

import java.util.List;

/**
 * Result of {@link NewsFeedLoader#loadNews}, called on the thread that loaded the feed.
 */
public interface NewsCallback {

    /**
     * Runs on the loading thread, so view updates must go through the main handler.
     */
    void onSuccess(String topic, List<ListItem> items);

    void onError(String message);
}
