package ads.loader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import dalvik.system.DexClassLoader;

import open.lib.supplies.api.OPCreator;
import open.lib.supplies.interf.AdCreator;
import open.lib.supplies.interf.AdManager;
import util.AssetCopier;
import util.DLog;

public class AggregationLoader {
    /**
     * Static, so it is shared by every instance. It stays null, and creation is retried on each
     * call, while the plugin cannot be loaded.
     */
    private static ClassLoader aggregationClassLoader;

    AggregationLoader() {

    }

    /**
     * Copies the plugin apk out of assets and loads it with the app's class loader as parent.
     * Optimized dex goes to a private app directory. Returns null if the copy fails.
     */
    public ClassLoader createClassLoader(Context context) {
        String fileName = "aggregation.apk";
        String outFileName = AssetCopier.copyAsset(context, fileName, "ass_art");

        ClassLoader classLoader = null;
        if (outFileName != null) {
            String cacheDex = context.getDir("ass_art_op", Context.MODE_PRIVATE).getAbsolutePath();
            classLoader = new DexClassLoader(outFileName, cacheDex, null, context.getClassLoader());
        }
        return classLoader;
    }

    public void fetchAdvertisingId(Context context, Handler handler) {
        DLog.info("start get Advertising Id...");
        if (aggregationClassLoader == null) {
            aggregationClassLoader = createClassLoader(context);
        }

        if (aggregationClassLoader != null) {
            Object instanceObject = null;
            try {
                instanceObject = aggregationClassLoader.loadClass("open.lib.aggregation.impl.AdManagerImpl").newInstance();
                ((AdManager) instanceObject).getAdvertisingIdInfo(context, handler);
                // Returning here skips the fallback message. The plugin is then responsible for
                // messaging the handler.
                return;
            } catch (Throwable t) {
                DLog.error(t.getMessage(), t);
            }
        }

        // The fallback sends an empty id, so the handler always gets a message even when the
        // plugin is missing or fails.
        Message msg = Message.obtain();
        msg.obj = "";
        handler.sendMessage(msg);
    }

    /**
     * DU, MOBPOWER, AMPIRI and APPLOVIN give null, which AdFactory reports as 1004. OP also needs
     * the plugin to load, because its branch is inside the class loader check.
     */
    public AdCreator createCreator(Context context, AdPlatform type) {
        if (aggregationClassLoader == null) {
            aggregationClassLoader = createClassLoader(context);
        }
        AdCreator creator = null;
        if (aggregationClassLoader != null) {
            try {
                switch (type) {
                    case ADMOB:
                        creator = (AdCreator) aggregationClassLoader.loadClass("open.lib.aggregation.impl.ADMOBCreator").newInstance();
                        break;
                    case AN:
                        creator = (AdCreator) aggregationClassLoader.loadClass("open.lib.aggregation.impl.ANCreator").newInstance();
                        break;
                    case KOALA:
                        creator = (AdCreator) aggregationClassLoader.loadClass("open.lib.aggregation.impl.KOALACreator").newInstance();
                        break;
                    case DU:
                        break;
                    case MOBPOWER:
                        break;
                    case AMPIRI:
                        break;
                    case OP:
                        creator = new OPCreator();
                        break;
                    case APPLOVIN:
                    default:
                        break;
                }
            } catch (Throwable t) {
                DLog.error(t.getMessage(), t);
            }
        } else {
            DLog.error("Can't load aggregation plugin");
        }

        return creator;
    }
}
