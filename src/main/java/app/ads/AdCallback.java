/*
 * Turns an ad server response into an ADInfo. parse decodes the raw text with Crypto using the
 * stored context, then maps it with Gson. Subclasses receiving deliver never get null data from
 * this parse.
 */
package app.ads;

import android.content.Context;

import com.google.gson.Gson;

import crypto.Crypto;

import open.lib.supplies.bean.ADInfo;

import util.DLog;

public abstract class AdCallback extends ResponseCallback<ADInfo> {

    protected Context context;

    @Override
    protected ADInfo parse(String result) {

        return parseAd(result);
    }


    public AdCallback(Context context) {
        super();
        this.context = context;
    }

    protected ADInfo parseAd(String result) {

        ADInfo ad = null;
        DLog.info("@parseADJSON raw:" + result);

        // Decoding needs the context passed to the constructor.
        result = Crypto.decode(context, result);
        DLog.info("@parseADJSON decode:" + result);

        Gson gson = new Gson();

        try {
            ad = gson.fromJson(result, ADInfo.class);

        } catch (Exception e) {
            DLog.error(e.getMessage(), e);

        }
        // A Gson exception or a null result gives a blank ADInfo, which still carries the decoded
        // text in responseData.
        if (ad == null) {
            DLog.error("AD == null");
            ad = new ADInfo();
        }
        ad.responseData = result;
        return ad;
    }
}
