/*
 * Connects the four view fields of an ItemViewHolder to the views with matching ids inside an
 * inflated row, and later clears them. The constructor looks up each view in source and assigns it
 * to target. unbind nulls those fields and drops its reference to target, so it works only once.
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

public class CommunitySystemFolderRecyclerAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private CommunitySystemFolderRecyclerAdapter.ItemViewHolder target;

  @UiThread
  public CommunitySystemFolderRecyclerAdapter$ItemViewHolder_ViewBinding(CommunitySystemFolderRecyclerAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Throws if the row has no view with this id or the view is not of the given type. The string
    // names the field in that error.
    target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
    target.titleText = Utils.findRequiredViewAsType(source, R.id.title, "field 'titleText'", TextView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
    target.memberCountText = Utils.findRequiredViewAsType(source, R.id.member_count, "field 'memberCountText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunitySystemFolderRecyclerAdapter.ItemViewHolder target = this.target;
    // A second call ends here, because the first call set target to null just below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.titleText = null;
    target.descriptionText = null;
    target.memberCountText = null;
  }
}
