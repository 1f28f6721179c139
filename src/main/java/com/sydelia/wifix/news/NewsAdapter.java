/*
 * Feeds a RecyclerView from one mixed list that holds ListItem news entries and NativeRes ads.
 * Each element's type decides both its view type and the holder that binds it; anything that is
 * not a ListItem is treated as an ad. replaceItems resets the list to news only, and insertAds
 * then splices ads into it, so ads must be inserted again after every replacement. Clicking a news
 * row opens an in-app web page for the item's link, while ad rows are registered with their ad
 * object for click handling.
 */
package com.sydelia.wifix.news;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.MainHandler;
import com.sydelia.wifix.ui.activity.WifiXNewsWebActivity;

import java.util.ArrayList;
import java.util.List;

import open.lib.supplies.sdk.request.NativeRes;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Elements are either ListItem or NativeRes; the casts in onBindViewHolder assume nothing else
     * is stored.
     */
    private List<Object> items;
    private int viewTypeAd;
    private int viewTypeNews;
    private LayoutInflater inflater;

    public NewsAdapter(Context context) {
        viewTypeAd = 1;
        viewTypeNews = 2;
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void replaceItems(List<ListItem> newItems) {
        // Clearing drops any previously inserted ads along with the old news.
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    // Interleaves ads at fixed positions in longer lists, the rest go to the end
    public void insertAds(List<NativeRes> ads) {
        // Each ad placed at a fixed index is removed from the caller's list, so that list is
        // changed. Every size check sees the list after the previous insert. With 10 news items,
        // ads go to index 3 (size 11), 6 (size 12) and 9 (size 13), and the rest are appended.
        // With 6 items only index 3 is used, since the list then holds 7. Lists of 5 or fewer
        // simply get all ads appended.
        if (ads != null && ads.size() != 0) {
            if (items.size() > 5) {
                if (ads.get(0) != null) {
                    items.add(3, ads.get(0));
                    ads.remove(0);
                }

                if (items.size() > 7) {
                    if (ads.size() > 0) {
                        items.add(6, ads.get(0));
                        ads.remove(0);
                    }
                }

                if (items.size() > 10) {
                    if (ads.size() > 0) {
                        items.add(9, ads.get(0));
                        ads.remove(0);
                    }
                }

                if (ads.size() > 0) {
                    items.addAll(ads);
                }
            } else {
                items.addAll(ads);
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than the news type gets the ad layout and holder.
        if (viewType == viewTypeNews) {
            View newsView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_wifix_news_list_item, parent, false);
            return new NewsViewHolder(newsView);
        } else {
            View newsAdView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_wifix_news_ad_list_item, parent, false);
            return new AdViewHolder(newsAdView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is safe only because getItemViewType classified the same element, so the holder
        // created for it is of the matching type.
        if (items.get(position) instanceof ListItem) {
            ListItem news = (ListItem) items.get(position);
            ((NewsViewHolder) holder).bind(news);
        } else {
            NativeRes adRes = (NativeRes) items.get(position);
            ((AdViewHolder) holder).bind(adRes);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (items.get(position) instanceof ListItem) {
            return viewTypeNews;
        }
        return viewTypeAd;
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts whenever ads are inserted or the list is
        // replaced.
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class NewsViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView title;
        private TextView author;
        private ImageView image;

        public NewsViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            title = (TextView) itemView.findViewById(R.id.news_item_title);
            author = (TextView) itemView.findViewById(R.id.news_item_author);
            image = (ImageView) itemView.findViewById(R.id.news_item_img);
        }

        private Context getContext() {
            return view.getContext();
        }

        private void bind(final ListItem item) {
            // When the title is empty, the TextView keeps whatever text it already held.
            if (!TextUtils.isEmpty(item.getTitle())) {
                title.setText(item.getTitle());
            }
            Glide.with(getContext())
                    .load(item.getImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.shape_ad_default)
                    .into(image);

            // Source and time are joined with " - " only when both are present. "Reuters" and "5
            // mins ago" give "Reuters - 5 mins ago"; a missing source gives just "5 mins ago";
            // neither gives an empty string.
            String authorWithTime = "";
            if (!TextUtils.isEmpty(item.getSource())) {
                authorWithTime = authorWithTime + item.getSource();
            }
            if (!TextUtils.isEmpty(item.getTime())) {
                if (authorWithTime.length() > 0) {
                    authorWithTime = authorWithTime + " - ";
                }
                authorWithTime = authorWithTime + item.getTime();
            }
            author.setText(authorWithTime);

            // The listener is replaced on every bind, so a recycled view opens the item it
            // currently shows.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The launch is posted as a Runnable through MainHandler rather than run
                    // inside onClick. Link and title reach WifiXNewsWebActivity as the newsUrl and
                    // title extras, and the analytics event is recorded after the activity is
                    // started.
                    MainHandler.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(getContext(), WifiXNewsWebActivity.class);
                            intent.putExtra("newsUrl", item.getLink());
                            intent.putExtra("title", item.getTitle());
                            getContext().startActivity(intent);
                            AnalyticsHub.getInstance().trackDiscoveryNews();
                        }
                    });
                }
            });
        }
    }

    private class AdViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView description;
        private TextView title;
        private ImageView image;
        private LinearLayout adSpot;

        public AdViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            description = (TextView) itemView.findViewById(R.id.news_ad_item_desc);
            title = (TextView) itemView.findViewById(R.id.news_ad_item_title);
            image = (ImageView) itemView.findViewById(R.id.news_ad_item_img);
            adSpot = (LinearLayout) itemView.findViewById(R.id.list_ad_spot);
        }

        private Context getContext() {
            return view.getContext();
        }

        private void bind(NativeRes item) {
            description.setText(item.getAdDescription());

            Glide.with(getContext())
                    .load(item.getAdIconImageUrl())
                    .centerCrop()
                    .placeholder(R.drawable.shape_ad_default)
                    .into(image);

            title.setText(item.getAdTitle());

            // The ad click listener only records an analytics event here.
            item.setOnAdClickListener(new NativeRes.OnAdClickListener() {
                @Override
                public void onAdClick() {
                    AnalyticsHub.getInstance().trackDiscoveryFeedAds();
                }
            });
            // The whole item view is registered with the ad, not just the title or image.
            item.registerAdView(view);

            Object ad = item.getAdObject();
            // Only a Facebook NativeAd gets an AdChoices icon. The spot is emptied first so a
            // recycled holder does not keep an older icon, and it is hidden for other ad sources.
            if (ad instanceof NativeAd) {
                adSpot.setVisibility(View.VISIBLE);
                AdChoicesView adView =
                        new AdChoicesView(adSpot.getContext(), (NativeAd) ad, true);
                adSpot.removeAllViews();
                adSpot.addView(adView);
            } else {
                adSpot.setVisibility(View.GONE);
            }
        }
    }

}
