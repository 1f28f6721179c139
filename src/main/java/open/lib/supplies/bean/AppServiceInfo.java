package open.lib.supplies.bean;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;

/**
 * A plain holder of a running service's process, uid and app data; nothing here sets its fields.
 */
public class AppServiceInfo {
    public int pid;
    public int uid;
    public String processName;
    public int clientCount;
    public ComponentName serviceComponentName;
    public String serviceClassName;
    public String packageName;
    public Intent serviceIntent;
    public ApplicationInfo applicationInfo;
}
