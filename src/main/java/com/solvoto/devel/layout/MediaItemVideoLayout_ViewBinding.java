/*
 * Connects a MediaItemVideoLayout's ten view fields to views inside a source view, wires its click
 * handlers, and undoes both in unbind. The container view serves as a field and also receives a
 * debounced click and a long click. The settings view likewise carries a field and a debounced
 * click. Both clickable views are kept in their own fields so unbind can remove their listeners
 * after the layout's fields are nulled.
 */
package com.solvoto.devel.layout;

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
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import mbanje.kurt.fabbutton.FabButton;

public class MediaItemVideoLayout_ViewBinding implements Unbinder {
  private MediaItemVideoLayout target;

  private View videoContainerView;
  private View attachmentSettingsView;

  @UiThread
  public MediaItemVideoLayout_ViewBinding(MediaItemVideoLayout target) {
    this(target, target);
  }

  @UiThread
  public MediaItemVideoLayout_ViewBinding(final MediaItemVideoLayout target, View source) {
    this.target = target;

    View view;
    // findRequiredView followed by castView is used where a view also carries listeners, which
    // keeps the raw View for them. The description names every binding on this id, for the error
    // raised if the view is absent.
    view = Utils.findRequiredView(source, R.id.video_container_layout, "field 'videoContainerLayout', method 'videoContainerLayoutListener', and method 'videoContainerLayoutLongListener'");
    target.videoContainerLayout = Utils.castView(view, R.id.video_container_layout, "field 'videoContainerLayout'", CardView.class);
    videoContainerView = view;
    // DebouncingOnClickListener drops clicks arriving right after another debounced click, so a
    // double tap calls videoContainerLayoutListener once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoContainerLayoutListener();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        // The layout's return value is passed back, so its true marks the long press as handled.
        return target.videoContainerLayoutLongListener();
      }
    });
    target.videoThumbnailImage = Utils.findRequiredViewAsType(source, R.id.video_thumbnail, "field 'videoThumbnailImage'", ImageView.class);
    target.videoImageOverlay = Utils.findRequiredViewAsType(source, R.id.video_image_overlay, "field 'videoImageOverlay'", FrameLayout.class);
    target.videoPlayImage = Utils.findRequiredViewAsType(source, R.id.video_play, "field 'videoPlayImage'", ImageView.class);
    target.videoTranscodingLayout = Utils.findRequiredViewAsType(source, R.id.video_transcoding_layout, "field 'videoTranscodingLayout'", LinearLayout.class);
    target.videoTranscodingFab = Utils.findRequiredViewAsType(source, R.id.video_transcoding_fab, "field 'videoTranscodingFab'", FabButton.class);
    target.videoTranscodingProgressText = Utils.findRequiredViewAsType(source, R.id.video_transcoding_progress, "field 'videoTranscodingProgressText'", TextView.class);
    target.detailLayout = Utils.findRequiredViewAsType(source, R.id.detail_layout, "field 'detailLayout'", RelativeLayout.class);
    target.attachmentName = Utils.findRequiredViewAsType(source, R.id.attachment_name, "field 'attachmentName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.attachment_settings_layout, "field 'attachmentSettingsLayout' and method 'settingsLayoutListener'");
    target.attachmentSettingsLayout = Utils.castView(view, R.id.attachment_settings_layout, "field 'attachmentSettingsLayout'", RelativeLayout.class);
    attachmentSettingsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settingsLayoutListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaItemVideoLayout target = this.target;
    // Unbinding twice throws, since the first call nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.videoContainerLayout = null;
    target.videoThumbnailImage = null;
    target.videoImageOverlay = null;
    target.videoPlayImage = null;
    target.videoTranscodingLayout = null;
    target.videoTranscodingFab = null;
    target.videoTranscodingProgressText = null;
    target.detailLayout = null;
    target.attachmentName = null;
    target.attachmentSettingsLayout = null;

    // Listeners are detached through the saved views because the layout's fields are already null
    // at this point.
    videoContainerView.setOnClickListener(null);
    videoContainerView.setOnLongClickListener(null);
    videoContainerView = null;
    attachmentSettingsView.setOnClickListener(null);
    attachmentSettingsView = null;
  }
}
