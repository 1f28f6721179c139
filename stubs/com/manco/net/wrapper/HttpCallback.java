// Stand-in for the HTTP wrapper's result callback, implemented by app.ads.ResponseCallback:
// success (2xx) with the response body, redirect (3xx) with the body, failure with the status
// code (or -1 when no answer came), a description and the exception if any.
package com.manco.net.wrapper;

import android.content.Context;

public interface HttpCallback {

    void onResponseSuccess(Context context, int code, String result);

    void onResponseRedirect(Context context, int code, String result);

    void onResponseFailure(Context context, int code, String errorDesc, Throwable throwable);
}
