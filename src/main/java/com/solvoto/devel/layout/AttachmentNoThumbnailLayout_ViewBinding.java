/*
 * Connects AttachmentNoThumbnailLayout's three bound fields and its container click handler to
 * views found under a source view, and undoes that in unbind. Required lookups throw when an id is
 * missing or has the wrong type, so the inflated layout must contain all four ids.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AttachmentNoThumbnailLayout_ViewBinding implements Unbinder {
  private AttachmentNoThumbnailLayout target;

  /**
   * Kept so unbind can remove the click listener it installed.
   */
  private View videoAttachmentContainerView;

  @UiThread
  public AttachmentNoThumbnailLayout_ViewBinding(AttachmentNoThumbnailLayout target) {
    // With no separate source, views are looked up under the target itself.
    this(target, target);
  }

  @UiThread
  public AttachmentNoThumbnailLayout_ViewBinding(final AttachmentNoThumbnailLayout target,
      View source) {
    this.target = target;

    View view;
    target.attachmentImage = Utils.findRequiredViewAsType(source, R.id.attachment_image, "field 'attachmentImage'", ImageView.class);
    target.videoOverlayImage = Utils.findRequiredViewAsType(source, R.id.video_overlay, "field 'videoOverlayImage'", ImageView.class);
    target.attachmentTitleText = Utils.findRequiredViewAsType(source, R.id.attachment_title, "field 'attachmentTitleText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.video_attachment_container, "method 'videoAttachmentContianerListener'");
    videoAttachmentContainerView = view;
    // A debounced listener that suppresses rapid repeat clicks before forwarding to the target.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoAttachmentContianerListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentNoThumbnailLayout target = this.target;
    // A second unbind throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentImage = null;
    target.videoOverlayImage = null;
    target.attachmentTitleText = null;

    videoAttachmentContainerView.setOnClickListener(null);
    videoAttachmentContainerView = null;
  }
}
