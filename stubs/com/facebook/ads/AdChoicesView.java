// Stand-in for the Facebook Audience Network AdChoices badge: the callers make it with
// (Context, NativeAd, boolean expandable) and add it to the ad row's "list_ad_spot" container
// (WifiListAdapter, AdListAdapter, NewsAdapter, WifiToolbarPresenter). Here it is a small label.
package com.facebook.ads;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

public class AdChoicesView extends TextView {

    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
    }
}
