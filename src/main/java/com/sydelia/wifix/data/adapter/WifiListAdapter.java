/*
 * Feeds a sticky-header ListView one flat list of rows built from scanned hotspots. Section 522
 * holds the hotspots that WifiHelper.filterAvailable returns and section 523 holds the rest;
 * buildSections inserts an ad row after every second hotspot while ads remain, and adds a single
 * empty-tips row to a section with no hotspots. getHeaderId groups rows by section id, and
 * getHeaderView shows each section's title with a count of its hotspot rows only. getView draws
 * each row as an ad, an empty tip or a hotspot, and records the first shared open-section row it
 * draws as targetView. updateHotspots rebuilds the rows and counts, then redraws.
 */
package com.sydelia.wifix.data.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.sydelia.wifix.R;
import com.sydelia.wifix.data.DeviceInfo;
import com.sydelia.wifix.data.bean.ResultAD;
import com.sydelia.wifix.data.entity.HotspotRow;
import com.sydelia.wifix.data.entity.SectionHeader;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.MainHandler;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.widget.SmallProgressView;

import java.util.ArrayList;
import java.util.List;

import open.lib.supplies.sdk.request.NativeRes;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class WifiListAdapter extends BaseAdapter implements StickyListHeadersAdapter {

    /**
     * Fired only from hotspot rows. It receives the ListView, the row's view and the row's
     * position in the flat list.
     */
    public static interface OnItemClickListener {

        public void onItemClick(View parent, View view, int position);
    }

    private LayoutInflater inflater;
    /**
     * These count hotspot rows only; ad rows and empty-tips rows are left out. They are recomputed
     * whenever the sections are rebuilt.
     */
    private int openCount = 0;
    private int closedCount = 0;

    /**
     * Starts at 100, so only a row at a position below 100 can be recorded as the target.
     */
    private int targetPosition = 100;

    private Context context;
    private Resources resources;

    /**
     * Static, so the same value is shared by every instance. A hotspot row whose SSID equals it
     * shows the running connecting spinner instead of an indicator or label.
     */
    public static String connectedSsid = "";
    private Typeface typeface;

    /**
     * The view of the first shared, secured open-section row that getView has drawn. Once set, it
     * is not replaced, and updateHotspots does not clear it.
     */
    private View targetView;

    /**
     * Index 0 is the open section and index 1 the closed one; buildSections reads them by those
     * indexes.
     */
    private List<SectionHeader> headers;
    /**
     * Flat row list in display order. Each row carries either a hotspot, an ad, or empty tips
     * (when it has neither a hotspot nor an ad).
     */
    private List<HotspotRow> sections;

    /**
     * Cached reference to DeviceInfo.resultAds, taken by getAds.
     */
    private List<ResultAD> ads;

    OnItemClickListener listener;

    public View getTargetView() {
        return targetView;
    }

    public int getTargetPosition() {
        return targetPosition;
    }

    public OnItemClickListener getListener() {
        return listener;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * The headers must be filled before buildSections runs, because it reads their titles and
     * empty tips.
     */
    public WifiListAdapter(Context context, List<WifiHotspots> hotspots) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        resources = context.getResources();

        headers = new ArrayList<>();
        SectionHeader openSection = new SectionHeader();
        openSection.title = resources.getString(R.string.text_open_free_wifi);
        openSection.emptyTips = resources.getString(R.string.text_open_empty_tips);
        headers.add(openSection);

        SectionHeader closedSection = new SectionHeader();
        closedSection.title = resources.getString(R.string.text_close_wifi);
        closedSection.emptyTips = resources.getString(R.string.text_close_empty_tips);
        headers.add(closedSection);

        sections = buildSections(hotspots, headers);
        AppLog.debug("sections.size = " + sections.size());

        // 522 is the open section, 523 the closed one
        openCount = countSectionItems(522, sections);
        closedCount = countSectionItems(523, sections);

        // Bold face shared by the label and ad-click views of every item holder.
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");

    }

    @Override
    public View getHeaderView(int position, View view, ViewGroup viewGroup) {

        HeaderHolder headerHolder;
        // A header view is inflated once and then reused through the holder kept in its tag.
        if (view == null) {
            headerHolder = new HeaderHolder();
            view = inflater.inflate(R.layout.layout_wifix_wifi_group, null);
            headerHolder.groupNameView = (TextView) view.findViewById(R.id.text_wifi_group);
            headerHolder.spotsCountView = (TextView) view.findViewById(R.id.text_spots_count);
            view.setTag(headerHolder);
        } else {
            headerHolder = (HeaderHolder) view.getTag();
        }

        HotspotRow header = sections.get(position);
        headerHolder.groupNameView.setText(header.getSectionTitle());

        // Any section id other than 522 shows the closed count.
        int count = 522 == header.getSectionId() ? openCount : closedCount;
        headerHolder.spotsCountView.setText(count + " " + resources.getString(R.string.text_hotspots));
        return view;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same section id sit next to each other in the list, so this id is enough
        // for the list to group them under one sticky header.
        HotspotRow hotspotRow = sections.get(position);
        return hotspotRow.getSectionId();
    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int i) {
        return sections.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when buildSections inserts or removes rows.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ItemHolder itemHolder;

        // Views are looked up only when a row view is first inflated; recycled views reuse the
        // holder stored in their tag.
        if (convertView == null) {
            itemHolder = new ItemHolder();
            convertView = inflater.inflate(R.layout.layout_wifix_wifi_list_item, null);
            itemHolder.signalView = (TextView) convertView.findViewById(R.id.list_item_wifi_signal);
            itemHolder.nameView = (TextView) convertView.findViewById(R.id.list_item_wifi_name);
            itemHolder.indicatorView = (ImageView) convertView.findViewById(R.id.list_item_wifi_indicator);
            itemHolder.labelView = (TextView) convertView.findViewById(R.id.label);
            itemHolder.labelView.setTypeface(typeface);
            itemHolder.emptyTipsView = (TextView) convertView.findViewById(R.id.list_item_empty_tips);
            itemHolder.connectingView = (SmallProgressView) convertView.findViewById(R.id.wifi_connecting);

            itemHolder.adClickView = (TextView) convertView.findViewById(R.id.list_ad_click);
            itemHolder.adClickView.setTypeface(typeface);

            itemHolder.adSpotView = (LinearLayout) convertView.findViewById(R.id.list_ad_spot);
            itemHolder.containerView = (RelativeLayout) convertView.findViewById(R.id.list_container);

            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ItemHolder) convertView.getTag();
        }

        final HotspotRow hotspotRow = sections.get(position);
        AppLog.error(hotspotRow.toString());
        // the row a view shows now, so a late ad icon lands only on its own row
        itemHolder.signalView.setTag(hotspotRow);
        // A row with no hotspot is an ad when it has an ad, and otherwise an empty-tips row.
        if (hotspotRow.getHotspot() == null) {
            if (hotspotRow.getAd() != null) {
                // show ad
                NativeRes nr = hotspotRow.getAd().getAdData();
                // The signal view is made invisible rather than gone so it keeps its space until
                // the icon arrives.
                itemHolder.signalView.setVisibility(View.INVISIBLE);
                itemHolder.signalView.setText("");
                itemHolder.nameView.setVisibility(View.VISIBLE);
                itemHolder.connectingView.setVisibility(View.GONE);
                itemHolder.indicatorView.setVisibility(View.GONE);
                itemHolder.labelView.setVisibility(View.GONE);
                itemHolder.emptyTipsView.setVisibility(View.GONE);
                itemHolder.adClickView.setVisibility(View.GONE);
                itemHolder.adSpotView.setVisibility(View.GONE);

                // Both checks test the title; an empty title empties the name.
                if (TextUtils.isEmpty(nr.getAdTitle()) || TextUtils.isEmpty(nr.getAdTitle()))
                    itemHolder.nameView.setText("");
                else {
                    // Titles longer than 30 characters are cut to 30; for example, a 42-character
                    // title shows its first 30.
                    itemHolder.nameView.setText(nr.getAdTitle().length() > 30 ?
                        nr.getAdTitle().substring(0, 30) : nr.getAdTitle());
                }

                String url = nr.getAdIconImageUrl();
                // With no icon URL, the ad-click and AdChoices views stay hidden, but the ad is
                // still registered below.
                if (!TextUtils.isEmpty(url)) {
                    try {
                        final ItemHolder iconHolder = itemHolder;
                        Glide.with(context)
                            .load(url)
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into((new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(final Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                    AppLog.error("wifiListView ad image loaded");
                                    // The bitmap is applied through the main handler because it
                                    // changes views. If the holder has been recycled to another
                                    // row by then, the icon is dropped.
                                    MainHandler.getMainHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (iconHolder.signalView.getTag() != hotspotRow) {
                                                return;
                                            }
                                            // The bitmap is drawn at 80 by 80 pixels as the top
                                            // compound drawable, above the signal view's empty
                                            // text.
                                            final Drawable d = new BitmapDrawable(bitmap);
                                            d.setBounds(0, 0, 80, 80);
                                            iconHolder.signalView.setVisibility(View.VISIBLE);
                                            iconHolder.signalView.setCompoundDrawables(null, d, null, null);
                                        }
                                    });
                                }
                            }));

                        itemHolder.adClickView.setVisibility(View.VISIBLE);

                        // AdChoices is added only for a Facebook NativeAd, and the container is
                        // cleared first so it holds one view.
                        if (nr.getAdObject() instanceof NativeAd) {
                            itemHolder.adSpotView.setVisibility(View.VISIBLE);
                            AdChoicesView adChoicesView = new AdChoicesView(context, (NativeAd) nr.getAdObject(), true);
                            itemHolder.adSpotView.removeAllViews();
                            itemHolder.adSpotView.addView(adChoicesView);

                        }

                    } catch (Exception e) {
                        // Any exception from starting the image request or building AdChoices is
                        // only printed; the row keeps the views already set.
                        e.printStackTrace();
                    }

                }
                AppLog.error("wifiListView inject ad");
                // The ad is registered on the ad-click view on every bind of this row.
                nr.registerAdView(itemHolder.adClickView);

            } else {
                // for empty tips
                itemHolder.signalView.setVisibility(View.GONE);
                // An empty-tips row hides every other view and shows only its tip text.
                itemHolder.nameView.setVisibility(View.GONE);
                itemHolder.indicatorView.setVisibility(View.GONE);
                itemHolder.labelView.setVisibility(View.GONE);
                itemHolder.emptyTipsView.setVisibility(View.VISIBLE);

                itemHolder.emptyTipsView.setText(hotspotRow.getEmptyTips());
                itemHolder.connectingView.setVisibility(View.GONE);

                itemHolder.adClickView.setVisibility(View.GONE);
                itemHolder.adSpotView.setVisibility(View.GONE);
            }

        } else {
            // Hotspot row: the ad views are hidden because this view may last have shown an ad.
            itemHolder.adClickView.setVisibility(View.GONE);
            itemHolder.adSpotView.setVisibility(View.GONE);
            itemHolder.signalView.setVisibility(View.VISIBLE);
            itemHolder.nameView.setVisibility(View.VISIBLE);
            itemHolder.emptyTipsView.setVisibility(View.GONE);

            // The spinner is started only if it is not already running, so rebinding the same row
            // does not restart it.
            if (!TextUtils.isEmpty(connectedSsid) && connectedSsid.equals(hotspotRow.getHotspot().getSsid())) {
                if (!itemHolder.connectingView.isRunning()) {
                    itemHolder.indicatorView.setVisibility(View.GONE);
                    itemHolder.labelView.setVisibility(View.GONE);
                    itemHolder.connectingView.setVisibility(View.VISIBLE);
                    itemHolder.connectingView.start();
                }
            } else {
                // Any other row stops a spinner left running by an earlier row that used this
                // view.
                if (itemHolder.connectingView.isRunning()) {
                    itemHolder.connectingView.stop();
                    itemHolder.connectingView.setVisibility(View.GONE);
                }

                if (522 == hotspotRow.getSectionId()) {
                    // show wifi icon indicator
                    // if wifi connected then show indicator
                    // else show the label for hotspots that have one
                    WifiInfo currentConnected = getConnectedWifiInfo();
                    if (currentConnected != null) {
                        String ssid = hotspotRow.getHotspot().getSsid();
                        String connectedSSID = currentConnected.getSSID();
                        if (!TextUtils.isEmpty(connectedSSID))
                            connectedSSID = connectedSSID.replace("\"", "");

                        if (currentConnected != null
                            && !TextUtils.isEmpty(ssid)
                            && !TextUtils.isEmpty(connectedSSID)
                            && ssid.equals(connectedSSID)) {
                            itemHolder.labelView.setVisibility(View.GONE);
                            itemHolder.indicatorView.setVisibility(View.VISIBLE);
                            itemHolder.indicatorView.setImageResource(R.drawable.ic_item_connected);

                        } else {
                            // A security type of 0 is drawn with the unlocked icons below, and
                            // such rows get neither the label nor the indicator.
                            if (hotspotRow.getHotspot().getSecurityType() == 0) {
                                itemHolder.indicatorView.setVisibility(View.GONE);
                                itemHolder.labelView.setVisibility(View.GONE);
                                // show nothing

                            } else {
                                if (hotspotRow.getHotspot().isShared()) {
                                    itemHolder.indicatorView.setVisibility(View.GONE);
                                    itemHolder.labelView.setVisibility(View.VISIBLE);
                                    // The first shared row drawn below position 100 becomes the
                                    // target, and this view is kept for getTargetView.
                                    if (null == targetView && targetPosition > position) {
                                        targetView = convertView;
                                        targetPosition = position;
                                    }

                                } else {
                                    itemHolder.indicatorView.setVisibility(View.GONE);
                                    itemHolder.labelView.setVisibility(View.GONE);
                                }
                            }

                        }
                    } else {
                        // No current connection: the same label and target rules apply, without
                        // the connected indicator.
                        itemHolder.labelView.setVisibility(View.GONE);
                        itemHolder.indicatorView.setVisibility(View.GONE);
                        if (hotspotRow.getHotspot().getSecurityType() == 0) {
                            itemHolder.indicatorView.setVisibility(View.GONE);
                            itemHolder.labelView.setVisibility(View.GONE);
                            // show nothing

                        } else {
                            if (hotspotRow.getHotspot().isShared()) {
                                if (null == targetView && targetPosition > position) {
                                    targetView = convertView;
                                    targetPosition = position;
                                }

                                itemHolder.indicatorView.setVisibility(View.GONE);
                                itemHolder.labelView.setVisibility(View.VISIBLE);

                            } else {
                                itemHolder.indicatorView.setVisibility(View.GONE);
                                itemHolder.labelView.setVisibility(View.GONE);
                            }
                        }

                    }

                } else {
                    // Closed-section rows never show an indicator or label.
                    itemHolder.labelView.setVisibility(View.GONE);
                    itemHolder.indicatorView.setVisibility(View.GONE);
                }
                // Reached only when this row's SSID is not the connecting one, so the spinner is
                // hidden.
                itemHolder.connectingView.setVisibility(View.GONE);
            }

            WifiHotspots spots = hotspotRow.getHotspot();

            String wifiSSID = spots.getSsid();
            // Names longer than 20 characters show 15 characters plus "..."; for example, a
            // 24-character SSID displays as 18 characters.
            if (wifiSSID.length() > 20) wifiSSID = wifiSSID.substring(0, 15) + "...";
            itemHolder.nameView.setText(wifiSSID);

            // The level is treated as a percentage and truncated to an int before it is banded.
            int level = (int) spots.getLevel();

            Resources resource = context.getResources();
            Drawable signal = null;
            String signalLevel = "";
            // Bands pick the icon: below 33 gives the 40 icon, 33 to 65 the 60 icon, 66 to 99 the
            // 80 icon, and exactly 100 the 100 icon. For example, 72 gives the 80 icon. Only
            // open-section rows with security type 0 use the unlocked set.
            if (522 == hotspotRow.getSectionId()) {
                // open wifi
                if (spots.getSecurityType() == 0) {
                    // open wifi
                    if (level < 33) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_40);
                    } else if (level < 66) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_60);
                    } else if (level >= 66 && level <= 99) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_80);
                    } else if (level == 100) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_100);
                    }
                } else {
                    // secured wifi
                    if (level < 33) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_lock_40);
                    } else if (level < 66) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_lock_60);
                    } else if (level >= 66 && level <= 99) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_lock_80);
                    } else if (level == 100) {
                        signalLevel = level + "%";
                        signal = resource.getDrawable(R.drawable.wifi_signal_lock_100);
                    }
                }

            } else {
                if (level < 33) {
                    signalLevel = level + "%";
                    signal = resource.getDrawable(R.drawable.wifi_signal_lock_40);
                } else if (level < 66) {
                    signalLevel = level + "%";
                    signal = resource.getDrawable(R.drawable.wifi_signal_lock_60);
                } else if (level >= 66 && level <= 99) {
                    signalLevel = level + "%";
                    signal = resource.getDrawable(R.drawable.wifi_signal_lock_80);
                } else if (level == 100) {
                    signalLevel = level + "%";
                    signal = resource.getDrawable(R.drawable.wifi_signal_lock_100);
                }
            }

            // The text is the level with a percent sign whatever the band; for example, 72 shows
            // "72%".
            signalLevel = level + "%";
            itemHolder.signalView.setText(signalLevel);

            // Bounds use the drawable's intrinsic width and minimum height, because
            // setCompoundDrawables draws nothing without bounds.
            signal.setBounds(0, 0, signal.getIntrinsicWidth(), signal.getMinimumHeight());
            itemHolder.signalView.setCompoundDrawables(null, signal, null, null);

            // The row view and position are captured, so the click reports the view and position
            // of this bind.
            final View anchorView = convertView;
            itemHolder.containerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener() != null) getListener().onItemClick(parent, anchorView,
                        position);
                }
            });
        }

        return convertView;
    }

    /**
     * Rebuilding calls getAds again, so ads that reached DeviceInfo.resultAds since the last build
     * can now be inserted.
     */
    public void updateHotspots(List<WifiHotspots> hotspots) {
        sections = buildSections(hotspots, headers);

        openCount = countSectionItems(522, sections);
        closedCount = countSectionItems(523, sections);

        super.notifyDataSetChanged();
    }

    /**
     * Kept in a header view's tag so recycled headers skip findViewById.
     */
    class HeaderHolder {
        TextView groupNameView;
        TextView spotsCountView;
    }

    /**
     * Kept in a row view's tag. One holder serves all three row kinds, so each bind sets the
     * visibility of the views that kind uses.
     */
    class ItemHolder {
        TextView signalView;
        TextView nameView;
        ImageView indicatorView;
        TextView labelView;
        TextView emptyTipsView;
        SmallProgressView connectingView;
        TextView adClickView;
        LinearLayout adSpotView;
        RelativeLayout containerView;
    }

    /**
     * The open rows always come before the closed rows, and each section gets at least one row. Ad
     * indexes start at 1, so ads.get(0) is never placed.
     */
    private List<HotspotRow> buildSections(List<WifiHotspots> hotspots, List<SectionHeader> headers) {
        List<HotspotRow> rows = new ArrayList<>();

        List<WifiHotspots> hotspotList = new ArrayList<>();
        // Works on a copy, so the removeAll below does not change the caller's list.
        hotspotList.addAll(hotspots);

        // inject ads; the index keeps counting across both sections
        int adIndex = 1;

        List<ResultAD> adList = getAds();
        AppLog.error("adList " + adList.size());

        List<WifiHotspots> availables = WifiHelper.filterAvailable(hotspotList);

        // After this, hotspotList holds only the hotspots filterAvailable did not return, and they
        // form the closed section.
        hotspotList.removeAll(availables);

        SectionHeader openSectionHeader = headers.get(0);

        if (availables.size() > 0) {
            for (int i = 0; i < availables.size(); i++) {
                HotspotRow hotspotRow = new HotspotRow();
                hotspotRow.setSectionId(522);
                hotspotRow.setSectionTitle(openSectionHeader.title);
                hotspotRow.setHotspot(availables.get(i));
                rows.add(hotspotRow);

                // An ad follows the 2nd, 4th, 6th and later hotspots while ads remain. For
                // example, with 5 open hotspots and 3 ads the rows are h0, h1, ad1, h2, h3, ad2,
                // h4, and adIndex ends at 3, so the closed section gets no ads.
                if ((i % 2) == 1 && getAds() != null && getAds().size() > adIndex) {
                    HotspotRow adRow = new HotspotRow();

                    adRow.setSectionId(522);
                    adRow.setSectionTitle(openSectionHeader.title);
                    adRow.setAd(getAds().get(adIndex));
                    rows.add(adRow);
                    adIndex++;
                }
            }
        } else {
            // An empty open section still gets a row, so its header and empty tip are shown.
            HotspotRow row = new HotspotRow();
            row.setSectionId(522);
            row.setSectionTitle(openSectionHeader.title);
            row.setEmptyTips(openSectionHeader.emptyTips);
            rows.add(row);
        }

        SectionHeader closedSectionHeader = headers.get(1);
        if (hotspotList.size() > 0) {
            for (int i = 0; i < hotspotList.size(); i++) {
                HotspotRow closedHotspotRow = new HotspotRow();
                closedHotspotRow.setSectionId(523);
                closedHotspotRow.setSectionTitle(closedSectionHeader.title);
                closedHotspotRow.setHotspot(hotspotList.get(i));
                rows.add(closedHotspotRow);

                if ((i % 2) == 1 && getAds() != null && getAds().size() > adIndex) {
                    HotspotRow adRow = new HotspotRow();
                    adRow.setSectionId(523);
                    adRow.setSectionTitle(closedSectionHeader.title);
                    adRow.setAd(getAds().get(adIndex));
                    rows.add(adRow);
                    adIndex++;
                }
            }
        } else {
            // The closed section gets the same kind of placeholder row when no hotspots remain for
            // it.
            HotspotRow row = new HotspotRow();
            row.setSectionId(523);
            row.setSectionTitle(closedSectionHeader.title);
            row.setEmptyTips(closedSectionHeader.emptyTips);
            rows.add(row);
        }

        return rows;
    }

    /**
     * Counts the rows that have both a matching section id and a hotspot, so ad rows and
     * empty-tips rows add nothing; an empty section counts 0.
     */
    private int countSectionItems(int sectionId, List<HotspotRow> rows) {
        int count = 0;

        for (int i = 0; i < rows.size(); i++) {
            HotspotRow row = rows.get(i);
            if (sectionId == row.getSectionId() && row.getHotspot() != null) {
                count++;
            }
        }

        return count;
    }

    /**
     * Falls back to DeviceInfo.resultAds whenever the cached list is null or empty, so ads that
     * arrive later are picked up on the next rebuild.
     */
    public List<ResultAD> getAds() {
        if (ads == null || ads.size() < 1) {
            ads = DeviceInfo.resultAds;
        }
        return ads;
    }

    /**
     * Returns the WifiInfo from WifiHelper. getView treats null as no current connection.
     */
    public WifiInfo getConnectedWifiInfo() {
        return WifiHelper.getInstance().getCurrentConnection();
    }
}
