/*
 * Binds the fragment's four view fields to views in the inflated layout, and later clears them.
 * The constructor looks up each view by id and type and fails if one is absent. unbind releases
 * the fragment and nulls the same fields, so an instance can be unbound only once.
 */
package com.solvoto.devel.activity.community;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

public class CommunityChangeOwnerActivity$CommunityChangeOwnerFragment_ViewBinding implements Unbinder {

  /**
   * Held until unbind; null afterwards marks the binding as cleared.
   */
  private CommunityChangeOwnerActivity.CommunityChangeOwnerFragment target;

  @UiThread
  public CommunityChangeOwnerActivity$CommunityChangeOwnerFragment_ViewBinding(
      CommunityChangeOwnerActivity.CommunityChangeOwnerFragment target, View source) {
    this.target = target;

    target.progressLayout = Utils
        .findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'",
            RelativeLayout.class);
    target.progressBar = Utils
        .findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils
        .findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils
        .findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CommunityChangeOwnerActivity.CommunityChangeOwnerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so that a second unbind call hits the check above and throws.
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
  }
}
