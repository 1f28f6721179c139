package com.sydelia.wifix.news;

/**
 * One news item of the feed: title and source (split from the feed title), description, article
 * link, image and the "time ago" text.
 */
public class ListItem {

    private String title;
    private String source;
    private String description;
    private String link;
    private String imageUrl;
    /**
     * Display text such as "time ago", not a timestamp.
     */
    private String time;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    /**
     * Has no getter, and toString leaves it out.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Leaves description out, so long feed text stays out of the logs.
        return "ListItem{title=" + title + ", source=" + source + ", link=" + link + ", imageUrl=" + imageUrl
                + ", time=" + time + "}";
    }
}
