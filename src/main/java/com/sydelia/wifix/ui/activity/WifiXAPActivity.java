/*
 * Lets the user set up and toggle the personal hotspot. The start layout collects an SSID and an
 * optional password, and the two buttons call setWifiAp, which drives hidden WifiManager methods
 * by reflection. apStateReceiver then reacts to the resulting hotspot-state broadcasts by swapping
 * to the end layout (showApOpening) or back to the start layout (showApClosed). devicesReceiver
 * keeps a connected-device count text up to date. The listeners and receivers share the flags
 * apOpen, needPassword and lastWifiState, and two self-reposting runnables animate the end layout
 * while apOpen is true.
 */
package com.sydelia.wifix.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.AppConfig;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.service.WiFiScreenService;
import com.sydelia.wifix.ui.widget.rippleLayout.RippleLayout;

import java.lang.reflect.Method;

public class WifiXAPActivity extends BaseActivity {

    Toolbar toolbar;

    ImageView toolbarIcon;

    TextView toolbarTitle;

    Button operationButton;

    Button endOperationButton;

    TextView connDevicesText;

    EditText ssidInput, pwdInput;

    RelativeLayout startLayout, endLayout, apOpeningLayout;

    TextView endSsidText, endPwdText;

    SwitchCompat needPwdSwitch; //打开个热之前的开关，表示是否需要密码

    RippleLayout apOpeningRipple; //热点开启时的波纹效果

    private WifiManager wifiManager;

    public Activity activity;

    /**
     * Set true by the open button and by state 13; set false by the close button, state 11 and
     * onDestroy. Both animation loops repost themselves only while it is true.
     */
    private boolean apOpen = false;

    /**
     * Static, so it outlives this activity instance. apStateReceiver writes only 10 or 12 here,
     * and on state 11 it restores the start layout only if this is 10.
     */
    public static int lastWifiState = -1; //最近一次的过渡状态（正在开启/正在关闭）

    /**
     * Written only by the switch listener; read by the password watcher, showApOpening and
     * showApClosed.
     */
    public static boolean needPassword = true;//是否需要密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.layout_wifix_ap);
        startLayout = (RelativeLayout) findViewById(R.id.re_start);
        endLayout = (RelativeLayout) findViewById(R.id.re_end);
        apOpeningRipple = (RippleLayout) findViewById(R.id.ap_opening_ripple_layout);
        apOpeningRipple.setRippleCallback(rippleListener);
        apOpeningLayout = (RelativeLayout) findViewById(R.id.rl_ap_opening);
        connDevicesText = (TextView) findViewById(R.id.tv_conn_devices);
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        toolbar = (Toolbar) findViewById(R.id.appbar);

        ssidInput = (EditText) findViewById(R.id.tv_ssid);
        pwdInput = (EditText) findViewById(R.id.tv_pwd);
        operationButton = (Button) findViewById(R.id.btn_operation);

