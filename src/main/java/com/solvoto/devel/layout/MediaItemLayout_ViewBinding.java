/*
 * Binds MediaItemLayout's one @BindView field, attachmentLayout, from a source view and clears it
 * on unbind; there are no click handlers to attach or detach.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class MediaItemLayout_ViewBinding implements Unbinder {
  private MediaItemLayout target;

  @UiThread
  public MediaItemLayout_ViewBinding(MediaItemLayout target) {
    this(target, target);
  }

  @UiThread
  public MediaItemLayout_ViewBinding(MediaItemLayout target, View source) {
    this.target = target;

    target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'attachmentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MediaItemLayout target = this.target;
    // Calling unbind a second time throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentLayout = null;
  }
}
