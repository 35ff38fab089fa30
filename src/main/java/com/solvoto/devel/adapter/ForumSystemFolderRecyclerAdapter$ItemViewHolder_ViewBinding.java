/*
 * Connects a forum topic row's holder to its container layout, title text and description text by
 * finding each one in the row view. unbind then sets those fields back to null so the holder stops
 * referencing the views.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class ForumSystemFolderRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private ForumSystemFolderRecyclerAdapter.ItemViewHolder target;

  @UiThread
  public ForumSystemFolderRecyclerAdapter$ItemViewHolder_ViewBinding(ForumSystemFolderRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the row layout or the view has another type, so
    // the layout and the holder's field types must stay in step.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForumSystemFolderRecyclerAdapter.ItemViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.titleText = null;
    target.descriptionText = null;
  }
}
