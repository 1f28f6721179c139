// Stand-in for the Facebook Audience Network native ad. The app only tests whether an ad
// object from the bundled ad SDK (NativeRes.getAdObject()) is a NativeAd and hands it to
// AdChoicesView (WifiListAdapter, AdListAdapter, NewsAdapter, WifiToolbarPresenter). No code
// here loads one, so there is never a fill unless a test makes one itself.
package com.facebook.ads;

public class NativeAd {
}
