package open.lib.supplies.view.display;

import android.app.Activity;

import java.util.List;

import ads.AdData;
import ads.AdListener;
import ads.AdLoader;
import open.lib.supplies.api.natv.NativeReq;

/**
 * Loads the one native ad of the lock screen and keeps it for the fragment that shows it.
 */
public class Billboard {
    public static final int TYPE_NATIVE = 1;

    private Activity activity;
    private AdData adData;

    public Billboard(Activity activity) {
        this.activity = activity;
    }

    public AdData getAdData() {
        return adData;
    }

    /**
     * Results reach listener on the UI thread of the given activity. The loader itself is built
     * with the constructor's activity.
     */
    public void requestLoadData(final Activity activity, final BillboardListener listener) {
        NativeReq req = new NativeReq();
        // The lock screen shows one ad, so only one is asked for.
        req.adCount = 1;
        new AdLoader(this.activity, new AdListener() {
            @Override
            public void onHaveData(int adCount, final List<AdData> adDataList) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first ad is kept. get(0) throws if onHaveData ever brings an
                        // empty list. adData is set before onSuccess, so getAdData() returns it
                        // there.
                        adData = adDataList.get(0);
                        listener.onSuccess(TYPE_NATIVE, adData);
                    }
                });
            }

            @Override
            public void onNoData() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed();
                    }
                });
            }
        }).requestNativeAd(req);
    }

    public interface BillboardListener {
        void onSuccess(int adType, AdData adData);

        void onFailed();
    }
}
