/*
 * Fills the four view fields of a file list holder from its row view when constructed, and nulls
 * them all again in unbind. Each lookup must find a view of the stated type under its id, or
 * construction throws. unbind works only once: it clears target first, so a later call hits the
 * check below.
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

public class StorageRecyclerAdapter$FileListViewHolder_ViewBinding implements Unbinder {
  private StorageRecyclerAdapter.FileListViewHolder target;

  @UiThread
  public StorageRecyclerAdapter$FileListViewHolder_ViewBinding(
      StorageRecyclerAdapter.FileListViewHolder target, View source) {
    this.target = target;
// The quoted field name only labels the error raised when source has no view of this type under
// the id.
target.containerLayout = Utils.findRequiredViewAsType(source, R.id.container_layout, "field 'containerLayout'", RelativeLayout.class);
target.mediaThumbnailImage = Utils.findRequiredViewAsType(source, R.id.media_thumbnail, "field 'mediaThumbnailImage'", ImageView.class);
target.mediaImage = Utils.findRequiredViewAsType(source, R.id.media_type, "field 'mediaImage'", ImageView.class);
target.nameText = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageRecyclerAdapter.FileListViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any repeated unbind throw instead of silently
    // running twice.
    this.target = null;

    target.containerLayout = null;
    target.mediaThumbnailImage = null;
    target.mediaImage = null;
    target.nameText = null;
  }
}
