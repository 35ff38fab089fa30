/*
 * Connects the fragment's four view fields to views found by ID in the inflated layout, and clears
 * them again on unbind. The constructor must run after the layout is inflated, and unbind may run
 * only once per binding.
 */
package com.solvoto.devel.activity.contact;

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

public class ContactShowSharedDetailsActivity$ContactShowSharedDetailsFragment_ViewBinding implements Unbinder {
  private ContactShowSharedDetailsActivity.ContactShowSharedDetailsFragment target;

  @UiThread
  public ContactShowSharedDetailsActivity$ContactShowSharedDetailsFragment_ViewBinding(ContactShowSharedDetailsActivity.ContactShowSharedDetailsFragment target,
      View source) {
    this.target = target;

    // findRequiredViewAsType fails if the ID is missing or the view has another type; the quoted
    // text names the field in that error.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ContactShowSharedDetailsActivity.ContactShowSharedDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes any second unbind hit the null check above and
    // throw.
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
  }
}
