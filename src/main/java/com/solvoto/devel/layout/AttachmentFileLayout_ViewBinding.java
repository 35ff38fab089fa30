/*
 * Binds the name label and close container of an AttachmentFileLayout by id, and sends debounced
 * taps on the name to openAttachmentListener. unbind, allowed once, clears both fields and removes
 * the name's click listener.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AttachmentFileLayout_ViewBinding implements Unbinder {
  private AttachmentFileLayout target;

  /**
   * Kept so unbind can detach the click listener. The close container gets its listener from
   * bindData, so unbind leaves that one alone.
   */
  private View attachmentNameView;

  @UiThread
  public AttachmentFileLayout_ViewBinding(AttachmentFileLayout target) {
    // The layout is both the target and the tree searched, since it inflates its children into
    // itself.
    this(target, target);
  }

  @UiThread
  public AttachmentFileLayout_ViewBinding(final AttachmentFileLayout target, View source) {
    this.target = target;

    View view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    AttachmentFileLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled first, so a repeated unbind throws rather than working on cleared fields.
    this.target = null;

    target.attachmentNameText = null;
    target.attachmentCloseLayout = null;

    attachmentNameView.setOnClickListener(null);
    attachmentNameView = null;
  }
}
