/*
 * Looks up the container, marker image, name text and remove control of a location tag row and
 * stores them in the holder. unbind() sets the same four fields back to null and releases the
 * holder.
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

public class TagsListRecyclerAdapter$LocationViewHolder_ViewBinding implements Unbinder {
  private TagsListRecyclerAdapter.LocationViewHolder target;

  @UiThread
  public TagsListRecyclerAdapter$LocationViewHolder_ViewBinding(
      TagsListRecyclerAdapter.LocationViewHolder target, View source) {
    this.target = target;

    // The lookup fails with an error naming the quoted field when the id is absent from source or
    // the found view has another type.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", RelativeLayout.class);
    target.selectedImage = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selectedImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
    target.removeTagLayout = Utils.findRequiredViewAsType(source, R.id.remove_tag_layout, "field 'removeTagLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsListRecyclerAdapter.LocationViewHolder target = this.target;
    // Because this.target is nulled below, calling unbind() a second time throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.selectedImage = null;
    target.nameText = null;
    target.removeTagLayout = null;
  }
}
