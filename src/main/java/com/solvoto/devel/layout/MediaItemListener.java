package com.solvoto.devel.layout;

import android.view.View;

import com.solvoto.devel.model.book.AttachmentModel;

/**
 * What the media item layouts report back to the layout that holds them.
 */
public interface MediaItemListener {
    void onItemClick(AttachmentModel attachmentModel);

    void onLongItemClick(AttachmentModel attachmentModel);

    void onDetailsClick(View view, AttachmentModel attachmentModel);
}
