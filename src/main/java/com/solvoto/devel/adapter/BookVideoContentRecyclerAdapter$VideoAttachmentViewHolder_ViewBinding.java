/*
 * Gives a VideoAttachmentViewHolder its four views from an inflated attachment row, and clears
 * them again on unbind. The holder's ButterKnife.bind call reaches this class, so each id and view
 * type here must match the row layout and the holder's @BindView fields.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BookVideoContentRecyclerAdapter$VideoAttachmentViewHolder_ViewBinding implements Unbinder {
    private BookVideoContentRecyclerAdapter.VideoAttachmentViewHolder target;

    @UiThread
    public BookVideoContentRecyclerAdapter$VideoAttachmentViewHolder_ViewBinding(BookVideoContentRecyclerAdapter.VideoAttachmentViewHolder target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or the view has another type, and the
        // quoted field name appears in that error.
        target.attachmentContainerLayout = Utils.findRequiredViewAsType(source, R.id.video_attachment_container, "field 'attachmentContainerLayout'", RelativeLayout.class);
        target.attachmentNameText = Utils.findRequiredViewAsType(source, R.id.attachment_name, "field 'attachmentNameText'", TextView.class);
        target.downloadLayout = Utils.findRequiredViewAsType(source, R.id.attachment_download_layout, "field 'downloadLayout'", LinearLayout.class);
        target.attachmentDownloadImage = Utils.findRequiredViewAsType(source, R.id.attachment_download, "field 'attachmentDownloadImage'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookVideoContentRecyclerAdapter.VideoAttachmentViewHolder target = this.target;
        // A second unbind on the same binding is rejected rather than ignored, because target is
        // already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.attachmentContainerLayout = null;
        target.attachmentNameText = null;
        target.downloadLayout = null;
        target.attachmentDownloadImage = null;
    }
}
