/*
 * Short string codes, one per news category. The fields are static but not final, so any code can
 * reassign them.
 */
package com.sydelia.wifix.news;

public class AppTags {

    public static String businessTag = "b";

    public static String technologyTag = "tc";

    public static String entertainmentTag = "e";

    public static String sportsTag = "s";

    public static String scienceTag = "sns";

    public static String healthTag = "m";

    public static String worldTag = "w";
}
