/*
 * Reuses CommunityTopicMessagesRecyclerAdapter for everything except attachments. The overridden
 * buildAttachments puts one MediaItemLayout into the holder's attachment area, or hides that area
 * when the message has no attachment.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.view.View;

import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityMessageModel;

import java.util.List;

/**
 * Topic message adapter for support topics, showing attachments as media items.
 */

public class SupportTopicMessagesRecyclerAdapter extends CommunityTopicMessagesRecyclerAdapter {
    public SupportTopicMessagesRecyclerAdapter(Context context, int bookId, int highlightMessageId, List<CommunityMessageModel> items) {
        super(context, bookId, highlightMessageId, items);
    }

    @Override
    protected void buildAttachments(ItemViewHolder itemHolder, CommunityMessageModel item) {
        if (item.getAttachment() != null) {
            itemHolder.attachmentLayout.setVisibility(View.VISIBLE);
            // Reads the text already set in contentText, so it relies on that text being bound
            // before this method runs. A message that has only an attachment then hides its empty
            // text view.
            if (itemHolder.contentText.getText().toString().isEmpty()) {
                itemHolder.contentText.setVisibility(View.GONE);
            } else {
                itemHolder.contentText.setVisibility(View.VISIBLE);
            }

            MediaItemLayout supportMediaLayout = new MediaItemLayout(context, BookFeatureModel.SUPPORT, bookId, item.getAttachment());
            supportMediaLayout.setupLayout();

            // Cleared first because a recycled holder may still hold the previous message's media
            // view. A new media layout is built on every bind.
            itemHolder.attachmentLayout.removeAllViews();
            itemHolder.attachmentLayout.addView(supportMediaLayout);
        } else {
            itemHolder.attachmentLayout.setVisibility(View.GONE);
        }
    }
}
