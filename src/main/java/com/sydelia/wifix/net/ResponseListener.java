package com.sydelia.wifix.net;

import android.content.Context;

/**
 * Answer of an {@link com.sydelia.wifix.request.ApiRequest}: the response body, or why there is none.
 */
public interface ResponseListener {

    /**
     * body is the raw response text; parsing is left to the listener.
     */
    void onSuccess(Context context, String body);

    void onFailure(Context context, String errorMsg);
}
