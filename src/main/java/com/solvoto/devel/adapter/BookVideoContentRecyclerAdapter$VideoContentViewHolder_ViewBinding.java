/*
 * Gives a VideoContentViewHolder its container layout and the WebView that shows the chapter's
 * HTML body, and clears both on unbind. It is reached through ButterKnife.bind in the holder
 * constructor, so the ids and view classes here must match that layout.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BookVideoContentRecyclerAdapter$VideoContentViewHolder_ViewBinding implements Unbinder {
    private BookVideoContentRecyclerAdapter.VideoContentViewHolder target;

    @UiThread
    public BookVideoContentRecyclerAdapter$VideoContentViewHolder_ViewBinding(BookVideoContentRecyclerAdapter.VideoContentViewHolder target, View source) {
        this.target = target;

        target.videoContainerLayout = Utils.findRequiredViewAsType(source, R.id.video_container_layout, "field 'videoContainerLayout'", LinearLayout.class);
        // The field name says text, but the view must really be a WebView or this required lookup
        // fails.
        target.contentItemText = Utils.findRequiredViewAsType(source, R.id.video_content_item, "field 'contentItemText'", WebView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookVideoContentRecyclerAdapter.VideoContentViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.videoContainerLayout = null;
        target.contentItemText = null;
    }
}
