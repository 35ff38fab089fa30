/*
 * Puts the four views that the forum system-folder fragment uses into that fragment's fields,
 * taking them from an inflated layout, and later clears them. The constructor looks up each view
 * by id and type. unbind sets those fields back to null so the fragment holds no views once its
 * view is gone. Each binding can be unbound only once.
 */
package com.solvoto.devel.activity.forum;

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

public class ForumSystemFolderTopicsActivity$ForumSystemFolderTopicsFragment_ViewBinding implements Unbinder {
  /**
   * Kept until unbind so the fields can be cleared; null afterwards marks this binding as already
   * used.
   */
  private ForumSystemFolderTopicsActivity.ForumSystemFolderTopicsFragment target;

  @UiThread
  public ForumSystemFolderTopicsActivity$ForumSystemFolderTopicsFragment_ViewBinding(ForumSystemFolderTopicsActivity.ForumSystemFolderTopicsFragment target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the field, if source lacks the id or the view has another type,
    // so the layout must hold all four ids.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ForumSystemFolderTopicsActivity.ForumSystemFolderTopicsFragment target = this.target;
    // A second unbind call fails here instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
  }
}
