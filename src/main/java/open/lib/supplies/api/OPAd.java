/*
 * Adapts a NativeADMeta to the Ad interface. The getters read straight from the meta, and the raw
 * data is the meta object itself. Registering a view tells the meta the ad was loaded and shown,
 * then routes clicks on that view to the meta and to the interact listener.
 */
package open.lib.supplies.api;

import android.view.View;

import open.lib.supplies.api.natv.NativeADMeta;
import open.lib.supplies.interf.Ad;
import open.lib.supplies.interf.AdInteractListener;

public class OPAd implements Ad {

    private AdInteractListener interactListener;
    private NativeADMeta meta;
    private View adView;
    /**
     * Holds the same meta object the constructor receives.
     */
    private Object rawData;


    /**
     * Package-private; OPCreator creates one instance per loaded meta.
     */
    OPAd(NativeADMeta meta){
        this.meta=meta;
        setRawData(this.meta);
    }



    private void setRawData(Object rawData){
        this.rawData=rawData;
    }

    @Override
    public double getAppRank() {
        return meta.getAppRank();
    }

    @Override
    public String getTitle() {
        return meta.getTitle();
    }

    @Override
    public String getDesc() {
        return meta.getDesc();
    }

    @Override
    public String getIconUrl() {
        return meta.getIconUrl();
    }

    @Override
    public String getBackgroundUrl() {
        return meta.getBackgroundUrl();
    }

    @Override
    public String getADURL() {
        return meta.getADURL();
    }


    @Override
    public Object getRawData() {
        return rawData;
    }

    @Override
    public String getPlatformName() {
        // Fixed name for every ad produced through OPCreator.
        return "OP";
    }



    @Override
    public void setAdInteractListener(AdInteractListener interactListener) {
        this.interactListener=interactListener;
    }

    public AdInteractListener getAdInteractListener(){
        return interactListener;
    }

    @Override
    public void registerView(View view) {
        // Each call reports a load and then a show, so registering a view again reports the ad
        // again.
        meta.onPrepared(view.getContext());
        // The previous view loses its click listener, so only the most recently registered view
        // reports clicks.
        if(adView!=null){
            adView.setOnClickListener(null);
        }
        adView=view;
        meta.onImpressed(adView);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The meta gets the click first, then the listener, which is read at click time,
                // so a listener set after registration still receives it.
                meta.onClicked(adView);
                if(getAdInteractListener()!=null){
                    getAdInteractListener().onAdClicked();
                }

            }
        });
    }

    @Override
    public void unregisterView() {
        // Only the click listener is removed; no event is reported to the meta.
        if(adView!=null){
            adView.setOnClickListener(null);
        }
        adView=null;
    }
}
