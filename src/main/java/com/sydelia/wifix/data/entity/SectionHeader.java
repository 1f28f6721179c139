package com.sydelia.wifix.data.entity;

/**
 * Title and empty-list text of one section of the Wi-Fi list.
 */
public class SectionHeader {
    public String title;
    /**
     * Shown when the section has no rows of its own.
     */
    public String emptyTips;
}
