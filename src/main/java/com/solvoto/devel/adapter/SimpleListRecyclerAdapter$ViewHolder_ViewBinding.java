/*
 * Attaches a simple list row's container, icon, label and separator to a
 * SimpleListRecyclerAdapter.ViewHolder. The constructor fills the four fields from the source
 * view, and unbind clears them and the holder, allowing one unbind per binding.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SimpleListRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SimpleListRecyclerAdapter.ViewHolder target;

  @UiThread
  public SimpleListRecyclerAdapter$ViewHolder_ViewBinding(SimpleListRecyclerAdapter.ViewHolder target, View source) {
    this.target = target;

    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", RelativeLayout.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.labelText = Utils.findRequiredViewAsType(source, R.id.label, "field 'labelText'", TextView.class);
    // The separator is looked up with findRequiredView and no type check, since the field is a
    // plain View.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    SimpleListRecyclerAdapter.ViewHolder target = this.target;
    // A repeat unbind throws here because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.image = null;
    target.labelText = null;
    target.separator = null;
  }
}
