/*
 * Binds the views of the segments fragment's inflated layout into its fields and sends clicks on
 * the created toggle and the previous button to the fragment's listener methods. unbind undoes
 * this. The constructor runs once per inflated layout, and unbind may run only once per binding,
 * because a second call finds target null and throws. The two View fields hold the clickable views
 * so unbind can detach their listeners after the fragment's own fields are cleared.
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

public class SegmentsActivity$SegmentsFragment_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which also marks the bindings as cleared.
   */
  private SegmentsActivity.SegmentsFragment target;

  /**
   * Held apart from target.toggleCreatedSwitch so the click listener can still be removed after
   * that field is nulled.
   */
  private View toggleCreatedView;
  private View previousView;

  @UiThread
  public SegmentsActivity$SegmentsFragment_ViewBinding(final SegmentsActivity.SegmentsFragment target,
                                      View source) {
    this.target = target;

    target.progressLayout =
      Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'",
                                   RelativeLayout.class);
    target.progressBar =
      Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'",
                                   ProgressBar.class);
    // The description names both the field and the method because this one view serves both
    // bindings.
    View view =
      Utils.findRequiredView(source, R.id.toggle_created, "field 'toggleCreatedSwitch' and method 'toggleCreatedListener'");
    target.toggleCreatedSwitch =
      Utils.castView(view, R.id.toggle_created, "field 'toggleCreatedSwitch'",
                     SwitchCompat.class);
    toggleCreatedView = view;
    // DebouncingOnClickListener drops rapid repeat clicks before calling doClick, so a double tap
    // does not reload twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.toggleCreatedListener();
      }
    });
    target.listView =
      Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'",
                                   CustomScrollBarRecyclerView.class);
    target.emptyText =
      Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'",
                                   TextView.class);
    target.bottomBarLayout =
      Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'",
                                   LinearLayout.class);
    // Only a click handler is bound here, with no field, so the view is kept only in previousView.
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
    SegmentsActivity.SegmentsFragment target = this.target;
    // A second unbind call fails here instead of touching views that were already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.toggleCreatedSwitch = null;
    target.listView = null;
    target.emptyText = null;
    target.bottomBarLayout = null;

    // Listeners are cleared through the stored views because the fragment fields above are already
    // null.
    toggleCreatedView.setOnClickListener(null);
    toggleCreatedView = null;
    previousView.setOnClickListener(null);
    previousView = null;
  }
}
