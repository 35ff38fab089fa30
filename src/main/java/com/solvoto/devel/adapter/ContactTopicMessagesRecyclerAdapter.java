/*
 * Message list adapter for contact topics that reuses the community topic adapter and changes only
 * how a message's attachment is shown. The attachment is rendered as a media item tied to the
 * book's contacts feature.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.View;

import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityMessageModel;

import java.util.List;

public class ContactTopicMessagesRecyclerAdapter extends CommunityTopicMessagesRecyclerAdapter {

    public ContactTopicMessagesRecyclerAdapter(Context context, int bookId, int highlightedMessageId, List<CommunityMessageModel> items) {
        super(context, bookId, highlightedMessageId, items);
    }

    @Override
    protected void buildAttachments(ItemViewHolder itemViewHolder, CommunityMessageModel previewModel) {
        //if message has Attachment display it.
        if (previewModel.getAttachment() != null) {
            itemViewHolder.attachmentLayout.setVisibility(View.VISIBLE);

            // Relies on contentText already holding the message text when this runs; an empty body
            // is hidden so that only the attachment shows.
            if (itemViewHolder.contentText.getText().toString().isEmpty()) {
                itemViewHolder.contentText.setVisibility(View.GONE);
            } else {
                itemViewHolder.contentText.setVisibility(View.VISIBLE);
            }

            // context and bookId are inherited fields, and setupLayout runs before the view is
            // added to the holder.
            MediaItemLayout mediaItemLayout = new MediaItemLayout(context, BookFeatureModel.CONTACTS, bookId, previewModel.getAttachment());
            mediaItemLayout.setupLayout();

            // Holders are reused across messages, so the previous attachment view is removed
            // first; without this, views from earlier messages would pile up.
            itemViewHolder.attachmentLayout.removeAllViews();
            itemViewHolder.attachmentLayout.addView(mediaItemLayout);
        } else { // hide Attachment
            itemViewHolder.attachmentLayout.setVisibility(View.GONE);
        }
    }
}
