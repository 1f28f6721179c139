/*
 * Holds the parsed status code and user token. message has no setter in this class, so it keeps
 * its default null.
 */
package com.sydelia.wifix.apinfo2;

public class ApInfoResult {

    private int code;
    private String message;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
