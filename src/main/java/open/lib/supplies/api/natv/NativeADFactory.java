/*
 * Starts a native ad request with a fresh AdLoader and turns each AdData it returns into a
 * NativeADImpl for the listener. A no-data answer is reported as ERROR_NO_DATA.
 */
package open.lib.supplies.api.natv;

import android.content.Context;

import ads.AdData;
import ads.AdListener;
import ads.AdLoader;

import java.util.ArrayList;
import java.util.List;

public class NativeADFactory {
    /**
     * The code sent to onNoADData whenever the loader reports no data.
     */
    public static final int ERROR_NO_DATA = -1;
    public static final int ERROR_KEY = -2;

    /**
     * A null listener is allowed, and results are then dropped. adCount is ignored, and adList is
     * iterated without a null check.
     */
    public static void requestData(Context context, NativeReq bean, final NativeAdListener listener) {
        // A new loader is created for each request, and no reference to it is kept.
        new AdLoader(context, new AdListener() {
            @Override
            public void onHaveData(int adCount, List<AdData> adList) {
                if (listener != null) {
                    List<NativeADMeta> implList = new ArrayList<>();
                    for (AdData adData : adList) {
                        // One NativeADImpl per AdData, with the loader's order preserved.
                        implList.add(new NativeADImpl(adData));
                    }
                    listener.onADLoaded(implList);
                }
            }

            @Override
            public void onNoData() {
                if (listener != null) {
                    listener.onNoADData(ERROR_NO_DATA);
                }

            }
        }).requestNativeAd(bean);
    }

    public interface NativeAdListener {
        void onADLoaded(List<NativeADMeta> adList);

        void onNoADData(int errorCode);
    }
}
