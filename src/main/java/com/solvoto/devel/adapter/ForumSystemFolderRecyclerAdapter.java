/*
 * Shows community topics as rows of title and description, one inflated row per holder, filled
 * from the list given to the constructor. The adapter keeps that list by reference and reads it on
 * every count and bind, so a caller that changes the list must notify the adapter. A tap on a
 * row's container sends the holder's adapter position to an optional listener, and the caller can
 * map that position back to a topic through getItem.
 */
package com.solvoto.devel.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.community.CommunityTopicModel;

import java.util.List;

public class ForumSystemFolderRecyclerAdapter extends RecyclerView.Adapter<ForumSystemFolderRecyclerAdapter.ItemViewHolder> {
    /**
     * Optional. While it is null, taps on rows do nothing.
     */
    private SystemFolderListener listener;
    private List<CommunityTopicModel> items;

    public interface SystemFolderListener {
        void onTopicPressed(int position);
    }

    public ForumSystemFolderRecyclerAdapter(List<CommunityTopicModel> items) {
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.forum_system_folder_topic_item, parent, false);
        ItemViewHolder item = new ItemViewHolder(v);
        return item;
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        CommunityTopicModel item = getItem(position);

        holder.titleText.setText(item.getTitle());
        holder.descriptionText.setText(item.getDescription());

        // A null or empty description is set to GONE so the title row keeps no blank line. The
        // VISIBLE branch matters because a recycled holder may still be GONE from an earlier row.
        if (TextUtils.isEmpty(item.getDescription())) {
              holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setVisibility(View.VISIBLE);
        }


    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public CommunityTopicModel getItem(int position) {
        return items.get(position);
    }

    public SystemFolderListener getListener() {
        return listener;
    }

    public void setListener(SystemFolderListener listener) {
        this.listener = listener;
    }


    /**
     * A non-static inner class, so the click handler reads the adapter's listener field at tap
     * time. A listener set after holders exist therefore still receives taps.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.title)
        TextView titleText;
        @BindView(R.id.description)
        TextView descriptionText;
        @BindView(R.id.container_layout)
        RelativeLayout containerLayout;


        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The value passed is the holder's current adapter position, which the
                        // listener turns into a topic with getItem.
                        listener.onTopicPressed(getAdapterPosition());
                    }
                }
            });
        }
    }
}
