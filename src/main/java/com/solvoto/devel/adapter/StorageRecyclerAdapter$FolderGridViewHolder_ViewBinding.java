/*
 * Fills the three view fields of a folder grid holder from its cell view when constructed, and
 * nulls them again in unbind. Each id must resolve to a view of the stated type or ButterKnife
 * throws. unbind may run once, since it clears target before the fields.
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

public class StorageRecyclerAdapter$FolderGridViewHolder_ViewBinding implements Unbinder {
  private StorageRecyclerAdapter.FolderGridViewHolder target;

  @UiThread
  public StorageRecyclerAdapter$FolderGridViewHolder_ViewBinding(
      StorageRecyclerAdapter.FolderGridViewHolder target, View source) {
    this.target = target;
target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
target.attachmentNameText = Utils.findRequiredViewAsType(source, R.id.attachment_name, "field 'attachmentNameText'", TextView.class);
// attachmentSettingsLayout is the view on which the holder installs its own settings click
// handler.
target.attachmentSettingsLayout = Utils.findRequiredViewAsType(source, R.id.attachment_settings_layout, "field 'attachmentSettingsLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageRecyclerAdapter.FolderGridViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // A second unbind throws above because this line already cleared target.
    this.target = null;

    target.containerLayout = null;
    target.attachmentNameText = null;
    target.attachmentSettingsLayout = null;
  }
}
