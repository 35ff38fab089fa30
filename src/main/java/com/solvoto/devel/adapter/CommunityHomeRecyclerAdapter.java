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
 * The community home list. An ordinary folder (type null or UNDEFINED) shows as a header row
 * followed by one row per topic, with the topic's unread count. A system folder (invites, public
 * topics, archived) shows as one row with its topic count and opens on its own screen. Mutators
 * only edit the rows; the caller notifies.
 */
public class CommunityHomeRecyclerAdapter extends RecyclerView.Adapter<CommunityHomeRecyclerAdapter.BaseViewHolder> {
    public static final int VIEW_TYPE_FOLDER_HEADER = 0;
    public static final int VIEW_TYPE_TOPIC = 1;
    public static final int VIEW_TYPE_SYSTEM_FOLDER = 2;

    private Context context;
    private ItemTappedListener listener;
    private List<LineItem> items;
    private int bookColor;

    public CommunityHomeRecyclerAdapter(Context context, int bookId) {
        this.context = context;
        this.items = new ArrayList<>();
        // Unread counts are shown in the book color, read once here.
        bookColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;
        if (VIEW_TYPE_FOLDER_HEADER == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.storage_header_item, parent, false);
            holder = new HeaderViewHolder(view);
        } else {
            // Topics and system folders share the row layout: title, a second line and a count.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_home_topic_item, parent, false);
            holder = new ItemViewHolder(view);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem item = items.get(position);

        if (holder instanceof HeaderViewHolder) {
            ((HeaderViewHolder) holder).titleText.setText(item.folder.getTitle());
        } else if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            if (VIEW_TYPE_TOPIC == item.viewType) {
                itemHolder.titleText.setText(item.topic.getTitle());
                setSecondLine(itemHolder.descriptionText, item.topic.getDescription());

                int unreadCount = item.topic.getUserState() != null ? item.topic.getUserState().getUnreadCount() : 0;
                // Holders are recycled, so the count is shown or hidden on every bind.
                if (unreadCount > 0) {
                    itemHolder.unreadCountText.setText(String.valueOf(unreadCount));
                    itemHolder.unreadCountText.setTextColor(bookColor);
                    itemHolder.unreadCountText.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.unreadCountText.setVisibility(View.GONE);
                }
            } else {
                int topicCount = item.folder.getTopics() != null ? item.folder.getTopics().size() : 0;
                itemHolder.titleText.setText(item.folder.getTitle());
                setSecondLine(itemHolder.descriptionText, context.getResources()
                        .getQuantityString(R.plurals.community_home_folder_topics, topicCount, topicCount));
                itemHolder.unreadCountText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).viewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The topic id on a topic row, the folder id on a folder or system folder row.
     */
    public int getId(int position) {
        LineItem item = items.get(position);
        return item.topic != null ? item.topic.getId() : item.folder.getId();
    }

    public void clear() {
        items.clear();
    }

    /**
     * Appends the folders in the given order. A null list adds nothing.
     */
    public void addItems(List<CommunityFolderModel> folders) {
        if (folders == null) {
            return;
        }
        for (CommunityFolderModel folder : folders) {
            if (folder.getType() == null || UserFolderTypeEnum.UNDEFINED == folder.getType()) {
                items.add(new LineItem(VIEW_TYPE_FOLDER_HEADER, folder, null));
                if (folder.getTopics() != null) {
                    for (CommunityTopicModel topic : folder.getTopics()) {
                        items.add(new LineItem(VIEW_TYPE_TOPIC, folder, topic));
                    }
                }
            } else {
                items.add(new LineItem(VIEW_TYPE_SYSTEM_FOLDER, folder, null));
            }
        }
    }

    /**
     * Sets the unread count of the topic's row to 0 and returns that row's position, or -1 when
     * the topic is not listed.
     */
    public int clearUnreadCountForTopicId(int topicId) {
        for (int i = 0; i < items.size(); i++) {
            CommunityTopicModel topic = items.get(i).topic;
            if (topic != null && topic.getId() == topicId) {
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

    private void setSecondLine(TextView textView, String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /**
     * One row: a folder header, a topic (with the folder it is in) or a system folder.
     */
    private static class LineItem {
        int viewType;
        CommunityFolderModel folder;
        CommunityTopicModel topic;

        LineItem(int viewType, CommunityFolderModel folder, CommunityTopicModel topic) {
            this.viewType = viewType;
            this.folder = folder;
            this.topic = topic;
        }
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        TextView titleText;

        HeaderViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);
        }
    }

    public class ItemViewHolder extends BaseViewHolder {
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
                    if (VIEW_TYPE_TOPIC == items.get(position).viewType) {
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
