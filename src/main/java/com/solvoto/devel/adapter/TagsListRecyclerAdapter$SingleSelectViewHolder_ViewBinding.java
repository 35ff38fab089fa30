/*
 * Stores a single-select option row's container, radio button, name text, remove control and
 * separator in the holder, and sets them back to null on unbind(). The lookups fail with an error
 * naming the field when an id is missing or has the wrong type.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class TagsListRecyclerAdapter$SingleSelectViewHolder_ViewBinding implements Unbinder {
  private TagsListRecyclerAdapter.SingleSelectViewHolder target;

  @UiThread
  public TagsListRecyclerAdapter$SingleSelectViewHolder_ViewBinding(
      TagsListRecyclerAdapter.SingleSelectViewHolder target, View source) {
    this.target = target;

    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", RelativeLayout.class);
    // The selected id must be an AppCompatRadioButton here, unlike the ImageView expected under
    // the same id in date, location and multi-select rows.
    target.selectedButton = Utils.findRequiredViewAsType(source, R.id.selected, "field 'selectedButton'", AppCompatRadioButton.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
    target.removeTagLayout = Utils.findRequiredViewAsType(source, R.id.remove_tag_layout, "field 'removeTagLayout'", RelativeLayout.class);
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsListRecyclerAdapter.SingleSelectViewHolder target = this.target;
    // A second unbind() finds this.target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.selectedButton = null;
    target.nameText = null;
    target.removeTagLayout = null;
    target.separator = null;
  }
}
