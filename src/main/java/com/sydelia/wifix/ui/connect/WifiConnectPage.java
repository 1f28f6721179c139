/*
 * Builds and drives the main Wi-Fi screen. It has a three-page pager (a connection-state page, the
 * scanned hotspot list with its switchable header panels, and a toolbox/news page) plus a separate
 * view shown while Wi-Fi is off. createView inflates everything in a fixed order and registers a
 * broadcast receiver, which onDestroy must release later. State flows in through switchPage,
 * updateWifiState, updateWifiView and the list and toolbox loaders, while almost every click and
 * long press flows out through the HotspotListener, so that listener and the ConnectStateListener
 * must be set before the user can interact. State codes 36 to 40 are shared by updateWifiState,
 * the static currentWifiState and the scroll color blend in updateBackgroundColor.
 */
package com.sydelia.wifix.ui.connect;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.wifi.WifiInfo;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.adapter.InfoAdapter;
import com.sydelia.wifix.data.adapter.WifiListAdapter;
import com.sydelia.wifix.data.bean.ToolBoxItem;
import com.sydelia.wifix.data.crypto.AesDecryptor;
import com.sydelia.wifix.data.entity.HotspotRow;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.MainHandler;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.adapter.WifiPagerAdapter;
import com.sydelia.wifix.ui.home.WifiHomeController;
import com.sydelia.wifix.ui.home.WifiHomePresenter;
import com.sydelia.wifix.ui.widget.GuideView;
import com.sydelia.wifix.ui.widget.HotspotHelper;
import com.sydelia.wifix.ui.widget.ImageDialog;
import com.sydelia.wifix.ui.widget.LoadingDialog;
import com.sydelia.wifix.ui.widget.MarkView;
import com.sydelia.wifix.ui.widget.PasswordInputDialog;
import com.sydelia.wifix.ui.widget.airballoon.AirBalloonLayout;
import com.sydelia.wifix.ui.widget.dialog.HotspotDialog;
import com.sydelia.wifix.ui.widget.dialog.HotspotPasswordDialog;
import com.sydelia.wifix.ui.widget.rippleLayout.RippleLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Presenter for the Wi-Fi connect screen; the activity reference reaches BasePresenter through the
 * constructor. Every view field stays null until createView runs, so the other public methods
 * assume createView has already been called.
 */
public class WifiConnectPage extends BasePresenter {

    /**
     * Static, so it is shared by every instance; the float button dismisses it whenever it is not
     * null.
     */
    static PopupWindow popupWindow;
    /**
     * Last state code passed to updateWifiState, normally 36 to 40, starting at 39. It is stored
     * before the Wi-Fi-disabled early return, and onPageScrolled hands it to updateBackgroundColor
     * to choose the start color of the blend.
     */
    public static int currentWifiState = 39;
    View wifiListHeader;
    View connectedHeader;
    TextView connectedShareButton;
    private View contentView;

    private View wifiOnView;
    private RelativeLayout wifiOffView;
    private ImageView wifiDisableIcon;
    private Button enableButton;
    private View enableView;
    private ProgressBar enablingProgress;
    private TextView disabledTips;
    private StickyListHeadersListView wifiListView;
    private WifiListAdapter wifiListAdapter;
    private RippleLayout connectedRipple;
    private RippleLayout innerRipple;
    private ImageView routerView;
    private AirBalloonLayout balloonTopLeft;
    private AirBalloonLayout balloonTopMid;
    private AirBalloonLayout balloonTopRight;
    private AirBalloonLayout balloonTopFar;
    private AirBalloonLayout balloonOffLeft;
    private AirBalloonLayout balloonOffMidLeft;
    private AirBalloonLayout balloonOffMidRight;
    RelativeLayout wifiEnableLayout;
    private GuideView floatGuide;
    private GuideView freeGuide;
    private ConnectStateListener stateListener;
    private AirBalloonLayout balloonOffRight;
    private ImageButton floatButton;
    private ImageView floatButtonAround;
    private MarkView connectedMark;
    private MarkView notConnectedMark;
    private RelativeLayout centerLayout;
    private ImageView centerIcon;
    private TextView centerText;
    private ImageView connIcon;
    private TextView connText;
    private TextView stateText;
    private TextView mobileStateText;
    private ImageView errorIcon;
    private ImageView findFreeIcon;
    private TranslateAnimation translateAnimation;
    private CoordinatorLayout coordinatorLayout;
    private TextView findWifiText;
    private RelativeLayout entryBackground;
    private Typeface thinTypeface;     // 字体
    private Typeface blackTypeface;
    private Typeface lightTypeface;
    private Typeface boldTypeface;
    private Typeface mediumTypeface;
    /**
     * Color the entry background should have while page 0 is fully in view. updateWifiState sets
     * it for each state, and updateBackgroundColor restores it when a scroll settles back on page
     * 0.
     */
    private int entryColor;
    /**
     * Rotation animator of the ring around the float button; startRotateAnim replaces it and
     * stopFloatAnim ends it.
     */
    private ObjectAnimator floatAnimator;
    /**
     * Holds the latest blink animator started on the connected mark; each connected state update
     * creates a new one.
     */
    private ObjectAnimator blinkAnimator;
    private RelativeLayout findFreeLayout;
    WifiHomePresenter.HotspotListener hotspotListener;
    View findFreeHeader;
    View headerShadow;
    TextView connectedInfoText;
    View findFreePlaceholder;
    ImageButton findFreeButton;
    View notConnectedHeader;
    Button findFreeHeaderButton;
    LoadingDialog loadingDialog;
    ListPopupWindow listPopup;
    LoadingDialog refreshDialog;
    public ImageDialog confirmDialog;
    TabLayout tabLayout;
    ViewPager viewPager;
    WifiPagerAdapter pagerAdapter;
    View wifiStatePage;
    View toolboxPage;
    com.sydelia.wifix.news.NewsPage newsPage;

    RecyclerView toolboxRecyclerView;


    int pageState = 0;

    /**
     * Action code of the open password dialog: 19 for connect, 21 for share, -1 before any dialog.
     * The dialog buttons read it when clicked, and the delayed onMenuAction call reads it when it
     * fires, so both see the value set by the most recent showPasswordDialog call.
     */
    int clickAction = -1;

    Resources resources;
    InfoAdapter toolboxAdapter;

    HotspotHelper hotspotHelper = new HotspotHelper(activity);

    /**
     * Both ripple callbacks have empty bodies; they are attached to the inner and outer ripples in
     * initHeaderViews.
     */
    private RippleLayout.RippleCallback innerRippleListener = new RippleLayout.RippleCallback() {
        @Override
        public void onRippleStart() {

        }

        @Override
        public void onRippleEnd() {

        }
    };
    private RippleLayout.RippleCallback outerRippleListener = new RippleLayout.RippleCallback() {
        @Override
        public void onRippleStart() {

        }

        @Override
        public void onRippleEnd() {

        }
    };

    /**
     * Keeps the activity's Resources for the many color and string lookups done by the update
     * methods.
     */
    public WifiConnectPage(Activity activity) {
        super(activity);
        resources = activity.getResources();
    }

    /**
     * Builds the whole screen and returns the list page root. The order matters: the list must
     * exist before initHeaderViews adds its header, and the state and toolbox pages must exist
     * before initViewPager puts them into the pager. The receiver registered last must be released
     * by onDestroy. Each call also adds three more tabs to the activity's TabLayout.
     */
    public View createView() {
        // The list page root; it is returned from here and is also used as the second pager page
        // in initViewPager.
        contentView = View.inflate(activity, R.layout.layout_wifix_connect_content, null);
        initWifiOnView();
        initWifiOffView();
        initHeaderViews();
        initLoadingDialog();
        initStateViews();
        initToolbox();
        initViewPager();
        initRefreshDialog();
        registerWifiReceiver();

        return contentView;
    }

