/*
 * Finds the header row's title TextView by id and stores it in titleText; unbind() sets the field
 * back to null and can succeed only once per instance.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class TagsListRecyclerAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private TagsListRecyclerAdapter.HeaderViewHolder target;

  @UiThread
  public TagsListRecyclerAdapter$HeaderViewHolder_ViewBinding(
      TagsListRecyclerAdapter.HeaderViewHolder target, View source) {
    this.target = target;

    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TagsListRecyclerAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the stored target before clearing fields is what makes a repeated unbind() hit the
    // check above.
    this.target = null;

    target.titleText = null;
  }
}
