/*
 * Stores the five views of a multi-select option row in the holder: container, checkmark, name,
 * remove control and separator. unbind() sets each field back to null and may be called once.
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

public class TagsListRecyclerAdapter$MultiSelectViewHolder_ViewBinding implements Unbinder {
  private TagsListRecyclerAdapter.MultiSelectViewHolder target;

  @UiThread
  public TagsListRecyclerAdapter$MultiSelectViewHolder_ViewBinding(
      TagsListRecyclerAdapter.MultiSelectViewHolder target, View source) {
    this.target = target;

    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", RelativeLayout.class);
    // The checkmark field reads the view with id selected, not checkmark as in the simple text
    // row.
    target.checkmarkImage = Utils.findRequiredViewAsType(source, R.id.selected, "field 'checkmarkImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
    target.removeTagLayout = Utils.findRequiredViewAsType(source, R.id.remove_tag_layout, "field 'removeTagLayout'", RelativeLayout.class);
    // The separator is fetched as a plain View, so no type check is made for it.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsListRecyclerAdapter.MultiSelectViewHolder target = this.target;
    // This.target is null after the first unbind(), so a repeated call throws instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.checkmarkImage = null;
    target.nameText = null;
    target.removeTagLayout = null;
    target.separator = null;
  }
}
