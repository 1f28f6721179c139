/*
 * Wraps Android's WifiManager in a lazily created singleton that scans, builds network
 * configurations, connects, forgets saved networks and switches the tethering hotspot. It also
 * holds static helpers that turn scan results into WifiHotspots, group and cache them, and send
 * them to the server. init must run before the instance methods, because it obtains the
 * WifiManager and StepLogger they use. The scan methods fill the shared scanResults and
 * configuredNetworks fields, and createWifiConfiguration reads scanResults to pick the security
 * type, so a scan should come before connecting. Server calls take a token from CacheStore, or
 * from PrefsUtil when that is empty, and answer through ResultCallback in (response, code) order.
 */
package com.sydelia.wifix.network;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.sydelia.wifix.cache.StepLogger;
import com.sydelia.wifix.data.SecureConfig;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.HotspotCache;
import com.sydelia.wifix.data.WifiConnector;
import com.sydelia.wifix.data.crypto.AesDecryptor;
import com.sydelia.wifix.data.crypto.CryptoManager;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.request.ApiRequest;
import com.sydelia.wifix.apinfo.ApInfoRequest;
import com.sydelia.wifix.request.apinfo.ApListRequest;
import com.sydelia.wifix.query.ApQueryRequest;
import com.sydelia.wifix.share.ShareRequest;
import com.sydelia.wifix.request.token.TokenRequest;

import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Holds one WifiManager wrapper; the private constructor means instances come only from
 * getInstance.
 */
public class WifiHelper {

    /**
     * Shared by every caller through getInstance; all the state below belongs to this one object.
     */
    private static WifiHelper instance;

    private WifiManager wifiManager;
    private Context appContext;
    /**
     * Filtered copy of the last non-empty scan; a scan that yields nothing leaves the previous
     * entries in place, and createWifiConfiguration passes this list to getSecurityType.
     */
    private List<ScanResult> scanResults;
    /**
     * Cached saved-network list; both scan methods, getNetworkIdForHotspot and forgetHotspot
     * refresh it, but findConfiguredNetwork fetches it only while it is still null, so it can lag
     * behind networks added since.
     */
    private List<WifiConfiguration> configuredNetworks;
    /**
     * Set once init obtains a WifiManager; only some methods check it, and the rest assume init
     * already ran.
     */
    private boolean inited = false;
    /**
     * Created and initialised only by the first init call that finds no WifiManager yet.
     */
    private StepLogger logger;

