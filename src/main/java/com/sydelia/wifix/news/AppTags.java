package com.sydelia.wifix.news;

public class AppTags {

    public static String buildTag = "b";

    public static String trackingTag = "tc";

    public static String eventTag = "e";

    public static String sourceTag = "s";

    public static String snsTag = "sns";

    public static String mobileTag = "m";

    public static String webTag = "w";
}
