package com.sydelia.wifix.data.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.bean.WifiNameItem;

import java.util.List;

/**
 * Step rows of the result screen: the step name with a spinner while "loading", then a mark for
 * "ok" or "error".
 */
public class WifiStateAdapter extends RecyclerView.Adapter<WifiStateAdapter.StateHolder> {
    private List<WifiNameItem> items;
    private Activity activity;

    public WifiStateAdapter(List<WifiNameItem> items, Activity activity) {
        this.items = items;
        this.activity = activity;
    }

    public static class StateHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        ImageView stateView;
        ProgressBar loadingView;

        StateHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.state_item_name);
            stateView = (ImageView) itemView.findViewById(R.id.state_item_icon);
            loadingView = (ProgressBar) itemView.findViewById(R.id.state_item_loading);
        }
    }

    @Override
    public StateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new StateHolder(activity.getLayoutInflater()
                .inflate(R.layout.layout_wifix_state_item, parent, false));
    }

    @Override
    public void onBindViewHolder(StateHolder holder, int position) {
        WifiNameItem item = items.get(position);
        holder.nameView.setText(item.name);
        boolean loading = "loading".equals(item.state);
        holder.loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        holder.stateView.setVisibility(loading ? View.GONE : View.VISIBLE);
        holder.stateView.setImageResource("ok".equals(item.state)
                ? R.drawable.ic_state_ok : R.drawable.ic_state_error);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
