/*
 * Shows a row of topic labels and tracks one selected position, starting at the first topic. A
 * click stores the clicked position, rebinds every row so only that row uses the selected style,
 * and then notifies the registered listener. The constructor's list is kept by reference, so later
 * changes to it appear after the next notify call.
 */
package com.sydelia.wifix.news;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sydelia.wifix.R;

import java.util.List;

public class TopicsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<NewsTopic> topics;
    private LayoutInflater inflater;
    private OnTopicSelectedListener listener;
    private int selectedPosition = 0;

    public TopicsAdapter(Context context, List<NewsTopic> topicsToShow) {
        topics = topicsToShow;
        inflater = LayoutInflater.from(context);
    }

    public void setOnTopicSelectedListener(OnTopicSelectedListener l) {
        listener = l;
    }

    public NewsTopic getSelectedTopic() {
        // Returns null when the list is null or empty, or when the stored position is past the
        // end, for example after the list shrank.
        if (topics != null && topics.size() > 0 && topics.size() > selectedPosition) {
            return topics.get(selectedPosition);
        }
        return null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View topicView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_wifix_topics_list_item, parent, false);
        return new TopicViewHolder(topicView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // position is captured by the click listener below. Because every click rebinds all rows,
        // each row's captured position stays current.
        final NewsTopic topic = topics.get(position);
        ((TopicViewHolder) holder).bind(topic);
        if (selectedPosition == position) {
            ((TopicViewHolder) holder).select();
        } else {
            ((TopicViewHolder) holder).deselect();
        }

        ((TopicViewHolder) holder).view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The full notifyDataSetChanged is what clears the old highlight; a row that is
                // not rebound keeps its previous style.
                selectedPosition = position;
                notifyDataSetChanged();
                // The listener may be unset, in which case the selection still changes.
                if (listener != null) {
                    listener.onTopicSelected(topic);
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    class TopicViewHolder extends RecyclerView.ViewHolder {
        private View view;
        private TextView title;

        public TopicViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            title = (TextView) itemView.findViewById(R.id.topic_item_title);
        }

        private void bind(NewsTopic topic) {
            title.setText(topic.getTitle());
        }

        /**
         * Selected rows get white text on topic_selected. deselect must restore dark text and
         * topic_unselected, because holders are reused between rows.
         */
        private void select() {
            title.setTextColor(Color.parseColor("#ffffff"));
            title.setBackgroundResource(R.drawable.topic_selected);
        }

        private void deselect() {
            title.setTextColor(Color.parseColor("#121212"));
            title.setBackgroundResource(R.drawable.topic_unselected);
        }
    }

    public interface OnTopicSelectedListener {
        void onTopicSelected(NewsTopic topic);
    }
}
