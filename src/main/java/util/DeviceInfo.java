/*
 * Static helpers that gather device and app details: package version, meta-data, time zone, a
 * numeric network code, orientation and a preferred location provider, plus several that return
 * fixed values whatever the device. Network answers come from CollectorManager.getNetworkType, and
 * getLocationType builds on getLocationProvider. Failures from the package and location lookups
 * are logged and turned into null results.
 */
package util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.LocationManager;

import com.manco.data.collector.CollectorManager;

import java.util.List;
import java.util.TimeZone;

public class DeviceInfo {

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    /**
     * Returns null when the package lookup throws, after logging it.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
        } catch (Exception e) {
            DLog.error(e.getMessage(), e);
        }
        return pi;
    }

    public static String getTimeZoneName() {
        TimeZone timeZone = TimeZone.getDefault();
        // Uses the short standard-time name, ignoring daylight saving.
        String timeZoneName = timeZone.getDisplayName(false, TimeZone.SHORT);
        return timeZoneName;
    }

    /**
     * Returns the meta-data value as a string; null when there is no meta-data bundle, the key is
     * missing or the lookup fails, each case logged with the same message.
     */
    public static String getMetaData(Context context, String key) {
        String value = null;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (appInfo.metaData == null) {
                DLog.error("key=" + key + ";MetaData is null");
            } else {
                Object object = appInfo.metaData.get(key);
                if (object == null) {
                    DLog.error("key=" + key + ";MetaData is null");
                } else {
                    value = object.toString();
                }
            }
        } catch (Exception e) {
            DLog.error("key=" + key + ";MetaData is null");
        }

        return value;
    }

    /**
     * Maps OTHER to 1, WIFI to 2, 2G to 4, 3G to 5 and 4G to 6; any other string, null included,
     * gives 3.
     */
    public static int getNetworkCode(Context context) {
        String networkType = CollectorManager.getNetworkType(context);
        if ("OTHER".equals(networkType)) {
            return 1;
        } else if ("WIFI".equals(networkType)) {
            return 2;
        } else if ("2G".equals(networkType)) {
            return 4;
        } else if ("3G".equals(networkType)) {
            return 5;
        } else if ("4G".equals(networkType)) {
            return 6;
        } else {
            return 3;
        }
    }

    public static boolean isWifi(Context context) {
        String networkType = CollectorManager.getNetworkType(context);
        return "WIFI".equals(networkType);
    }

    /**
     * Returns null only for a null context, otherwise a fixed string; getMnc follows the same
     * rule.
     */
    public static String getMcc(Context context) {
        return context == null ? null : "460";
    }

    public static String getMnc(Context context) {
        return context == null ? null : "02";
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Only enabled providers count, and the network provider wins over GPS when both are on; null
     * when neither is enabled or the lookup throws.
     */
    public static String getLocationProvider(Context context) {
        try {
            LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            List<String> providers = locationManager.getProviders(true);
            if (providers != null) {
                if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
                    return LocationManager.NETWORK_PROVIDER;
                } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
                    return LocationManager.GPS_PROVIDER;
                }
            }
        } catch (Exception e) {
            DLog.error(e.getMessage(), e);
        }
        return null;
    }

    /**
     * Gives 2 for the network provider and 1 otherwise, so GPS and no provider share a code.
     */
    public static int getLocationType(Context context) {
        String provider = getLocationProvider(context);
        int type = 1;
        if (LocationManager.NETWORK_PROVIDER.equals(provider)) {
            type = 2;
        }

        return type;
    }

    /**
     * Returns 0.0 regardless of the device; getLongitude does the same.
     */
    public static double getLatitude(Context context) {
        return 0.0D;
    }

    public static double getLongitude(Context context) {
        return 0.0D;
    }

    public static String getChannel(Context context) {
        return "official";
    }
}
