package open.lib.supplies.sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

import ads.loader.AdFactory;
import open.lib.supplies.param.NativeParameter;

/**
 * The app's entry to native ads: loads through AdFactory and tells the listener on the main thread.
 */
public class NativeClient {
    private Context context;
    /**
     * Bound to the main looper, so results reach the app on the UI thread whatever thread
     * AdFactory answers on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public NativeClient(Context context) {
        this.context = context;
    }

    public void load(NativeParameter parameter, final LoaderListener listener) {
        // The wrapper posts each result, so the app's listener is never called on AdFactory's
        // thread.
        AdFactory.loadData(context, parameter, new LoaderListener() {
            @Override
            public void onLoaded(final List<NativeRes> nativeResList) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onLoaded(nativeResList);
                    }
                });
            }

            @Override
            public void onFailed(final int errorCode) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailed(errorCode);
                    }
                });
            }
        });
    }

    public interface LoaderListener {
        void onLoaded(List<NativeRes> nativeResList);

        void onFailed(int errorCode);
    }
}
