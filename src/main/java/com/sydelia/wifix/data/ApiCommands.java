package com.sydelia.wifix.data;

/**
 * The "cmd" value of each request to the app's server.
 */
public class ApiCommands {

    public static final int TOKEN_CMD = 1;
    public static final int AP_INFO_CMD = 2;
    public static final int AP_INFO_PWD_CMD = 3;
    public static final int QUERY = 4;
    public static final int FIRST_QUERY = 5;
    public static final int SHARE = 6;
    public static final int AP_LIST = 7;
    public static final int ASSIST_CMD = 8;
    public static final int REPORT_CHECK_CMD = 9;
    public static final int REPORT_CHECK_ALT_CMD = 10;
}
