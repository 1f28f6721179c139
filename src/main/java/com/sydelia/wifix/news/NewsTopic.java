package com.sydelia.wifix.news;

/**
 * A news topic: its title and the feed's topic code (an {@link AppTags} value).
 */
public class NewsTopic {

    private String title;
    private String code;

    /**
     * No setters: title and code keep the values given here.
     */
    public NewsTopic(String title, String code) {
        this.title = title;
        this.code = code;
    }

    public String getTitle() {
        return title;
    }

    public String getCode() {
        return code;
    }
}
