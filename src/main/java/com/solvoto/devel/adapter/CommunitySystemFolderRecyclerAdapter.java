/*
 * Shows community topics as rows, each with a title, an optional description and a pluralized
 * member count, and reports row taps through an optional listener. RecyclerView calls
 * onCreateViewHolder to inflate a row and bind its views, then onBindViewHolder to fill it from
 * the topic at that position. The list passed to the constructor is kept as the same reference, so
 * changes to it must be followed by a notify call on the adapter.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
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

public class CommunitySystemFolderRecyclerAdapter extends RecyclerView.Adapter<CommunitySystemFolderRecyclerAdapter.ItemViewHolder> {

    private Context context;
    private SystemFolderListener listener;

    private List<CommunityTopicModel> items;

    public CommunitySystemFolderRecyclerAdapter(Context context, List<CommunityTopicModel> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.community_system_folder_topic_item, parent, false);

        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        CommunityTopicModel topic = getItem(position);
        holder.titleText.setText(topic.getTitle());
        holder.descriptionText.setText(topic.getDescription());
        // An empty or null description hides the view with GONE so it takes no space. The else
        // branch is needed because a recycled holder may still be hidden from an earlier topic.
        if (TextUtils.isEmpty(topic.getDescription())) {
            holder.descriptionText.setVisibility(View.GONE);
        } else {
            holder.descriptionText.setVisibility(View.VISIBLE);
        }

        // The count is passed twice: once to pick the plural form for the locale and once as the
        // format argument. For example, 1 may select a singular string and 5 a plural one, each
        // with the number filled in.
        holder.memberCountText.setText(
                context
                    .getResources()
                    .getQuantityString(
                            R.plurals.community_topic_members,
                            topic.getMemberCount(),
                            topic.getMemberCount()
                    )
        );
    }

    @Override
    public int getItemCount() {
        // items must not be null, because a null list given to the constructor fails here.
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

    public class ItemViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.container_layout)
        RelativeLayout containerLayout;

        @BindView(R.id.title)
        TextView titleText;

        @BindView(R.id.description)
        TextView descriptionText;

        @BindView(R.id.member_count)
        TextView memberCountText;

        public ItemViewHolder(View view) {
            super(view);
            // This must run before the click listener is set, because containerLayout stays null
            // until ButterKnife assigns it.
            ButterKnife.bind(this, view);

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so setListener also works after rows
                    // exist. getAdapterPosition can be NO_POSITION (-1) while the row is being
                    // removed.
                    if (listener != null) {
                        listener.onTopicPressed(getAdapterPosition());
                    }
                }
            });

        }
    }

    public interface SystemFolderListener {
        void onTopicPressed(int position);
    }
}
