/*
 * Binds the image, name label, close container and download container of an AttachmentLayout by
 * id, and sends debounced taps on the image and the name to their handlers in the layout. unbind,
 * allowed once, clears all four fields and removes the two click listeners added here.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AttachmentLayout_ViewBinding implements Unbinder {
  private AttachmentLayout target;

  /**
   * The two tapped views are kept so unbind can detach their listeners. Close and download get
   * their listeners from the layout's show methods, which unbind does not touch.
   */
  private View attachmentImageView;
  private View attachmentNameView;

  @UiThread
  public AttachmentLayout_ViewBinding(AttachmentLayout target) {
    // The layout inflates its children into itself, so it is both the target and the search root.
    this(target, target);
  }

  @UiThread
  public AttachmentLayout_ViewBinding(final AttachmentLayout target, View source) {
    this.target = target;

    View view;
    // Fails if the id is missing or the view is not an ImageView, and the message names the field
    // and method so the failing binding can be identified.
    view = Utils.findRequiredView(source, R.id.attachment_image, "field 'attachmentImage' and method 'onAttachmentImageListener'");
    target.attachmentImage = Utils.castView(view, R.id.attachment_image, "field 'attachmentImage'", ImageView.class);
    attachmentImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAttachmentImageListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.attachment_name, "field 'attachmentNameText' and method 'openAttachmentListener'");
    target.attachmentNameText = Utils.castView(view, R.id.attachment_name, "field 'attachmentNameText'", TextView.class);
    attachmentNameView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openAttachmentListener();
      }
    });
    target.attachmentCloseLayout = Utils.findRequiredViewAsType(source, R.id.attachment_close_layout, "field 'attachmentCloseLayout'", FrameLayout.class);
    target.attachmentDownloadLayout = Utils.findRequiredViewAsType(source, R.id.attachment_download_layout, "field 'attachmentDownloadLayout'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so calling unbind twice throws.
    this.target = null;

    target.attachmentImage = null;
    target.attachmentNameText = null;
    target.attachmentCloseLayout = null;
    target.attachmentDownloadLayout = null;

    attachmentImageView.setOnClickListener(null);
    attachmentImageView = null;
    attachmentNameView.setOnClickListener(null);
    attachmentNameView = null;
  }
}
