package com.sydelia.wifix.request.token;

import android.content.Context;

import com.sydelia.wifix.apinfo2.ApInfoRequest;
import com.sydelia.wifix.network.DeviceUtils;

/**
 * The user token request: the token form of ap_info ({@link ApInfoRequest}), built from the values
 * {@link com.sydelia.wifix.network.WifiHelper#syncToken} has. On 200 the result is the token string.
 */
public class TokenRequest extends ApInfoRequest {

    public TokenRequest(Context context, String deviceId, String appVersion, String channel, String language, String country, String networkType) {
        // ApInfoRequest takes language before deviceId; the screen height and width are read from
        // the context, not passed in.
        super(context, language, deviceId, country, DeviceUtils.getScreenHeight(context), DeviceUtils.getScreenWidth(context), networkType);
    }
}
