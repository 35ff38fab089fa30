/*
 * Binds a MediaThumbnailLayout's name text and attaches debounced click listeners to its container
 * and close views, which call attachmentLayoutListener and attachmnetCloseListener. Both clicked
 * views are kept so unbind can detach their listeners after nulling the text field. Unbind throws
 * if called a second time.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class MediaThumbnailLayout_ViewBinding implements Unbinder {
  private MediaThumbnailLayout target;

  private View layoutContainerView;
  private View attachmentCloseView;

  @UiThread
  public MediaThumbnailLayout_ViewBinding(MediaThumbnailLayout target) {
    this(target, target);
  }

  @UiThread
  public MediaThumbnailLayout_ViewBinding(final MediaThumbnailLayout target, View source) {
    this.target = target;

    View view;
    target.attachmentNameText = Utils.findRequiredViewAsType(source, R.id.attachment_name, "field 'attachmentNameText'", TextView.class);
    // Only a method is bound to this id, so no layout field receives the view. The saved reference
    // is the only handle unbind has on it.
    view = Utils.findRequiredView(source, R.id.layout_container, "method 'attachmentLayoutListener'");
    layoutContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachmentLayoutListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.attachment_close_layout, "method 'attachmnetCloseListener'");
    attachmentCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachmnetCloseListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaThumbnailLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentNameText = null;

    // Removing the listeners drops the anonymous classes' references to the layout.
    layoutContainerView.setOnClickListener(null);
    layoutContainerView = null;
    attachmentCloseView.setOnClickListener(null);
    attachmentCloseView = null;
  }
}