    /**
     * 初始化WIFI开启时View
     */
    private void initWifiOnView() {
        // Finds the on-state views inside contentView. The float button and list handlers set
        // below all report to hotspotListener.
        wifiOnView = contentView.findViewById(R.id.display_when_wifi_on);
        wifiListView = (StickyListHeadersListView) wifiOnView.findViewById(R.id.wifi_list);
        coordinatorLayout = (CoordinatorLayout) wifiOnView.findViewById(R.id.cl_entry_content);
        floatButton = (ImageButton) wifiOnView.findViewById(R.id.float_btn);
        floatButtonAround = (ImageView) wifiOnView.findViewById(R.id.iv_float_btn_around);
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click goes to the hotspot listener first, then any shown popup is dismissed.
                // hotspotListener must be set before the first click.
                hotspotListener.onClick(v);
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        wifiListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The list position counts header views, so the header count is subtracted to get
                // the adapter index; with the one header from initHeaderViews, list position 3 is
                // adapter item 2. Only rows that carry a hotspot reach the listener, but the press
                // is consumed in every case because true is returned.
                if (((HotspotRow) wifiListAdapter.getItem(position - wifiListView.getHeaderViewsCount())).getHotspot() != null) {
                    hotspotListener.onLongPress(pageState, view);
                }
                return true;
            }
        });
        wifiListView.setDivider(null);
    }


    /**
     * 初始化WIFI关闭时View
     */
    private void initWifiOffView() {
        // Unlike the on view, the off view is looked up in the activity's own hierarchy rather
        // than in contentView, so the activity layout must already contain these ids when
        // createView runs.
        wifiOffView = (RelativeLayout) activity.findViewById(R.id.display_when_wifi_off);
        wifiEnableLayout = (RelativeLayout) wifiOffView.findViewById(R.id.rl_wifi_enable);
        enableButton = (Button) wifiOffView.findViewById(R.id.btn_wifi_enable);
        enableView = wifiOffView.findViewById(R.id.view_wifi_enable);

        enablingProgress = (ProgressBar) wifiOffView.findViewById(R.id.pb_wifi_enabling);
        // Resets the button label; setWifiEnabling later switches it between the enable and
        // enabling texts.
        enableButton.setText(activity.getString(R.string.text_enable));
        enableButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Like the other buttons here, the enable button only reports its view to
                // hotspotListener.onClick; it does not change the Wi-Fi state itself.
                hotspotListener.onClick(v);
            }

        });
        disabledTips = (TextView) wifiOffView.findViewById(R.id.tips_wifi_disabled);
        wifiDisableIcon = (ImageView) wifiOffView.findViewById(R.id.icon_wifi_disable);
        // These four balloons are the ones run briefly by startWifiOffAnim.
        balloonOffLeft = (AirBalloonLayout) wifiOffView.findViewById(R.id.airBallLayout5);
        balloonOffMidLeft = (AirBalloonLayout) wifiOffView.findViewById(R.id.airBallLayout6);
        balloonOffMidRight = (AirBalloonLayout) wifiOffView.findViewById(R.id.airBallLayout7);
        balloonOffRight = (AirBalloonLayout) wifiOffView.findViewById(R.id.airBallLayout8);
    }


    private void initHeaderViews() {
        // The header layout holds three alternative panels (connected, not connected, find free),
        // and switchPage sets which of them is visible. It is added as a non-selectable list
        // header, which is why long-press positions must subtract the header count.
        wifiListHeader = View.inflate(activity, R.layout.layout_wifix_list_header, null);
        wifiListHeader.setFitsSystemWindows(true);
        wifiListView.addHeaderView(wifiListHeader, null, false);
        connectedHeader = wifiListHeader.findViewById(R.id.view_header_connected);
        headerShadow = wifiListHeader.findViewById(R.id.header_connected_shadow);
        connectedShareButton = (TextView) connectedHeader.findViewById(R.id.button_share_on_connected_header);

        // Every header button forwards its own view to hotspotListener.onClick, so the listener
        // tells the buttons apart by view.
        connectedShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hotspotListener.onClick(view);
            }
        });
        connectedInfoText = (TextView) connectedHeader.findViewById(R.id.text_connected_info);

        connectedRipple = (RippleLayout) connectedHeader.findViewById(R.id.ripple_layout);
        connectedRipple.setRippleCallback(outerRippleListener);
        innerRipple = (RippleLayout) connectedHeader.findViewById(R.id.inner_ripple_layout);
        innerRipple.setRippleCallback(innerRippleListener);
        routerView = (ImageView) connectedHeader.findViewById(R.id.view_router);


        connectedInfoText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hotspotListener.onClick(view);
            }
        });
        routerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                hotspotListener.onClick(view);
            }
        });
        // Starts the ripple sequence 200 ms after the header is built; startRippleAnim staggers
        // the steps from there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRippleAnim();
            }
        }, 200);


        findFreeHeader = wifiListHeader.findViewById(R.id.view_find_free_wifi);
        findFreePlaceholder = findFreeHeader.findViewById(R.id.placeholder_for_find_free_wifi);
        findFreeButton = (ImageButton) findFreeHeader.findViewById(R.id.find_free_wifi);

        findFreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotspotListener.onClick(v);
            }
        });

        notConnectedHeader = wifiListHeader.findViewById(R.id.view_header_not_connected);
        findFreeHeaderButton = (Button) notConnectedHeader.findViewById(R.id.button_find_free_wifi_on_not_connected_header);
        findFreeHeaderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hotspotListener.onClick(view);
            }
        });
        // These four balloons belong to the not-connected header and are animated briefly by
        // switchPage for code 31.
        balloonTopLeft = (AirBalloonLayout) notConnectedHeader.findViewById(R.id.airBallLayout1);
        balloonTopMid = (AirBalloonLayout) notConnectedHeader.findViewById(R.id.airBallLayout2);
        balloonTopRight = (AirBalloonLayout) notConnectedHeader.findViewById(R.id.airBallLayout3);
        balloonTopFar = (AirBalloonLayout) notConnectedHeader.findViewById(R.id.airBallLayout4);
    }

    private void initLoadingDialog() {
        // This LoadingDialog is separate from refreshDialog; both use the same style and must have
        // init called before use.
        loadingDialog = new LoadingDialog(activity, R.style.LoadingDialogStyle);
        loadingDialog.init();
    }


    /**
     * 初始化ViewPager上 状态栏 View
     */
    private void initStateViews() {
        // Five Roboto faces are read once from the app's assets and applied to the state page
        // texts below.
        thinTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Thin.ttf");
        blackTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Black.ttf");
        lightTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Light.ttf");
        boldTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Bold.ttf");
        mediumTypeface = Typeface.createFromAsset(activity.getAssets(),
                "fonts/Roboto-Medium.ttf");

        // Page 0 of the pager. updateWifiState repaints its marks, center icon and texts for each
        // state code.
        wifiStatePage = View.inflate(activity, R.layout.layout_wifix_pager_wifi_state, null);

        connectedMark = (MarkView) wifiStatePage.findViewById(R.id.mv_wifi_state_conn);
        notConnectedMark = (MarkView) wifiStatePage.findViewById(R.id.mv_wifi_state_not_conn);

        centerLayout = (RelativeLayout) wifiStatePage.findViewById(R.id.rl_wifi_state_center);
        centerIcon = (ImageView) wifiStatePage.findViewById(R.id.iv_wifi_state_center);
        centerText = (TextView) wifiStatePage.findViewById(R.id.tv_wifi_state_center);
        centerText.setTypeface(thinTypeface);
        connIcon = (ImageView) wifiStatePage.findViewById(R.id.iv_conn_wifi_state);
        connText = (TextView) wifiStatePage.findViewById(R.id.tv_conn_wifi);
        connText.setTypeface(lightTypeface);
        stateText = (TextView) wifiStatePage.findViewById(R.id.tv_wifi_state);
        stateText.setTypeface(blackTypeface);
        errorIcon = (ImageView) wifiStatePage.findViewById(R.id.iv_error_red);
        mobileStateText = (TextView) wifiStatePage.findViewById(R.id.tv_mobile_state);
        mobileStateText.setTypeface(mediumTypeface);
        findWifiText = (TextView) wifiStatePage.findViewById(R.id.tv_entry_find_wifi);
        findWifiText.setTypeface(boldTypeface);
        findFreeIcon = (ImageView) wifiStatePage.findViewById(R.id.iv_entry_find_free_wifi);
        findFreeLayout = (RelativeLayout) wifiStatePage.findViewById(R.id.layout_pager_find_free_wifi);
        // entryBackground is looked up in the activity rather than in this page, because it is the
        // activity-level background that updateWifiState and updateBackgroundColor recolor.
        entryBackground = (RelativeLayout) activity.findViewById(R.id.rl_wifi_entry);

        // The center tap is forwarded to the listener. updateWifiState makes the center
        // unclickable for the not-connected state 36 and clickable again for 37 to 40.
        centerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotspotListener.onClick(v);
            }
        });

        // Both the find-free icon and its layout jump to pager page 1, the hotspot list.
        findFreeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        findFreeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    public void initToolbox() {
        // NewsPage wraps the inflated toolbox layout and returns the view used as pager page 2.
        // The recycler inside it is filled later by loadToolBoxItems.
        newsPage = new com.sydelia.wifix.news.NewsPage(activity);
        toolboxPage = newsPage.attach(View.inflate(activity, R.layout.layout_wifix_pager_toolbox, null));
        toolboxRecyclerView = (RecyclerView) toolboxPage.findViewById(R.id.toolbox_recycleview);
        // Three columns per grid row.
        toolboxRecyclerView.setLayoutManager(new GridLayoutManager(activity, 3));
        toolboxRecyclerView.setItemAnimator(new DefaultItemAnimator());
    }

    public void initViewPager() {
        // The tabs and the pager live in the activity layout, so they are looked up there rather
        // than in the inflated pages.
        tabLayout = (TabLayout) activity.findViewById(R.id.tl_entry);
        viewPager = (ViewPager) activity.findViewById(R.id.vp_entry);

        // Title order must match the page order below: 0 is the state page, 1 the hotspot list, 2
        // the toolbox.
        List<String> titles = new ArrayList<String>();
        titles.add(activity.getResources().getString(R.string.wifi_scaning));
        titles.add(activity.getResources().getString(R.string.free_wifi));
        titles.add(activity.getResources().getString(R.string.text_discovery));

        tabLayout.addTab(tabLayout.newTab().setText(titles.get(0)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(1)));
        tabLayout.addTab(tabLayout.newTab().setText(titles.get(2)));
        // MODE_FIXED shows all three tabs at once instead of in a scrolling strip.
        tabLayout.setTabMode(TabLayout.MODE_FIXED);

        List<View> pages = new ArrayList<>();
        pages.add(wifiStatePage);
        pages.add(contentView);
        pages.add(toolboxPage);

        pagerAdapter = new WifiPagerAdapter(pages, titles);

        viewPager.setAdapter(pagerAdapter);
        // Links the tab strip to the pager so that tab taps and swipes stay in step.
        tabLayout.setupWithViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Each scroll frame recolors the background from the current state code and calls
                // onSafeState, even while page 0 is the one in view.
                updateBackgroundColor(position, positionOffset, currentWifiState);
                stateListener.onSafeState();
            }

            @Override
            public void onPageSelected(int position) {
                AppLog.error("onPageSelected position : " + position);
                // Selecting page 1 may show the one-time float button guide; selecting page 2 only
                // records an analytics event.
                if (position == 1) {
                    showFloatGuide(floatButton);
                } else if (position == 2) {
                    AnalyticsHub.getInstance().trackToolboxTabSelected();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                new Handler().removeCallbacksAndMessages(null);
                // The static WifiHomeController.scanning flag is false while the pager is dragged
                // or settling and true once it comes to rest, so any code reading it sees false
                // during a page move.
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    WifiHomeController.scanning = false;
                } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    WifiHomeController.scanning = false;
                } else if (state == ViewPager.SCROLL_STATE_IDLE) {
                    WifiHomeController.scanning = true;
                }
            }
        });
    }


    /**
     * called on refresh Wifi state page
     *
     * @param currentType
     * @param ssid
     */
    public void updateWifiState(int currentType, String ssid) {
        // Repaints page 0 and the entry background for a state code: 36 not connected, 37 not yet
        // scanned, 38 danger, 39 safe, 40 suspicious; any other code only logs. The code is stored
        // first, and nothing else changes while Wi-Fi reports the disabled state. For 37, 38 and
        // 40, the background and the listener callback follow the state only when page 0 is
        // current; on other pages they use the safe color and onSafeState, while entryColor keeps
        // the state color for when page 0 returns.
        currentWifiState = currentType;
        // 1: wifi disabled
        if (1 == WifiHelper.getInstance().getWifiState()) {
            AppLog.error("wifi is disable not updateWifiScanView");
            return;
        }
        // Counts the cached problems for the connected network: an encrypt value other than "25",
        // and an arp or dns value other than "35" (35 = passed), each add one. The result is 0 to 3
        // and is shown only in the danger and suspicious texts.
        int singleDangerSum = 0;
        // The current connection is read separately from the ssid argument, with its quotes
        // stripped, to find its cached scan result. With no connection or no cache entry the
        // problem count stays 0.
        WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentConnection();

        if (wifiInfo != null) {
            String currentConnSSID = wifiInfo.getSSID().replace("\"", "");
            if (currentConnSSID != null && !currentConnSSID.equals("")) {
                JSONObject cacheJson = CacheStore.getInstance(activity).getJson(currentConnSSID);
                if (cacheJson != null) {

                    // A missing key reads as an empty string and so counts as a problem. Example:
                    // encrypt "25", arp "10" and dns "35" give a count of 1.
                    if (!"25".equals(cacheJson.optString("encrypt"))) {
                        singleDangerSum++;
                    }
                    if (!"35".equals(cacheJson.optString("arp"))) {
                        singleDangerSum++;
                    }
                    if (!"35".equals(cacheJson.optString("dns"))) {
                        singleDangerSum++;
                    }
                }
            }
        }

        switch (currentType) {
            // Not connected: the listener is set to safe on every page, only the background
            // follows page 0, the find-free icon starts sliding, and the center becomes
            // unclickable. ssid is not read in this case.
            case 36: // not connected
                stateListener.onSafeState();
                if (viewPager.getCurrentItem() == 0) {
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_not_conn)));
                } else {
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_safe)));
                }
                entryColor = resources.getColor(R.color.color_wifi_entry_not_conn);

                startTranslateAnim(findFreeIcon);
                connectedMark.setVisibility(View.INVISIBLE);
                notConnectedMark.setVisibility(View.VISIBLE);
                centerLayout.setClickable(false);

                findFreeLayout.setBackgroundResource(R.drawable.shape_bottom_find_blue_bg);
                centerIcon.setImageResource(R.drawable.scan_not_conn);
                centerText.setTextColor(resources.getColor(R.color.color_wifi_scan_state_text_not_conn));
                connText.setVisibility(View.INVISIBLE);
                errorIcon.setVisibility(View.GONE);
                connIcon.setVisibility(View.INVISIBLE);
                stateText.setText(resources.getString(R.string.wifi_scan_state_not_conn));
                mobileStateText.setText(resources.getString(R.string.wifi_scan_state_desc_not_conn));
                break;
            case 37: // connected, not scanned yet
                // Not-scanned shares the not_scan colors and icon with the suspicious state 40,
                // but it shows the generic not-scanned description instead of a problem count.
                if (viewPager.getCurrentItem() == 0) {
                    stateListener.onScanning();
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_not_scan)));
                } else {
                    stateListener.onSafeState();
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_safe)));
                }
                entryColor = resources.getColor(R.color.color_wifi_entry_not_scan);
                stopTranslateAnim(findFreeIcon);
                notConnectedMark.setVisibility(View.INVISIBLE);
                connectedMark.setVisibility(View.VISIBLE);
                startBlinkAnim(connectedMark);
                findFreeLayout.setBackgroundResource(R.drawable.shape_bottom_find_bg);
                centerLayout.setClickable(true);
                centerIcon.setImageResource(R.drawable.scan_not_scan_0);
                centerText.setTextColor(resources.getColor(R.color.color_wifi_scan_state_text_not_scan));
                connText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                connIcon.setVisibility(View.VISIBLE);
                // SSIDs longer than 10 characters are cut to their first 5 plus "...". For
                // example, "CoffeeShopGuest" (15 characters) shows as "Coffe...", while a
                // 10-character name shows whole. ssid must not be null for codes 37 to 40.
                connText.setText(
                        (ssid.length() > 10 ? ssid.substring(0, 5) + "..." : ssid)
                                + " " + resources.getString(R.string.text_connected));
                stateText.setText(resources.getString(R.string.wifi_scan_state_not_scan));
                mobileStateText.setText(resources.getString(R.string.wifi_scan_state_desc_not_scan));
                break;
            case 38: // connected, danger
                // Danger shows the cached problem count worked out above, and onDangerState is
                // sent only while page 0 is in view.
                if (viewPager.getCurrentItem() == 0) {
                    stateListener.onDangerState();
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_danger)));
                } else {
                    stateListener.onSafeState();
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_safe)));
                }
                entryColor = resources.getColor(R.color.color_wifi_entry_danger);
                stopTranslateAnim(findFreeIcon);
                notConnectedMark.setVisibility(View.INVISIBLE);
                connectedMark.setVisibility(View.VISIBLE);
                startBlinkAnim(connectedMark);
                centerLayout.setClickable(true);
                findFreeLayout.setBackgroundResource(R.drawable.shape_bottom_find_bg);
                centerIcon.setImageResource(R.drawable.scan_danger_0);
                centerText.setTextColor(resources.getColor(R.color.color_wifi_scan_state_text_danger));
                connText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                connIcon.setVisibility(View.VISIBLE);
                connText.setText(
                        (ssid.length() > 10 ? ssid.substring(0, 5) + "..." : ssid)
                                + " " + resources.getString(R.string.text_connected));

                stateText.setText(resources.getString(R.string.wifi_scan_state_danger));
                // The singular text is used only for exactly 1; 0, 2 and 3 take the plural. With
                // no cache entry, the text is "0 " plus the plural problem text, a space and the
                // found text.
                mobileStateText.setText(singleDangerSum + " " + (singleDangerSum == 1 ? resources.getString(R.string.text_problem)
                        : resources.getString(R.string.text_problems)) + " " + resources.getString(R.string.text_found));
                break;
            case 39: // connected, safe
                // Safe is the one connected state that ignores the current page: the listener, the
                // background and entryColor all get the safe values, and the error icon is hidden.
                stateListener.onSafeState();
                entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_safe)));
                entryColor = resources.getColor(R.color.color_wifi_entry_safe);
                stopTranslateAnim(findFreeIcon);
                notConnectedMark.setVisibility(View.INVISIBLE);
                connectedMark.setVisibility(View.VISIBLE);
                startBlinkAnim(connectedMark);
                centerLayout.setClickable(true);
                findFreeLayout.setBackgroundResource(R.drawable.shape_bottom_find_bg);
                centerIcon.setImageResource(R.drawable.scan_safe_0);

                centerText.setTextColor(resources.getColor(R.color.color_wifi_scan_state_text_scan_conn));
                connText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.GONE);
                connIcon.setVisibility(View.VISIBLE);
                connText.setText((ssid.length() > 10 ? ssid.substring(0, 5) + "..." : ssid)
                        + " " + resources.getString(R.string.text_connected));

                stateText.setText(resources.getString(R.string.wifi_scan_state_safe));
                mobileStateText.setText(resources.getString(R.string.wifi_scan_state_desc_safe));
                break;
            case 40: // connected, suspicious
                // Suspicious reuses the not-scanned colors, icon and onScanning callback, but like
                // the danger state its description shows the problem count.
                if (viewPager.getCurrentItem() == 0) {
                    stateListener.onScanning();
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_not_scan)));
                } else {
                    stateListener.onSafeState();
                    entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_safe)));
                }
                entryColor = resources.getColor(R.color.color_wifi_entry_not_scan);
                stopTranslateAnim(findFreeIcon);
                findFreeLayout.setBackgroundResource(R.drawable.shape_bottom_find_bg);

                notConnectedMark.setVisibility(View.INVISIBLE);
                connectedMark.setVisibility(View.VISIBLE);
                startBlinkAnim(connectedMark);
                centerLayout.setClickable(true);
                centerIcon.setImageResource(R.drawable.scan_not_scan_0);

                centerText.setTextColor(resources.getColor(R.color.color_wifi_scan_state_text_not_scan));
                connText.setVisibility(View.VISIBLE);
                errorIcon.setVisibility(View.VISIBLE);
                connIcon.setVisibility(View.VISIBLE);
                connText.setText((ssid.length() > 10 ? ssid.substring(0, 5) + "..." : ssid)

                        + " " + resources.getString(R.string.text_connected));
                stateText.setText(resources.getString(R.string.wifi_scan_state_suspicious));

                mobileStateText.setText(singleDangerSum + " " + (singleDangerSum == 1 ? resources.getString(R.string.text_problem)
                        : resources.getString(R.string.text_problems)) + " " + resources.getString(R.string.text_found));
                break;
            default:
                // Unknown codes change no view, but currentWifiState has already been set to them
                // at the top.
                AppLog.debug("wrong type");
        }
    }

    /**
     * 切换显示页面和背景颜色
     *
     * @param stateIndex 页面序号
     * @param ssid       已连接 WIFI 名
     */

    public void switchPage(int stateIndex, String ssid) {
        // Shows one list header panel for a header code: 29 none, 30 connected, 31 not connected,
        // 32 find free; any other code only logs. Every code except 29 also calls updateWifiState
        // with a state derived here.
        switch (stateIndex) {

            case 29: // no header
                findFreePlaceholder.setVisibility(View.GONE);
                connectedHeader.setVisibility(View.GONE);
                notConnectedHeader.setVisibility(View.GONE);
                findFreeHeader.setVisibility(View.GONE);
                headerShadow.setVisibility(View.GONE);
                break;
            case 30: // connected
                findFreePlaceholder.setVisibility(View.GONE);
                notConnectedHeader.setVisibility(View.GONE);
                connectedHeader.setVisibility(View.VISIBLE);
                findFreeHeader.setVisibility(View.VISIBLE);
                // The connected header shows the SSID in full, unlike the state page, which
                // shortens names longer than 10 characters.
                connectedInfoText.setText(ssid + " " + resources.getString(R.string.text_connected));
                headerShadow.setVisibility(View.VISIBLE);
                // The state comes from the cached "total" score of the current connection: 60 or
                // less is danger (38), 61 to 70 is suspicious (40), above 70 is safe (39).
                // Example: "65" is over 60 and at most 70, so 40. An empty score or no cache entry
                // gives not-scanned (37), and no connection or an empty SSID gives safe (39). A
                // total that is not a whole number makes Integer.valueOf throw
                // NumberFormatException out of this method.
                WifiInfo wifiInfo = WifiHelper.getInstance().getCurrentConnection();

                if (wifiInfo != null) {
                    String currentConnSSID = wifiInfo.getSSID().replace("\"", "");

                    if (currentConnSSID != null && !currentConnSSID.equals("")) {

                        JSONObject cacheJson = CacheStore.getInstance(activity).getJson(currentConnSSID);

                        if (cacheJson != null) {

                            if (!TextUtils.isEmpty(cacheJson.optString("total"))) {
                                if (Integer.valueOf(cacheJson.optString("total")) <= 60) {
                                    // danger
                                    updateWifiState(38, ssid);
                                } else if (Integer.valueOf(cacheJson.optString("total")) > 60
                                        && Integer.valueOf(cacheJson.optString("total")) <= 70) {
                                    // doubt
                                    updateWifiState(40, ssid);
                                } else {
                                    // safe
                                    updateWifiState(39, ssid);
                                }
                            } else {
                                // scanning
                                updateWifiState(37, ssid);
                            }
                        } else {
                            // scanning
                            updateWifiState(37, ssid);
                        }
                    } else {
                        // safe
                        updateWifiState(39, ssid);
                    }
                } else {
                    // safe
                    updateWifiState(39, ssid);
                }

                break;

            case 31: // not connected header

                findFreePlaceholder.setVisibility(View.GONE);
                connectedHeader.setVisibility(View.GONE);
                findFreeHeader.setVisibility(View.GONE);
                notConnectedHeader.setVisibility(View.VISIBLE);
                headerShadow.setVisibility(View.GONE);
                // The not-connected balloons run for only 400 ms before stopBalloonsAnim is
                // posted.
                startBalloonsAnim();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stopBalloonsAnim();
                    }
                }, 400);
                // Codes 31 and 32 both lead to state 36, which does not read the ssid passed
                // along.
                updateWifiState(36, ssid);

                break;
            case 32: // find free wifi

                // Find-free differs from 31 in showing the placeholder and the find-free panel
                // instead of the not-connected panel, and it runs no balloons.
                findFreePlaceholder.setVisibility(View.VISIBLE);
                connectedHeader.setVisibility(View.GONE);
                notConnectedHeader.setVisibility(View.GONE);
                findFreeHeader.setVisibility(View.VISIBLE);
                headerShadow.setVisibility(View.GONE);
                updateWifiState(36, ssid);
                break;

            default:
                AppLog.debug("wrong type");
        }
    }

    public void setWifiEnabling(final boolean isEnabling) {
        // Posted to the UI thread so callers on a background thread can use it. The entry
        // background becomes a drawable here, replacing any color set by the state updates until
        // the next one.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                entryBackground.setBackgroundResource(R.drawable.shape_entry_conn_safe);
                if (isEnabling) {
                    enableButton.setText(resources.getString(R.string.text_enabling));
                    disabledTips.setText(resources.getString(R.string.text_wifi_enabling));
                } else {
                    enableButton.setText(resources.getString(R.string.text_enable));
                    disabledTips.setText(resources.getString(R.string.text_wifi_disabled));
                }
            }
        });
    }

    /**
     * 设置热点操作回调
     *
     * @param listener
     */
    public void setHotspotListener(WifiHomePresenter.HotspotListener listener) {
        // Every click, long press, menu action and guide tap in this class goes through this
        // listener, so it must be set before the built views can receive input.
        hotspotListener = listener;
    }

    /**
     * 设置WIFI状态监听接口
     *
     * @param listener
     */
    public void setCallback(ConnectStateListener listener) {
        // The state listener is called from updateWifiState and from every pager scroll frame, so
        // it must be set before the pager can scroll or a state arrives.
        stateListener = listener;
    }

    /**
     * Receives the page-0 mood chosen by updateWifiState: onSafeState for safe and not connected,
     * onScanning for not-scanned and suspicious, and onDangerState for danger.
     */
    public interface ConnectStateListener {
        void onSafeState();

        void onScanning();

        void onDangerState();

    }

    /**
     * 设置WIFI列表
     *
     * @param adapter
     */
    public void setWifiListAdapter(WifiListAdapter adapter) {
        // Stores the adapter and hooks its row clicks. Positions from the adapter's own listener
        // index the adapter directly, unlike the long-press handler, which subtracts list headers.
        // Rows without a hotspot are only logged.
        wifiListAdapter = adapter;

        wifiListAdapter.setListener(new WifiListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View v, View convertView, int position) {
                AppLog.error("position = " + position + " " + wifiListAdapter.getItem(position).toString());
                if (((HotspotRow) wifiListAdapter.getItem(position)).getHotspot() != null) {
                    hotspotListener.onItemClick(((HotspotRow) wifiListAdapter.getItem(position)).getHotspot(), convertView);
                } else {
                    AppLog.error("not click position = " + position + " " + wifiListAdapter.getItem(position).toString());
                }
            }


        });

        wifiListView.setAdapter(adapter);

    }

    /**
     * Counterpart of updateWifiView: shows the list side and hides the off view, which lets the
     * next updateWifiView call act again.
     */
    public void showWifiOnView() {
        AppLog.debug("showWifiOnView");

        wifiOnView.setVisibility(View.VISIBLE);
        wifiOffView.setVisibility(View.INVISIBLE);
    }

    /**
     * 切换 wifiOffView 和 wifiOnView
     *
     * @param wifiState
     */
    public void updateWifiView(int wifiState) {

        // Acts only while the off view is hidden, so repeated calls while Wi-Fi stays off change
        // nothing. The off view is shown first; state 2 then rechecks the adapter, and any other
        // state plays the balloon animation once.
        if (wifiOffView.getVisibility() == View.INVISIBLE) {
            AppLog.debug("showWifiOffView");
            wifiOffView.setVisibility(View.VISIBLE);
            wifiOnView.setVisibility(View.INVISIBLE);
            // 2: enabling, 3: enabled
            if (2 == wifiState) {
                // With state 2 the adapter state is read once: if it is 3 already the on view
                // shows; otherwise the off view stays until the enabled broadcast, which
                // WifiHomeController's receiver answers by showing the on view.
                wifiState = WifiHelper.getInstance().getWifiState();
                if (3 == wifiState) {
                    showWifiOnView();
                }
            } else {
                startWifiOffAnim();
            }
        }
    }

    public void showHotspotPopup(final Context context, final WifiHotspots hotspot) {
        // There are three outcomes. A hotspot whose SSID matches DeviceInfo.feedbackHotspot
        // (quotes stripped) goes to onMoreClick with no dialog. A hotspot with saved
        // configurations gets HotspotPasswordDialog with connect, share, enter password, forget
        // and, when a stored password exists, view password. Any other hotspot gets HotspotDialog
        // with connect, enter password and share.
        if (DeviceInfo.feedbackHotspot != null && DeviceInfo.feedbackHotspot.ssid != null
                && hotspot.getSsid().equals(DeviceInfo.feedbackHotspot.ssid.replace("\"", ""))) {
            hotspotListener.onMoreClick();
        }
        else if (hotspot.getConfiguredCount() > 0) {
            final HotspotPasswordDialog dialog = new HotspotPasswordDialog(context);
            dialog.setHotspot(hotspot);
            dialog.setOnConnectClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The signal level is cast to int for the analytics calls, and connecting
                    // without typing a password sends action 26 through onMenuAction.
                    float rssi = -1;
                    if (hotspot != null) {
                        rssi = hotspot.getLevel();
                    }
                    AnalyticsHub.getInstance().trackConnectWithoutInput(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    AnalyticsHub.getInstance().trackAutoConnectMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    hotspotListener.onMenuAction(hotspot, 26);
                    dialog.dismiss();
                }
            });
            dialog.setOnShareClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float rssi = -1;
                    if (hotspot != null) {
                        rssi = hotspot.getLevel();
                    }
                    AnalyticsHub.getInstance().trackShareMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    // Share opens the password dialog with code 110, which showPasswordDialog
                    // treats as share (clickAction 21).
                    showPasswordDialog(110, hotspot);
                    dialog.dismiss();
                }
            });
            dialog.setOnInputPasswordClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float rssi = -1;
                    if (hotspot != null) {
                        rssi = hotspot.getLevel();
                    }
                    AnalyticsHub.getInstance().trackInputPwdMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    // Code 112 opens the password dialog in connect mode (clickAction 19).
                    showPasswordDialog(112, hotspot);
                    dialog.dismiss();
                }
            });

            dialog.setOnForgetClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float rssi = -1;
                    if (hotspot != null) {
                        rssi = hotspot.getLevel();
                    }
                    // Forget goes straight to the listener here, unlike showConfirmDialog, which
                    // asks the user first.
                    hotspotListener.onForget(hotspot);
                    dialog.dismiss();
                }
            });
            // View password is wired only when DeviceUtils holds a non-empty stored string for
            // this SSID. The dialog shows that string decrypted; the copy button decrypts it again
            // and trims whitespace before putting it on the clipboard.
            if (!TextUtils.isEmpty(DeviceUtils.getStoredString(hotspot.getSsid()))) {
                dialog.setOnViewPasswordClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new MaterialDialog.Builder(activity)
                                .title(context.getResources().getString(R.string.view_psw_title, hotspot.getSsid()))
                                .content(AesDecryptor.getInstance().decrypt(DeviceUtils.getStoredString(hotspot.getSsid())))
                                .contentGravity(GravityEnum.CENTER)
                                .contentColor(context.getResources().getColor(android.R.color.black))
                                .negativeText(resources.getString(R.string.view_psw_copy)).onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction action) {
                                ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                                cmb.setText(AesDecryptor.getInstance().decrypt(DeviceUtils.getStoredString(hotspot.getSsid())).trim());
                                Toast.makeText(context, context.getResources().getString(R.string.view_psw_copied), Toast.LENGTH_SHORT).show();
                            }
                        }).positiveText(R.string.OK).onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction action) {

                            }
                        })
                                .show();
                        // The hotspot dialog closes as soon as the password dialog is shown; the
                        // password dialog stays open until one of its buttons is pressed.
                        dialog.dismiss();
                    }
                });
            }
            // Cancelling by back or by touching outside records a menu cancel; the button paths
            // call dismiss, which does not trigger this listener.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AnalyticsHub.getInstance().trackCancelMenu();
                }
            });
            dialog.show();
        } else {
            // This dialog offers no forget or view-password entries, because the hotspot has no
            // saved configuration.
            final HotspotDialog dialog = new HotspotDialog(context);
            dialog.setHotspot(hotspot);
            dialog.setOnConnectClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float rssi = -1;
                    if (hotspot != null) {
                        rssi = hotspot.getLevel();
                    }
                    AnalyticsHub.getInstance().trackConnectWithoutInput(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    AnalyticsHub.getInstance().trackAutoConnectMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    hotspotListener.onMenuAction(hotspot, 26);
                    dialog.dismiss();
                }
            });
            dialog.setOnInputPasswordClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float rssi = -1;
                    if (hotspot != null) {
                        rssi = hotspot.getLevel();
                    }
                    AnalyticsHub.getInstance().trackInputPwdMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    showPasswordDialog(112, hotspot);
                    dialog.dismiss();
                }
            });
            dialog.setOnShareClick(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    float rssi = -1;
                    if (hotspot != null) {
                        rssi = hotspot.getLevel();
                    }
                    AnalyticsHub.getInstance().trackShareMenu(WifiHelper.getInstance().getHotspotStatus(hotspot), (int) rssi);
                    showPasswordDialog(110, hotspot);
                    dialog.dismiss();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    AnalyticsHub.getInstance().trackCancelMenu();
                }
            });
            dialog.show();
        }
    }


    public void dismissPopup() {
        // Does nothing when the popup was never created or is already hidden.
        if (listPopup != null && listPopup.isShowing()) {
            listPopup.dismiss();
        }
    }

    /**
     * 密码输入
     */
    public void showPasswordDialog(int action, WifiHotspots hotspot) {
        // Opens the password dialog in connect mode for action 112 and in share mode for any other
        // code; the action is also passed to the dialog's constructor.
        int icon;
        boolean connect;
        // 112: connect, otherwise share; clickAction 19: connect, 21: share
        if (112 == action) {
            clickAction = 19;
            icon = R.drawable.icon_input_dialog_connect;
            connect = true;
        } else {
            icon = R.drawable.icon_input_dialog_share;
            connect = false;
            clickAction = 21;
        }

        // The share checkbox starts from the saved "input_share" preference.
        final boolean inputShare = PrefsUtil.getBoolean(activity, "input_share");
        final PasswordInputDialog dialog = new PasswordInputDialog(activity, action);
        dialog.setSsid(hotspot.getSsid());
        if (hotspot.getSecurityType() == 1) {

            dialog.setPasswordOptional(true);

        }
        dialog.setIcon(icon);
        dialog.setShowIcon(true);
        dialog.setShareChecked(inputShare);
        dialog.setConnectMode(Boolean.valueOf(connect));
        dialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The typed password replaces the hotspot's password list with a one-item list
                // before the action is sent.
                String pwd = dialog.getPassword();

                if (19 == clickAction) {
                    AnalyticsHub.getInstance().trackStartConnectInput();
                    AnalyticsHub.getInstance().trackUserBehavior("LJ_CLICK_CONNECT_DIALOG_CONNECT");
                }

                if (21 == clickAction) {
                    AnalyticsHub.getInstance().trackUserShare("LJ_CLICK_SHARE_DIALOG_SHARE", null);
                }
                List<String> pwds = new ArrayList<>();
                pwds.add(pwd);
                AppLog.debug("password entered");
                hotspot.setPasswords(pwds);

                // onMenuAction runs 500 ms later and reads clickAction at that moment, so it gets
                // the hotspot with its new password and the action code current then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hotspotListener.onMenuAction(hotspot, clickAction);
                    }
                }, 500);

            }
        });
        dialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // A cancel is recorded against connect only for clickAction 19; anything else is
                // counted as a share cancel.
                if (19 == clickAction) {
                    AnalyticsHub.getInstance().trackUserBehavior("LJ_CLICK_CONNECT_DIALOG_CANCEL");
                } else {
                    AnalyticsHub.getInstance().trackUserShare("LJ_CLICK_SHARE_DIALOG_CANCEL", null);
                }
                dialogInterface.dismiss();
            }
        });
        dialog.showDialog();
        // Touch-outside cancel is turned on only after the dialog has been shown.
        dialog.setCancelOnTouchOutside(true);
    }

    public void showConfirmDialog(final int code, WifiHotspots hotspot) {
        // Only one confirm dialog is kept: an earlier one is dismissed before the field is
        // replaced.
        if (confirmDialog != null) {
            confirmDialog.dismissDialog();
        }
        confirmDialog = new ImageDialog(activity, code);
        // 113: enable cellular data, otherwise forget wifi
        int icon = code == 113 ? R.drawable.ic_signal_cellular : R.drawable.dialog_forget_open;
        // Code 113 asks the user to enable cellular data and opens the roaming settings on
        // confirm; any other code asks to forget the hotspot and calls onForget.
        if (code == 113) {
            AnalyticsHub.getInstance().trackEcDialogShown();
        }
        confirmDialog.setIcon(icon);
        // A null hotspot gives empty content text, and on the forget path that null is still
        // passed to onForget.
        final String content = hotspot != null ? hotspot.getSsid() : "";
        confirmDialog.setContent(content);
        confirmDialog.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (code == 113) {
                    AnalyticsHub.getInstance().trackUserSwitch("LJ_CLICK_GO_TO_ENABLE_CELLULAR", "GOTO_SETTINGS");
                    DeviceUtils.openDataRoamingSettings(activity);
                } else {
                    hotspotListener.onForget(hotspot);
                }
            }
        });
        confirmDialog.setNegativeListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (code == 113) {
                    AnalyticsHub.getInstance().trackUserSwitch("LJ_CLICK_GO_TO_ENABLE_CELLULAR", "CANCEL");
                }
                dialog.dismiss();
            }
        });
        confirmDialog.showDialog();
        confirmDialog.setCancelOnTouchOutside(true);
    }

    /**
     * Shows a non-cancelable rationale with only an allow button, so back or an outside touch
     * cannot close it; the button's click is passed straight to the caller's listener.
     */
    public void showPermissionDialog(final DialogInterface.OnClickListener listener) {
        // Build the alert dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setPositiveButton(R.string.text_allow, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(@NonNull DialogInterface dialog, int which) {
                listener.onClick(dialog, which);
            }
        })
                .setCancelable(false)
                .setMessage(activity.getText(R.string.text_location_permission_rationale))
                .show();

    }

    /**
     * Runs on the UI thread so any thread may call it; the long snackbar is anchored to the
     * coordinator layout inside the Wi-Fi-on view.
     */
    public void showSnackbar(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, content, Snackbar.LENGTH_LONG);
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }
                });
                if (snackbar != null) {
                    snackbar.show();
                }
            }
        });
    }

    /**
     * Shows an indefinite snackbar whose action calls onRequestWifi, then dismisses it after 5
     * seconds, so it stays at most 5000 ms unless dismissed sooner.
     */
    public void showSnackbarWithAction(final String content) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Snackbar snackbar = Snackbar.make(coordinatorLayout, content, Snackbar.LENGTH_INDEFINITE);
                snackbar.setCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                    }
                });

                snackbar.setAction(resources.getString(R.string.text_entry_snack_action), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        hotspotListener.onRequestWifi();
                    }
                });
                if (snackbar != null) {
                    snackbar.show();
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (snackbar != null) {
                            snackbar.dismiss();
                        }
                    }
                }, 5 * 1000);
            }
        });

    }

    /**
     * Staggers the header animation: the inner ripple starts at once, the outer ripple at 410 ms,
     * and the router icon becomes visible at 1000 ms. With the 200 ms delay in initHeaderViews,
     * these land 200, 610 and 1200 ms after the header is built.
     */
    private void startRippleAnim() {
        innerRipple.startRipple();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                connectedRipple.startRipple();
            }
        }, 410);
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                routerView.setVisibility(View.VISIBLE);
            }
        }, 1000);
    }

    /**
     * Starts the four not-connected header balloons; switchPage stops them 400 ms later.
     */
    private void startBalloonsAnim() {
        balloonTopLeft.startAnim();
        balloonTopMid.startAnim();
        balloonTopRight.startAnim();
        balloonTopFar.startAnim();
    }

    private void stopBalloonsAnim() {
        balloonTopLeft.stopAnim();
        balloonTopMid.stopAnim();
        balloonTopRight.stopAnim();
        balloonTopFar.stopAnim();
    }

    /**
     * Runs the four Wi-Fi-off balloons for 200 ms; updateWifiView calls it for any state other
     * than 2.
     */
    public void startWifiOffAnim() {
        AppLog.debug("startWifiOffAnim");
        balloonOffLeft.startAnim();
        balloonOffMidLeft.startAnim();
        balloonOffMidRight.startAnim();
        balloonOffRight.startAnim();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                balloonOffLeft.stopAnim();
                balloonOffMidLeft.stopAnim();
                balloonOffMidRight.stopAnim();
                balloonOffRight.stopAnim();
            }
        }, 200);
    }

    /**
     * Marks the float button active and spins the ring around it through startRotateAnim;
     * stopFloatAnim undoes both.
     */
    public void showFloatButtonActive() {
        floatButton.setImageResource(R.drawable.icon_float_btn_click_bg);
        floatButtonAround.setVisibility(View.VISIBLE);
        startRotateAnim(floatButtonAround);
    }

    /**
     * end() jumps floatAnimator to its final angle of 720, a whole number of turns. A 100 ms
     * animator then moves the rotation from 0 to 1 degree, and the ring is hidden.
     */
    public void stopFloatAnim() {
        AppLog.error("stop float anim");
        floatButton.setImageResource(R.drawable.icon_float_btn_default);
        if (floatAnimator != null) {
            floatAnimator.end();
        }
        ObjectAnimator returnAnimator = ObjectAnimator.ofFloat(floatButtonAround, "rotation", 0f, 1f).setDuration(100);
        AnimatorSet set = new AnimatorSet();
        set.play(returnAnimator);
        set.start();
        floatButtonAround.setVisibility(View.INVISIBLE);
    }


    /**
     * One pass turns 720 degrees in 1600 ms at constant speed. With 40 repeats there are 41
     * passes, about 65.6 seconds, unless stopFloatAnim ends it first.
     */
    private void startRotateAnim(View view) {
        AppLog.error("startNews float anim");
        floatAnimator = ObjectAnimator.ofFloat(view, "rotation", 0f, 720f);
        floatAnimator.setInterpolator(new LinearInterpolator());
        floatAnimator.setDuration(1600);
        floatAnimator.setRepeatCount(40);
        AnimatorSet set = new AnimatorSet();
        set.play(floatAnimator);
        set.start();
    }

    /**
     * Shows the float button guide the first time page 1 is selected. The "guide_float" preference
     * is set only after show returns, so an exception leaves it unset and the guide is tried again
     * next time. The got-it button and a tap on the guide both close it and forward the anchor to
     * hotspotListener.onClick, as if the float button were pressed.
     */
    private void showFloatGuide(final View anchor) {
        if (!PrefsUtil.getBoolean(activity, "guide_float")) {
            try {
                AppLog.error("showFloatPop");
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View contentView = inflater.inflate(R.layout.layout_guide_float_query, null);

                Button gotIt = (Button) contentView.findViewById(R.id.guide_float_got_it);
                gotIt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The null check makes any tap after the guide has closed do nothing.
                        if (floatGuide != null) {
                            floatGuide.hide();
                            floatGuide = null;
                            hotspotListener.onClick(anchor);
                        }
                    }
                });

                floatGuide = GuideView.Builder.newInstance(activity)
                        .setTargetView(anchor)
                        .setCustomView(contentView)
                        .setDirection(GuideView.Direction.TOP)
                        .setShape(GuideView.MyShape.CIRCULAR)
                        .setOffset(0, DeviceUtils.dp2px(activity, -5f))
                        .setBgColor(activity.getResources().getColor(R.color.color_guide_background))
                        .setRadius(0)
                        .setOnGuideClickListener(new GuideView.Listener() {
                            @Override
                            public void onGuideClick() {
                                floatGuide.hide();
                                floatGuide = null;
                                hotspotListener.onClick(anchor);
                            }
                        })
                        .build();
                floatGuide.show();
                PrefsUtil.putBoolean(activity, "guide_float", true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * One-time guide over the list row chosen by the adapter's getTargetView and
     * getTargetPosition. It scrolls the list to the top, builds the guide, shows it 1000 ms later
     * on the main handler, and sets "guide_free" before that delayed show runs. Without a list, an
     * adapter or a target view, nothing is shown and the preference stays unset.
     */
    public void showFreeGuide() {

        try {
            if (!PrefsUtil.getBoolean(activity, "guide_free")) {
                if (wifiListView != null) {

                    wifiListView.smoothScrollToPositionFromTop(0, 0, 0);

                    if (wifiListAdapter != null) {
                        final View target = wifiListAdapter.getTargetView();
                        // The target position is captured now but looked up in the adapter only
                        // when the guide is tapped, so the item at that position at tap time is
                        // the one opened.
                        final int position = wifiListAdapter.getTargetPosition();

                        if (target != null) {
                            AppLog.error("show Guide Free");
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                            View contentView = inflater.inflate(R.layout.layout_guide_free_query, null);

                            Button gotIt = (Button) contentView.findViewById(R.id.guide_free_got_it);
                            gotIt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (freeGuide != null) {
                                        freeGuide.hide();
                                        freeGuide = null;
                                        hotspotListener.onItemClick(((HotspotRow) wifiListAdapter.getItem(position)).getHotspot(), target);
                                    }
                                }
                            });

                            freeGuide = GuideView.Builder.newInstance(activity)
                                    .setTargetView(target)
                                    .setCustomView(contentView)
                                    .setDirection(GuideView.Direction.BOTTOM)
                                    .setShape(GuideView.MyShape.RECTANGULAR)
                                    .setBgColor(activity.getResources().getColor(R.color.color_guide_background))
                                    .setRadius(10)
                                    .setOnGuideClickListener(new GuideView.Listener() {
                                        @Override
                                        public void onGuideClick() {
                                            if (freeGuide != null) {
                                                freeGuide.hide();
                                                freeGuide = null;
                                                hotspotListener.onItemClick(((HotspotRow) wifiListAdapter.getItem(position)).getHotspot(), target);
                                            }
                                        }
                                    })
                                    .build();
                            MainHandler.getMainHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    freeGuide.show();
                                }
                            }, 1000);
                            freeGuide.requestFocus();
                            PrefsUtil.putBoolean(activity, "guide_free", true);
                        }
                    }
                } else {
                    AppLog.error("target wifi list view null ");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error(e.getMessage());
        }
    }


    /**
     * The animation is started on the anchor, and a new one replaces the field on each
     * not-connected update. Each pass covers -10 to 40 px on x in 800 ms, with 100 repeats.
     */
    private void startTranslateAnim(View anchor) {
        translateAnimation = new TranslateAnimation(-10.0f, 40.0f, 0.0f, 0.0f);
        translateAnimation.setDuration(800);
        translateAnimation.setRepeatCount(100);
        anchor.startAnimation(translateAnimation);
    }

    /**
     * Cancels only the latest slide animation; nothing happens if none has been started yet.
     */
    private void stopTranslateAnim(View anchor) {
        if (translateAnimation != null) {
            translateAnimation.cancel();
        }
    }

    /**
     * Alpha goes from 1 to 0.3 and back to 1 over 1500 ms, and REVERSE plays that path backwards
     * on alternate repeats. With 1000 repeats there are 1001 passes, about 25 minutes. Each
     * connected state update starts another animator on the same view.
     */
    private void startBlinkAnim(View zoomAnchor) {
        blinkAnimator = ObjectAnimator.ofFloat(zoomAnchor, "alpha", 1.0f, 0.3f, 1.0f);
        blinkAnimator.setDuration(1500);
        blinkAnimator.setRepeatMode(ValueAnimator.REVERSE);
        blinkAnimator.setRepeatCount(1000);
        blinkAnimator.setInterpolator(new LinearInterpolator());
        blinkAnimator.start();
    }

    /**
     * The index follows the pager order: 0 is the state page, 1 the hotspot list, 2 the toolbox.
     */
    public void selectPage(int index) {
        viewPager.setCurrentItem(index);
    }

    public void initRefreshDialog() {
        refreshDialog = new LoadingDialog(activity, R.style.LoadingDialogStyle);
        refreshDialog.init();
    }

    /**
     * refreshDialog is created by initRefreshDialog inside createView, so this must not be called
     * before createView.
     */
    public void setRefreshing(boolean refreshing) {
        refreshDialog.setLoading(refreshing);
    }

    /**
     * Sets the background during pager scrolls. When settled on page 0 it restores entryColor;
     * while moving between pages 0 and 1 it blends linearly from the state's source color toward
     * 0x0078ff; anywhere else it uses the safe color resource. States 37 and 40 share one source
     * color, while 39 and any other code start from 0x0078ff itself, so their color stays constant
     * while scrolling.
     */
    public void updateBackgroundColor(int position, float positionOffset, int state) {

        if (position < 1 && 0.0f == positionOffset) {
            entryBackground.setBackgroundColor(entryColor);
        } else if (position < 1 && 0.0f < positionOffset && positionOffset < 1.0f) {
            int r, g, b;
            int sourceColor;
            switch (state) {
                case 37:
                case 40:
                    sourceColor = 0xff8400;
                    break;
                case 36:
                    sourceColor = 0x2d3246;
                    break;
                case 38:
                    sourceColor = 0xdc141e;
                    break;
                default:
                    sourceColor = 0x0078ff;
                    break;
            }
            // Splits the 24-bit source color into channels; for example, 0xdc141e gives r 220, g
            // 20, b 30.
            r = sourceColor >> 16 & 0xFF;
            g = sourceColor >> 8 & 0xFF;
            b = sourceColor & 0xFF;

            // blend towards 0x0078ff as the page scrolls
            int dr = (int) ((0x00 - r) * positionOffset);
            // Each channel moves by the offset times its distance to the target, truncated toward
            // zero. Example for 0xdc141e at offset 0.5: r becomes 220-110=110, g becomes 20+50=70,
            // and b becomes 30+112=142 (112.5 truncated). Alpha is always 0xff.
            int dg = (int) ((0x78 - g) * positionOffset);
            int db = (int) ((0xff - b) * positionOffset);
            int newColor = Color.argb(0xff, r + dr, g + dg, b + db);
            entryBackground.setBackgroundColor(newColor);
        } else {
            // Reached when the position is 1 or more, or when position 0 reports an offset of 1 or
            // more.
            entryBackground.setBackgroundColor((resources.getColor(R.color.color_wifi_entry_safe)));
        }
    }

    private void registerWifiReceiver() {
        // Listens for the app's own connection-state broadcast; the receiver stays registered
        // until onDestroy.
        IntentFilter filter = new IntentFilter("com.sydelia.wifix.android.WIFI_CONN_STATE");
        activity.registerReceiver(wifiStateReceiver, filter);
    }

    private void unregisterWifiReceiver() {
        activity.unregisterReceiver(wifiStateReceiver);
    }

    /**
     * Must be called once for each createView, because unregisterReceiver throws
     * IllegalArgumentException for a receiver that is not registered.
     */
    public void onDestroy() {
        unregisterWifiReceiver();
        hotspotHelper = null;
    }

    /**
     * Turns each connection broadcast into a snackbar showing the "msg" extra. Codes 200 and 302
     * get the version with the request action; anything else, including a missing code read as 1,
     * gets the plain long snackbar.
     */
    BroadcastReceiver wifiStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String msg = intent.getStringExtra("msg");
            int errorCode = intent.getIntExtra("wifi_conn_state", 1);
            if (200 == errorCode || 302 == errorCode) {
                showSnackbarWithAction(msg);
            } else {
                showSnackbar(msg);
            }
        }
    };

    /**
     * Reports a failed hotspot query through the plain long snackbar.
     */
    public void showQueryFailed() {
        showSnackbar(activity.getResources().getString(R.string.text_query_hotspots_fail_content));
    }


    /**
     * Delegates to loadToolBoxItems.
     */
    public void onLoadToolBoxItems(ArrayList<ToolBoxItem> toolBoxItems) {
        loadToolBoxItems(toolBoxItems);
    }

    /** The toolbox's native ads have arrived (DeviceInfo.toolboxAds): the news list shows them too. */
    public void onLoadToolBoxAds() {
        newsPage.showAds();
    }

    /**
     * Ignores null. The first call puts an empty-title item at index 0 of the caller's own list
     * and builds the adapter on that same list. Later calls append to the adapter's items instead,
     * so the blank item appears only once. The adapter is attached and refreshed on the main
     * thread, so the method can be called from a background thread.
     */
    public void loadToolBoxItems(ArrayList<ToolBoxItem> toolBoxItems) {
        if (toolBoxItems != null) {

            AppLog.error("onLoadToolBoxItems(" + toolBoxItems.size() + ")");
            if (toolboxAdapter != null) {
                toolboxAdapter.getItems().addAll(toolBoxItems);
            } else {

                ToolBoxItem item = new ToolBoxItem();
                item.title = "";
                toolBoxItems.add(0, item);
                toolboxAdapter = new InfoAdapter(toolBoxItems);
            }

            MainHandler.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    toolboxRecyclerView.setAdapter(toolboxAdapter);
                    toolboxAdapter.notifyDataSetChanged();
                }
            });
        }
    }


}
