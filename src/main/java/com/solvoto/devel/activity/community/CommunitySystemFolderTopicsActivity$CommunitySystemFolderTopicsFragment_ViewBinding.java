/*
 * Attaches the four view fields of the folder-topics fragment to views looked up by id in the
 * inflated layout, and detaches them again. The constructor stores the fragment and fills its
 * fields. unbind then nulls the stored fragment and the same fields, so a second unbind call
 * throws instead of silently doing nothing.
 */
package com.solvoto.devel.activity.community;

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

public class CommunitySystemFolderTopicsActivity$CommunitySystemFolderTopicsFragment_ViewBinding implements Unbinder {
  private CommunitySystemFolderTopicsActivity.CommunitySystemFolderTopicsFragment target;

  @UiThread
  public CommunitySystemFolderTopicsActivity$CommunitySystemFolderTopicsFragment_ViewBinding(CommunitySystemFolderTopicsActivity.CommunitySystemFolderTopicsFragment target,
      View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing from the source view
    // or the view has another type, so a layout mismatch shows up at bind time.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunitySystemFolderTopicsActivity.CommunitySystemFolderTopicsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The stored target is cleared first, so any repeat call trips the null check above.
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
  }
}
