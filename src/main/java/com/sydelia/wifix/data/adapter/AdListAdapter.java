/*
 * Shows a list of ResultAD entries in a RecyclerView and picks a layout for each entry from
 * ResultAD.getType(). Types 1 and 3 inflate a card with icon, cover, title, description and
 * call-to-action button, which is filled from the entry's NativeRes. Type 2 and any other type
 * inflate an express container, and only type 2 then registers the whole item view with its ad.
 * onCreateViewHolder and onBindViewHolder switch on the same type values, so the holder that bind
 * casts to matches the one created for that type. Ads only accumulate: both add methods append and
 * redraw the whole list.
 */
package com.sydelia.wifix.data.adapter;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.sydelia.wifix.R;
import com.sydelia.wifix.data.bean.ResultAD;
import com.sydelia.wifix.network.AppLog;

import java.util.ArrayList;
import java.util.List;

import open.lib.supplies.sdk.request.NativeRes;

public class AdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter positions map directly to indexes in this list. It is only ever appended to, never
     * cleared.
     */
    private List<ResultAD> ads = new ArrayList<>();
    private final TypedValue typedValue = new TypedValue();

    private Context context;

    private boolean hasMore = false;
    private int selectedPosition = -1;

    private final int selectableBackground;

    /**
     * Holder for types 1 and 3. It finds its views once in the ad_view layout, and adContainer is
     * where the AdChoices view is placed.
     */
    public class NativeAdHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public ImageView coverView;
        public TextView titleView;
        public TextView descriptionView;
        public Button ctaButton;
        public CardView cardView;
        public LinearLayout adContainer;

        public NativeAdHolder(View itemView) {
            super(itemView);

            iconView = (ImageView) itemView.findViewById(R.id.ad_icon);
            coverView = (ImageView) itemView.findViewById(R.id.ad_img);
            titleView = (TextView) itemView.findViewById(R.id.ad_title);
            descriptionView = (TextView) itemView.findViewById(R.id.ad_des);
            ctaButton = (Button) itemView.findViewById(R.id.ad_button);
            cardView = (CardView) itemView.findViewById(R.id.ad_card);
            adContainer = (LinearLayout) itemView.findViewById(R.id.list_ad_spot);
        }
    }

    /**
     * Holds no view references, because binding a type 2 row registers the whole itemView with the
     * ad.
     */
    public class ExpressAdHolder extends RecyclerView.ViewHolder {

        ExpressAdHolder(View itemView) {
            super(itemView);
        }
    }

    public AdListAdapter(Context context) {
        this.context = context;
        selectableBackground = typedValue.resourceId;
    }

    /**
     * Appends to what is already shown, so passing the same list twice lists each ad twice.
     * notifyDataSetChanged rebinds every row, not just the new ones.
     */
    public void addAds(List<ResultAD> ads, boolean hasMore) {
        AppLog.error("update items");
        this.hasMore = hasMore;
        selectedPosition = -1;

        this.ads.addAll(ads);
        notifyDataSetChanged();
    }

    /**
     * Takes the same path as addAds: it appends the list, stores hasMore, resets selectedPosition
     * and refreshes everything.
     */
    public void addMoreAds(List<ResultAD> ads, boolean hasMore) {
        AppLog.error("update items");
        this.hasMore = hasMore;
        selectedPosition = -1;

        this.ads.addAll(ads);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Types 1 and 3 share the card layout, and type 2 gets the express container. Any other
        // type, including the 0 that getItemViewType returns for a null entry, also gets the
        // express container.
        switch (viewType) {
            case 1:
            case 3: {
                View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.ad_view, parent, false);
                holder = new NativeAdHolder(itemView);
                break;
            }
            case 2: {
                View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_express_ad_container, parent, false);
                holder = new ExpressAdHolder(itemView);
                break;
            }
            default: {
                View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.native_express_ad_container, parent, false);
                holder = new ExpressAdHolder(itemView);
                break;
            }
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast in each case relies on this switch using the same type values as
        // onCreateViewHolder.
        switch (getItemViewType(position)) {
            case 1:
            case 3: {
                NativeRes ad = ads.get(position).getAdData();
                NativeAdHolder adHolder = (NativeAdHolder) holder;
                // Visibility is restored on every bind because a recycled holder may come from a
                // card that hid some of these views.
                adHolder.iconView.setVisibility(View.VISIBLE);
                adHolder.coverView.setVisibility(View.VISIBLE);
                adHolder.titleView.setVisibility(View.VISIBLE);
                adHolder.descriptionView.setVisibility(View.VISIBLE);
                adHolder.ctaButton.setVisibility(View.VISIBLE);

                String title = ad.getAdTitle();
                String description = ad.getAdDescription();
                String iconUrl = ad.getAdIconImageUrl();
                String coverUrl = ad.getAdCoverImageUrl();
                // Every field is set, even when empty, so a recycled card shows nothing of its
                // previous ad; a missing image shows the placeholder.
                adHolder.titleView.setText(title);
                adHolder.descriptionView.setText(description);
                Glide
                    .with(context)
                    .load(iconUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.shape_ad_default)
                    .into(adHolder.iconView);
                Glide
                    .with(context)
                    .load(coverUrl)
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.RESULT)
                    .placeholder(R.drawable.shape_ad_default)
                    .into(adHolder.coverView);

                // The AdChoices view is added only when the underlying ad object is a Facebook
                // NativeAd. Otherwise the container is hidden, so a recycled card does not keep an
                // earlier ad's AdChoices.
                Object obj = ad.getAdObject();
                if (obj instanceof NativeAd) {
                    adHolder.adContainer.setVisibility(View.VISIBLE);
                    AdChoicesView adChoicesView = new AdChoicesView(context, (NativeAd) obj, true);
                    // Clearing first keeps a recycled card from stacking one AdChoices view per
                    // bind.
                    adHolder.adContainer.removeAllViews();
                    adHolder.adContainer.addView(adChoicesView);
                } else {
                    adHolder.adContainer.setVisibility(View.GONE);
                }

                // Only the call-to-action button is handed to the ad for registration, not the
                // whole card.
                ad.registerAdView(adHolder.ctaButton);
                break;
            }
            case 2: {
                ExpressAdHolder adHolder = (ExpressAdHolder) holder;
                // Express ads are registered on the whole item view and get no other binding here.
                ads.get(position)
                    .getAdData()
                    .registerAdView(adHolder.itemView);
                break;
            }
            // Types other than 1, 2 and 3 are inflated but left unbound.
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return ads.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Starts at 0 so that a null entry falls through to the default layout and is not bound.
        int type = 0;
        if (ads != null) {
            ResultAD ad = ads.get(position);
            if(ad!=null){
                type = ad.getType();
            }
        }
        return type;
    }
}
