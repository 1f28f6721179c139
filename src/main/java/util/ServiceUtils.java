/*
 * Lists running services from ActivityManager as AppServiceInfo records, each holding process ids,
 * the client count, component and class names, an explicit Intent for the component and the owning
 * package's ApplicationInfo. The one-argument form caps the list at 500 entries.
 */
package util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import open.lib.supplies.bean.AppServiceInfo;

public class ServiceUtils {

    public static List<AppServiceInfo> getRunningServices(Context context){
        return getRunningServices(context, 500);
    }

    public static List<AppServiceInfo> getRunningServices(Context context, int maxNum){
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        // The number of entries returned is capped by maxNum.
        List<ActivityManager.RunningServiceInfo> infoList = am.getRunningServices(maxNum);
        List<AppServiceInfo> serviceInfoList = new ArrayList<>();
        for(ActivityManager.RunningServiceInfo info: infoList){
            AppServiceInfo appServiceInfo = new AppServiceInfo();
            appServiceInfo.pid = info.pid;
            appServiceInfo.uid = info.uid;
            appServiceInfo.processName = info.process;
            appServiceInfo.clientCount = info.clientCount;
            appServiceInfo.serviceComponentName = info.service;
            appServiceInfo.serviceClassName = appServiceInfo.serviceComponentName.getClassName();
            appServiceInfo.packageName = appServiceInfo.serviceComponentName.getPackageName();
            Intent intent = new Intent();
            intent.setComponent(appServiceInfo.serviceComponentName);
            appServiceInfo.serviceIntent = intent;
            try {
                // When the package is not found, the error is logged and applicationInfo stays
                // unset, but the record is still added.
                appServiceInfo.applicationInfo = pm.getApplicationInfo(appServiceInfo.packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                DLog.error(e.getMessage(), e);
            }
            serviceInfoList.add(appServiceInfo);
        }
        return serviceInfoList;
    }

}
