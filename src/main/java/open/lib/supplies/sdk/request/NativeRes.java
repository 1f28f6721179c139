package open.lib.supplies.sdk.request;

import android.view.View;

import ads.loader.AdPriority;
import open.lib.supplies.interf.Ad;
import open.lib.supplies.interf.AdInteractListener;

/**
 * One loaded ad as the app sees it.
 */
public class NativeRes {
    private Ad ad;

    public NativeRes(Ad ad) {
        this.ad = ad;
    }

    /**
     * 501 for the express ads (ADMOB, AMPIRI), which register a whole container view.
     */
    public int getAdResType() {
        return AdPriority.getAdResType(ad);
    }

    public String getAdTitle() {
        return ad.getTitle();
    }

    public String getAdDescription() {
        return ad.getDesc();
    }

    public String getAdIconImageUrl() {
        return ad.getIconUrl();
    }

    public String getAdCoverImageUrl() {
        return ad.getBackgroundUrl();
    }

    /**
     * The network's own ad object, for example NativeADMeta for OP ads.
     */
    public Object getAdObject() {
        return ad.getRawData();
    }

    /**
     * Express ads (type 501) take the whole container view.
     */
    public void registerAdView(View view) {
        ad.registerView(view);
    }

    /**
     * Only onAdClicked is passed on to the app's listener.
     */
    public void setOnAdClickListener(final OnAdClickListener listener) {
        ad.setAdInteractListener(new AdInteractListener() {
            @Override
            public void onAdClicked() {
                listener.onAdClick();
            }
        });
    }

    @Override
    public String toString() {
        return "NativeRes{platform=" + ad.getPlatformName() + ", title=" + ad.getTitle() + "}";
    }

    public interface OnAdClickListener {
        void onAdClick();
    }
}
