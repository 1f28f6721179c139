/*
 * Drives the main screen's toolbar and its navigation drawer. initToolbar binds the toolbar views
 * from the activity layout and must run first, because the later methods use those fields.
 * initDrawer builds the drawer, whose items open dialogs or screens, and must run before the menu
 * icon is tapped or saveDrawerState is called. The wifiOn flag, the switch icon, the toolbar
 * background and the content layout's visibility are kept in step by updateWifiState,
 * showWifiDisabled, switchWifiOn and markWifiOn, while wifiStateListener recolours the switch as
 * the connection state changes. Switch taps go to the listener given to setWifiSwitchListener, and
 * showDrawerAd puts a native ad into the drawer header.
 */
package com.sydelia.wifix.ui.connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.NativeAd;
import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.AppConfig;
import com.sydelia.wifix.data.SecureConfig;
import com.sydelia.wifix.data.CacheStore;
import com.sydelia.wifix.data.crypto.CryptoManager;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.DeviceUtils;
import com.sydelia.wifix.network.DialogUtil;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.activity.WifiXAboutActivity;
import com.sydelia.wifix.ui.activity.WifiXFeedbackActivity;
import com.sydelia.wifix.ui.activity.WifiXSettingActivity;
import com.sydelia.wifix.ui.home.WifiHomeController;
import com.sydelia.wifix.ui.widget.dialog.InviteDialog;
import com.sydelia.wifix.ui.widget.dialog.RateDialog;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.holder.DimenHolder;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.Locale;

import open.lib.supplies.sdk.request.NativeRes;

public class WifiToolbarPresenter extends BasePresenter {
    WifiHomeController.WifiSwitchListener switchListener;
    Toolbar toolbar;
    Resources resources;
    ImageView wifiSwitch, adsIcon, adsNewTips, drawerIcon;
    View toolbarShadow;
    CoordinatorLayout contentLayout;
    /**
     * Decides whether the next switch tap turns wifi off or on; it starts true until
     * updateWifiState or one of the show, mark or switch methods sets it.
     */
    boolean wifiOn = true;
    TextView titleView;
    /**
     * Language code the language dialog applies on OK; it is reset to the device default each time
     * the dialog opens and then overwritten by each row the user taps.
     */
    String language = "";
    /**
     * Null until initDrawer runs; isDrawerOpen, closeDrawer and showDrawerAd check for that, while
     * the menu icon click and saveDrawerState assume it is set.
     */
    private Drawer drawer = null;
    // Tints the wifi switch according to the state the connect page reports
    public WifiConnectPage.ConnectStateListener wifiStateListener = new WifiConnectPage.ConnectStateListener() {
        @Override
        public void onSafeState() {
            wifiSwitch.setBackgroundResource(R.drawable.wifi_switch_on);
        }

        @Override
        public void onScanning() {
            wifiSwitch.setBackgroundResource(R.drawable.wifi_switch_on_org);
        }

        @Override
        public void onDangerState() {
            wifiSwitch.setBackgroundResource(R.drawable.wifi_switch_on_red);
        }
    };

    public WifiToolbarPresenter(Activity activity) {
        super(activity);
        resources = activity.getResources();
    }


    /**
     * Only binds the toolbar; the drawer is built separately by initDrawer because it needs the
     * saved-state bundle.
     */
    public void init() {
        initToolbar();
    }