    private WifiHelper(){

    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads that both saw null from building two objects.
     */
    public static WifiHelper getInstance() {
        if(instance == null){
            synchronized (WifiHelper.class) {
                if(instance == null){
                    instance = new WifiHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Throws on a null context; later calls only replace appContext, keeping the manager and
     * logger from the first call that set them.
     */
    public void init(Context context) throws Exception {
        if(context == null){
            throw new Exception("A null context is used");
        }
        // The application context is stored rather than the caller's, so an Activity passed in is
        // not held by this field.
        appContext = context.getApplicationContext();
        if(wifiManager == null){
            // The service is fetched from the caller's context, not from appContext.
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            logger = new StepLogger();
            logger.init(context, WifiConnector.CONNECT_TAG);
        }
        // If the system returns no WIFI_SERVICE, inited stays false and every guarded method then
        // throws.
        if(wifiManager != null){
            inited = true;
        }

    }

    /**
     * Returns the raw WifiManager state constant; it skips the inited check, so it needs init to
     * have run.
     */
    public int getWifiState(){
        int state = wifiManager.getWifiState();
        return state;
    }
    /**
     * turn on wifi module. Availability judged by {@link WifiManager#getWifiState()}.
     * It's sync call
     * @return whether wifi is turned on successfully. if true, it most possibly is enabling or enabled
     */
    public boolean enableWifi() throws Exception{
        if(!inited){
            throw new Exception("Wifi has not inited");
        }
        int wifiState = wifiManager.getWifiState();
        // Example: ENABLING or ENABLED returns true without a call, DISABLING throws, and DISABLED
        // falls to the default branch and asks the framework to enable.
        switch(wifiState){
            case WifiManager.WIFI_STATE_DISABLING:
                throw new Exception("Wifi is disabling");
            case WifiManager.WIFI_STATE_UNKNOWN:
                return wifiManager.setWifiEnabled(true);
            case WifiManager.WIFI_STATE_ENABLING:
            case WifiManager.WIFI_STATE_ENABLED:
                return true;
            default:
                return wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * see {@link #enableWifi()}
     */
    public void disableWifi() throws Exception {
        if(!inited){
            throw new Exception("Wifi has not inited");
        }
        int wifiState = wifiManager.getWifiState();
        // ENABLING throws, ENABLED and UNKNOWN request shutdown, and DISABLING or DISABLED fall
        // through doing nothing; the caller gets no result to check.
        switch(wifiState){
            case WifiManager.WIFI_STATE_ENABLING:
                throw new Exception("Wifi is enabling");
            case WifiManager.WIFI_STATE_ENABLED:
            case WifiManager.WIFI_STATE_UNKNOWN:
                wifiManager.setWifiEnabled(false);
                break;
            case WifiManager.WIFI_STATE_DISABLING:
        }
    }

    /**
     * WARNING: Because scan and get scan result happens asynchronously, there is some gap between scan and get result.
     * This operation asynchronously start a scan for nearby hot spot and get the result after the scan.
     *
     * @param callback get sacn result in this. null if fail
     */
    public void scanInBackground(final ResultCallback callback) throws Exception{
        if(!inited){
            throw new Exception("Wifi has not inited");
        }
        // The work runs on a new thread, so the method returns before any result exists and the
        // callback fires on that thread.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // startScan's outcome is only logged; results are read whether or not a scan
                // started, so they may come from an earlier scan.
                boolean isScan = wifiManager.startScan();
                if(isScan){
                    AppLog.debug("Scan successfully");
                    logger.onResult("Scan successfully");
                }
                List<ScanResult> newList = wifiManager.getScanResults();
                long start = System.currentTimeMillis();
                // Polls getScanResults in a tight loop until it returns entries or about 5000 ms
                // pass; on timeout newList may still be null or empty.
                while(newList==null||newList.size()==0){
                    newList = wifiManager.getScanResults();
                    if(System.currentTimeMillis()-start>=5000){
                        break;
                    }
                }
                // Refreshed here so findConfiguredNetwork and createWifiConfiguration see the
                // saved networks as of this scan.
                configuredNetworks = wifiManager.getConfiguredNetworks();

                if(scanResults == null){
                    scanResults = new ArrayList<ScanResult>();
                }
                // A null or empty result skips this block and leaves the previous scanResults
                // untouched.
                if(newList!=null&&newList.size()>0){
                    AppLog.debug("Size = "+newList.size());
                    logger.onResult("Size = "+newList.size());
                    // Stepping i back after each removal re-examines the entry that shifted into
                    // slot i. Example: names ["", "", "Home"] remove index 0 twice and keep Home.
                    for(int i=0;i<newList.size();i++){
                    	if(newList.get(i).SSID.equals("")){
                    		newList.remove(i);
                    		i--;
                    	}
                    }
                    // Clear then addAll replaces the contents while keeping the same list object.
                    scanResults.clear();
                    scanResults.addAll(newList);
                }
                // Code 200 is sent even after a timeout, so a null or empty list is the only sign
                // that nothing was found.
                callback.onResult(newList, 200);
            }
        }).start();
    }

    /**
     * see {@link #scanInBackground(ResultCallback)}
     * Reads the current scan results without starting a new scan.
     *
     */
    public void scanNow(ResultCallback callback) throws Exception{
        if(!inited){
            throw new Exception("Wifi has not inited");
        }
        // Same polling and filtering as the background scan, but on the caller's thread, which can
        // block for about five seconds; no new scan is requested.
        List<ScanResult> newList = wifiManager.getScanResults();
        long start = System.currentTimeMillis();
        while(newList==null||newList.size()==0){
            newList = wifiManager.getScanResults();
            if(System.currentTimeMillis()-start>=5000){
                break;
            }
        }
        configuredNetworks = wifiManager.getConfiguredNetworks();
        if(scanResults == null){
            scanResults = new ArrayList<ScanResult>();
        }
        if(newList!=null&&newList.size()>0){
            AppLog.debug("Size = "+newList.size());
            logger.onResult("Size = "+newList.size());
            for(int i=0;i<newList.size();i++){
            	if(newList.get(i).SSID.equals("")){
            		newList.remove(i);
            		i--;
            	}
            }
            scanResults.clear();
            scanResults.addAll(newList);
        }
        // Called synchronously before scanNow returns.
        callback.onResult(newList, 200);
    }

    /**
     * 检查设备是否能够进行扫描
     * @return true if a scan was started
     */
    public boolean isScanAvailable(){
        // Each call starts a scan; the result only says whether the framework accepted the
        // request.
        AppLog.debug("isScanAvaliable");
        logger.onResult("isScanAvaliable");
        return wifiManager.startScan();
    }

    /**
     * tell if the target wifi has been connected before
     * @param ssid target wifi id
     * @return wifiConfiguration for this wifi id or null if no configuration for this id exist
     */
    private WifiConfiguration findConfiguredNetwork(String ssid){
        // Fetched only when no scan or other lookup has filled the cache yet.
        if(configuredNetworks == null){
            configuredNetworks = wifiManager.getConfiguredNetworks();
        }
        if(configuredNetworks != null){
            for(int i=0;i<configuredNetworks.size();i++){
                // Saved SSIDs are stored in double quotes, so quotes are stripped before
                // comparing: a saved "Cafe" in quotes matches Cafe. The first match wins.
                if(configuredNetworks.get(i).SSID!=null&&
                        ssid.equals(configuredNetworks.get(i).SSID.replace("\"","").trim())){
                    return configuredNetworks.get(i);
                }
            }
        }
        return null;
    }

    /**
     * If the target hot spot exist in current scan result, return its security type.
     * When the capabilities mention both wpa and wep, wep is returned.
     *
     * ---FOR WPA: either WPA1 or WPA2----
     * @param scanResultList last scan result list
     * @param ssid ssid for target wifi
     * @param bssid bssid for target wifi
     * @return WIFI_TYPE_NOPASS(connect directly) or WIFI_TYPE_WPA or WIFI_TYPE_WEP.
     */
    private static int getSecurityType(List<ScanResult> scanResultList, String ssid, String bssid){
        // Stays open when the list is null or holds no entry with this exact ssid and bssid pair.
        int type = WIFI_TYPE_NOPASS;
        if (scanResultList != null) {
            for (int i = 0; i < scanResultList.size(); i++) {
                ScanResult scanResult = scanResultList.get(i);
                // Both names must match, so ssid and bssid must be non-null whenever the list has
                // entries.
                if(ssid.equals(scanResult.SSID) && bssid.equals(scanResult.BSSID)){
                    // Lowercased so tags such as [WPA2-PSK-CCMP] match "wpa"; WPA2 contains that
                    // substring, so it counts as WPA.
                    String mCapability = scanResult.capabilities.toLowerCase(Locale.getDefault());
                    if (-1 != mCapability.indexOf("wpa")) {
                        type = WIFI_TYPE_WPA;
                    }
                    // If several scan entries share the same pair, the last one decides the type.
                    if (-1 != mCapability.indexOf("wep")) {
                        type = WIFI_TYPE_WEP;
                    }
                }
            }
        }

        return type;
    }

    /**
     * Builds the configuration used to connect to a hot spot.
     * @param ignoreSaved true to always build a new configuration, false to reuse a saved one for the ssid if present
     * @param ssid connect target ssid
     * @param bssid target bssid
     * @param password target wifi password
     * @return correct wifi configuration for connection
     */
    public WifiConfiguration createWifiConfiguration(boolean ignoreSaved, String ssid, String bssid,String password){
        // The password is masked in both the log and the step logger, while ssid and bssid are
        // written in full.
        AppLog.error("SSID = "+ssid);
        AppLog.error("BSSID = "+bssid);
        AppLog.error("Password = ***");
        AppLog.error("--------"+"\n CreateWifiInfo");
        if(ssid!=null){
            logger.onResult("SSID = "+ssid);
        }
        if(bssid!=null){
            logger.onResult("BSSID = "+bssid);
        }
        if(password!=null){
            logger.onResult("Password = ***");
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";//without double quote,string will be treated as hex.
        WifiConfiguration tempConfig;
        // When reuse is allowed and a saved configuration matches the ssid, that saved object
        // replaces the new one and the fields below are written onto it, keeping its networkId for
        // connectWifi.
        if(!ignoreSaved){
            AppLog.error("get config from cache");
            tempConfig = findConfiguredNetwork(ssid);
            if(tempConfig!=null){
                AppLog.error("use exist config:" + tempConfig.SSID+","+tempConfig.networkId);
                logger.onResult("use exist config:" + tempConfig.SSID+","+tempConfig.networkId);
                config = tempConfig;
            }
        }
        // The type comes from the last stored scan, not a fresh one; with no scan yet scanResults
        // is null and even a WPA network gets an open configuration.
        int securityType = getSecurityType(scanResults,ssid,bssid);
        logger.onResult(scanResults==null?"last scan list is null ":"last scan list is "+scanResults.toString());
        AppLog.error("type:"+securityType);
        logger.onResult("type:"+securityType);
        // The three branches are exclusive, since getSecurityType returns exactly one of the three
        // codes.
        if(securityType == WIFI_TYPE_NOPASS){
            AppLog.error("create WIFI_TYPE_NOPASS config");
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (WIFI_TYPE_WEP == securityType) {
            AppLog.error("create WIFI_TYPE_WEP config");
            config.hiddenSSID = false;
            // password must be non-null here because length() is called on it. Example:
            // "0123456789", ten hex digits, is stored raw, while "secret" is stored quoted as a
            // text key.
            int length = password.length();
            // hex keys of 10, 26 or 58 digits are used as they are, anything else is quoted
            if ((length == 10 || length == 26 || length == 58)
                    && password.matches("[0-9A-Fa-f]*")) {
                config.wepKeys[0] = password;
            } else {
                config.wepKeys[0] = '"' + password + '"';
            }
            // Both shared-key and open authentication are allowed, with no key management, and key
            // slot 0 is used for sending.
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.wepTxKeyIndex = 0;
        }
        if (WIFI_TYPE_WPA == securityType) {
            AppLog.error("create WIFI_TYPE_WPA config");
            // Quoted so the framework reads it as a passphrase rather than a raw hex key.
            config.preSharedKey = "\"" + password + "\"";
            config.hiddenSSID = false;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.status = WifiConfiguration.Status.CURRENT;
        }
        AppLog.error(config.toString());
        return config;
    }

    /**
     * Reuses a saved configuration for the ssid when one exists, otherwise builds a new one.
     */
    private WifiConfiguration createConfigFromCache(String ssid, String bssid,
                                                    String password) {
        return createWifiConfiguration(false, ssid, bssid, password);
    }

    /**
     * Builds a fresh configuration, ignoring any saved one.
     */
    private WifiConfiguration createNewConfig(String ssid, String bssid,
                                              String password) {

        return createWifiConfiguration(true, ssid, bssid,
                password);
    }

    /**
     * configure wifi and connect into it.
     *
     *
     * @param ssid
     * @param bssid
     * @param password
     */
    public int connectWifi(String ssid, String bssid,String password) throws Exception{

        // Checked first, so no configuration is built before init.
        if(!inited){
            throw new Exception("Wifi has not inited");
        }
        // A fresh configuration is tried first; addNetwork returns a negative id when the
        // framework refuses it.
        WifiConfiguration conConfig = createNewConfig(ssid, bssid, password);
        AppLog.error("add config");
        int wifiId = wifiManager.addNetwork(conConfig);
        AppLog.debug("wifiId = " + wifiId + "  from new config");
        logger.onResult("WifiHelper.conncetWifi() wifiId = " + wifiId + "  from new config");
        // On refusal the saved configuration for this ssid is reused; if none exists, the newly
        // built one was never added, so its networkId stays invalid and the check below fails.
        if (wifiId < 0) { // maybe network has added
            WifiConfiguration cachedConfig = createConfigFromCache(ssid, bssid,
                    password);
            AppLog.error("createConfigFromCache " + cachedConfig);
            wifiId = cachedConfig.networkId;
        }
        AppLog.debug("WifiHelper.conncetWifi() wifiID = " + wifiId);
        logger.onResult("WifiHelper.conncetWifi() wifiID = " + wifiId);

        // Collapses whatever negative id came back into the single failure value -1.
        if (wifiId < 0) {
            AppLog.debug("WifiHelper.conncetWifi() wifiID < 0  get net id from cache fail .final try");
            logger.onResult("WifiHelper.conncetWifi() wifiID < 0 get net id from cache fail .final try");
            wifiId = -1;
        } else {
            // enableNetwork with true asks the framework to connect to this network and disable
            // the others; on success the id is returned at once.
            boolean enabled = wifiManager.enableNetwork(wifiId, true);
            if (enabled) {
                AppLog.error("connectWifi net id " + wifiId);
                return wifiId;
            }
            // Fallback when enabling fails: persist the configuration, then reconnect; a failure
            // at either step returns -1.
            if (!wifiManager.saveConfiguration()) {
                wifiId = -1;
                return wifiId;
            }
            AppLog.error("saveConfiguration");
            if (!wifiManager.reconnect()) {
                wifiId = -1;
                return wifiId;
            }
            AppLog.error("reconnect");
            // Success through the fallback returns 0 rather than the network id.
            wifiId = 0;
        }
        return wifiId;

    }

    /**
     * Replaces or adds a configuration for ssid with the given password and connects, returning
     * true only if enableNetwork, or save followed by reconnect, succeeds; unlike connectWifi it
     * does not check inited.
     */
    public boolean connectWifiForShare(String ssid, String bssid,String password){
        boolean isConnected = false;
        // Looked up by ssid alone, from the cached list, which may not reflect networks added
        // since it was fetched.
        WifiConfiguration wifiConfig = findConfiguredNetwork(ssid);
        //先将连接的进行disable第一次

        if(wifiConfig!=null){
            int networkId = wifiConfig.networkId;
            AppLog.debug("connectWifiForShare networkid exist,startNews disbale");
            logger.onResult("connectWifiForShare networkid exist,startNews disbale");
            boolean isDisable = false;
            // Up to five disable attempts; the outcome is not checked afterwards, and the
            // configuration is saved either way.
            for(int i=0;i<5;i++) {
                isDisable = wifiManager.disableNetwork(networkId);
                if(isDisable){
                    break;
                }
            }

            wifiManager.saveConfiguration();
        }
        // Always a new configuration; if the framework refuses it because one exists, the saved
        // one is removed below and the add is repeated.
        WifiConfiguration newConfig = createNewConfig(ssid, bssid, password);
        int networkId = wifiManager.addNetwork(newConfig);
        // With no saved configuration, a refused add goes straight to the failure branch below.
        if(networkId<0&&wifiConfig!=null){
            networkId = wifiConfig.networkId;
            boolean isRemoved = wifiManager.removeNetwork(networkId);
            // One removal before the loop and up to five more inside it, six attempts in all; the
            // last retry's result is checked after the loop.
            for(int i=0;i<5;i++){
                AppLog.debug("connectWifiForShare isRemoved:"+isRemoved);
                logger.onResult("connectWifiForShare isRemoved:"+isRemoved);
                if(isRemoved){
                    break;
                }
                isRemoved = wifiManager.removeNetwork(networkId);
            }
            if(!isRemoved){
                AppLog.debug("connectWifiForShare remove failed");
                logger.onResult("connectWifiForShare remove failed");
                return isConnected;
            }
            // Second add with the saved entry gone; a negative id here is handled by the check
            // below.
            WifiConfiguration retryConfig = createNewConfig(ssid,bssid,password);
            networkId = wifiManager.addNetwork(retryConfig);

        }

        // A negative id is only logged, leaving isConnected false.
        if(networkId<0) {
            AppLog.debug("connectWifiForShare networkId:" + networkId);
            logger.onResult("connectWifiForShare networkId:"+networkId);
        }else{
            boolean enabled = wifiManager.enableNetwork(networkId, true);
            if(enabled){
                isConnected = true;
            }else{
                // Same fallback as connectWifi: save the configuration, then reconnect, and report
                // success only if both succeed.
                if(wifiManager.saveConfiguration()){
                    if(wifiManager.reconnect()){
                        isConnected = true;
                    }
                }
            }

        }
        return isConnected;
    }
    /**
     * connect to the wifi saved
     * @param networkId
     * @return
     * @throws Exception
     */
    public boolean connectNetwork(int networkId) throws Exception{
        // Starts true and turns false only when enableNetwork fails, so true means the request was
        // accepted, not that a connection is up.
        boolean isConnected = true;
        if(!inited){
            throw new Exception("Wifi has not inited");
        }
        AppLog.debug("wifiHelper connect with networkId:"+networkId);
        logger.onResult("wifiHelper connect with networkId:"+networkId);
        if(wifiManager.enableNetwork(networkId, true)){
            logger.onResult("wifiHelper connect id enableNetwork success");
        }else{
            logger.onResult("wifiHelper connect id enableNetwork failed");
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * looks up the saved configuration with the hotspot's ssid
     * @param connectedHotspot
     * @return its network id, or -1 if none is saved
     */
    public synchronized int getNetworkIdForHotspot(WifiHotspots connectedHotspot){
        // Refreshes the shared cache on every call, which also changes what findConfiguredNetwork
        // and forgetHotspot see afterwards.
        configuredNetworks = wifiManager.getConfiguredNetworks();
        if(configuredNetworks != null){
            for(int i=0;i<configuredNetworks.size();i++){
                WifiConfiguration configuration = configuredNetworks.get(i);
                String aSsid = configuration.SSID;
                // Quotes are stripped before comparing and the first saved match wins, so two
                // saved networks with one name both report the first id.
                if(configuration != null && aSsid != null
                        && connectedHotspot.getSsid().equals(aSsid.replace("\"", "").trim())){
                    return configuredNetworks.get(i).networkId;
                }
            }
        }
        return -1;

    }

    /**
     * Requires init; drops the current connection and leaves its saved configuration in place.
     */
    public boolean disconnectWifi(){
        AppLog.debug("disConnectWifi");
        logger.onResult("disConnectWifi");
        return wifiManager.disconnect();
    }

    /**
     * Compares by name only, so any hotspot sharing the connected SSID counts; a null info or
     * empty SSID gives false.
     */
    public static boolean isConnectedTo(WifiInfo connectedInfo, WifiHotspots aHotspot){
        boolean isConnected = false;
        if(connectedInfo!=null){
            String connectedSSID = connectedInfo.getSSID();
            if(connectedSSID!=null&&connectedSSID.length()>0){
                // Drops the first and last characters, the double quotes the framework puts around
                // readable names: a quoted Home becomes Home.
                String ssidFormat = connectedSSID.substring(1,connectedSSID.length()-1);
                if(aHotspot.getSsid().equals(ssidFormat)){
                    isConnected = true;
                }
            }
        }
        return isConnected;
    }
    /**
     * get connected wifi info. If there are two hot spots with same name, it can not tell which correct it is
     * @return connected wifi info if connected, null otherwise
     */
    public WifiInfo getCurrentConnection(){
        // Requires init. Null unless the supplicant reached COMPLETED, a network id is set and an
        // IP address is assigned, so a link still waiting for an address counts as not connected.
        WifiInfo connectedInfo = wifiManager.getConnectionInfo();
        if(SupplicantState.COMPLETED == connectedInfo.getSupplicantState()
                &&-1 != connectedInfo.getNetworkId()&&connectedInfo.getIpAddress() != 0){
            return  connectedInfo;
        }else{
            return null;
        }
    }

    /**
     * convert RSSI to signal quality
     * @param rssi
     * @param max max signal quality. You can divide the return value to get a percent
     * @return a float account for signal quality.
     */
    public static float toSignalQuality(int rssi,float max){
        // Linear between MIN_RSSI and MAX_RSSI, clamped at both ends. Example: rssi -70 with max 5
        // gives 5 * 30 / 45, about 3.33; -40 gives 5 and -105 gives 0.
        float signalQuality = 0;
        if(rssi <= MIN_RSSI){
            signalQuality = 0;
        }else if(rssi >= MAX_RSSI){
            signalQuality = max;
        }else{
            // max is a float, so the product is float before the division and no integer division
            // truncates it.
            signalQuality = max*(rssi-MIN_RSSI)/(MAX_RSSI - MIN_RSSI);
        }
        return signalQuality;
    }

    /**
     * convert the return value of {@link WifiManager#getScanResults()} to {@link com.sydelia.wifix.data.entity.WifiHotspots}.
     * Signal quality is also converted from rssi. Entries without ssid are skipped.
     * @param newList scan results
     * @return  List of wifi hotspots
     */
    public static List<WifiHotspots> toHotspots(List<ScanResult> newList){
        // Starts empty, so a null input returns an empty list rather than null.
        List<WifiHotspots> hotspots = new ArrayList<WifiHotspots>();
        if(newList!=null){
            for(int i=0;i<newList.size();i++){
                WifiHotspots hotspot = new WifiHotspots();
                // The index is the scan position, set before the name check, so skipped entries
                // leave gaps: positions 0 and 2 remain when entry 1 has no name.
                hotspot.setIndex(i);
                if(newList.get(i).SSID!=null&&!newList.get(i).SSID.equals("")){
                    hotspot.setSsid(newList.get(i).SSID);
                    hotspot.setBssid(newList.get(i).BSSID);
                    try{
                        // Quality as a fraction of 1: rssi -70 gives 3.33 / 5, about 0.667.
                        double qualityFraction = toSignalQuality(newList.get(i).level, 5)/5.0;
                        // US symbols, so DecimalFormat emits '.' and parseDouble can read it back
                        // whatever the device's locale.
                        DecimalFormat decimalFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
                        // Round-trips through text to keep two decimals: 0.6667 formats as 0.67,
                        // which becomes 67 after the scaling below.
                        double roundedFraction = Double.parseDouble(decimalFormat.format(qualityFraction));
                        float workQuality = (float)roundedFraction;
                        // Scales the rounded fraction to a percentage between 0 and 100.
                        workQuality = 100*workQuality;
                        hotspot.setSignalQuality(workQuality);
                    }catch(Exception e){
                        // A formatting failure leaves the signal quality unset but the hotspot is
                        // still added.
                        e.printStackTrace();
                    }
                    // Looked up in the same list by its own ssid and bssid, so each hotspot gets
                    // the type of its own scan entry unless the pair repeats.
                    hotspot.setSecurityType(getSecurityType(newList, newList.get(i).SSID,newList.get(i).BSSID));
                    // Requires the singleton to be initialised; every entry re-reads the saved
                    // networks.
                    int netId = getInstance().getNetworkIdForHotspot(hotspot);
                    hotspot.setNetworkId(netId);
                    hotspots.add(hotspot);
                }
            }
        }
        return hotspots;
    }

    /**
     * Returns the first listed hotspot whose ssid equals the connected network's name, or null
     * when the list is null or nothing is connected; requires the singleton to be initialised.
     */
    public static WifiHotspots findConnectedHotspot(List<WifiHotspots> hotspotsList){
        if(hotspotsList!=null){
            WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentConnection();
            if(wifiInfo!=null){
                for(int i=0;i<hotspotsList.size();i++){
                    WifiHotspots aHotspot = hotspotsList.get(i);
                    if(isConnectedTo(wifiInfo,aHotspot)){
                        return aHotspot;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Removes every saved configuration whose ssid matches and returns the outcome of the last
     * matching removal, or false when none matched; the context is used only to fetch the manager
     * again.
     */
    public Boolean forgetHotspot(WifiHotspots hotspot,Context context){

        String ssid = hotspot.getSsid();
        // The first branch runs only when nothing is cached and a manager exists; otherwise,
        // including when a list is already cached, the manager and list are fetched again through
        // the given context.
        if(configuredNetworks == null && wifiManager != null) {
            configuredNetworks = wifiManager.getConfiguredNetworks();
            AppLog.error("config hotspot " + hotspot);
        } else {
            AppLog.error("wifimanager null");

            // Any exception here, such as a null context, is printed, and the loop then uses
            // whatever list was cached before.
            try{
                wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                configuredNetworks = wifiManager.getConfiguredNetworks();
                AppLog.error("wifi manager init again, get configuration again");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        boolean isRemoved = false;
        // The null test in the loop condition skips the loop when no list could be fetched.
        for(int i = 0;configuredNetworks!=null&&i<configuredNetworks.size();i++){
            WifiConfiguration configuration = configuredNetworks.get(i);
            if(configuration!=null&&configuration.SSID!=null&&
                    ssid.equals(configuration.SSID.replace("\"","").trim())){
                // Each match gets one attempt plus up to ten retries.
                isRemoved = wifiManager.removeNetwork(configuration.networkId);
                int j=0;
                while(!isRemoved&&j<10){
                    j++;
                    AppLog.debug("remove failed");
                    logger.onResult("remove failed");
                    isRemoved = wifiManager.removeNetwork(configuration.networkId);
                }
                // Saved after each successful removal so the removal persists.
                if(isRemoved){
                    wifiManager.saveConfiguration();
                    AppLog.debug("remove success");
                }else{
                    AppLog.debug("remove failed");
                    logger.onResult("remove failed");
                }

            }
        }
        AppLog.error("remove ? "+(isRemoved?" removed " : " not exist "));
        return isRemoved;
    }

    /**
     * Sends device details to the token endpoint and forwards the response only for code 200; any
     * other code gives null with that code.
     */
    public static void syncToken(final Context context,final ResultCallback callback){
        // DeviceUtils.getNetworkType returning 1 is sent as wifi; any other value is sent as
        // mobile.
        String networkType = 1 == DeviceUtils.getNetworkType(context)?"wifi":"mobile";
        final  Context applicationContext = context.getApplicationContext();
        TokenRequest request = new TokenRequest(applicationContext,DeviceUtils.getAndroidId(applicationContext), DeviceUtils.getAppVersionName(applicationContext),
                DeviceUtils.getChannel(applicationContext), DeviceUtils.getLanguage(applicationContext),
                DeviceUtils.getCountry(applicationContext), networkType);
        // ApiRequest's callback takes (code, response), the reverse of this class's
        // ResultCallback, so the arguments are swapped when forwarding.
        request.sendRequest(new ApiRequest.ResultCallback() {

            @Override
            public void onResult(int code, Object response) {
                AppLog.debug("syn token r:"+response);
                AppLog.debug("syn token code = "+code);
                if(200 == code){
                    callback.onResult(response,code);
                }else{
                    callback.onResult(null,code);
                }
            }
        });
    }

    // stores an empty value under the token key
    public static void saveToken(Context context,Map<String,String> deviceInfo){
        CryptoManager.getInstance().encryptAndSave(SecureConfig.TOKEN_KEY, "");
    }


    /**
     * API request to upload a list of hotspot information and get the response processed from server.
     *
     * @param context
     * @param hotspots a list of hot spots
     * @param flag
     * @param callback
     */
    public static void uploadHotspots(final Context context,List<WifiHotspots> hotspots, int flag, final ResultCallback callback){
        // The application context goes to the request, while the caller's context serves the
        // network type and token lookup.
        final  Context applicationContext = context.getApplicationContext();
        String networkType = 1 == DeviceUtils.getNetworkType(context)?"wifi":"mobile";
        // Renumbers the caller's list in place from 0, so indexes become contiguous even where
        // toHotspots left gaps.
        for(int i=0;i<hotspots.size();i++){
            hotspots.get(i).setIndex(i);
        }

        AppLog.error(""+SecureConfig.TOKEN_KEY);
        // CacheStore is read first, and PrefsUtil only when that value is null or empty, since
        // TextUtils.isEmpty covers both.
        String token = CacheStore.getInstance(context).getString("token");
        if(TextUtils.isEmpty(token)){
            token = PrefsUtil.getString(context, "token");
        }
        ApQueryRequest req = new ApQueryRequest(applicationContext,DeviceUtils.getAndroidId(applicationContext),DeviceUtils.getAppVersionName(applicationContext),DeviceUtils.getChannel(applicationContext),
                DeviceUtils.getLanguage(applicationContext), DeviceUtils.getCountry(applicationContext),networkType, token,hotspots, flag);

        req.sendRequest(new ApiRequest.ResultCallback() {
            @Override
            public void onResult(int code, Object response) {
                // Only 501 withholds the response; every other code passes it through, failures
                // included.
                if(501 == code)	{
                    callback.onResult(null, code);
                }
                else{
                    callback.onResult(response, code);
                }
            }
        });
    }

    /**
     * Asks the server about one access point, sending both bssid arguments, the key and value pair
     * and the given hotspots; only a 200 reply forwards the response, others give null.
     */
    public static void queryPassword(Context context,String bssid, String bssidRaw, String key, String value, List<WifiHotspots> hotspots, final ResultCallback callback){
        String networkType = 1 == DeviceUtils.getNetworkType(context)?"wifi":"mobile";
        final Context applicationContext = context.getApplicationContext();
        // Same token lookup order as uploadHotspots: CacheStore first, then PrefsUtil.
        String token = CacheStore.getInstance(context).getString("token");
        if(TextUtils.isEmpty(token)){
            token = PrefsUtil.getString(context, "token");
        }
        ApListRequest request  = new ApListRequest(applicationContext, DeviceUtils.getAndroidId(applicationContext), DeviceUtils.getAppVersionName(applicationContext),
                DeviceUtils.getChannel(applicationContext), DeviceUtils.getLanguage(applicationContext),
                DeviceUtils.getCountry(applicationContext), networkType, token, bssid, bssidRaw, hotspots, key, value);

        request.sendRequest(new ApiRequest.ResultCallback() {

            @Override
            public void onResult(int code, Object response) {
                AppLog.debug("syn query single key :"+response);
                if(200 == code){
                    callback.onResult(response,code);
                }else{
                    callback.onResult(null,code);
                }
            }
        });
    }

    /**
     * share the hotspot  itself which can be connected directly in the network and return the result through the callback.
     * @param context
     * @param mHotspot the wifi name、password、bssid、netWorkId shared
     * @param flag
     * @param callback
     */
    public static void sharePassword(Context context,WifiHotspots mHotspot, int flag,final ResultCallback callback) {
        // The first stored password is sent as it is, whereas shareWifi decrypts it first.
        String networkType = 1 == DeviceUtils.getNetworkType(context) ? "wifi" : "mobile";
        final Context applicationContext = context.getApplicationContext();
        // Assumes getPasswords is non-empty; an empty list throws here. A null or empty password
        // is reported to the callback as 198 without a request.
        String password = mHotspot.getPasswords().get(0);
        if (password == null||password.equals("")) {
            AppLog.error("pwd is null");
            callback.onResult(null, 198);
            return;
        }
        String token = CacheStore.getInstance(context).getString("token");
        if (TextUtils.isEmpty(token)) {
            token = PrefsUtil.getString(context, "token");
        }
        ShareRequest request = new ShareRequest(applicationContext, DeviceUtils.getAndroidId(applicationContext), DeviceUtils.getAppVersionName(applicationContext),
                DeviceUtils.getChannel(applicationContext), DeviceUtils.getLanguage(applicationContext),
                DeviceUtils.getCountry(applicationContext), networkType, token, mHotspot.getBssid(), mHotspot.getSsid(), password, mHotspot.getPasswordSource(), mHotspot.getShareState(), flag);
        request.sendRequest(new ApiRequest.ResultCallback() {

            @Override
            public void onResult(int code, Object response) {
                // On 501 the stored token is overwritten with an empty value before the callback
                // gets null; every other code passes the response through.
                if (501 == code) {
                    saveToken(applicationContext,DeviceUtils.getDeviceParams(context));
                    callback.onResult(null, code);
                    return;
                }
                callback.onResult(response, code);
            }
        });
    }

    /**
     * Decrypts the hotspot's first stored password and sends it with the ssid, bssid and security
     * type; the callback may be null and hears only 200 and 501 replies.
     */
    public static void shareWifi(Activity activity,WifiHotspots mHotspot, int securityType,int flag,final ResultCallback callback) {

        // The application context serves the network type, token and request, while the activity
        // itself supplies device id, locale and screen size.
        Context context = activity.getApplicationContext();
        String networkType = 1 == DeviceUtils.getNetworkType(context) ? "wifi" : "mobile";
        String password = "";
        // A null or empty password list leaves password empty, so the method returns below unless
        // the caller already passed flag 6.
        if (mHotspot.getPasswords() != null && mHotspot.getPasswords().size() > 0) {
            try {
                password = AesDecryptor.getInstance().decrypt(mHotspot.getPasswords().get(0));
            } catch (Exception e) {
                // Decryption failure is reported to the server by flag 6, with the password
                // left empty.
                flag = 6;
            }
        }
        // Without a password and without flag 6, the method returns with no callback.
        if (flag != 6 && (password == null||password.equals(""))) {
            AppLog.error("pwd is null");
            return;
        }
        String token = CacheStore.getInstance(context).getString("token");
        if(TextUtils.isEmpty(token)){
            token = PrefsUtil.getString(context, "token");
        }
        // The value saved under TOKEN_KEY is decrypted and sent separately from the cached token.
        String encKey = CryptoManager.getInstance().loadAndDecrypt(SecureConfig.TOKEN_KEY);
        ApInfoRequest request = new ApInfoRequest(context,encKey , DeviceUtils.getAndroidId(activity),
                DeviceUtils.getLanguage(activity), DeviceUtils.getCountry(activity),
                networkType, DeviceUtils.getScreenHeight(activity), DeviceUtils.getScreenWidth(activity),
                token, mHotspot.getSsid(), mHotspot.getBssid(), password, mHotspot.getPasswordSource(), flag,mHotspot.getShareState());

        // ApInfoData is an inner class, so it is created through this request instance; the same
        // fields were also given to the constructor.
        ApInfoRequest.ApInfoData data = request.new ApInfoData();
        data.ssid = mHotspot.getSsid();
        data.bssid = mHotspot.getBssid();
        data.securityType = securityType;
        data.password = password;

        request.applyData(data);


        request.sendRequest(new ApiRequest.ResultCallback() {

            @Override
            public void onResult(int code, Object response) {
                // 501 overwrites the stored token with an empty value through saveToken; codes
                // other than 200 and 501 are dropped with no callback.
                if (501 == code) {
                    saveToken(activity,DeviceUtils.getDeviceParams(context));
                    if(callback!=null){
                        callback.onResult(null, code);
                    }
                }else if(200 == code){
                    if(callback!=null){
                        callback.onResult(response,code);
                    }
                }
            }
        });
    }

    // groups hotspots sharing an ssid; after sorting a group, the first one holds the others as children
    public static List<WifiHotspots> groupHotspots(List<WifiHotspots> hotspots){
        // Consumes its argument: the input list is empty on return. Example: [A(X,b1), B(Y,b2),
        // C(X,b3)] yields the sorted head of A and C holding the other as a child, then B.
        List<WifiHotspots> hotspotsList = new ArrayList<WifiHotspots>();
        // Each round removes at least the head, so the loop ends.
        while(hotspots.size()>0){
            if(0<hotspots.size()){
                WifiHotspots hotspot = hotspots.get(0);
                List<WifiHotspots> groupedHots = new ArrayList<WifiHotspots>();
                groupedHots.add(hotspot);
                for(int j=1;j<hotspots.size();j++){
                    WifiHotspots wifi = hotspots.get(j);
                    // Names match after trimming, but an entry with the same bssid is left out, so
                    // a repeated scan row stays in the input and forms its own group later.
                    if(hotspot.getSsid().trim().equals(wifi.getSsid().trim())&&!hotspot.getBssid().equals(wifi.getBssid())){
                        groupedHots.add(wifi);
                    }
                }
                // removeAll drops every element equal to a group member, not only the first
                // occurrence.
                hotspots.removeAll(groupedHots);


                // Sorting uses WifiHotspots' own ordering; the first after sorting is the one
                // returned, and updateFromChildren runs only after its children are attached.
                if(groupedHots.size()>1){
                    Collections.sort(groupedHots);
                    WifiHotspots groupedHotspot = groupedHots.get(0);
                    groupedHots.remove(0);
                    groupedHotspot.setChildren(groupedHots);
                    groupedHotspot.updateFromChildren();
                    hotspotsList.add(groupedHotspot);
                }else{
                    hotspotsList.add(hotspot);
                }
            }
        }
        return hotspotsList;
    }


    /**
     * Puts each top-level hotspot and each of its children into the cache keyed by bssid, so every
     * member of a group can be found by its own bssid; a null list is ignored.
     */
    public static void saveHotspots(List<WifiHotspots> hotspotsList,HotspotCache hotspotCache){
        if(hotspotsList!=null){
            for(int i=0;i<hotspotsList.size();i++){
                hotspotCache.putHotspot(hotspotsList.get(i).getBssid(), hotspotsList.get(i));
                List<WifiHotspots> childList = hotspotsList.get(i).getChildren();
                if(childList!=null){
                    for(int j=0;j<childList.size();j++){
                        hotspotCache.putHotspot(childList.get(j).getBssid(), childList.get(j));
                    }
                }
            }

        }
    }

    /**
     * Copies passwords, password source, share state and free state from the cache onto matching
     * hotspots, looking up only by each top-level hotspot's bssid.
     */
    public static void restoreHotspots(HotspotCache hotspotCache,List<WifiHotspots> hotspots){
        for(int i=0;i<hotspots.size();i++){
            WifiHotspots hotspot = hotspotCache.getHotspot(hotspots.get(i).getBssid());
            if(hotspot!=null){
                // A record whose bssid differs from the key it was found under is matched against
                // the children instead; that branch needs a non-null children list.
                if(hotspots.get(i).getBssid().equals(hotspot.getBssid())){
                    hotspots.get(i).setPasswords(hotspot.getPasswords());
                    hotspots.get(i).setPasswordSource(hotspot.getPasswordSource());
                    hotspots.get(i).setShareState(hotspot.getShareState());
                    hotspots.get(i).setFreeState(hotspot.getFreeState());
                }else{
                    List<WifiHotspots> childHotspots = hotspots.get(i).getChildren();
                    for(int j=0;j<childHotspots.size();j++){
                        if(childHotspots.get(j).getBssid().equals(hotspot.getBssid())){
                            childHotspots.get(j).setPasswords(hotspot.getPasswords());
                            childHotspots.get(j).setPasswordSource(hotspot.getPasswordSource());
                            childHotspots.get(j).setShareState(hotspot.getShareState());
                            childHotspots.get(j).setFreeState(hotspot.getFreeState());
                        }
                    }
                }
            }
        }
    }


    /**
     * Keeps, in input order, hotspots that are open, free by isComFree, or already saved; the
     * saved check re-reads the configured networks through the singleton for each hotspot.
     */
    public static List<WifiHotspots> filterAvailable(List<WifiHotspots> hotspots){
        List<WifiHotspots> availableHotspots = new ArrayList<WifiHotspots>();
        for(int i=0;i<hotspots.size();i++){
            WifiHotspots hotspot = hotspots.get(i);
            // Open, free or already-saved hotspots count as available.
            if(hotspot.getSecurityType()==WIFI_TYPE_NOPASS){
                availableHotspots.add(hotspot);
                continue;
            }
            if(hotspot.isComFree()){
                availableHotspots.add(hotspot);
                continue;
            }
            if(WifiHelper.getInstance().getNetworkIdForHotspot(hotspot)!=-1){
                availableHotspots.add(hotspot);
                continue;
            }
        }
        return availableHotspots;
    }

    /**
     * Returns CONNECTED when the connected network's name matches; otherwise the label follows the
     * precedence open, then free, then secured, with a _SAVED form when a configuration exists.
     * Example: a WPA hotspot that is not free but saved gives SAVED.
     */
    public  static String getHotspotStatus(WifiHotspots hotspot){

        WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentConnection();
        if(wifiInfo != null) {
            String connectedSSID = wifiInfo.getSSID();
            if (connectedSSID != null) {
                // All double quotes are removed here, while isConnectedTo cuts only the first and
                // last characters.
                connectedSSID = connectedSSID.replace("\"", "");
                if (hotspot.getSsid().equals(connectedSSID)) {
                    return "CONNECTED";
                }
            }
        }

        boolean isFree = hotspot.getSecurityType() == WIFI_TYPE_NOPASS;
        boolean isComFree = hotspot.isComFree();
        boolean isSaved = WifiHelper.getInstance().getNetworkIdForHotspot(hotspot) != -1;

        String statusStr = null;
        if(isFree){
            statusStr = isSaved?("OPEN_SAVED"):("OPEN");
        }else if(isComFree){
            statusStr = isSaved?("FREE_SAVED"):("FREE");
        }else{
            statusStr = isSaved ? ("SAVED") : ("NEED_PASSWORD");
        }

        return statusStr;
    }

    /**
     * @param wifiConfig Wifi信息
     * @param enabled    true:打开/false:关闭
     * @return true操作成功
     */

    public boolean setApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        // setWifiApEnabled is not part of the public WifiManager API, so it is reached through
        // reflection; any failure, such as a missing method or a refused call, gives false.
        boolean status = false;
        Method method = null;
        try {
            // Client wifi is switched off before enabling the hotspot; the result of that call is
            // not checked.
            if(enabled){
                wifiManager.setWifiEnabled(false);
            }

            method = wifiManager.getClass().getMethod("setWifiApEnabled",
                    WifiConfiguration.class, boolean.class);
            // The cast unboxes the Boolean that invoke returns.
            status = (boolean) method.invoke(wifiManager, wifiConfig, enabled);
        } catch (Exception e) {
            AppLog.error(getClass().toString(), "", e);
            status = false;
        }
        return status;
    }

    /**
     * @return the hotspot state reported by the wifi manager, 14 if it can't be read
     */
    public int getApState() {
        Method method;
        int apState = -1;
        try {
            // getWifiApState is reached through reflection too; the -1 start value is replaced
            // either by the reported state or by the fallback below.
            method = wifiManager.getClass().getMethod("getWifiApState");
            apState = (int) method.invoke(wifiManager);
        } catch (Exception e) {
            AppLog.error(getClass().toString(), "", e);
            apState = 14;
        }
        return apState;
    }

    /**
     * Range used by toSignalQuality, in dBm; the 45 dB span between the ends is the divisor of the
     * linear scale.
     */
    private static final int MAX_RSSI = -55;
    private static final int MIN_RSSI = -100;

    /**
     * Security codes stored on WifiHotspots and compared by filterAvailable and getHotspotStatus;
     * getSecurityType returns only these three.
     */
    private static final int WIFI_TYPE_NOPASS = 0;
    private static final int WIFI_TYPE_WEP = 1;
    private static final int WIFI_TYPE_WPA = 2;

    /**
     * Receives (response, code): code is the server status, or 200 from the scans, and response is
     * null where a method withholds it for that code.
     */
    public interface ResultCallback {
        void onResult(Object response, int code);
    }
}
