// Stand-in for the HTTP wrapper's asynchronous POST client, the superclass of app.ads.AdClient:
// subclasses give getURL() and getRequest(); app.ads.AdLoader calls setUserAgent(agent) and
// request(url, callback). request POSTs getRequest().buildHttpParams() as form fields to the
// url (getURL() when url is null) on a background thread with HttpURLConnection, then calls the
// callback on the main thread.
package com.manco.net.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public abstract class AsyncPostClient {

    private final Context context;
    private String userAgent;

    public AsyncPostClient(Context context) {
        this.context = context;
    }

    public abstract String getURL();

    public abstract BaseHttpRequest getRequest();

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void request(final String url, final HttpCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code = -1;
                String body = null;
                Throwable error = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url != null ? url : getURL()).openConnection();
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    conn.setRequestMethod("POST");
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    if (userAgent != null) {
                        conn.setRequestProperty("User-Agent", userAgent);
                    }
                    byte[] form = getRequest().buildHttpParams().encode().getBytes("UTF-8");
                    OutputStream out = conn.getOutputStream();
                    out.write(form);
                    out.close();
                    code = conn.getResponseCode();
                    InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
                    body = in == null ? null : read(in);
                    conn.disconnect();
                } catch (Exception e) {
                    error = e;
                }
                final int fCode = code;
                final String fBody = body;
                final Throwable fError = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (fError == null && fCode >= 200 && fCode < 300) {
                            callback.onResponseSuccess(context, fCode, fBody);
                        } else if (fError == null && fCode >= 300 && fCode < 400) {
                            callback.onResponseRedirect(context, fCode, fBody);
                        } else {
                            callback.onResponseFailure(context, fCode,
                                    fError != null ? fError.toString() : fBody, fError);
                        }
                    }
                });
            }
        }).start();
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) != -1) {
            buffer.write(chunk, 0, n);
        }
        in.close();
        return buffer.toString("UTF-8");
    }
}
