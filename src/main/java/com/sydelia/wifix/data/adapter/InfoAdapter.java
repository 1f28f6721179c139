package com.sydelia.wifix.data.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.data.bean.AdData;
import com.sydelia.wifix.data.bean.ToolBoxItem;
import com.sydelia.wifix.ui.activity.WifiXAPActivity;

import java.util.List;

import open.lib.supplies.sdk.request.NativeRes;

/**
 * Toolbox grid. Item type 1 and 3 are recommended apps (AdData), 5 a native ad (NativeRes); the
 * empty-title item WifiConnectPage puts first is the personal hotspot tool.
 */
public class InfoAdapter extends RecyclerView.Adapter<InfoAdapter.ItemHolder> {
    private List<ToolBoxItem> items;

    public InfoAdapter(List<ToolBoxItem> items) {
        this.items = items;
    }

    public List<ToolBoxItem> getItems() {
        return items;
    }

    public static class ItemHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;

        ItemHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.toolbox_item_icon);
            titleView = (TextView) itemView.findViewById(R.id.toolbox_item_title);
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wifix_toolbox_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        final ToolBoxItem item = items.get(position);
        final Context context = holder.itemView.getContext();
        switch (item.type) {
            case 1:
            case 3:
                final AdData app = (AdData) item.payload;
                holder.titleView.setText(app.getTitle());
                if (!TextUtils.isEmpty(app.getIcon())) {
                    Glide.with(context).load(app.getIcon()).into(holder.iconView);
                }
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!TextUtils.isEmpty(item.event)) {
                            AnalyticsHub.getInstance().trackOtherBehavior(item.event);
                        }
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getAdUrl())));
                    }
                });
                break;
            case 5:
                NativeRes ad = (NativeRes) item.payload;
                holder.titleView.setText(ad.getAdTitle());
                if (!TextUtils.isEmpty(ad.getAdIconImageUrl())) {
                    Glide.with(context).load(ad.getAdIconImageUrl()).into(holder.iconView);
                }
                ad.registerAdView(holder.itemView);
                break;
            default:
                holder.titleView.setText(R.string.text_personal_hotspot);
                holder.iconView.setImageResource(R.drawable.toolbox_personal_hotspot);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsHub.getInstance().trackToolboxPh();
                        context.startActivity(new Intent(context, WifiXAPActivity.class));
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
