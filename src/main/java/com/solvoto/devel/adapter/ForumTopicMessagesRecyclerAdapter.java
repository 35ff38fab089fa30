/*
 * Shows forum messages with the parent message adapter, changing only how an attachment is drawn.
 * For a message with an attachment, it builds a new media layout tied to the forum feature and the
 * book id and places it in the row's attachment area. For a message without one, it hides that
 * area.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.View;

import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityMessageModel;

import java.util.List;

public class ForumTopicMessagesRecyclerAdapter extends CommunityTopicMessagesRecyclerAdapter {

    public ForumTopicMessagesRecyclerAdapter(Context context, int bookId, int highlightedMessageId, List<CommunityMessageModel> items) {
        super(context, bookId, highlightedMessageId, items);
    }

    @Override
    protected void buildAttachments(ItemViewHolder itemViewHolder, CommunityMessageModel item) {
        if (item.getAttachment() != null) {

            itemViewHolder.attachmentLayout.setVisibility(View.VISIBLE);

            // This reads the text already in contentText, so the message text must be set before
            // this method runs. An attachment-only message then shows no empty text line above its
            // media.
            if (itemViewHolder.contentText.getText().toString().isEmpty()) {
                itemViewHolder.contentText.setVisibility(View.GONE);
            } else {
                itemViewHolder.contentText.setVisibility(View.VISIBLE);
            }

            MediaItemLayout mediaItemLayout = new MediaItemLayout(context, BookFeatureModel.FORUM, bookId, item.getAttachment());
            mediaItemLayout.setupLayout();
            // Holders are recycled, so the old media view is removed first. Otherwise a reused row
            // would stack the previous message's attachment under the new one.
            itemViewHolder.attachmentLayout.removeAllViews();
            itemViewHolder.attachmentLayout.addView(mediaItemLayout);
        } else {
            // Hiding the area also covers recycled rows that showed an attachment for an earlier
            // message.
            itemViewHolder.attachmentLayout.setVisibility(View.GONE);
        }
    }
}
