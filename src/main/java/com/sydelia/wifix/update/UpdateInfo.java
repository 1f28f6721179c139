/*
 * Holds one update-check outcome: a status code and message, plus upgrade details that
 * UpdateCheckCallback fills only for code 100. For any other code the detail fields keep their
 * null defaults. For code 100, a field missing from the reply becomes an empty string rather than
 * null.
 */
package com.sydelia.wifix.update;

public class UpdateInfo {

    private int code;
    private String message;
    private String type;
    private String url;
    private String version;
    /**
     * md5 is copied as text from the reply; nothing in this class checks it against a download.
     */
    private String md5;
    private String head;
    private String content;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }
}
