package com.sydelia.wifix.data.bean;

/**
 * A recommended app from the server's app_recomment list, shown in the toolbox.
 */
public class AdData {

    private String icon;
    private String title;
    private String description;
    private String adUrl;

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }
}
