/*
 * Binds the support agents fragment's views to its fields and clears them again. The constructor
 * finds each required view by id, assigns it to the target and hooks a debounced click on the
 * floating button to fabListener. unbind can run once per binding: it nulls the target first, so a
 * second call throws, then drops each view reference and the button's click listener.
 */
package com.solvoto.devel.activity.support;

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

public class SupportAgentsActivity$SupportAgentsFragment_ViewBinding implements Unbinder {
  private SupportAgentsActivity.SupportAgentsFragment target;

  /**
   * Keeps the button view so unbind can detach the click listener set in the constructor.
   */
  private View view2131886521;

  @UiThread
  public SupportAgentsActivity$SupportAgentsFragment_ViewBinding(final SupportAgentsActivity.SupportAgentsFragment target, View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
    // The button is both a field and a click source, so it is found once as a plain View, then
    // cast for the field and kept for the listener.
    view = Utils.findRequiredView(source, R.id.fab, "field 'fab' and method 'fabListener'");
    target.fab = Utils.castView(view, R.id.fab, "field 'fab'", FloatingActionButton.class);
    view2131886521 = view;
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
    SupportAgentsActivity.SupportAgentsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.fab = null;

    view2131886521.setOnClickListener(null);
    view2131886521 = null;
  }
}
