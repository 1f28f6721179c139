package com.sydelia.wifix.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sydelia.wifix.net.FormParams;
import com.sydelia.wifix.net.ResponseListener;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import util.ImageLoader;

/**
 * A request to the app's server: posts {@link #getRequestParams()} as a form to {@link #getUrl()} on a
 * worker thread and hands the body to the listener from {@link #createResponseListener} on the main thread.
 */
public abstract class ApiRequest {

    protected Context context;

    public ApiRequest(Context context) {
        this.context = context;
    }

    public abstract String getUrl();

    public abstract FormParams getRequestParams();

    public abstract ResponseListener createResponseListener(ResultCallback callback);

    public void sendRequest(ResultCallback callback) {
        // The listener and the parameters are built on the calling thread, before the worker
        // starts.
        final ResponseListener listener = createResponseListener(callback);
        final FormParams params = getRequestParams();
        final String url = ServerConfig.url(getUrl());
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = null;
                String error = null;
                // No parameters means no request: the listener gets onFailure instead.
                if (params == null) {
                    error = "no request parameters";
                } else {
                    try {
                        body = post(url, params);
                    } catch (Exception e) {
                        error = e.toString();
                    }
                }
                final String result = body;
                final String failure = error;
                // Both outcomes reach the listener on the main thread; onSuccess gets a body only
                // after an HTTP 200.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (failure == null) {
                            listener.onSuccess(context, result);
                        } else {
                            listener.onFailure(context, failure);
                        }
                    }
                });
            }
        }).start();
    }

    private static String post(String url, FormParams params) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            // 15 s to connect and 15 s per read, so an unresponsive server fails the request
            // within these limits instead of holding the worker.
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(params.encode().getBytes("UTF-8"));
            out.close();
            int status = conn.getResponseCode();
            // Any other status becomes a failure; 500, for example, reaches onFailure as
            // "java.lang.Exception: HTTP 500".
            if (status != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + status);
            }
            return new String(ImageLoader.readBytes(conn.getInputStream()), "UTF-8");
        } finally {
            // Runs on success and on every exception.
            conn.disconnect();
        }
    }

    public interface ResultCallback {
        void onResult(int code, Object result);
    }
}
