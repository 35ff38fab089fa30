/*
 * Looks up the fragment's progress overlay, progress bar, list and empty-state views inside a
 * given root view and stores them in the fragment's fields, then clears those fields again in
 * unbind. The constructor needs the fragment's inflated layout. Unbind works once only, since a
 * second call finds no target and throws.
 */
package com.solvoto.devel.activity.storage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class ArchivedStorageActivity$ArchivedStorageFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose view fields get filled; null once unbind has run, which marks the bindings as
   * cleared.
   */
  private ArchivedStorageActivity.ArchivedStorageFragment target;

  @UiThread
  public ArchivedStorageActivity$ArchivedStorageFragment_ViewBinding(ArchivedStorageActivity.ArchivedStorageFragment target,
      View source) {
    this.target = target;

    // Each lookup is required: a missing id or a view of another type makes it fail, and the
    // quoted field name goes into the message.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArchivedStorageActivity.ArchivedStorageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // With the target dropped, any later unbind call stops at the check above.
    this.target = null;

    // Afterwards the fragment holds no references to the view hierarchy that onDestroyView tore
    // down.
    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
  }
}
