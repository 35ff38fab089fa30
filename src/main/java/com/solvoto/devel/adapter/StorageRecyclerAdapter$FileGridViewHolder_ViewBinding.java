/*
 * Looks up the grid file holder's attachmentLayout by id inside the given source view and stores
 * it in the holder, and unbind nulls that field again.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class StorageRecyclerAdapter$FileGridViewHolder_ViewBinding implements Unbinder {
  private StorageRecyclerAdapter.FileGridViewHolder target;

  @UiThread
  public StorageRecyclerAdapter$FileGridViewHolder_ViewBinding(
      StorageRecyclerAdapter.FileGridViewHolder target, View source) {
    this.target = target;
// ButterKnife throws when source has no LinearLayout under this id; the quoted field name only
// labels that error.
target.attachmentLayout = Utils.findRequiredViewAsType(source, R.id.attachment_layout, "field 'attachmentLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageRecyclerAdapter.FileGridViewHolder target = this.target;
    // A second unbind fails here, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.attachmentLayout = null;
  }
}