    @SuppressLint("InflateParams")
    public View initToolbar() {
        toolbar = (Toolbar) activity.findViewById(R.id.wifix_tool_bar);
        View v = toolbar.findViewById(R.id.toolbar_title_view);
        drawerIcon = (ImageView) v.findViewById(R.id.toolbar_icon);
        drawerIcon.setImageDrawable(resources.getDrawable(R.drawable.selector_toolbar_left_menu));
        drawerIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnalyticsHub.getInstance().trackOtherBehavior("LJ_CLICK_MENU");
                // drawer is only assigned in initDrawer, so that must have run before the user can
                // tap this icon.
                drawer.openDrawer();
            }
        });
        titleView = (TextView) v.findViewById(R.id.toolbar_title);
        titleView.setText(R.string.app_name);
        // Loads the Roboto typeface from the app's assets on every call.
        titleView.setTypeface(Typeface.createFromAsset(activity.getAssets(), "fonts/Roboto-Regular.ttf"));
        wifiSwitch = (ImageView) v.findViewById(R.id.toolbar_menu);
        adsIcon = (ImageView) v.findViewById(R.id.toolbar_ads);
        adsNewTips = (ImageView) v.findViewById(R.id.toolbar_ads_new_tips);
        toolbarShadow = activity.findViewById(R.id.entry_toolbar_shadow);
        wifiSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (wifiOn) {
                    // switchListener must be set through setWifiSwitchListener before the user can
                    // tap, otherwise this throws a NullPointerException.
                    switchListener.onSwitchOff();
                } else {
                    switchListener.onSwitchOn(true);
                }
            }
        });
        contentLayout = (CoordinatorLayout) activity.findViewById(R.id.entry_center_content);
        // contentLayout and wifiSwitch must be assigned before this call, since updateWifiState
        // changes their visibility and background at once.
        updateWifiState();
        resources = activity.getResources();
        return null;
    }

    public void initDrawer(Bundle savedState) {
        // The drawer is 260dp wide and the header is 320dp, converted to pixels for the current
        // screen density.
        // Passing savedState restores the drawer's open state and selection after recreation. Each
        // item's identifier, from 1 to 7, is fixed by the order of the entries.
        drawer = new DrawerBuilder().withDrawerWidthPx(DeviceUtils.dp2px(activity, 260.0F)).withActivity(activity)
                .withHeaderHeight(DimenHolder.fromPixel(DeviceUtils.dp2px(activity, 320.0F))).withSavedInstance(savedState)
                .withSelectedItem(-1).withSliderBackgroundColor(resources.getColor(R.color.material_drawer_background))
                .addDrawerItems(new PrimaryDrawerItem().withName(R.string.navigation_invite).withIcon(R.drawable.navigation_share).withIdentifier(1L).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        AnalyticsHub.getInstance().trackSidebarSwf();
                        new InviteDialog(activity).show();
                        drawer.setSelection(-1);
                        return false;
                    }
                }), new PrimaryDrawerItem().withName(R.string.navigation_feedback).withIcon(R.drawable.navigation_feedback).withIdentifier(2L).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        AnalyticsHub.getInstance().trackSidebarFeedback();
                        activity.startActivity(new Intent(activity, WifiXFeedbackActivity.class));
                        drawer.setSelection(-1);
                        return false;
                    }
                }), new PrimaryDrawerItem().withName(R.string.navigation_g_score).withIcon(R.drawable.navigation_rate).withIdentifier(3L).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        AnalyticsHub.getInstance().trackSidebarRateUs();
                        AnalyticsHub.getInstance().trackRateUsShow("CLICK");
                        new RateDialog(activity).show();
                        drawer.setSelection(-1);
                        return false;
                    }
                }), new PrimaryDrawerItem().withName(R.string.text_language).withIcon(R.drawable.navigation_language).withIdentifier(4L).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        AnalyticsHub.getInstance().trackSidebarLanguage();
                        showLanguageDialog();
                        drawer.setSelection(-1);
                        return false;
                    }
                }), new PrimaryDrawerItem().withName(R.string.navigation_update).withIcon(R.drawable.navigation_check).withIdentifier(5L).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {

                        // Any exception from decrypting the app id or starting the update request
                        // is printed and swallowed, and the selection is still cleared afterwards.
                        try {
                            AnalyticsHub.getInstance().trackSidebarCfu();
                            DialogUtil.requestUpdate(activity, CryptoManager.getInstance().loadAndDecrypt(SecureConfig.APP_ID), DeviceUtils.getAndroidId(activity), AppConfig.UPDATE_TYPE, true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        drawer.setSelection(-1);
                        return false;
                    }
                }), new PrimaryDrawerItem().withName(R.string.toolbar_title_setting).withIcon(R.drawable.navigation_settings).withIdentifier(6L).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {

                    @Override
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        // Only the tracking call is guarded, so the settings screen still opens if
                        // tracking throws.
                        try {
                            AnalyticsHub.getInstance().trackSidebarSetting();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        openSettings();
                        drawer.setSelection(-1);
                        return false;
                    }
                }), new PrimaryDrawerItem().withName(R.string.navigation_about).withIcon(R.drawable.navigation_about).withIdentifier(7L).withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                    public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                        AnalyticsHub.getInstance().trackSidebarAbout();
                        openAbout();
                        drawer.setSelection(-1);
                        return false;
                    }
                })
        ).withOnDrawerListener(new Drawer.OnDrawerListener() {
            @Override
            public void onDrawerSlide(View view, float slideOffset) {
            }

            @Override
            public void onDrawerOpened(View view) {
                AnalyticsHub.getInstance().trackNavigationBehavior("LJ_SLIDERIGHT_MENU");
            }

            @Override
            public void onDrawerClosed(View view) {
                AnalyticsHub.getInstance().trackNavigationBehavior("LJ_SLIDELEFT_MENU");
            }
        }).withOnDrawerItemLongClickListener(new Drawer.OnDrawerItemLongClickListener() {
            // Long clicks are never consumed, so the library's default handling applies.
            public boolean onItemLongClick(View view, int position, IDrawerItem drawerItem) {
                if (drawerItem instanceof SecondaryDrawerItem) {
                }
                return false;
            }
        }).build();
    }

    /**
     * Needs initDrawer to have run; the bundle written here is what initDrawer reads back through
     * withSavedInstance after the activity is recreated.
     */
    public void saveDrawerState(Bundle savedState) {
        drawer.saveInstanceState(savedState);
    }

    /**
     * Returns false before initDrawer has built the drawer.
     */
    public boolean isDrawerOpen() {
        return ((drawer != null) && drawer.isDrawerOpen());
    }


    private void openAbout() {
        activity.startActivity(new Intent(activity, WifiXAboutActivity.class));
    }

    private void openSettings() {
        activity.startActivity(new Intent(activity, WifiXSettingActivity.class));

    }

    public void closeDrawer() {
        if ((drawer != null) && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        }
    }

    /**
     * A disabled view does not deliver clicks, so while this is false the drawer cannot be opened
     * from the icon.
     */
    public void setDrawerIconEnabled(boolean isEnable) {
        drawerIcon.setEnabled(isEnable);
    }

    /**
     * Marks wifi as off so the next switch tap calls onSwitchOn, hides the main content and shows
     * the off icon. The toolbar is made transparent here, whereas updateWifiState gives the off
     * state a coloured toolbar.
     */
    public void showWifiDisabled() {
        wifiOn = false;

        contentLayout.setVisibility(View.GONE);
        setToolbarBackground(resources.getDrawable(android.R.color.transparent));
        wifiSwitch.setBackgroundResource(R.drawable.wifi_switch_off);

    }

    /**
     * Always shows the content and clears the toolbar background; the flag, the connection lookup
     * and the switch icon change only when wifi was marked off, so repeated calls do no more than
     * that.
     */
    public void switchWifiOn() {
        AppLog.error(("switchWifiOn"));

        setToolbarBackground(resources.getDrawable(android.R.color.transparent));
        contentLayout.setVisibility(View.VISIBLE);
        if (!wifiOn) {
            wifiOn = true;
            WifiHelper.getInstance().getCurrentConnection();
            wifiSwitch.setBackgroundResource(R.drawable.wifi_switch_on);
        }
    }

    /**
     * Sets the on state without changing the content layout's visibility or looking up the
     * connection, unlike switchWifiOn.
     */
    public void markWifiOn() {
        wifiOn = true;
        wifiSwitch.setBackgroundResource(R.drawable.wifi_switch_on);
        setToolbarBackground(resources.getDrawable(android.R.color.transparent));


    }


    /**
     * Applies the state reported by WifiHelper to the flag, toolbar background, switch icon and
     * content visibility: values 1 and 2 give the off look, 3 gives the on look, and any other
     * value leaves everything as it was.
     */
    public void updateWifiState() {
        WifiInfo info = WifiHelper.getInstance().getCurrentConnection();
        if (info != null) {
            String bssid = info.getBSSID();
            if (CacheStore.getInstance(activity).getJson(bssid) != null) {
            }
        }

        switch (WifiHelper.getInstance().getWifiState()) {
            case 1:
            case 2:
                wifiOn = false;
                setToolbarBackground(resources.getDrawable(R.color.color_toobar_wifi_off));
                wifiSwitch.setBackgroundResource(android.R.color.transparent);
                contentLayout.setVisibility(View.GONE);
                break;
            case 3:
                wifiOn = true;
                setToolbarBackground(resources.getDrawable(android.R.color.transparent));
                contentLayout.setVisibility(View.VISIBLE);
                wifiSwitch.setBackgroundResource(R.drawable.wifi_switch_on);
            // Case 3 has no break and falls into default, which only breaks, so the outcome is the
            // same.
            default:
                break;

        }
    }

    /**
     * Must be called before the user can tap the switch; only the latest listener is kept.
     */
    public void setWifiSwitchListener(WifiHomeController.WifiSwitchListener switchListener) {
        this.switchListener = switchListener;
    }

    /**
     * The dialog cannot be cancelled and has only an allow button, so the only way out is through
     * the given listener, which receives the dialog and button id unchanged.
     */
    public void showPermissionRationale(final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setPositiveButton(R.string.text_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(@NonNull DialogInterface dialog, int which) {
                        listener.onClick(dialog, which);
                    }
                }).setCancelable(false).setMessage(activity.getText(R.string
                        .text_wifi_state_permission_rationale));

        builder.show();
    }

    /**
     * Posts the change through runOnUiThread, so callers may be on any thread: on the UI thread it
     * runs at once, and from any other thread it is queued.
     */
    public void setToolbarBackground(final Drawable background) {
        activity.runOnUiThread(new Runnable() {
            public void run() {
                toolbar.setBackgroundDrawable(background);
            }
        });
    }

    /**
     * Shows a single-choice list of nine languages, preselecting the one saved under saveLanguage.
     * On OK it logs the old and new codes and passes the chosen code to
     * DeviceUtils.restartWithLanguage.
     */
    public void showLanguageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(resources.getString(R.string.text_language));

        int checked = 0;//default english
        // The display names, the codes and the switch below must keep the same order: index i of
        // languages shows lang[i], and case i picks that same code.
        String[] languages = new String[]{"English", "Việt Nam", "العربية\u00a0", "ไทย", "Español", "Português", "Türkçe", "Deutsch", "Indonesia"};
        String[] lang = new String[]{"en", "vi", "ar", "th", "es", "pt", "tr", "de", "in"};
        String savedL = PrefsUtil.getString(activity, "saveLanguage");
        // If nothing is saved or the saved code matches no entry, checked stays 0 and English is
        // preselected; for example, a saved de gives checked 7.
        for (int index = 0; index < lang.length; index++) {
            if (lang[index].equals(savedL)) {
                checked = index;
            }
        }
        // Because language starts as the device default's code, pressing OK without tapping a row
        // applies that code, not the preselected row's code, when the two differ.
        language = Locale.getDefault().getLanguage();
        builder.setSingleChoiceItems(languages, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        language = "en";
                        break;
                    case 1:
                        language = "vi";
                        break;
                    case 2:
                        language = "ar";
                        break;
                    case 3:
                        language = "th";
                        break;
                    case 4:
                        language = "es";
                        break;
                    case 5:
                        language = "pt";
                        break;
                    case 6:
                        language = "tr";
                        break;
                    case 7:
                        language = "de";
                        break;
                    case 8:
                        language = "in";
                        break;
                    default:
                        AppLog.error("wrong language");
                        break;
                }
            }
        });
        builder.setPositiveButton(resources.getString(R.string.OK), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                String current = Locale.getDefault().getLanguage();

                // The event reads current#chosen, for example en#vi when switching from English to
                // Việt Nam.
                AnalyticsHub.getInstance().trackLangOk(current + "#" + language);
                DeviceUtils.restartWithLanguage(activity, language);
            }
        });
        builder.setNegativeButton(resources.getString(R.string.text_cancel_upper_case), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only logs; language keeps whatever row was tapped but is reset the next
                // time the dialog opens.
                AnalyticsHub.getInstance().trackLangCancel();
            }
        });

        builder.show();
    }

    public void showDrawerAd(NativeRes adInfo) {
        // Does nothing until initDrawer has built the drawer. Otherwise it inflates the sliding ad
        // layout, fills in the title and icon, and replaces the drawer header, whose height was
        // fixed at 320dp in initDrawer.
        if (drawer != null) {

            View nativeAdView = View.inflate(activity, R.layout.sliding_ad_view, null);
            TextView ad_title = (TextView) nativeAdView.findViewById(R.id.ad_title);
            TextView ad_btn = (TextView) nativeAdView.findViewById(R.id.btn_ad_more);

            ImageView ad_icon = (ImageView) nativeAdView.findViewById(R.id.ad_icon);

            LinearLayout ll_list_left_ad = (LinearLayout) nativeAdView.findViewById(R.id.list_ad_spot);
            // The AdChoices view is added only for Facebook native ads; removeAllViews runs first
            // so the spot holds just one of them.
            if (adInfo.getAdObject() instanceof NativeAd) {
                final com.facebook.ads.AdChoicesView adChoicesview = new com.facebook.ads.AdChoicesView(activity, (NativeAd) adInfo.getAdObject(), true);
                ll_list_left_ad.removeAllViews();
                ll_list_left_ad.addView(adChoicesview);
            }

            ad_title.setText(adInfo.getAdTitle());

            // Glide loads the icon as a bitmap in the background and sets it on the view when it
            // arrives.
            com.bumptech.glide.Glide.with(activity).load(adInfo.getAdIconImageUrl()).asBitmap().into(ad_icon);
            // Only the more button is passed to registerAdView; the title and icon are not.
            adInfo.registerAdView(ad_btn);

            drawer.setHeader(nativeAdView);

        }
    }
}
