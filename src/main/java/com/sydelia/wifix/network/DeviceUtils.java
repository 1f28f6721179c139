/*
 * Static helpers that back the app's screens with device state and actions. They query
 * connectivity through ConnectivityManager, with getNetworkType as the shared code that
 * isWifiConnected and getDeviceParams build on, and they read and measure the display. They open
 * system settings, share sheets and the store page, and read the kernel ARP table to find
 * neighbours. Several identifiers and counters are random UUIDs or values kept in PrefsUtil and
 * created on first read, so later reads return the same value. The language pair works in a fixed
 * order: restartWithLanguage stores a code and relaunches, and applySavedLanguage reads that code
 * back into the resource configuration.
 */
package com.sydelia.wifix.network;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.sydelia.wifix.R;
import com.sydelia.wifix.WifixApplication;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.ui.activity.WifiXSplashActivity;
import com.sydelia.wifix.ui.widget.dialog.RateDialog;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class DeviceUtils {

    /**
     * Cached display size in pixels. Zero means not yet measured; once set, the getters return it
     * without asking the display again.
     */
    private static int screenWidth = 0;
    private static int screenHeight = 0;

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public static void applyStatusBarTint(Activity activity, int colorId) {
        //apply only to activities and kitkat and above.
        if (activity != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The translucent flag lets the window draw under the status bar, the tint manager
            // paints the colour resource behind it, and setFitsSystemWindows pads the content so
            // it does not sit under the bar.
            Window window = activity.getWindow();
            //make translucent statusBar on kitkat devices
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(activity);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setTintResource(colorId);
            window.getDecorView().setFitsSystemWindows(true);
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // Uses the application context, so any Context is accepted. Any active network counts,
        // whatever its type or whether it is actually connected.
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return (activeNetwork != null);
    }

    /**
     * 是否有可用的数据流量
     */
    public static boolean isMobileNetworkActive(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is checked, so this is false while Wi-Fi is active even if
        // mobile data is also up.
        NetworkInfo info = cm.getActiveNetworkInfo();
        // 注意一：
        // NetworkInfo 对象为null 代表flightMode 或者没有网络
        if (info != null) {
            // 注意：
            // 只有在NetworkInfo 对象不为null 时 调用getType才有效
            // 否则会出现空指针异常
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 返回方法true:说明数据流量功能已经打开，并连接，可以直接使用false:手机流量功能没有链接
     */
    public static boolean isMobileNetworkConnected(Context context)
            throws Exception {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Asks for the mobile network by type, whether or not it is the active one, and also
        // counts a connection still being set up.
        NetworkInfo mobileNetworkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return mobileNetworkInfo.isConnectedOrConnecting();
    }


    /**
     * Returns -1 when no network is active, 2 for mobile, 1 for Wi-Fi and 0 for any other active
     * type such as ethernet.
     */
    public static int getNetworkType(Context context) {
        context = context.getApplicationContext();
        if (!isNetworkAvailable(context))
            return -1;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return 2;
            } else if (ConnectivityManager.TYPE_WIFI == info.getType()) {
                return 1;
            }
        }
        // Reached when the active network is neither mobile nor Wi-Fi, or when it vanished between
        // the two lookups.
        return 0;
    }

    /**
     * 打开 流量漫游设置界面
     */
    public static void openDataRoamingSettings(Activity mActivity) {
        Intent intent = new Intent(android.provider.Settings.ACTION_DATA_ROAMING_SETTINGS);
        // The activity is started from the application context, and the platform requires
        // FLAG_ACTIVITY_NEW_TASK for a start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mActivity.getApplicationContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    /**
     * Returns the lowercase hex MD5 of the UTF-8 bytes of the input, always 32 characters, or null
     * if the digest or encoding is unavailable.
     */
    public static String md5(String password) {
        MessageDigest messageDigest = null;

        try {
            messageDigest = MessageDigest.getInstance("MD5");
            messageDigest.reset();
            messageDigest.update(password.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        byte[] byteArray = messageDigest.digest();

        return bytesToHex(byteArray);
    }


    public static String bytesToHex(byte[] b) {
        StringBuffer buf = new StringBuffer();
        for (int offset = 0; offset < b.length; offset++) {
            // Each byte is masked to 0..255 and padded to two hex digits. For example, byte -1
            // gives 255 and so "ff", and byte 10 gives "a", which is padded to "0a".
            if (Integer.toHexString(b[offset] & 0xFF).length() == 1) {
                buf.append("0").append(Integer.toHexString(b[offset] & 0xFF));
            } else {
                buf.append(Integer.toHexString(b[offset] & 0xFF));
            }

        }
        return buf.toString();

    }

    public static Map<String, String> getDeviceParams(Context context) {
        // Every value other than 1 is reported as "mobile", including -1 (no network) and 0
        // (another type).
        String networkType = 1 == getNetworkType(context) ? "wifi" : "mobile";
        Map<String, String> params = new HashMap<String, String>();
        params.put("ANDROID_ID", getAndroidId(context));
        params.put("network", networkType);
        params.put("OS", getOsVersion());
        return params;
    }

    public static int dp2px(Context context, float dp){
        final float scale = context.getApplicationContext().getResources().getDisplayMetrics().density;
        // Adds 0.5 before the int cast so the result rounds to nearest. For example, 10.3 dp at
        // density 2.0 gives 20.6 + 0.5 = 21.1, which becomes 21 px.
        return (int) (dp * scale + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        if (screenHeight == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            // getSize gives the size of the app's usable area on the default display, so the
            // result may leave out system decorations.
            display.getSize(size);
            screenHeight = size.y;
        }
        return screenHeight;
    }

    public static int getScreenWidth(Context context) {
        if (screenWidth == 0) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        }
        return screenWidth;
    }

    /**
     * 打开当前app的系统设置界面
     */
    public static void openAppSettings(Context context) {
        context = context.getApplicationContext();
        // Opens the system details page for this package; the "package:" scheme is what the
        // settings screen expects in the data URI.
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        i.setData(Uri.parse("package:" + context.getPackageName()));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    public static String getAndroidId(Context context) {
        // Its return value is discarded, so the preferences below are read through the caller's
        // context.
        context.getApplicationContext();
        String uuid = "";
        // The ID is not read from the device: on first call a random UUID is created and stored
        // under "android_id", and every later call returns that stored value until the app's data
        // is cleared.
        if (TextUtils.isEmpty(PrefsUtil.getString(context, "android_id"))) {
            uuid = UUID.randomUUID().toString();
            PrefsUtil.putString(context, "android_id", uuid);
        } else {
            uuid = PrefsUtil.getString(context, "android_id");
        }

        if (uuid == null)
            uuid = "";
        return uuid;
    }

    public static String ipToString(int ip) {
        return (ip >> 0 & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    public static String getMacFromIp(String ip) {
        try (BufferedReader buf = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = buf.readLine()) != null) {
                // ARP table columns are split on runs of spaces; the first field is the IP and the
                // fourth is the hardware address. The first matching line wins, and null means no
                // match or a read error.
                String[] temp = line.split(" +");
                if (temp[0].equals(ip)) {
                    return temp[3];
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            Log.e("getMacFromIp(String " + "ip)", "IOException");
        }
        return null;
    }

    public static void shareByText(Context context) {
        Intent share_text = new Intent();
        share_text.setAction(Intent.ACTION_SEND);//设置action
        share_text.putExtra(Intent.EXTRA_TEXT, context.getText(R.string.share_content).toString());//设置分享文字
        share_text.setType("text/plain");//分享数据类型为文字
        String title = "";
        // An empty title makes the chooser use the platform's default heading.
        context.startActivity(Intent.createChooser(share_text, title));

    }


    public static void shareByEmail(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The MIME type is "plain/text" rather than "text/plain", which changes which apps the
        // chooser offers.
        intent.setType("plain/text");

        String msg = context.getText(R.string.share_content).toString();

        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getText(R.string.share_content_email_title).toString());
        intent.putExtra(android.content.Intent.EXTRA_TEXT, msg);

        context.startActivity(Intent.createChooser(intent, ""));

    }


    public static void shareBySms(Context context){
        String msg = context.getText(R.string.share_content).toString();
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        // "sms_body" is the extra that messaging apps read to prefill the text of an smsto:
        // intent.
        intent.putExtra("sms_body", msg);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getCountry(Context context){
        Locale locale = context.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        AppLog.debug(country);
        return country;
    }

    public static String getLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        String language = locale.getLanguage();
        return language;
    }

    /**
     * 弹出五星评论
     */
    public static void showRatingIfDue(Activity context) {
        // Counts calls, which are meant to follow successful connections. The dialog shows on the
        // 1st call even if the user has already rated, then on the 4th, 7th, 10th and so on while
        // "RATED" is false. The 2nd and 3rd calls show nothing because 2 % 3 and 3 % 3 are not 1.
        int successConnectTimes = PrefsUtil.getInt(context, "SUCCESS_CONNECT");
        successConnectTimes++;
        PrefsUtil.putInt(context, "SUCCESS_CONNECT", successConnectTimes);
        if (successConnectTimes == 1) {
            try {
                AnalyticsHub.getInstance().trackRateUsShow("POP");
                RateDialog rateDialog = new RateDialog(context);
                rateDialog.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            boolean hasDoRating = PrefsUtil.getBoolean(context, "RATED");
            if(successConnectTimes % 3 == 1 && !hasDoRating) {
                try {
                    AnalyticsHub.getInstance().trackRateUsShow("POP");
                    RateDialog rateDialog = new RateDialog(context);
                    rateDialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void restartWithLanguage(Context context, String code){
        // The code is saved before the process is killed so that applySavedLanguage can pick it up
        // on the next start. CLEAR_TASK with NEW_TASK removes the existing activities before the
        // splash screen starts.
        PrefsUtil.putString(context, "saveLanguage", code);
        Intent intent = new Intent(context,WifiXSplashActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid() );
        System.exit(0);
    }


    /**
     * 根据code应用语言
     */
    public static void applySavedLanguage(Context context){
        Resources resources = context.getResources();//获得res资源对象
        DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
        Configuration config = resources.getConfiguration();//获得设置对象
        // Keeps the current country and swaps only the language. For example, a saved "fr" with
        // current country "US" gives the locale fr_US, and with no saved code the system default
        // locale is used.
        String currentCode = config.locale.getCountry();//获取原始的code
        String code = PrefsUtil.getString(context, "saveLanguage");//获取保存的code(这个code值是上次存储的语言)
        if(TextUtils.isEmpty(code)){
            config.locale = Locale.getDefault();     //应用系统默认的语言方式
        }else{
            config.locale = new Locale(code, currentCode);   //应用最新的语言方式
        }
        // Only this Resources object is updated, so it must run before views read strings from it.
        resources.updateConfiguration(config,dm);
    }


    /**
     * 判断指定的 Activity 是否在屏幕最前端
     */
    public static boolean isTopActivity(Context context, String activityName){
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks only at the single most recent task and compares its top activity's fully
        // qualified class name with activityName.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1); // 1代表的是显示前多少个
        if (runningTaskInfos!=null&&runningTaskInfos.size()>0) {
            ComponentName cn = runningTaskInfos.get(0).topActivity;
            AppLog.debug(cn.toString());
            if(activityName.equals(cn.getClassName())) {
                return true;
            }
        }
        return false;
    }


    public static String getImei(Context context){
        if(TextUtils.isEmpty(PrefsUtil.getString(context, "imei"))){
            // Not read from the telephony service: a random UUID is created once under "imei" and
            // returned from then on. getImsi and getMac follow the same pattern under their own
            // keys.
            PrefsUtil.putString(context, "imei", UUID.randomUUID().toString());
        }
        return PrefsUtil.getString(context, "imei");
    }

    public static String getImsi(Context context){
        if(TextUtils.isEmpty(PrefsUtil.getString(context, "imsi"))){
            PrefsUtil.putString(context, "imsi", UUID.randomUUID().toString());
        }
        return PrefsUtil.getString(context, "imsi");
    }

    public static String getMac(Context context){
        if(TextUtils.isEmpty(PrefsUtil.getString(context, "mac"))){
            PrefsUtil.putString(context, "mac", UUID.randomUUID().toString());
        }
        return PrefsUtil.getString(context, "mac");
    }


    /**
     *返回获取可用的 IP
     */
    public static ArrayList<String> getReachableArpHosts(){
        ArrayList<String> ipList = new ArrayList<String>();
        try (BufferedReader buf = new BufferedReader(new FileReader("/proc/net/arp"))) {
            String line;
            while ((line = buf.readLine()) != null) {
                // Lines with fewer than four fields, and lines whose fourth field does not look
                // like six colon-separated pairs (such as the header line), are skipped.
                String[] temp = line.split(" +");
                if(temp != null && temp.length >= 4) {
                    String ip = temp[0];
                    String mac = temp[3];
                    if(mac.matches("..:..:..:..:..:..")) {
                        // Each probe can block for up to 300 ms, so the total time grows with the
                        // size of the table. Any exception ends the scan, and the hosts found so
                        // far are returned.
                        boolean isReach = InetAddress.getByName(temp[0]).isReachable(300);
                        if(isReach){
                            AppLog.debug(temp[0] +"  " + temp[3] +"  " + temp[5] +" " + isReach);
                            ipList.add(ip);
                        }
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return ipList;
    }

    /**
     * 跳转到应用的market
     */
    public static void openAppInStore(Context context, String appPackageName){
        // First tries the store's https details page; if no app handles it, it falls back to a
        // market-scheme URI. Any other failure is logged and swallowed.
        try {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                Uri uri = Uri.parse("market://details?id=" + appPackageName);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            AppLog.error(e.getMessage(), e);
        }

    }


    /**
     * 保存链接记录
     */
    public static void saveConnectRecord(WifiHotspots hotspot){
        // Needs a non-empty SSID and at least one password. Only the first password is kept,
        // stored in preferences with the SSID itself as the key, so getStoredString(ssid) reads it
        // back.
        if(hotspot != null && !TextUtils.isEmpty(hotspot.getSsid()) && hotspot.getPasswords() != null && hotspot.getPasswords().size()>0) {
            AppLog.debug("insert connect success info " +hotspot.getSsid() +" " + hotspot.getPasswords().get(0));
            PrefsUtil.putString(WifixApplication.getInstance(), hotspot.getSsid(), hotspot.getPasswords().get(0));
        }

    }


    public static String getStoredString(String key) {
        return PrefsUtil.getString(WifixApplication.getInstance(), key);

    }

    public static String getAppVersionName(Context context) {
        try {
            // Falls back to an empty string if the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getChannel(Context context) {
        return "googleplay";
    }

    public static String getSerialNumber(Context context) {
        return Build.SERIAL;
    }

    public static boolean isWifiConnected(Context context) {
        // True only when the active network is Wi-Fi, as reported by getNetworkType.
        return 1 == getNetworkType(context);
    }

    public static void openWifiSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Lets the content draw behind a status bar of the given colour (0: transparent).
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void setWindowStyle(Activity activity, int statusBarColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // LAYOUT_FULLSCREEN lays the content out under the status bar, and LAYOUT_STABLE keeps
            // the insets fixed if the bars change.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * Undoes setWindowStyle: the content goes back below the theme's status bar.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void resetWindowStyle(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            TypedValue value = new TypedValue();
            // Reads the status bar colour defined by the activity's theme, so the colour in use
            // before setWindowStyle is restored.
            activity.getTheme().resolveAttribute(android.R.attr.statusBarColor, value, true);
            window.setStatusBarColor(value.data);
        }
    }
}
