package com.solvoto.devel.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.community.CommunityTopicAttachmentModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The attachments posted in a topic: title, then who posted it and when, plus an optional loading
 * row at the end while more pages exist. Tapping an attachment reports its position. Apart from
 * clear, mutators only edit the rows and the caller notifies.
 */
public class CommunityTopicAttachmentAdapter extends RecyclerView.Adapter<CommunityTopicAttachmentAdapter.BaseViewHolder> {
    public static final int VIEW_TYPE_ATTACHMENT = 0;
    public static final int VIEW_TYPE_LOADING = 1;

    private Context context;
    private AttachmentClickListener listener;
    /**
     * A null entry is the loading row.
     */
    private List<CommunityTopicAttachmentModel> items;
    private int bookColor;

    public CommunityTopicAttachmentAdapter(Context context) {
        this.context = context;
        this.items = new ArrayList<>();
        bookColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (VIEW_TYPE_LOADING == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            return new FooterViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.community_topic_attachment_item, parent, false);
        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        if (holder instanceof AttachmentViewHolder) {
            AttachmentViewHolder attachmentHolder = (AttachmentViewHolder) holder;
            CommunityTopicAttachmentModel item = getAttachmentItem(position);

            AttachmentModel attachment = item.getAttachment();
            String title = "";
            if (attachment != null) {
                // A link without a title shows its address.
                title = !TextUtils.isEmpty(attachment.getTitle()) ? attachment.getTitle() : attachment.getLink();
            }
            attachmentHolder.titleText.setText(title);

            String date = DateUtils.getDate(item.getDatePosted(), DateUtils.DATE_FORMAT_1);
            CommunityUserModel poster = item.getPostedBy() != null ? item.getPostedBy().getData() : null;
            if (poster != null) {
                attachmentHolder.detailsText.setText(context.getString(R.string.community_topic_attachment_posted_by,
                        poster.getFirstName() + " " + poster.getLastName(), date));
            } else {
                attachmentHolder.detailsText.setText(context.getString(R.string.community_topic_attachment_posted, date));
            }
        } else if (holder instanceof FooterViewHolder) {
            ((FooterViewHolder) holder).progressBar.getIndeterminateDrawable().setColorFilter(bookColor, PorterDuff.Mode.SRC_IN);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ATTACHMENT;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Null for the loading row.
     */
    public CommunityTopicAttachmentModel getAttachmentItem(int position) {
        return items.get(position);
    }

    /**
     * Appends the attachments after the present rows. A null list adds nothing.
     */
    public void addLineItems(List<CommunityTopicAttachmentModel> attachments) {
        if (attachments != null) {
            items.addAll(attachments);
        }
    }

    public void addLoadingItem() {
        items.add(null);
    }

    /**
     * Removes the loading row, if there is one.
     */
    public void removeLoadingItem() {
        items.remove(null);
    }

    /**
     * Removes every row, the loading row too, and notifies: on a refresh the screen clears the list
     * and does not notify when the topic turns out to have no attachments left.
     */
    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void setListener(AttachmentClickListener listener) {
        this.listener = listener;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class AttachmentViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView detailsText;

        AttachmentViewHolder(View view) {
            super(view);
            titleText = (TextView) view.findViewById(R.id.title);
            detailsText = (TextView) view.findViewById(R.id.description);

            view.findViewById(R.id.container_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onAttachmentClicked(getAdapterPosition());
                    }
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        ProgressBar progressBar;

        FooterViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        }
    }

    public interface AttachmentClickListener {
        void onAttachmentClicked(int position);
    }
}
