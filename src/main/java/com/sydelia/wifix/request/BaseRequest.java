package com.sydelia.wifix.request;

import com.sydelia.wifix.net.FormParams;

/**
 * Payload base: the parameters every request to the app's server starts with.
 */
public class BaseRequest {

    /**
     * A new object per call, so each request adds to its own copy.
     */
    public FormParams buildBaseParams() {
        FormParams params = new FormParams();
        params.add("os", "android");
        return params;
    }
}
