/*
 * Gives a VideoBookmarkViewHolder its container, title, length and indicator views from an
 * inflated bookmark row, and clears them on unbind. ButterKnife.bind in the holder constructor
 * reaches this class, so the ids and classes here must match both the layout and the holder's
 * annotated fields.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BookVideoContentRecyclerAdapter$VideoBookmarkViewHolder_ViewBinding implements Unbinder {
    private BookVideoContentRecyclerAdapter.VideoBookmarkViewHolder target;

    @UiThread
    public BookVideoContentRecyclerAdapter$VideoBookmarkViewHolder_ViewBinding(BookVideoContentRecyclerAdapter.VideoBookmarkViewHolder target, View source) {
        this.target = target;

        // Every lookup is required, so a bookmark layout without one of these ids fails when the
        // holder is created, not when it is bound.
        target.bookmarkContainerLayout = Utils.findRequiredViewAsType(source, R.id.video_bookmark_container, "field 'bookmarkContainerLayout'", LinearLayout.class);
        target.bookmarkTitleText = Utils.findRequiredViewAsType(source, R.id.video_bookmark_title, "field 'bookmarkTitleText'", TextView.class);
        target.bookmarkIndicatorImage = Utils.findRequiredViewAsType(source, R.id.video_bookmark_indicator, "field 'bookmarkIndicatorImage'", ImageView.class);
        target.bookmarkLengthText = Utils.findRequiredViewAsType(source, R.id.video_bookmark_length, "field 'bookmarkLengthText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookVideoContentRecyclerAdapter.VideoBookmarkViewHolder target = this.target;
        // Unbinding clears target first, so calling it twice throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.bookmarkContainerLayout = null;
        target.bookmarkTitleText = null;
        target.bookmarkIndicatorImage = null;
        target.bookmarkLengthText = null;
    }
}
