/*
 * Drives the result screen of a hotspot check or connect flow. It binds the views, plays radar,
 * circle and ripple animations, and keeps a short list of step rows (WifiNameItem in state
 * "loading", "ok" or "error") in stateItems, which WifiStateAdapter displays. In a check,
 * startConnect gives the arc bar a listener, then checkEncryption starts a chain of checks (DNS,
 * ARP, forgery, enhance), each adding to progressValue; when the arc completes, saveResult scores
 * and caches the hotspot and the panel slides up over an ad list. Connect flows call the start/end
 * step methods and onConnected instead. initView must run first, and setConnection before any path
 * that reads connection.
 */
package com.sydelia.wifix.ui.connect;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.bean.ResultAD;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.data.WifiConnector;
import com.sydelia.wifix.data.adapter.AdListAdapter;
import com.sydelia.wifix.data.adapter.WifiStateAdapter;
import com.sydelia.wifix.data.bean.AdData;
import com.sydelia.wifix.data.bean.WifiNameItem;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.cache.StepLogger;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.DnsProbe;
import com.sydelia.wifix.network.MainHandler;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.network.WifiMonitor;
import com.sydelia.wifix.ui.home.ConnectConfig;
import com.sydelia.wifix.ui.layoutmanager.WrapContentLinearLayoutManager;
import com.sydelia.wifix.ui.widget.CirlcleView;
import com.sydelia.wifix.ui.widget.ColorArcProgressBar;
import com.sydelia.wifix.ui.widget.MarkView;
import com.sydelia.wifix.ui.widget.RadarView;
import com.sydelia.wifix.ui.widget.rippleLayout.RippleLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import open.lib.supplies.param.NativeParameter;
import open.lib.supplies.sdk.request.NativeClient;
import open.lib.supplies.sdk.request.NativeRes;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BasePresenter, from which it takes the activity used for every view lookup, resource
 * string and UI-thread post.
 */
public class ResultPage extends BasePresenter {

    private MarkView markView;                          // 标记动画控件
    private RadarView radarView;                        // 雷达动画控件
    private CirlcleView circleView;                     // 闭环 动画控件
    private ColorArcProgressBar progressBar;            // 圆形动画控件
    private TextView progressText;                      // 进度文字(大)
    private TextView progressPercentText;               // 进度文字(小)


    private static float startAngle = 90f;              // 初始开始化角度

    private RelativeLayout operationLayout;

    private TextView operationTitle;                    // 操作标题

    private RecyclerView stateRecycler;                 // 状态显示列表

    private RecyclerView adRecycler;                    //广告列表

    private RelativeLayout adLayout;                     //广告layout

    private LinearLayoutManager stateLayoutManager;     // layoutManager
    private WifiStateAdapter stateAdapter;              // 状态列表适配器

    /**
     * The one list handed to WifiStateAdapter. Every method edits it in place with add, clear and
     * addAll and never assigns a new list, so the adapter keeps the object being changed;
     * notifyDataSetChanged is then posted to redraw it.
     */
    private List<WifiNameItem> stateItems;              //列表数据
    /**
     * Check rows are created in initViews in state "loading". The check chain later sets each to
     * "ok" or "error", and appends a row only when contains finds no equal one already listed.
     */
    private WifiNameItem encryptItem;                   // 加解密检测
    private WifiNameItem dnsItem;                       // dns检测
    private WifiNameItem arpItem;                       // arp检测
    private WifiNameItem forgeItem;                     // 伪造请求检测
    private WifiNameItem enhanceItem;                   // 增强检测
    // 连接中的连接状态
    private WifiNameItem initItem;                      // 连接初始化
    /**
     * Connection step rows: start methods append them and end methods set "ok". obtainPwdItem and
     * pwdCheckItem share one label, as do connOnlinePwdItem and pwdConnItem until
     * startConnOnlinePwd relabels the former.
     */
    private WifiNameItem obtainPwdItem;                 // 获取联网密码
    private WifiNameItem autoConnItem;                  // 自动连接
    private WifiNameItem pwdCheckItem;                  // 密码检测
    private WifiNameItem pwdConnItem;                   // 密码连接
    private WifiNameItem connOnlinePwdItem;             // 联网密码连接

    private List<AdData> hotspotItems = new ArrayList<>();

    /**
     * Assigned only in startConnect; checkDns, saveResult and arpListener use it, so startConnect
     * must come first in a check flow.
     */
    private WifiMonitor arpManager;                     // ARP 防护
    private WifiHotspots hotspot;                       // 当前连接WIFI

    /**
     * Set by the first completion of arcProgressListener, so saving the result and moving the
     * panel happen once even if the bar reports completion again.
     */
    private boolean progressDone = false;                   // 模拟检测流程结束
    /**
     * Running total fed to the arc bar; addProgress adds to it and setProgress overwrites it.
     */
    public int progressValue = 0;                       // 进度百分比
    public int secondaryProgress = 0;
    boolean paused = false;
    Resources resources;

    /**
     * 0 until showScore runs, then 1. Once it is 1, showScore returns at once and refreshList
     * stops changing the list, so the rows counted for the score stay put.
     */
    private int resultState = 0;                        // 状态扫码

    /**
     * Caches the activity's Resources for the string, drawable and colour lookups below.
     */
    public ResultPage(Activity activity) {
        super(activity);
        resources = activity.getResources();
    }

    /**
     * Only stores the hotspot. startConnect replaces it, and the arc completion saves the result
     * for whichever hotspot is held at that moment.
     */
    public void setHotspot(WifiHotspots hotspot) {
        this.hotspot = hotspot;
    }

    @Override
    public View initView() {
        // Sets a window style that showAdRunnable later undoes with resetWindowStyle.
        DeviceUtils.setWindowStyle(activity, 0);

        // Initialised before anything is posted through MainHandler, which most view updates in
        // this class go through.
        MainHandler.init();

        resultLayout = (RelativeLayout) activity.findViewById(R.id.rl_wifi_result);
        initToolbar();
        initViews();
        initRippleLayout();
        // Returns null; the views are found in the activity's own layout rather than returned.
        return null;
    }

    RippleLayout rippleLayout;              // 水波

    /* 初始化Ripple Layout */
    private void initRippleLayout() {
        rippleLayout = (RippleLayout) activity.findViewById(R.id.result_conn_ripple_layout);
        // rippleListener's callbacks are empty, so the ripple is driven only by ripplePulse's stop
        // and start calls.
        rippleLayout.setRippleCallback(rippleListener);
    }

    private RippleLayout.RippleCallback rippleListener = new RippleLayout.RippleCallback() {

        @Override
        public void onRippleStart() {
        }

        @Override
        public void onRippleEnd() {

        }
    };

