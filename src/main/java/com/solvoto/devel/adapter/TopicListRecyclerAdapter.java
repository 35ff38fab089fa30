package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.model.user.UserFolderTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * The flat topic list of the forum and support homes: one row per topic with its unread count,
 * then one row per system folder (such as the archive), which opens on its own screen. Mutators
 * only edit the rows; the caller notifies.
 */
public class TopicListRecyclerAdapter extends RecyclerView.Adapter<TopicListRecyclerAdapter.ItemViewHolder> {
    private Context context;
    private ItemTappedListener listener;
    private List<CommunityTopicModel> topics;
    private List<CommunityFolderModel> systemFolders;
    private int bookColor;

    public TopicListRecyclerAdapter(Context context, int bookId) {
        this.context = context;
        this.topics = new ArrayList<>();
        this.systemFolders = new ArrayList<>();
        // Unread counts are shown in the book color, read once here.
        bookColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_home_topic_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        // Holders are recycled, so the second line and the count are shown or hidden on every bind.
        if (isTopic(position)) {
            CommunityTopicModel topic = topics.get(position);
            holder.titleText.setText(topic.getTitle());
            setSecondLine(holder.descriptionText, topic.getDescription());

            int unreadCount = topic.getUserState() != null ? topic.getUserState().getUnreadCount() : 0;
            if (unreadCount > 0) {
                holder.unreadCountText.setText(String.valueOf(unreadCount));
                holder.unreadCountText.setTextColor(bookColor);
                holder.unreadCountText.setVisibility(View.VISIBLE);
            } else {
                holder.unreadCountText.setVisibility(View.GONE);
            }
        } else {
            CommunityFolderModel folder = systemFolders.get(position - topics.size());
            int topicCount = folder.getTopics() != null ? folder.getTopics().size() : 0;
            holder.titleText.setText(folder.getTitle());
            setSecondLine(holder.descriptionText, context.getResources()
                    .getQuantityString(R.plurals.community_home_folder_topics, topicCount, topicCount));
            holder.unreadCountText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return topics.size() + systemFolders.size();
    }

    /**
     * The topic id on a topic row, the folder id on a system folder row.
     */
    public int getId(int position) {
        return isTopic(position) ? topics.get(position).getId() : systemFolders.get(position - topics.size()).getId();
    }

    public String getTitle(int position) {
        return isTopic(position) ? topics.get(position).getTitle() : systemFolders.get(position - topics.size()).getTitle();
    }

    public void clear() {
        topics.clear();
        systemFolders.clear();
    }

    /**
     * Appends the topics in the given order. A null list adds nothing.
     */
    public void addTopics(List<CommunityTopicModel> topics) {
        if (topics != null) {
            this.topics.addAll(topics);
        }
    }

    /**
     * Appends the folders that have a system type (invites, public topics, archived). Ordinary
     * folders and a null list add nothing.
     */
    public void addSystemFolders(List<CommunityFolderModel> folders) {
        if (folders == null) {
            return;
        }
        for (CommunityFolderModel folder : folders) {
            if (folder.getType() != null && UserFolderTypeEnum.UNDEFINED != folder.getType()) {
                systemFolders.add(folder);
            }
        }
    }

    /**
     * Sets the unread count of the topic's row to 0 and returns that row's position, or -1 when
     * the topic is not listed.
     */
    public int clearUnreadCountForTopicId(int topicId) {
        for (int i = 0; i < topics.size(); i++) {
            CommunityTopicModel topic = topics.get(i);
            if (topic.getId() == topicId) {
                if (topic.getUserState() != null) {
                    topic.getUserState().setUnreadCount(0);
                }
                return i;
            }
        }
        return -1;
    }

    public void setItemTappedListener(ItemTappedListener listener) {
        this.listener = listener;
    }

    private boolean isTopic(int position) {
        return position < topics.size();
    }

    private void setSecondLine(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView descriptionText;
        TextView unreadCountText;

        ItemViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);
            descriptionText = (TextView) view.findViewById(R.id.description);
            unreadCountText = (TextView) view.findViewById(R.id.unread_count);

            view.findViewById(R.id.container_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // Taps while no listener is set, or while the row has no position, are dropped.
                    if (listener == null || position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    if (isTopic(position)) {
                        listener.onTopicSelected(position);
                    } else {
                        listener.onSystemFolderSelected(position);
                    }
                }
            });
        }
    }

    public interface ItemTappedListener {
        void onTopicSelected(int position);

        void onSystemFolderSelected(int position);
    }
}
