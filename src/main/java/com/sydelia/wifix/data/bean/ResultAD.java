package com.sydelia.wifix.data.bean;

import open.lib.supplies.sdk.request.NativeRes;

/**
 * A loaded native ad and where it is shown: 1 native card, 2 express, 3 home list / drawer.
 */
public class ResultAD {

    private NativeRes adData;
    private int type;

    public ResultAD(NativeRes adData, int type) {
        this.adData = adData;
        this.type = type;
    }

    public NativeRes getAdData() {
        return adData;
    }

    public int getType() {
        return type;
    }
}