    private void initToolbar() {
        toolbar = (Toolbar) activity.findViewById(R.id.result_tool_bar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);

        toolbarTitleView = toolbar.findViewById(R.id.toolbar_title_view);
        toolbarTitle = (TextView) toolbarTitleView.findViewById(R.id.toolbar_title);
        // The back arrow goes through goBack, which calls pageListener.onFinish on the UI thread,
        // so setPageListener must have been called.
        toolbar.setNavigationIcon(resources.getDrawable(R.drawable.selector_toolbar_back_menu));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
    }

    /* 初始化View控件 */
    private void initViews() {
        // Loads the Roboto weights from the app's assets on each initViews call; the text views
        // below are given their typefaces from these.
        thinFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Thin.ttf");
        blackFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Black.ttf");
        lightFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Light.ttf");
        boldFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Bold.ttf");
        mediumFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Medium.ttf");
        regularFont = Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf");

        colorStart = activity.getResources().getColor(R.color.color_connecting_process_start);
        colorEnd = activity.getResources().getColor(R.color.color_connecting_process_end);

        contentLayout = (RelativeLayout) activity.findViewById(R.id.result_content_view);

        stateLayout = (LinearLayout) contentLayout.findViewById(R.id.ll_wifi_state);
        stateImage = (ImageView) contentLayout.findViewById(R.id.iv_conn_wifi_state);

        connText = (TextView) contentLayout.findViewById(R.id.tv_conn_wifi);
        connText.setTypeface(lightFont);

        connedImage = (ImageView) contentLayout.findViewById(R.id.iv_conned_wifi_state);

        progressLayout = (RelativeLayout) contentLayout.findViewById(R.id.result_progress_center_layout);
        markView = (MarkView) contentLayout.findViewById(R.id.result_layout_markview);
        circleView = (CirlcleView) contentLayout.findViewById(R.id.result_layout_circleview);
        radarView = (RadarView) contentLayout.findViewById(R.id.result_layout_radarview);
        progressBar = (ColorArcProgressBar) contentLayout.findViewById(R.id.result_layout_colorarcprogressbar);
        progressText = (TextView) contentLayout.findViewById(R.id.result_layout_progress_text);
        progressPercentText = (TextView) contentLayout.findViewById(R.id.result_layout_progress_text_percent);
        progressText.setTypeface(thinFont);
        progressPercentText.setTypeface(thinFont);

        wifiImage = (ImageView) contentLayout.findViewById(R.id.result_layout_wifi_imageview);

        operationTitle = (TextView) contentLayout.findViewById(R.id.text_opration_title);
        operationTitle.setTypeface(mediumFont);

        operationLayout = (RelativeLayout) contentLayout.findViewById(R.id.operation_layout);

        stateRecycler = (RecyclerView) contentLayout.findViewById(R.id.wifi_state_recycler_view);
        stateLayoutManager = new LinearLayoutManager(activity);
        stateRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));

        // All check rows start as "loading"; across this class the states used are "loading", "ok"
        // and "error".
        encryptItem = new WifiNameItem(resources.getString(R.string.text_encripting), "loading");
        dnsItem = new WifiNameItem(resources.getString(R.string.text_dnsing), "loading");
        arpItem = new WifiNameItem(resources.getString(R.string.text_arping), "loading");
        forgeItem = new WifiNameItem(resources.getString(R.string.text_forgeding), "loading");
        enhanceItem = new WifiNameItem(resources.getString(R.string.text_enhanceing), "loading");

        // The adapter receives stateItems itself, which is why the refresh methods rebuild that
        // same list in place.
        stateItems = new ArrayList<>();
        stateAdapter = new WifiStateAdapter(stateItems, activity);
        stateRecycler.setAdapter(stateAdapter);

        initItem = new WifiNameItem(resources.getString(R.string.text_initializing), "loading");
        obtainPwdItem = new WifiNameItem(resources.getString(R.string.text_obt_online_pwd), "loading");
        connOnlinePwdItem = new WifiNameItem(resources.getString(R.string.text_conn_with_online_pwd), "loading");
        autoConnItem = new WifiNameItem(resources.getString(R.string.text_auto_conn), "loading");
        pwdCheckItem = new WifiNameItem(resources.getString(R.string.text_obt_online_pwd), "loading");
        pwdConnItem = new WifiNameItem(resources.getString(R.string.text_conn_with_online_pwd), "loading");

        questionsLayout = (LinearLayout) contentLayout.findViewById(R.id.ll_wifi_state_with_questions);
        connStateText = (TextView) contentLayout.findViewById(R.id.tv_conn_wifi_state);
        connStateText.setTypeface(blackFont);
        questionsText = (TextView) contentLayout.findViewById(R.id.tv_conn_wifi_state_questions);
        questionsText.setTypeface(lightFont);

        adLayout = (RelativeLayout) contentLayout.findViewById(R.id.rl_ad_layout);
        adRecycler = (RecyclerView) contentLayout.findViewById(R.id.ad_layout);
        // Configures the ad list's layout manager and item animator before its adapter is
        // attached.
        initAdList();

        adAdapter = new AdListAdapter(activity);
        adRecycler.setAdapter(adAdapter);

        // Hidden with INVISIBLE, which keeps their layout space, until showConnecting,
        // startConnect, animateStep or a finished radar scan reveals them.
        stateLayout.setVisibility(View.INVISIBLE);
        stateImage.setVisibility(View.INVISIBLE);
        connText.setVisibility(View.INVISIBLE);
        markView.setVisibility(View.INVISIBLE);
        radarView.setVisibility(View.INVISIBLE);
        circleView.setVisibility(View.INVISIBLE);
        progressBar.setVisibility(View.INVISIBLE);
        progressText.setVisibility(View.INVISIBLE);
        progressPercentText.setVisibility(View.INVISIBLE);

    }

    private AdListAdapter adAdapter;

    /**
     * setHasFixedSize tells RecyclerView that changes to the items do not change the list's own
     * size, so it can skip relaying out the list itself.
     */
    private void initAdList() {
        adRecycler.setHasFixedSize(true);
        new LinearLayoutManager(activity);

        adRecycler.setLayoutManager(new WrapContentLinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        adRecycler.setItemAnimator(new DefaultItemAnimator());
    }

    Toolbar toolbar;                        // 工具栏
    View toolbarTitleView;
    TextView toolbarTitle;                  // 标题

    RelativeLayout resultLayout;            // 扫描结果布局框架
    RelativeLayout contentLayout;           // 扫描结果内容界面父容器

    private LinearLayout stateLayout;               // wifi状态Layout
    private ImageView stateImage;                   // wifi状态图片
    private TextView connText;                      // 正在扫描 xxWIFI

    ImageView wifiImage;                    // WiFi图片

    private RelativeLayout progressLayout;

    private LinearLayout questionsLayout;           // 问题layout
    private TextView connStateText;                 // 正在扫描 ... wifi
    private TextView questionsText;                 // 共在上述WIFI中发现xxx处风险/一切安全
    private ImageView connedImage;                  // 已连接状态图片

    int colorStart;                         // 渐变色起始色值
    int colorEnd;                           // 渐变色结束色值

    boolean connecting;

    private Typeface thinFont;
    private Typeface blackFont;
    private Typeface lightFont;
    private Typeface boldFont;

    private Typeface mediumFont;
    private Typeface regularFont;

    /**
     * Receives onFinish from goBack and finishPage, and onScore from showScore. It is read without
     * a null check, so it must be set before those run.
     */
    ConnectConfig.ResultPageListener pageListener;

    public void setPageListener(ConnectConfig.ResultPageListener listener) {
        this.pageListener = listener;
    }

    /**
     * Runs the finish callback on the UI thread, so it can be called from the toolbar click or
     * from a worker thread.
     */
    public void goBack() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pageListener.onFinish();
            }
        });
    }

    /**
     * Shows that a connect, share or crack operation is under way for name. The status icon and
     * mark animation change for any level. The header line fades in only for level 98, 97 or 204,
     * and only while questionsLayout, the final result block, is hidden, so a late call cannot
     * cover the result.
     */
    public void showConnecting(final String name, final int level) {
        connecting = true;
        stateImage.setImageResource(R.drawable.ic_wifi_state_connecting);
        markView.startAnim();
        // 正在连接 现正连接中
        if (level == 98) {
            if (questionsLayout.getVisibility() != View.VISIBLE) {
                stateLayout.setVisibility(View.VISIBLE);
                stateLayout.setAlpha(0);
                stateLayout.animate().alpha(1).setDuration(1000).start();
                stateImage.setVisibility(View.VISIBLE);
                connText.setVisibility(View.VISIBLE);
                // Names over 10 characters are cut to their first 8 plus "...". A 13-character
                // name such as "HomeNetwork5G" becomes "HomeNetw...", while a 10-character name is
                // kept whole.
                String nameTemp = name.length() > 10 ? name.substring(0, 8) + "..." : name;
                connText.setText(nameTemp + " " + resources.getString(R.string.text_connecting));
            }
        }
        // 正在分享 现正分享中
        else if (level == 97) {
            if (questionsLayout.getVisibility() != View.VISIBLE) {
                stateLayout.setVisibility(View.VISIBLE);
                stateLayout.setAlpha(0);
                stateLayout.animate().alpha(1).setDuration(1000).start();
                stateImage.setVisibility(View.VISIBLE);
                connText.setVisibility(View.VISIBLE);
                String nameTemp = name.length() > 10 ? name.substring(0, 8) + "..." : name;
                connText.setText(nameTemp + " " + resources.getString(R.string.text_sharing));
            }
        }
        // 正在破解 现正破解中
        else if (level == 204) {
            if (questionsLayout.getVisibility() != View.VISIBLE) {
                stateLayout.setVisibility(View.VISIBLE);
                stateLayout.setAlpha(0);
                stateLayout.animate().alpha(1).setDuration(1000).start();
                stateImage.setVisibility(View.VISIBLE);
                connText.setVisibility(View.VISIBLE);
                String nameTemp = name.length() > 10 ? name.substring(0, 8) + "..." : name;
                connText.setText(nameTemp + " " + resources.getString(R.string.text_cracking));
            }
        }
    }

    /**
     * Public entry to the step animations; the step values are those branched on in animateStep.
     */
    public void showStep(int step) {
        animateStep(step);
    }

    /**
     * Clears the connecting flag, starts the success sequence, and records "finishConnect" in the
     * connection's step logger when one exists. connection is read without a check, so
     * setConnection must have been called.
     */
    public void onConnected(String name) {
        connecting = false;
        AppLog.debug("finishConnect");
        AppLog.error("connected ad load");
        onConnectSuccess();
        StepLogger logger = connection.getLogger();
        if (logger != null) logger.onResult("finishConnect");
    }

    /**
     * Broadcasts the action string below with the SSID as "msg" and the level as
     * "wifi_conn_state". It is sent from the UI thread, so callers on any thread may use it.
     */
    public void broadcastState(final String ssid, final int level) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String action = "com.sydelia.wifix.android.WIFI_CONN_STATE";
                Intent i = new Intent(action);
                i.putExtra("msg", ssid);
                i.putExtra("wifi_conn_state", level);
                activity.sendBroadcast(i);
            }
        });
    }


    /**
     * Called when the screen is destroyed: stops the ripple loop, which would otherwise repost
     * itself for ever and keep the destroyed activity alive.
     */
    public void release() {
        handler.removeCallbacks(ripplePulse);
    }


    /**
     * 播放步骤动画
     *
     * @param state 当前进行到哪一步骤。
     */
    private void animateStep(int state) {
        // Encryption
        if (state == 187) {
            // Encryption step: after 500 ms the Wi-Fi image gives way to the radar. The radar
            // fades in over 500 ms with a maximum scan item count of 3, and radarFullListener
            // fires when its scan ends. Ads start loading in the same runnable.
            MainHandler.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiImage.setVisibility(View.INVISIBLE);
                    radarView.setVisibility(View.VISIBLE);
                    radarView.setMaxScanItemCount(3);
                    radarView.setAlpha(0);
                    radarView.animate().alpha(1).setDuration(500).start();

                    radarView.setScanningListener(radarFullListener);
                    // startScan is posted as a separate message, so it runs after this runnable
                    // has made the radar visible and started its fade.
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            radarView.startScan();
                        }
                    });

                    loadAds();
                }
            }, 500);
        }

        // Connecting。
        else if (state == 189) {
            // Connecting step, run after 1000 ms and skipped entirely if the result block is
            // already shown. The circle view scans with a count of 300; when it is done,
            // radarPartialListener hides it and the mark.
            MainHandler.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (questionsLayout.getVisibility() != View.VISIBLE) {
                        wifiImage.setVisibility(View.VISIBLE);
                        operationTitle.setText(resources.getString(R.string.text_connecting));
                        operationTitle.setVisibility(View.VISIBLE);
                        operationTitle.setAlpha(0);
                        MainHandler.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                operationTitle.animate().alpha(1).setDuration(1000).start();
                            }
                        });

                        circleView.setVisibility(View.VISIBLE);

                        circleView.setMaxScanItemCount(300);
                        circleView.setScanningListener(radarPartialListener);
                        circleView.startScan();
                    }
                }
            }, 1000);
        }

        // Sharing。
        else if (state == 188) {
            // Sharing step: the same sequence as the connecting step, with the sharing title.
            MainHandler.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (questionsLayout.getVisibility() != View.VISIBLE) {
                        wifiImage.setVisibility(View.VISIBLE);
                        operationTitle.setText(resources.getString(R.string.text_sharing));
                        operationTitle.setVisibility(View.VISIBLE);
                        operationTitle.setAlpha(0);
                        MainHandler.getMainHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                operationTitle.animate().alpha(1).setDuration(1000).start();
                            }
                        });

                        circleView.setVisibility(View.VISIBLE);
                        circleView.setMaxScanItemCount(300);
                        circleView.setScanningListener(radarPartialListener);
                        circleView.startScan();
                    }

                }
            }, 1000);
        } else {

            // Any other step value lands here, under the cracking title. It repeats the radar
            // sequence and also gives the arc bar arcCompletionListener, so completion in this
            // flow loads ads and moves the panel up without calling saveResult or showing a score.
            MainHandler.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    wifiImage.setVisibility(View.INVISIBLE);
                    operationTitle.setText(resources.getString(R.string.text_cracking));
                    operationTitle.setVisibility(View.VISIBLE);
                    operationTitle.setAlpha(0);
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            operationTitle.animate().alpha(1).setDuration(1000).start();
                        }
                    });

                    radarView.setVisibility(View.VISIBLE);
                    radarView.setMaxScanItemCount(3);
                    radarView.setAlpha(0);
                    radarView.animate().alpha(1).setDuration(500).start();

                    radarView.setScanningListener(radarFullListener);
                    progressBar.setProgressListener(arcCompletionListener);
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            radarView.startScan();
                        }
                    });
                }
            }, 500);
        }

    }

    /**
     * 显示检测状态并开始进度动画
     */
    public void startConnect(WifiHotspots hotspot) {
        // Starts a check. The given hotspot replaces any set earlier, and the ARP monitor
        // singleton gets arpListener. The status line and "detecting" title fade in, and the arc
        // bar gets arcProgressListener, whose completion runs saveResult; checkEncryption then
        // starts the checks themselves.
        this.hotspot = hotspot;

        arpManager = WifiMonitor.getInstance(activity);
        arpManager.setListener(arpListener);

        stateLayout.setVisibility(View.VISIBLE);
        stateLayout.setAlpha(0);
        stateLayout.animate().alpha(1).setDuration(1000).start();
        operationTitle.setVisibility(View.VISIBLE);
        operationTitle.setAlpha(0);

        operationTitle.setText(resources.getString(R.string.text_detecting));
        // The icon change and title fade are posted, so they run after this method returns.
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                stateImage.setImageResource(R.drawable.ic_wifi_conn_state_check);
                operationTitle.animate().alpha(1).setDuration(1000).start();
            }
        });

        stateImage.setVisibility(View.VISIBLE);
        connText.setVisibility(View.VISIBLE);
        // Here names over 10 characters keep only 5 before "...", so "HomeNetwork5G" shows as
        // "HomeN...".
        String nameTemp = hotspot.getSsid().length() > 10 ? hotspot.getSsid().substring(0, 5) + "..." : hotspot.getSsid();
        connText.setText(nameTemp + " " + resources.getString(R.string.text_connected));
        progressBar.setProgressListener(arcProgressListener);
    }

    /**
     * Only step 187 starts the chain; other values just set connecting. The row appears at once,
     * and one second later the verdict is drawn: security type 2 marks it "ok" with the safe
     * background, any other type marks "error" with the unscanned one. 10 progress is added and
     * checkDns follows.
     */
    public void checkEncryption(int state, final WifiHotspots hotspot) {
        connecting = true;
        if (state == 187) {
            if (!stateItems.contains(encryptItem)) {
                stateItems.add(encryptItem);
            }
            refreshList();
            // new Handler() binds to the calling thread's Looper, so checkEncryption must be
            // called on a thread that has one; the delayed work and checkDns then run on that
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    addProgress(10);
                    if (hotspot.getSecurityType() == 2) {
                        encryptItem.state = "ok";
                        setResultColor(3);
                    } else {
                        encryptItem.state = "error";
                        setResultColor(4);
                    }
                    refreshList();
                    checkDns(hotspot);
                }
            }, 1000);
        }
    }

    /**
     * Created with the Looper of the thread that constructs the page. checkArp, checkForgery,
     * checkEnhance, the second ARP check and ripplePulse post to it, and release() removes only
     * ripplePulse from it.
     */
    final Handler handler = new Handler();


    /**
     * Both callbacks only log. An ARP spoof, or the list of addresses, goes to AppLog and to the
     * connection's step logger if there is one; neither changes the rows, the colour or the score.
     */
    private WifiMonitor.WifiListener arpListener = new WifiMonitor.WifiListener() {
        @Override
        public void onArpSpoof() {
            AppLog.error("arp spoof");
            StepLogger logger = connection.getLogger();
            if (logger != null) logger.onResult("arp spoof");
        }

        @Override
        public void onMultipleAddresses() {
            AppLog.error(arpManager.getAddresses().toString());
            StepLogger logger = connection.getLogger();
            if (logger != null) logger.onResult(arpManager.getAddresses().toString());
        }
    };

    /**
     * One second after the ARP row appears, it reads both result codes, chooses the row state and
     * background, and hands over to checkForgery.
     */
    private void checkArp(final WifiHotspots hotspot) {
        if (!stateItems.contains(arpItem)) {
            stateItems.add(arpItem);
        }
        refreshList();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int arpCode = WifiMonitor.getInstance(activity).getResultCode();
                int dnsCode = DnsProbe.getInstance().getResultCode();
                // ARP 35 with DNS 35 keeps the background for security type 2 and sets the
                // unscanned one otherwise. ARP 35 with any other DNS code sets the danger one;
                // both cases mark "ok". Any other ARP code sets danger and "error". Example: ARP
                // 35, DNS 0, type 2 gives a danger background but an "ok" row.
                if (arpCode == 35) {
                    if (dnsCode == 35) {
                        if (hotspot.getSecurityType() != 2) {
                            setResultColor(4);
                        }
                    } else {
                        setResultColor(2);
                    }
                    arpItem.state = "ok";
                } else {
                    setResultColor(2);
                    arpItem.state = "error";
                }
                refreshList();
                checkForgery(hotspot);
            }
        }, 1000);
    }

    /**
     * The DNS probe runs on its own thread. stateItems, progressValue and the views belong to the
     * UI thread, so the thread and the callbacks below hand their list and progress work to it.
     */
    private void checkDns(final WifiHotspots hotspot) {
        // The worker thread only shows the DNS row through the UI thread, logs, and starts the
        // probe; the ARP checks below run at the same time on the calling thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                AppLog.error("startNews dns");
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!stateItems.contains(dnsItem)) {
                            stateItems.add(dnsItem);
                        }
                        refreshList();
                    }
                });
                StepLogger logger = connection.getLogger();
                if (logger != null) logger.onResult("startNews dns");

                DnsProbe.getInstance().start(new DnsProbe.ProbeCallback() {
                    @Override
                    public void onComplete() {
                        AppLog.error("finish dns");
                        StepLogger logger = connection.getLogger();
                        if (logger != null) logger.onResult("finish dns");

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Result code 35 marks the DNS row "ok", switching to the
                                // unscanned background only when the security type is not 2. Any
                                // other code sets the danger background and "error". checkArp is
                                // started only from here, so the chain goes on only after the
                                // probe completes.
                                if (DnsProbe.getInstance().getResultCode() == 35) {
                                    if (hotspot.getSecurityType() != 2) {
                                        setResultColor(4);
                                    }
                                    dnsItem.state = "ok";
                                } else {
                                    setResultColor(2);
                                    dnsItem.state = "error";
                                }
                                refreshList();
                                checkArp(hotspot);
                            }
                        });
                    }

                    @Override
                    public void onProgress(final int position) {
                        // The probe reports its two lookups as positions 0 and 1; each adds 10, so
                        // the steps' shares (10 + 15 + 15 + 20 + 20 + 2 × 10) reach 100 only after
                        // the last step.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                addProgress(10);
                            }
                        });
                    }
                });
            }
        }).start();


        // Two ARP checks worth 15 each: one now and one 7 seconds later on handler, independent of
        // the DNS result.
        arpManager.startCheck();
        addProgress(15);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                arpManager.startCheck();
                addProgress(15);
            }
        }, 7 * 1000);
    }

    /**
     * Used by the encryption and crack steps. When the radar finishes, the radar and mark hide,
     * and the arc bar with its number appears in their place.
     */
    private RadarView.ScanningListener radarFullListener = new RadarView.ScanningListener() {
        @Override
        public void onScanItem(int scanedCount, float currentScanAngle) {

        }

        @Override
        public void onScanFinished() {
            markView.setVisibility(View.INVISIBLE);
            radarView.setVisibility(View.INVISIBLE);

            progressBar.setVisibility(View.VISIBLE);
            progressPercentText.setVisibility(View.VISIBLE);
            progressText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Given to the arc bar by startConnect for the check flow.
     */
    private ColorArcProgressBar.ProgressListener arcProgressListener = new ColorArcProgressBar.ProgressListener() {
        @Override
        public void onProgressChanged(final float progress) {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The text shows only the whole part of the progress, so 99.7 shows as "99".
                    progressText.setText("" + (int) progress);
                }
            });
        }

        @Override
        public void onComplete() {
            // The progressDone guard makes the completion work run once even if onComplete fires
            // again.
            if (!progressDone) {
                progressDone = true;
                enhanceItem.state = "ok";
                refreshList();
                // saveResult computes and caches the score and calls showScore, which freezes the
                // list before the panel moves.
                saveResult(hotspot);
                // Removing it first keeps at most one showAdRunnable queued.
                MainHandler.getMainHandler().removeCallbacks(showAdRunnable);
                MainHandler.getMainHandler().post(showAdRunnable);
            }
        }
    };

    /**
     * Undoes the window style set in initView; moveUpPanel then waits a further 2000 ms before
     * moving anything.
     */
    Runnable showAdRunnable = new Runnable() {
        @Override
        public void run() {
            AppLog.error("检测完成 圆形消失 上移 展示广告");
            DeviceUtils.resetWindowStyle(activity);
            moveUpPanel(true);
        }
    };

    /**
     * Used by the connecting and sharing steps. It only hides the circle and the mark, so the arc
     * bar stays hidden in those flows.
     */
    private RadarView.ScanningListener radarPartialListener = new RadarView.ScanningListener() {
        @Override
        public void onScanItem(int scanedCount, float currentScanAngle) {

        }

        @Override
        public void onScanFinished() {
            markView.setVisibility(View.INVISIBLE);
            circleView.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Given to the arc bar by the crack branch of animateStep; its completion loads ads and moves
     * the panel without scoring.
     */
    private ColorArcProgressBar.ProgressListener arcCompletionListener = new ColorArcProgressBar.ProgressListener() {
        @Override
        public void onProgressChanged(final float progress) {
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    progressText.setText("" + (int) progress);
                }
            });
        }

        @Override
        public void onComplete() {

            loadAds();

            // moveUpPanel adds its own 2000 ms, so the panel moves about 4 seconds after
            // completion.
            MainHandler.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppLog.error("检测完成 圆形消失 上移 展示广告");
                    moveUpPanel(true);
                }
            }, 2000);


        }
    };


    /**
     * After 2 seconds the forgery row is set "ok" without reading any probe result. Then the
     * enhance row is added and 20 progress is given.
     */
    private void checkForgery(final WifiHotspots hotspot) {
        if (!stateItems.contains(forgeItem)) {
            stateItems.add(forgeItem);
        }
        refreshList();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                forgeItem.state = "ok";
                refreshList();
                checkEnhance(hotspot);
                addProgress(20);
            }
        }, 2 * 1000);
    }

    /**
     * Must be set before onConnected, checkDns or an ARP callback, each of which reads
     * connection's logger without checking connection for null.
     */
    public void setConnection(WifiConnector connection) {
        this.connection = connection;
    }

    WifiConnector connection;

    /**
     * Shared by startConnInit and startPwdCheck, so whichever runs first schedules the only
     * ripplePulse loop; the flag is never reset.
     */
    private boolean initTickStarted = false;

    /**
     * 开始连接
     */
    public void startConnInit() {
        // The first call starts the ripple loop after 1000 ms; the init row is added once.
        AppLog.error("connInitBegin");
        if (!initTickStarted) {
            handler.postDelayed(ripplePulse, 1000);
            initTickStarted = true;
        }

        if (!stateItems.contains(initItem)) {
            stateItems.add(initItem);
        }
        refreshItems();
    }

    /**
     * End methods only mark their row "ok". If the start method never added the row, it is not in
     * the list and nothing visible changes.
     */
    public void endConnInit() {
        AppLog.error("connInitEnd");
        initItem.state = "ok";
        refreshItems();
    }

    public void startObtainPwd() {
        AppLog.error("obt pwd startNews");
        if (!stateItems.contains(obtainPwdItem)) {
            stateItems.add(obtainPwdItem);
        }
        refreshItems();
    }

    public void endObtainPwd() {
        AppLog.error("obt pwd end");
        obtainPwdItem.state = "ok";
        refreshItems();
    }

    /**
     * 开始联网密码连接
     */
    public void startConnOnlinePwd(int where) {
        AppLog.error("connWithOnlinePwdBegin");
        // A where value of 12 relabels the row with the local-password text. The same item object
        // is reused, so the new label stays for later calls.
        if (where == 12) {
            connOnlinePwdItem.setName(resources.getString(R.string.text_conn_with_local_pwd));
        }
        if (!stateItems.contains(connOnlinePwdItem)) {
            stateItems.add(connOnlinePwdItem);
        }
        refreshItems();
    }

    public void endConnOnlinePwd() {
        AppLog.error("connWithOnlinePwdEnd");
        connOnlinePwdItem.state = "ok";
        refreshItems();
    }

    /**
     * 开始自动连接
     */
    public void startAutoConn() {
        AppLog.error("connAutoConnBegin");
        if (!stateItems.contains(autoConnItem)) {
            stateItems.add(autoConnItem);
        }
        refreshItems();
    }

    public void endAutoConn() {
        AppLog.error("connAutoConnEnd");
        autoConnItem.state = "ok";
        refreshItems();
    }

    /**
     * 刷新列表
     */
    public void refreshItems() {
        // Keeps the newest rows: when more than 4 are listed, the row at index 0 is dropped before
        // the redraw. Example: rows A to E become B to E. Only one row goes per call, and unlike
        // refreshList this ignores resultState and row states.
        AppLog.error("Thread.currentThread() : " + Thread.currentThread());
        List<WifiNameItem> itemsCopy = new ArrayList<>();
        itemsCopy.addAll(stateItems);
        AppLog.error("wifiNameStateBeanList : " + stateItems.size());
        if (stateItems.size() > 4) {
            itemsCopy.remove(stateItems.get(0));
        }
        stateItems.clear();
        stateItems.addAll(itemsCopy);
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                stateAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 移除列表中已完成及加载中的数据
     */
    private void removeDoneItems() {
        // Keeps only rows whose state is neither "ok" nor "loading", such as "error", and sets
        // their active flag to false. The copy is edited while stateItems is walked, so removals
        // never shift the loop index.
        List<WifiNameItem> itemsCopy = new ArrayList<>();
        itemsCopy.addAll(stateItems);
        for (int i = 0; i < stateItems.size(); i++) {
            if ("ok".equals(stateItems.get(i).state)
                    || "loading".equals(stateItems.get(i).state)) {
                itemsCopy.remove(stateItems.get(i));
            }
        }

        for (int i = 0; i < itemsCopy.size(); i++) {
            itemsCopy.get(i).active = false;
        }

        stateItems.clear();
        stateItems.addAll(itemsCopy);
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                stateAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 连接成功时候的处理
     */
    public void onConnectSuccess() {
        // Ads start loading at once; the rest of the success sequence runs 5 seconds later.
        AppLog.error("connectSuccess");
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                loadAds();
            }
        });
        MainHandler.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.GONE);
                operationTitle.setVisibility(View.GONE);
                rippleLayout.stopRipple();
                rippleLayout.setVisibility(View.GONE);
                endAutoConn();
                endConnOnlinePwd();
                // endAutoConn and endConnOnlinePwd mark their rows first, then the list is
                // emptied, so showAdPanel's margin counts no rows.
                stateItems.clear();
                refreshList();
                showConnectedState();

                showAdPanel(true);
            }
        }, 5 * 1000);
    }

    /**
     * Starts the ripple loop like startConnInit, but appends the row without a contains check, so
     * a second call lists pwdCheckItem twice; startPwdConn behaves the same.
     */
    public void startPwdCheck() {
        if (!initTickStarted) {
            handler.postDelayed(ripplePulse, 1000);
            initTickStarted = true;
        }

        stateItems.add(pwdCheckItem);
        refreshItems();
    }

    /**
     * The only end method that can mark a failure. An "error" row survives removeDoneItems and is
     * counted as a problem in showScore.
     */
    public void endPwdCheck(boolean success) {
        if (success) pwdCheckItem.state = "ok";
        else pwdCheckItem.state = "error";
        refreshItems();
    }

    public void startPwdConn() {
        stateItems.add(pwdConnItem);
        refreshItems();
    }

    public void endPwdConn() {
        pwdConnItem.state = "ok";
        refreshItems();
    }

    /**
     * 加载广告
     */
    private void loadAds() {
        // Uses ads cached in DeviceInfo.resultAds when that list is non-empty and its first
        // entry's type is not 3; otherwise it requests fresh ones. Either way, addAds is then
        // called with an empty list.
        ArrayList<ResultAD> ret = new ArrayList<>();
        if (DeviceInfo.resultAds != null && DeviceInfo.resultAds.size() != 0
                && (DeviceInfo.resultAds.size() <= 0 || DeviceInfo.resultAds.get(0).getType() != 3)) {
            adAdapter.addMoreAds(DeviceInfo.resultAds, true);
        } else {
            loadAdFromNetwork();
        }
        adAdapter.addAds(ret, true);
    }

    /**
     * Posted with no delay, so removeDoneItems and the measurement run on a later main-loop
     * message.
     */
    private void showAdPanel(boolean animate) {
        MainHandler.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                removeDoneItems();
                // The top margin leaves room for the result block, 37 dp per remaining row, and 16
                // dp. Example: a 120 px block and 2 rows, with dp2px giving 74 px and 32 px, yield
                // 120 + 148 + 32 = 300 px.
                int margin = questionsLayout.getMeasuredHeight()
                        + DeviceUtils.dp2px(activity, 37.0F) * stateItems.size()
                        + DeviceUtils.dp2px(activity, 16.0F);
                RelativeLayout.LayoutParams rl = new
                        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl.setMargins(0, margin, 0, 0);
                adLayout.setLayoutParams(rl);
                adLayout.setBackgroundColor(4);
                adRecycler.setVisibility(View.VISIBLE);
                animateAdUp();
            }
        }, 0L);
    }

    /**
     * Slides the ad layout from a translation equal to its current Y back to 0 over 500 ms.
     */
    private void animateAdUp() {
        float adY = adLayout.getY();
        ObjectAnimator adAnim = ObjectAnimator.ofFloat(adLayout, "translationY", adY, 0);
        adAnim.setDuration(500);
        adAnim.start();
    }

    /**
     * After 2000 ms it swaps the progress UI for the result block, keeps only the failed rows, and
     * places the ads beneath them.
     */
    private void moveUpPanel(boolean animate) {
        MainHandler.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                AppLog.error("move up anim");
                // Done and loading rows are removed first, so the margin, divider and translation
                // below count only problem rows.
                removeDoneItems();
                stateLayout.setVisibility(View.GONE);
                progressLayout.setVisibility(View.GONE);
                operationTitle.setVisibility(View.GONE);

                questionsLayout.setVisibility(View.VISIBLE);
                connedImage.setVisibility(View.GONE);

                int margin = questionsLayout.getMeasuredHeight()
                        + DeviceUtils.dp2px(activity, 37.0F) * stateItems.size()
                        + DeviceUtils.dp2px(activity, 16.0F);
                RelativeLayout.LayoutParams rl = new
                        RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                rl.setMargins(0, margin, 0, 0);
                adLayout.setLayoutParams(rl);
                adLayout.setBackgroundColor(4);

                adRecycler.setVisibility(View.VISIBLE);
                stateRecycler.setBackgroundColor(resources.getColor(R.color.color_dialog_button_default));
                // Dividers are added only when there are two or more rows; each addDivider call
                // adds one more decoration.
                if (stateItems.size() > 1) {
                    addDivider();
                }
                animateTranslation(stateRecycler);
            }
        }, 2000L);
    }

    /**
     * 控件平移动画
     */
    public void animateTranslation(View view) {
        // Screen height in pixels, taken from the default display.
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int screenH = metrics.heightPixels;
        // The end offset is the content height (80 dp header, result block, 38 dp per row, 16 dp)
        // minus the screen height, so it is negative when the content is shorter and lifts the
        // list. Example at 3 px per dp: 240 + 120 + 2×114 + 48 = 636 px on a 1920 px screen gives
        // −1284.
        ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY",
                0,
                (float) (
                        DeviceUtils.dp2px(activity, 80.0F)
                                + questionsLayout.getMeasuredHeight()
                                + DeviceUtils.dp2px(activity, 38.0F) * stateItems.size()
                                + DeviceUtils.dp2px(activity, 16.0F)

                ) - screenH);
        anim.setDuration(1000);
        // With no rows the list is not moved, but the ad layout below still animates.
        if (stateItems.size() > 0) anim.start();

        float adY = adLayout.getY();
        ObjectAnimator adAnim = ObjectAnimator.ofFloat(adLayout, "translationY", adY, 0);
        adAnim.setDuration(1000);
        adAnim.start();
    }

    /**
     * Runs once per page. The first call reports the score, picks the headline and counts the
     * problem rows; later calls return at once.
     */
    public void showScore(int score) {
        if (resultState == 1) return;
        resultState = 1;

        pageListener.onScore(score);

        // Bands: 60 or less is danger, 61 to 70 suspicious, above 70 safe. Example: security type
        // 1 with ARP code 20 and DNS code 25 scores 15 + 20 + 25 = 60, which gives the danger
        // text.
        if (score <= 60) {
            connStateText.setText(resources.getString(R.string.wifi_scan_state_danger)); // 危险WIFI
        } else if (score <= 70 && score > 60) {
            connStateText.setText(resources.getString(R.string.wifi_scan_state_suspicious)); // 可疑WIFI
        } else if (score > 70) {
            connStateText.setText(resources.getString(R.string.wifi_scan_state_safe)); // 安全WIFI
        }

        // Rows that are "ok", still "loading" or unnamed are dropped from a copy; what remains are
        // the problems counted below.
        List<WifiNameItem> itemsCopy = new ArrayList<>();
        itemsCopy.addAll(stateItems);
        for (int i = 0; i < stateItems.size(); i++) {
            AppLog.error(stateItems.get(i).name + " " + stateItems.get(i).state);
            if ("ok".equals(stateItems.get(i).state)
                    || "loading".equals(stateItems.get(i).state)
                    || TextUtils.isEmpty(stateItems.get(i).name)) {
                itemsCopy.remove(stateItems.get(i));
                AppLog.error("remove");
            }
        }
        int count = itemsCopy.size();
        if (count > 0) {
            // Singular text for exactly one problem, plural text for more, and the no-problem text
            // for zero.
            if (count == 1) {
                questionsText.setText(count + " " + resources.getString(R.string.text_question));
            } else {
                questionsText.setText(count + " " + resources.getString(R.string.text_questions));
            }
        } else {
            questionsText.setText(resources.getString(R.string.text_no_questions));
        }
    }

    /**
     * 发送连接过程数据。
     */
    public synchronized void onConnProcess(String value) {
        // synchronized serialises only concurrent callers of this method; other methods edit the
        // same list without the lock.
        AppLog.error("connConnProcess : " + value);
        WifiNameItem item = new WifiNameItem(value, "loading");
        // A new step is added only if no equal row is listed. Any row still "loading" is first set
        // to "ok", so the previous step reads as done. A repeated value changes nothing and only
        // refreshes.
        if (!stateItems.contains(item)) {
            // 将之前加载中的步骤设置为完成状态。
            for (int i = 0; i < stateItems.size(); i++) {
                if ("loading".equals(stateItems.get(i).state)) {
                    stateItems.get(i).state = "ok";
                }
            }

            stateItems.add(item);
        }
        refreshItems();
    }

    /**
     * Calls the finish callback directly on the caller's thread, unlike goBack.
     */
    public void finishPage() {
        pageListener.onFinish();
    }

    /**
     * Self-rescheduling pulse. Every 1500 ms it restarts the ripple. It reposts itself on handler,
     * so the loop runs until release() removes it; initTickStarted keeps a second loop from
     * starting.
     */
    Runnable ripplePulse = new Runnable() {
        @Override
        public void run() {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Stopping before starting begins a fresh ripple on each tick.
                    rippleLayout.stopRipple();
                    rippleLayout.startRipple();
                    // Posts ripplePulse on the page's handler (the UI thread's looper), so
                    // release() can remove the next tick.
                    handler.postDelayed(ripplePulse, 1500);
                }
            });
        }
    };

    /**
     * Final state after a successful connect: the status line goes, and the result block shows the
     * connected icon, the current SSID and a success text.
     */
    private void showConnectedState() {
        stateLayout.setVisibility(View.INVISIBLE);
        questionsLayout.setVisibility(View.VISIBLE);
        connedImage.setVisibility(View.VISIBLE);

        WifiInfo info = WifiHelper.getInstance().getCurrentConnection();
        String name = "";
        // WifiInfo.getSSID returns UTF-8 names wrapped in double quotes, which are stripped here;
        // with no current connection the name stays empty.
        if (info != null) name = info.getSSID().replace("\"", "");
        // Names over 10 characters are cut to 10 plus "...", so "HomeNetwork5G" shows as
        // "HomeNetwor...".
        connStateText.setText(name.length() > 10 ? name.substring(0, 10) + "..." : name);
        if (ConnectConfig.connectType == 188) { // 分享
            questionsText.setText(resources.getString(R.string.text_successfully_share));
        } else {
            questionsText.setText(resources.getString(R.string.text_connect_success));
        }
    }

    /**
     * Draws a 1 px line under each visible row and reserves 1 px of space for it, so the lines do
     * not overlap the next row.
     */
    private void addDivider() {
        stateRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            private int dividerInset = 1;
            private int dividerHeight = 1;
            private Paint dividerPaint;

            {
                // Only anti-aliasing is set, so the lines use Paint's default colour, opaque
                // black.
                dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);

                drawDividers(c, parent);
            }

            private void drawDividers(Canvas c, RecyclerView parent) {
                final int left = parent.getPaddingLeft();
                final int right = parent.getMeasuredWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = parent.getChildAt(i);

                    RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // Each line sits just below the child's bottom margin.
                    final int top = child.getBottom() + lp.bottomMargin;
                    final int bottom = top + dividerHeight;

                    c.drawRect(left, top, right, bottom, dividerPaint);
                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(0, 0, 0, dividerHeight);
            }
        });
    }

    /**
     * Sets the whole page background: 2 is danger, 3 safe, 4 unscanned, and other values do
     * nothing. runOnUiThread runs at once on the UI thread and posts otherwise, so any thread may
     * call it. Later calls overwrite earlier ones, so the last check to run decides the colour.
     */
    private void setResultColor(int level) {
        switch (level) {
            case 2:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setBackgroundResource(R.drawable.shape_entry_conn_danger_bg);
                    }
                });
                break;
            case 3:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setBackgroundResource(R.drawable.shape_entry_conn_safe);
                    }
                });
                break;
            case 4:
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        resultLayout.setBackgroundResource(R.drawable.shape_entry_not_scan_bg);
                    }
                });
                break;
        }
    }

    /**
     * Adds the enhance row, clears connecting, and adds the last 20 progress 2 seconds later. The
     * row stays "loading" until arcProgressListener sets it to "ok".
     */
    private void checkEnhance(final WifiHotspots hotspot) {
        if (!stateItems.contains(enhanceItem)) {
            stateItems.add(enhanceItem);
        }
        refreshList();
        connecting = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                addProgress(20);
            }
        }, 2 * 1000);
    }

    /**
     * A null hotspot saves and scores nothing. The score is the encryption part (15 for security
     * type 1, 25 for type 2, 0 otherwise) plus the raw ARP and DNS result codes. Example: type 2
     * with both codes 35 gives 25 + 35 + 35 = 95, a safe score.
     */
    private void saveResult(final WifiHotspots hotspot) {
        if (hotspot != null) {
            int partEncryption = 0;
            if (hotspot.getSecurityType() == 1) {
                partEncryption = 15;
            } else if (hotspot.getSecurityType() == 2) {
                partEncryption = 25;
            }
            int partArp = arpManager.getResultCode();
            int partDns = DnsProbe.getInstance().getResultCode();

            JSONObject obj = new JSONObject();
            try {
                obj.put("encrypt", partEncryption);
                obj.put("arp", partArp);
                obj.put("dns", partDns);
                // The same sum is stored as total and passed to showScore.
                obj.put("total", partEncryption + partArp + partDns);
                CacheStore cs = CacheStore.getInstance(activity);
                // Stored in CacheStore as JSON under the hotspot's SSID.
                cs.put(hotspot.getSsid(), obj);
                AppLog.error("acache " + cs.getString(hotspot.getSsid()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            showScore(partEncryption + partArp + partDns);
        }
    }

    /**
     * Asks NativeClient for one ad of meta type 101 in a 340 × 250 container, with a placement id
     * for each ad network key.
     */
    private void loadAdFromNetwork() {
        AppLog.error("result startNews loadLJAdResult");

        NativeClient client = new NativeClient(activity);
        NativeParameter parameter = new NativeParameter();
        parameter.setReqCount(1);
        parameter.setMetaType(101);
        parameter.setAdContainerHeight(250);
        parameter.setAdContainerWidth(340);
        Map<String, String> map = new HashMap<>();
        map.put("ADMOB", activity.getResources().getString(R.string.admob_placement_id_result));
        map.put("AN", activity.getResources().getString(R.string.facebook_placement_id_result_1_ad));
        parameter.setAgencyAdUnitIDs(map);
        client.load(parameter, new NativeClient.LoaderListener() {
            @Override
            public void onLoaded(List<NativeRes> adnetRes) {
                AppLog.error("toolbox end loadLJAdResult");
                ArrayList<ResultAD> resultAds = new ArrayList<>();
                // An empty result leaves the adapter and the cache untouched.
                if (adnetRes.size() > 0) {
                    resultAds = new ArrayList<>();
                    for (int i = 0; i < adnetRes.size(); i++) {
                        NativeRes res = adnetRes.get(i);
                        AppLog.error(res.toString());
                        // Resource type 501 becomes ResultAD kind 2; any other type becomes kind
                        // 1.
                        if (res.getAdResType() == 501) {
                            ResultAD item = new ResultAD(res, 2);
                            resultAds.add(item);
                        } else {
                            ResultAD item = new ResultAD(res, 1);
                            resultAds.add(item);
                        }
                    }

                    // The loaded list is cached in DeviceInfo.resultAds, which loadAds reuses on
                    // later pages.
                    DeviceInfo.resultAds = resultAds;
                    adAdapter.addMoreAds(resultAds, true);
                }
            }

            @Override
            public void onFailed(final int errorCode) {
                // On failure, the last cached list is shown instead, if there is one.
                if (DeviceInfo.resultAds != null && DeviceInfo.resultAds.size() > 0) {
                    adAdapter.addMoreAds(DeviceInfo.resultAds, true);
                }
                AppLog.error("toolbox loadLJAdResult onFailed code=" + errorCode);
            }
        });
    }

    /**
     * Adds value to the total and posts the new total to the bar.
     */
    private void addProgress(int value) {
        progressValue += value;

        // The total is copied into a final local, so the posted update shows the value from this
        // call even if another addProgress runs before it.
        final int progress = progressValue;
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setCurrentValues(progress);
            }
        });
    }

    /**
     * Replaces the total instead of adding to it; later addProgress calls build on this value.
     */
    public void setProgress(int value) {
        progressValue = value;

        final int progress = progressValue;
        MainHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                progressBar.setCurrentValues(progress);
            }
        });
    }

    /**
     * While the score is not yet shown, a list of more than 4 rows is trimmed by dropping the
     * first "ok" row, and only that one. With no "ok" row the list keeps growing. Once resultState
     * is 1, the list is left alone and the adapter is not notified.
     */
    private void refreshList() {
        if (resultState != 1) {
            List<WifiNameItem> itemsCopy = new ArrayList<>();
            itemsCopy.addAll(stateItems);
            if (stateItems.size() > 4) {
                for (int i = 0; i < stateItems.size(); i++) {
                    if ("ok".equals(stateItems.get(i).state)) {
                        itemsCopy.remove(stateItems.get(i));
                        break;
                    }
                }
            }
            stateItems.clear();
            stateItems.addAll(itemsCopy);
            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    stateAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
