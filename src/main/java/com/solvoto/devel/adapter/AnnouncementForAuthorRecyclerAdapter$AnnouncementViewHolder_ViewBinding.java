/*
 * Connects each announcement row's views to the fields of its view holder, and releases them
 * later. The constructor finds every required view in the inflated row by id, casts it to the
 * field's type and stores it on the holder. unbind clears the stored holder and then every field,
 * and it may run only once per binding.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AnnouncementForAuthorRecyclerAdapter$AnnouncementViewHolder_ViewBinding implements Unbinder {
    /**
     * Holder whose fields this binding fills; it becomes null after unbind, and unbind uses that
     * null as its "already cleared" signal.
     */
    private AnnouncementForAuthorRecyclerAdapter.AnnouncementViewHolder target;

    @UiThread
    public AnnouncementForAuthorRecyclerAdapter$AnnouncementViewHolder_ViewBinding(AnnouncementForAuthorRecyclerAdapter.AnnouncementViewHolder target, View source) {
        // The holder is kept so that unbind can later reach the same fields it sets here.
        this.target = target;

        // ButterKnife's findRequiredViewAsType fails if the id is absent from the inflated layout
        // or has another view type, and the quoted field description goes into that error; each
        // lookup below follows the same rule.
        target.cardContainer = Utils.findRequiredViewAsType(source, R.id.card_container, "field 'cardContainer'", CardView.class);
        target.relativeLayout = Utils.findRequiredViewAsType(source, R.id.relative_container, "field 'relativeLayout'", RelativeLayout.class);
        target.containerLayout = Utils.findRequiredViewAsType(source, R.id.announcement_container, "field 'containerLayout'", LinearLayout.class);
        target.mediaLayout = Utils.findRequiredViewAsType(source, R.id.media_layout, "field 'mediaLayout'", RelativeLayout.class);
        target.thumbnailImage = Utils.findRequiredViewAsType(source, R.id.thumbnail_image, "field 'thumbnailImage'", ImageView.class);
        target.videoImageOverlay = Utils.findRequiredViewAsType(source, R.id.video_image_overlay, "field 'videoImageOverlay'", FrameLayout.class);
        target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
        target.editText = Utils.findRequiredViewAsType(source, R.id.edit, "field 'editText'", TextView.class);
        target.postedText = Utils.findRequiredViewAsType(source, R.id.posted, "field 'postedText'", TextView.class);
        target.audienceText = Utils.findRequiredViewAsType(source, R.id.audience, "field 'audienceText'", TextView.class);
        target.thumbnailLayout = Utils.findRequiredViewAsType(source, R.id.thumbnail_layout, "field 'thumbnailLayout'", LinearLayout.class);
        target.messageText = Utils.findRequiredViewAsType(source, R.id.message, "field 'messageText'", TextView.class);
        target.publishedStatusLayout = Utils.findRequiredViewAsType(source, R.id.published_status_layout, "field 'publishedStatusLayout'", LinearLayout.class);
        target.sentStatusLayout = Utils.findRequiredViewAsType(source, R.id.sent_status_layout, "field 'sentStatusLayout'", LinearLayout.class);
        target.publishedText = Utils.findRequiredViewAsType(source, R.id.published, "field 'publishedText'", TextView.class);
        target.pushStateText = Utils.findRequiredViewAsType(source, R.id.push_state, "field 'pushStateText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        // Reading the holder into a local first lets the field be cleared before the views are
        // released.
        AnnouncementForAuthorRecyclerAdapter.AnnouncementViewHolder target = this.target;
        // A second unbind on the same binding throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every view field drops the holder's references to the row's views once the row
        // is no longer bound.
        target.cardContainer = null;
        target.relativeLayout = null;
        target.containerLayout = null;
        target.mediaLayout = null;
        target.thumbnailImage = null;
        target.videoImageOverlay = null;
        target.titleText = null;
        target.editText = null;
        target.postedText = null;
        target.audienceText = null;
        target.thumbnailLayout = null;
        target.messageText = null;
        target.publishedStatusLayout = null;
        target.sentStatusLayout = null;
        target.publishedText = null;
        target.pushStateText = null;
    }
}
