/*
 * Connects a multi-select row's holder to its tappable layout, selection marker image, name text
 * and separator by finding each in the row view. unbind nulls all four fields again.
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

public class MultiSelectRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private MultiSelectRecyclerAdapter.ViewHolder target;

  @UiThread
  public MultiSelectRecyclerAdapter$ViewHolder_ViewBinding(MultiSelectRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.selectionLayout = Utils.findRequiredViewAsType(source, R.id.selection_layout, "field 'selectionLayout'", RelativeLayout.class);
    target.selectedImage = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selectedImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
    // The separator is looked up as a plain View, so only its presence in the layout is checked,
    // not its type.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    MultiSelectRecyclerAdapter.ViewHolder target = this.target;
    // Throwing on a second call means each binding can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectionLayout = null;
    target.selectedImage = null;
    target.nameText = null;
    target.separator = null;
  }
}
