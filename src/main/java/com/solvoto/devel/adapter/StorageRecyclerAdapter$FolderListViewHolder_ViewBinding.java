/*
 * Fills the folder list holder's two view fields from its row view on construction and nulls them
 * in unbind. A missing id or a wrong view type makes the lookup throw, and a second unbind throws
 * because the first one set target to null.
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

public class StorageRecyclerAdapter$FolderListViewHolder_ViewBinding implements Unbinder {
  private StorageRecyclerAdapter.FolderListViewHolder target;

  @UiThread
  public StorageRecyclerAdapter$FolderListViewHolder_ViewBinding(
      StorageRecyclerAdapter.FolderListViewHolder target, View source) {
    this.target = target;
// These ids and view types match the ones the folder grid binder looks up.
target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
target.attachmentNameText = Utils.findRequiredViewAsType(source, R.id.attachment_name, "field 'attachmentNameText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageRecyclerAdapter.FolderListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerLayout = null;
    target.attachmentNameText = null;
  }
}
