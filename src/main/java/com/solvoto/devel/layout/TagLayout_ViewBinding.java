/*
 * Binds the views of a TagLayout's inflated hierarchy into its fields and releases them again. The
 * constructor looks up each view by id under the source view and fails if one is missing or has
 * the wrong type. unbind clears every bound field and works only once per binding.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class TagLayout_ViewBinding implements Unbinder {
  private TagLayout target;

  @UiThread
  public TagLayout_ViewBinding(TagLayout target) {
    // With no separate source, the target itself is the root searched for the views.
    this(target, target);
  }

  @UiThread
  public TagLayout_ViewBinding(TagLayout target, View source) {
    this.target = target;

    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", FrameLayout.class);
    target.tagLayout = Utils.findRequiredViewAsType(source, R.id.tag_layout, "field 'tagLayout'", LinearLayout.class);
    target.tagLabelText = Utils.findRequiredViewAsType(source, R.id.tag_label, "field 'tagLabelText'", TextView.class);
    target.tagNameText = Utils.findRequiredViewAsType(source, R.id.tag_name, "field 'tagNameText'", TextView.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TagLayout target = this.target;
    // A second unbind finds the target already cleared and throws instead of nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.tagLayout = null;
    target.tagLabelText = null;
    target.tagNameText = null;
    target.separator = null;
  }
}
