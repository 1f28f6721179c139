package ads.loader;

import android.content.Context;

import app.timeout.TimeoutHandler;
import open.lib.supplies.api.OPCreator;
import open.lib.supplies.interf.AdCreator;
import open.lib.supplies.interf.AdReqListener;
import open.lib.supplies.param.NativeParameter;
import open.lib.supplies.sdk.OpenPlatform;
import open.lib.supplies.sdk.request.NativeClient;
import util.DLog;

public class AdFactory {

    /**
     * Loads only once the server schedule config has arrived. Otherwise it asks for the config
     * again and loads from the init callback.
     */
    public static void loadData(Context context, NativeParameter parameter, NativeClient.LoaderListener callback) {
        if (PlatformManager.isServerConfigEnabled()) {
            // Server Schedule Config is enabled
            DLog.info("AdFactory loadData ServerConfigEnable");
            loadDataInScheduler(context, parameter, callback);
        } else {
            //Try again to ask for server schedule config
            DLog.info("AdFactory loadData current can't get server config ,try again!");
            // PlatformManager.init calls onSuccess on both its result and error paths, so the load
            // still runs here, using default agencies if the config did not arrive.
            PlatformManager.init(context, new ServerConfigCallback(context, parameter, callback));
        }
    }

    /**
     * Holds the original request so it can be replayed after the config request completes.
     */
    private static class ServerConfigCallback implements OpenPlatform.InitListener {
        private Context context;
        private NativeParameter parameter;
        private NativeClient.LoaderListener listener;

        ServerConfigCallback(Context context, NativeParameter parameter, NativeClient.LoaderListener listener) {
            this.context = context;
            this.parameter = parameter;
            this.listener = listener;
        }

        @Override
        public void onSuccess() {
            DLog.info("request server config maybe success");
            loadDataInScheduler(context, parameter, listener);
        }

        @Override
        public void onFailed(int err) {
            DLog.info("request server config failed code=" + err);
        }
    }

    private static void loadDataInScheduler(Context context, NativeParameter parameter, NativeClient.LoaderListener callback) {
        DLog.info("AdFactory loadDataInScheduler:parameter=" + parameter.toString());

        long waitingTime = parameter.getWaitingTime();
        DLog.info("AdFactory loadDataInScheduler WaitingTime=" + waitingTime);

        // The timeout is set before the loader starts, so the schedule run uses this request's
        // waiting time.
        TimeoutHandler.setTimeout(waitingTime);
        ScheduleLoader loader = new ScheduleLoader(context);
        loader.load(parameter, callback);
    }

    /**
     * OP gets the raw NativeParameter; every other platform gets a string map from
     * RequestParamBuilder. Both a missing creator and any thrown error report code 1004 to the
     * listener.
     */
    public static void loadPlatformAd(Context context, AdPlatform type, NativeParameter parameter, AdReqListener listener) {
        DLog.info("AdFactory loadPlatformData:type=" + type.name());
        AdCreator creator = PlatformManager.getLoader().createCreator(context, type);
        try {
            if (creator != null) {
                DLog.info("AdCreator is loading");

                if (type == AdPlatform.OP) {
                    ((OPCreator) creator).loadAd(context, parameter, listener);
                } else {
                    RequestParamBuilder paramBuilder = new RequestParamBuilder();
                    creator.loadAd(context, paramBuilder.buildParams(type, parameter), listener);
                }
            } else {
                DLog.error("Can't get AdCreator which type:" + type.name());
                listener.onAdError(ScheduleLoader.ERROR_NO_AD);
            }
        } catch (Throwable t) {
            DLog.error(t.getMessage(), t);
            // Catches Throwable so that errors inside the plugin classes still end in onAdError.
            listener.onAdError(ScheduleLoader.ERROR_NO_AD);
        }
    }
}
