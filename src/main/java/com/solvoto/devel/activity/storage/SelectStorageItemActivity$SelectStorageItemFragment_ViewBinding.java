/*
 * Finds the fragment's progress layout, progress bar, list, empty layout and floating button in
 * the inflated view and assigns them to its fields, sending clicks on the button to fabListener.
 * unbind clears those fields and the click listener, and works once per binding.
 */
package com.solvoto.devel.activity.storage;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class SelectStorageItemActivity$SelectStorageItemFragment_ViewBinding implements Unbinder {
  private SelectStorageItemActivity.SelectStorageItemFragment target;

  /**
   * Keeps the button view so unbind can still remove its click listener after target.fab has been
   * cleared.
   */
  private View view2131886521;

  @UiThread
  public SelectStorageItemActivity$SelectStorageItemFragment_ViewBinding(
      final SelectStorageItemActivity.SelectStorageItemFragment target, View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    // Throws if the layout has no view with this id; the text names the field and method in that
    // error.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabListener'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131886521 = view;
    // The debouncing listener ignores further clicks until the current one is handled, so a double
    // tap opens only one dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectStorageItemActivity.SelectStorageItemFragment target = this.target;
    // A second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.fab = null;

    // Removing the listener drops its reference to the fragment.
    view2131886521.setOnClickListener(null);
    view2131886521 = null;
  }
}