        // Typing is limited to ASCII letters, digits and the listed punctuation, so spaces and any
        // other characters are rejected; the password input type masks the text.
        pwdInput.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                String str = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()=-+_;',./?><|[]{}";
                return str.toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });

        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Only disables, never enables: with a password required, a text shorter than 8
                // turns the button off. Without one, the button stays enabled however short the
                // text is.
                if (charSequence == null || charSequence.toString().length() < 8) {
                    if (!needPassword) {
                        operationButton.setEnabled(true);
                    } else {
                        operationButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Enables once the text reaches 8 characters. For example, typing the 7th
                // character leaves the button disabled (via onTextChanged) and the 8th enables it
                // here.
                if (editable != null && editable.toString().length() >= 8) {
                    operationButton.setEnabled(true);
                }

            }
        });

        endSsidText = (TextView) findViewById(R.id.tv_end_ssid);
        endPwdText = (TextView) findViewById(R.id.tv_end_pwd);
        endOperationButton = (Button) findViewById(R.id.btn_end_operation);

        needPwdSwitch = (SwitchCompat) findViewById(R.id.switch_need_pwd);

        View titleView = toolbar.findViewById(R.id.toolbar_title_view);
        toolbarIcon = (ImageView) titleView.findViewById(R.id.toolbar_icon);
        toolbarTitle = (TextView) titleView.findViewById(R.id.toolbar_title);
        // Prefills from the live hotspot config, which is null when the reflective read fails. An
        // empty key is replaced by a fixed eight-character default, and setText fires the watcher
        // above, so the button starts enabled.
        WifiConfiguration ap = getWifiApConfig();
        if (ap != null) {
            String ssid = ap.SSID;
            String pwd = ap.preSharedKey;
            ssidInput.setText(ssid);
            pwdInput.setText(TextUtils.isEmpty(pwd) ? "12345678" : pwd);
        } else {
            ssidInput.setText(AppConfig.appName);
            pwdInput.setText("12345678");
        }
        // The count starts at 0 until devicesReceiver reports otherwise.
        connDevicesText.setText(activity.getResources().getString(R.string.text_ap_conn_single_device, "0"));
        DeviceUtils.applyStatusBarTint(activity, R.color.bar_back);
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.selector_toolbar_back_menu));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WifiXAPActivity.this.finish();
            }
        });
        toolbarIcon.setVisibility(View.GONE);
        toolbarTitle.setText(R.string.text_personal_hotspot);
        // Turning the password off hides the field and always enables the button. Turning it on
        // re-applies the 8-character minimum to the current text.
        needPwdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                needPassword = isChecked;
                if (!isChecked) {
                    pwdInput.setVisibility(View.GONE);
                    operationButton.setEnabled(true);
                    AnalyticsHub.getInstance().trackPhSetPassword("TURN_OFF");
                } else {
                    AnalyticsHub.getInstance().trackPhSetPassword("TURN_ON");
                    pwdInput.setVisibility(View.VISIBLE);
                    if (TextUtils.isEmpty(pwdInput.getText().toString()) || pwdInput.getText().toString().length() < 8) {
                        operationButton.setEnabled(false);
                    } else {
                        operationButton.setEnabled(true);
                    }

                }
            }
        });

        // With the switch on, the hotspot is requested as type 3 (WPA-PSK with the typed
        // password); with it off, as type 1 (open). An empty SSID skips the request. apOpen is set
        // regardless of the result, and the layouts change only when apStateReceiver sees state
        // 13.
        operationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ssid = WifiXAPActivity.this.ssidInput.getText().toString();
                String password = WifiXAPActivity.this.pwdInput.getText().toString();
                boolean apEnabled = false;
                if (!TextUtils.isEmpty(ssid)) {
                    if (WifiXAPActivity.this.needPwdSwitch.isChecked()) {
                        apEnabled = setWifiAp(ssid, password, 3, true);
                    } else {
                        apEnabled = setWifiAp(ssid, "", 1, true);
                    }
                    if (!apEnabled) {
                        AppLog.error("apenable " + apEnabled);
                    }
                }
                apOpen = true;
            }
        });

        // Sends a disable request using the same type choice as the open button; the return value
        // is ignored and the layout waits for the state broadcast.
        endOperationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String ssid = WifiXAPActivity.this.ssidInput.getText().toString();
                String password = WifiXAPActivity.this.pwdInput.getText().toString();

                if (WifiXAPActivity.this.needPwdSwitch.isChecked()) {
                    setWifiAp(ssid, password, 3, false);
                } else {
                    setWifiAp(ssid, "", 1, false);
                }
                apOpen = false;
            }
        });
        // Both receivers are unregistered in onDestroy.
        registerStateReceivers();
    }

    /**
     * Called once from onCreate. devicesReceiver is assigned inline so that onDestroy can
     * unregister it.
     */
    public void registerStateReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
        this.registerReceiver(apStateReceiver, filter);

        IntentFilter devicesFilter = new IntentFilter();
        devicesFilter.addAction(WiFiScreenService.apConnectedAction);
        this.registerReceiver(devicesReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as 0. Counts of 0 or 1 use the singular string and larger
                // counts the plural; for example, 3 gives text_ap_conn_more_devices filled with
                // "3".
                final int count = intent.getIntExtra("count", 0);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String str;
                        if (count <= 1) {
                            str = activity.getResources().getString(R.string.text_ap_conn_single_device, "" + count);
                        } else {
                            str = activity.getResources().getString(R.string.text_ap_conn_more_devices, "" + count);
                        }
                        connDevicesText.setText(str);
                    }
                });
                AppLog.error("received connected devices count " + count);

            }
        }, devicesFilter);
    }

    private BroadcastReceiver devicesReceiver;

    BroadcastReceiver apStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AppLog.error("adState " + intent.getAction());

            if (intent.getAction().equals("android.net.wifi.WIFI_AP_STATE_CHANGED")) {
                // A broadcast without the "wifi_state" extra is treated as 14 (failed).
                int apState = intent.getIntExtra("wifi_state", 14);
                AppLog.error(apState + "");
                switch (apState) {
                    case 11: // WIFI_AP_STATE_DISABLED
                        apOpen = false;
                        // Example: turning the hotspot off normally broadcasts 10 then 11, and the
                        // stored 10 lets this 11 restore the start layout. An 11 that follows a 12
                        // only clears apOpen and leaves the layouts as they are.
                        if (10 == lastWifiState) {
                            operationButton.setText(R.string.ap_open);
                            showApClosed();
                        } //当出现过正在关闭后再来关闭时
                        AppLog.error("AP WIFI_AP_STATE_DISABLED");
                        break;
                    case 10: // WIFI_AP_STATE_DISABLING
                        lastWifiState = apState;
                        endOperationButton.setText(R.string.ap_closing);
                        AppLog.error("WIFI_AP_STATE_DISABLING");
                        break;
                    case 13: // WIFI_AP_STATE_ENABLED
                        // Setting apOpen before showApOpening makes sure the ripple and pulse
                        // loops started there keep reposting.
                        apOpen = true;
                        endOperationButton.setText(R.string.ap_close);
                        showApOpening();
                        AppLog.error("AP WIFI_AP_STATE_ENABLED");
                        break;
                    case 12: // WIFI_AP_STATE_ENABLING
                        lastWifiState = apState;
                        operationButton.setText(R.string.ap_opening);
                        AppLog.error("WIFI_AP_STATE_ENABLING");
                        break;
                    case 14: // WIFI_AP_STATE_FAILED
                        operationButton.setText(R.string.ap_open);
                        AppLog.error("WIFI_AP_STATE_FAILED");
                        break;
                    default:
                        break;
                }
            }
        }
    };

    private RippleLayout.RippleCallback rippleListener = new RippleLayout.RippleCallback() {
        @Override
        public void onRippleStart() {

        }

        @Override
        public void onRippleEnd() {

        }
    };

    /**
     * 开启或关闭wifi热点
     *
     * @param enabled true 为开启
     */
    public boolean setWifiAp(final String ssid, final String psw,
                             final int type, final boolean enabled) {
        AppLog.error(ssid + " " + "enabled=" + enabled);
        // Station Wi-Fi is switched off before an enable request and switched back on after a
        // disable request (below), so the two modes are swapped rather than both requested.
        if (enabled) {
            wifiManager.setWifiEnabled(false);
        }

        boolean result = false;
        try {
            // Any failure here, such as the method being absent or the invocation throwing, falls
            // to the catch block and the method returns false.
            Method method = wifiManager.getClass().getMethod(
                    "setWifiApEnabled", WifiConfiguration.class, boolean.class);
            // Base setup: cleared bit sets, shared auth, all four group ciphers and no key
            // management. Type 1 keeps it open with an empty WEP key 0, type 2 hides the SSID and
            // uses psw as WEP key 0, and type 3 switches to WPA/RSN PSK with CCMP and TKIP
            // pairwise ciphers. Other types keep the base setup.
            WifiConfiguration wificonfig = new WifiConfiguration();
            wificonfig.allowedAuthAlgorithms.clear();
            wificonfig.allowedGroupCiphers.clear();
            wificonfig.allowedKeyManagement.clear();
            wificonfig.allowedPairwiseCiphers.clear();
            wificonfig.allowedProtocols.clear();
            wificonfig.SSID = ssid;
            wificonfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
            wificonfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
            wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wificonfig.wepTxKeyIndex = 0;
            if (type == 1) {
                wificonfig.wepKeys[0] = "";
                wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wificonfig.wepTxKeyIndex = 0;
            } else if (type == 2) {
                wificonfig.hiddenSSID = true;
                wificonfig.wepKeys[0] = psw;
            } else if (type == 3) {
                wificonfig.preSharedKey = psw;
                wificonfig.allowedAuthAlgorithms.clear();
                wificonfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wificonfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wificonfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wificonfig.allowedKeyManagement.clear();
                wificonfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wificonfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wificonfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            }
            // The reflective call returns a boxed Boolean. The actual hotspot state still arrives
            // later through apStateReceiver.
            result = (Boolean) method.invoke(wifiManager, wificonfig, enabled);

            // Wi-Fi is re-enabled only for a disable request whose invoke did not throw.
            if (!enabled) {
                wifiManager.setWifiEnabled(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * Called on state 13. Hides the start layout and shows the end layout with the SSID and key
     * from the live config, falling back to the inputs when the config cannot be read. The end
     * layout then slides down from 700 px above over 800 ms while fading in from 0.3 alpha.
     */
    public void showApOpening() {
        AppLog.error("apOpening");
        AnalyticsHub.getInstance().trackPhOpen();

        connDevicesText.setVisibility(View.VISIBLE);
        apOpeningLayout.setVisibility(View.VISIBLE);

        startLayout.setVisibility(View.INVISIBLE);
        endLayout.setVisibility(View.VISIBLE);
        WifiConfiguration ap = getWifiApConfig();
        if (ap != null) {
            String ssid = ap.SSID;
            String pwd = ap.preSharedKey;
            endSsidText.setText(ssid);
            endPwdText.setText(pwd);
        } else {
            // When no password is required the shown password is blank, even if the hidden field
            // still holds text.
            endSsidText.setText(TextUtils.isEmpty(ssidInput.getText()) ? "" : ssidInput.getText());
            if (!needPassword) {
                endPwdText.setText("");
            } else {
                endPwdText.setText(TextUtils.isEmpty(pwdInput.getText()) ? "" : pwdInput.getText());
            }
        }
        // Both loops start after 1 s and repeat only while apOpen is true, so they stop on their
        // own after the hotspot closes or the screen is destroyed.
        new Handler().postDelayed(rippleRunnable, 1000);
        new Handler().postDelayed(pulseRunnable, 1000);
        AnimationSet set = new AnimationSet(true);
        Animation smallAnimation = new TranslateAnimation(0, 0, -700, 0);
        smallAnimation.setDuration(800);
        smallAnimation.setFillAfter(false);
        Animation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        set.addAnimation(smallAnimation);
        set.addAnimation(alphaAnimation);
        endLayout.setAnimation(set);
        set.start();
    }

    /**
     * Reverses showApOpening. It refills the inputs from the live config, or from the app name and
     * the fixed default, and setText re-runs the password watcher on that text. The start layout
     * slides up from 700 px below.
     */
    public void showApClosed() {
        try {
            pulseRunnable.wait();
        } catch (Exception e) {

        }
        connDevicesText.clearAnimation();
        connDevicesText.setVisibility(View.INVISIBLE);
        apOpeningLayout.setVisibility(View.INVISIBLE);

        startLayout.setVisibility(View.VISIBLE);
        endLayout.setVisibility(View.INVISIBLE);
        // Only the no-password case is enabled directly here; with a password, the watcher decides
        // from the refilled text.
        if (!needPassword) {
            operationButton.setEnabled(true);
        }

        WifiConfiguration ap = getWifiApConfig();
        if (ap != null) {
            String ssid = ap.SSID;
            String pwd = ap.preSharedKey;
            ssidInput.setText(ssid);
            pwdInput.setText(pwd);
        } else {
            ssidInput.setText(AppConfig.appName);
            pwdInput.setText("12345678");
        }

        AnimationSet set = new AnimationSet(true);
        Animation smallAnimation = new TranslateAnimation(0, 0, 700, 0);
        smallAnimation.setDuration(800);
        smallAnimation.setFillAfter(false);
        Animation alphaAnimation = new AlphaAnimation(0.3f, 1.0f);
        set.addAnimation(smallAnimation);
        set.addAnimation(alphaAnimation);
        startLayout.setAnimation(set);
        set.start();
    }

    /**
     * Reads the current hotspot config through the hidden getWifiApConfiguration method. Any
     * failure is logged and yields null, and every caller then falls back to input text or
     * defaults.
     */
    public WifiConfiguration getWifiApConfig() {
        WifiConfiguration config = null;
        Method method = null;
        try {
            method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            config = (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            AppLog.error(this.getClass().toString(), "", e);
        }
        return config;
    }

    /**
     * Each pass stops the ripple and, while apOpen holds, restarts it and reposts the inner
     * runnable 1300 ms later. Later passes therefore run directly on the main-thread Handler.
     */
    Runnable rippleRunnable = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    apOpeningRipple.stopRipple();
                    if (apOpen) {
                        apOpeningRipple.startRipple();
                        new Handler().postDelayed(this, 1300);
                    }
                }
            });


        }
    };

    /**
     * Each pass clears any running pulse. While apOpen holds, it scales the count text from 0.5 to
     * 1.3 around its centre over 800 ms and repeats every 2500 ms, so the first pass after apOpen
     * turns false leaves the text still.
     */
    Runnable pulseRunnable = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Animation pulseAnimation = new ScaleAnimation(
                            0.5f, 1.3f, 0.5f, 1.3f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                    connDevicesText.clearAnimation();
                    if (apOpen) {
                        connDevicesText.setAnimation(pulseAnimation);
                        pulseAnimation.setDuration(800);
                        pulseAnimation.start();
                        new Handler().postDelayed(this, 2500);
                    }
                }
            });

        }
    };

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Ends the ripple and pulse loops, which repeat while apOpen, and the receivers.
        apOpen = false;
        unregisterReceiver(apStateReceiver);
        unregisterReceiver(devicesReceiver);
        super.onDestroy();
    }
}
