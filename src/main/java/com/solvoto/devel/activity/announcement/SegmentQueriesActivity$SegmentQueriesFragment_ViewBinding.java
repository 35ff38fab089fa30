/*
 * Wires the queries fragment to its inflated layout. The constructor looks up each required view
 * by id, assigns it to the fragment's fields, and attaches click handlers to the toggle switch and
 * the previous button. unbind reverses this by clearing the fields and removing both listeners,
 * and it can run only once. The two listener views are kept here so that unbind can detach them.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

public class SegmentQueriesActivity$SegmentQueriesFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, which uses null here to detect a second call.
   */
  private SegmentQueriesActivity.SegmentQueriesFragment target;

  private View toggleCreatedView;

  private View previousView;

  @UiThread
  public SegmentQueriesActivity$SegmentQueriesFragment_ViewBinding(final SegmentQueriesActivity.SegmentQueriesFragment target,
      View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    // The toggle view is both a field and a click target, so it is looked up once, cast for the
    // field, and kept for unbind.
    view = Utils.findRequiredView(source, R.id.toggle_created, "field 'toggleCreatedSwitch' and method 'toggleCreatedListener'");
    target.toggleCreatedSwitch = Utils.castView(view, R.id.toggle_created, "field 'toggleCreatedSwitch'", SwitchCompat.class);
    toggleCreatedView = view;
    // DebouncingOnClickListener ignores clicks that arrive while an earlier one is still being
    // dispatched, so a quick double tap does not start two reloads.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleCreatedListener();
      }
    });
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", TextView.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    // The previous button has no field and is kept in previousView only so that its listener can
    // be removed.
    view = Utils.findRequiredView(source, R.id.previous, "method 'previousListener'");
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentQueriesActivity.SegmentQueriesFragment target = this.target;
    // A second unbind throws here instead of reaching the already-cleared listener views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.toggleCreatedSwitch = null;
    target.listView = null;
    target.emptyText = null;
    target.bottomBarLayout = null;

    toggleCreatedView.setOnClickListener(null);
    toggleCreatedView = null;
    previousView.setOnClickListener(null);
    previousView = null;
  }
}
