/*
 * Stores the five views of a simple text tag row in the holder and sets them back to null on
 * unbind(). A lookup fails if source lacks any id; unbind() throws if called again after the
 * fields are cleared.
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

public class TagsListRecyclerAdapter$SimpleTextViewHolder_ViewBinding implements Unbinder {
  private TagsListRecyclerAdapter.SimpleTextViewHolder target;

  @UiThread
  public TagsListRecyclerAdapter$SimpleTextViewHolder_ViewBinding(
      TagsListRecyclerAdapter.SimpleTextViewHolder target, View source) {
    this.target = target;

    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container, "field 'containerLayout'", RelativeLayout.class);
    // This row's checkmark has id checkmark, while the multi-select layout uses id selected for
    // the same field name.
    target.checkmarkImage = Utils.findRequiredViewAsType(source, R.id.checkmark, "field 'checkmarkImage'", ImageView.class);
    target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
    target.removeTagLayout = Utils.findRequiredViewAsType(source, R.id.remove_tag_layout, "field 'removeTagLayout'", RelativeLayout.class);
    // The separator is looked up without a type, since only its visibility is changed later.
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsListRecyclerAdapter.SimpleTextViewHolder target = this.target;
    // The check relies on this.target being nulled just below, so only the first call succeeds.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.checkmarkImage = null;
    target.nameText = null;
    target.removeTagLayout = null;
    target.separator = null;
  }
}
