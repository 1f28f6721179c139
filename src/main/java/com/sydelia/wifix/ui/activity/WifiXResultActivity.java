package com.sydelia.wifix.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.WifiConnector;
import com.sydelia.wifix.data.crypto.AesDecryptor;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.connect.ResultPage;
import com.sydelia.wifix.ui.home.ConnectConfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Result screen. Hosts ResultPage in the mode the home screen starts it with ("start_type"):
 * 187 security check of the current Wi-Fi, 189 connect, 188 connect and share the typed password,
 * 204 password recovery (asks the server for the hotspot's password and connects with it). A
 * failed recovery finishes with result code 2, which the home screen answers with its retry dialog.
 */
public class WifiXResultActivity extends BaseActivity {

    private ResultPage resultPage;
    private WifiHotspots hotspot;
    private int startType;
    private int goType;
    private boolean withPassword;
    private boolean done;
    private boolean receiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_wifix_result);
        // Without "start_type" the screen runs the security check (187). "go_type" defaults to -1,
        // which is never 12, the only value it is compared with.
        startType = getIntent().getIntExtra("start_type", 187);
        goType = getIntent().getIntExtra("go_type", -1);
        // connect() dereferences the hotspot, so every mode except 187 needs the "WifiHotspot"
        // extra.
        hotspot = (WifiHotspots) getIntent().getSerializableExtra("WifiHotspot");

        resultPage = new ResultPage(this);
        resultPage.initView();
        resultPage.setPageListener(new ConnectConfig.ResultPageListener() {
            @Override
            public void onFinish() {
                finish();
            }

            @Override
            public void onScore(int score) {
                AppLog.debug("security score " + score);
            }
        });
        resultPage.setConnection(new WifiConnector(this));

        // Only the check mode skips the Wi-Fi receiver; every other start type goes through
        // connect().
        if (startType == 187) {
            resultPage.startConnect(hotspot);
            resultPage.showStep(187);
            resultPage.checkEncryption(187, hotspot);
        } else {
            connect();
        }
    }

    /**
     * Connects to the hotspot: with a typed or recovered password, else with its saved
     * configuration, else with its first password (from the server, AES-encrypted), else as an open
     * network. The outcome comes from the Wi-Fi broadcasts.
     */
    private void connect() {
        String ssid = hotspot.getSsid();
        // 189 shows 98 and 188 shows 97; every other type, including 204, shows 204.
        resultPage.showConnecting(ssid, startType == 189 ? 98 : startType == 188 ? 97 : 204);
        resultPage.showStep(startType);
        resultPage.startConnInit();

        IntentFilter filter = new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        // Registered before any connect call so no broadcast of this attempt is missed. onDestroy
        // unregisters only when the flag is set, and the check mode never sets it.
        registerReceiver(connectReceiver, filter);
        receiverRegistered = true;
        if (startType == 204) {
            resultPage.endConnInit();
            resultPage.startObtainPwd();
            // Earlier passwords are dropped first, so connectWithPassword can only take the first
            // password left in the list after this query.
            hotspot.clearPasswords();
            WifiHelper.queryPassword(this, hotspot.getBssid(), hotspot.getBssid(), null, null,
                    Collections.singletonList(hotspot), new WifiHelper.ResultCallback() {
                        @Override
                        public void onResult(Object msg, int code) {
                            // A result arriving after the connect has already succeeded or failed
                            // is ignored.
                            if (done) {
                                return;
                            }
                            // A hotspot the query did not mark as shared counts as a failed
                            // recovery and ends with result code 2.
                            if (!hotspot.isShared()) {
                                onWrongPassword();
                                return;
                            }
                            resultPage.endObtainPwd();
                            connectWithPassword();
                        }
                    });
            return;
        }
        connectWithPassword();
    }

    private void connectWithPassword() {
        String ssid = hotspot.getSsid();
        String password = "";
        // With no password in the list this stays empty, and the last branch below then connects
        // as an open network.
        if (hotspot.getPasswords() != null && hotspot.getPasswords().size() > 0) {
            password = AesDecryptor.getInstance().decrypt(hotspot.getPasswords().get(0));
        }
        try {
            // Share mode always uses the typed password and always checks it, even when a saved
            // configuration exists.
            if (startType == 188) {
                resultPage.endConnInit();
                withPassword = true;
                resultPage.startPwdCheck();
                WifiHelper.getInstance().connectWifiForShare(ssid, hotspot.getBssid(), password);
            } else if (hotspot.getNetworkId() > -1 && goType != 12 && startType != 204) {
                resultPage.endConnInit();
                resultPage.startAutoConn();
                WifiHelper.getInstance().connectNetwork(hotspot.getNetworkId());
            } else {
                resultPage.endConnInit();
                if (password.length() > 0) {
                    // withPassword decides whether onConnected closes the password-check step.
                    withPassword = true;
                    resultPage.startConnOnlinePwd(goType);
                    resultPage.startPwdCheck();
                } else {
                    resultPage.startAutoConn();
                }
                WifiHelper.getInstance().connectWifi(ssid, hotspot.getBssid(), password);
            }
        } catch (Exception e) {
            // Only logged. done stays false, so the receiver still decides the outcome.
            AppLog.error("connect failed", e);
        }
    }

    private BroadcastReceiver connectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Once done is set, later broadcasts are ignored, so only the first outcome is acted
            // on.
            if (done) {
                return;
            }
            if (WifiManager.SUPPLICANT_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // Only an authentication error counts as a wrong password; other supplicant
                // changes are ignored.
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, 0) == WifiManager.ERROR_AUTHENTICATING) {
                    onWrongPassword();
                }
                return;
            }
            NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // A connected state alone is not enough. The current connection must be this hotspot,
            // so joining another network does not count.
            if (info != null && info.isConnected()
                    && WifiHelper.isConnectedTo(WifiHelper.getInstance().getCurrentConnection(), hotspot)) {
                onConnected();
            }
        }
    };

    private void onConnected() {
        done = true;
        if (withPassword) {
            resultPage.endPwdCheck(true);
        }
        DeviceUtils.saveConnectRecord(hotspot);
        if (startType == 188) {
            // The home screen uploads the head of this queue after its next password query.
            CacheStore store = CacheStore.getInstance(this);
            // A missing cache starts an empty queue. The hotspot is appended, so repeated shares
            // queue up in order.
            ArrayList<WifiHotspots> queue = (ArrayList<WifiHotspots>) store.getList("SHARE_CACHE");
            if (queue == null) {
                queue = new ArrayList<>();
            }
            queue.add(hotspot);
            store.putList("SHARE_CACHE", queue);
        } else if (startType == 204) {
            resultPage.setProgress(100);
        }
        resultPage.onConnected(hotspot.getSsid());
        DeviceUtils.showRatingIfDue(this);
    }

    /**
     * The step turns to error, the screen closes and the home screen gets the 302 state, whose
     * snackbar offers the password recovery; a failed recovery goes back to the home screen's retry
     * dialog.
     */
    private void onWrongPassword() {
        done = true;
        resultPage.endPwdCheck(false);
        if (startType == 204) {
            // Each failed recovery adds one try to the count compared against 400 /
            // ConnectConfig.crackFactor.
            DeviceInfo.crackTries++;
            setResult(2);
            finish();
            return;
        }
        resultPage.broadcastState(hotspot.getSsid() + " " + getString(R.string.text_wrong_password), 302);
        finish();
    }

    @Override
    protected void onDestroy() {
        // The check mode never registers the receiver, and unregistering a receiver that was never
        // registered throws.
        if (receiverRegistered) {
            unregisterReceiver(connectReceiver);
        }
        resultPage.release();
        super.onDestroy();
    }
}
