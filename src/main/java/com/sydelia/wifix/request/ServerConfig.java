package com.sydelia.wifix.request;

/**
 * Where the servers are. Every server address the code names goes through {@link #url(String)}:
 * when the system property "wifix.server" is set (e.g. "http://127.0.0.1:8080"), it replaces the
 * scheme, host and port of the address; otherwise the address is used as written.
 */
public class ServerConfig {

    public static final String SERVER_KEY = "wifix.server";

    public static String url(String defaultUrl) {
        String server = System.getProperty(SERVER_KEY);
        if (server == null || server.equals("")) {
            return defaultUrl;
        }
        int path = defaultUrl.indexOf('/', defaultUrl.indexOf("://") + 3);
        return server + (path < 0 ? "" : defaultUrl.substring(path));
    }
}
