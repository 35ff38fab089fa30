/*
 * Wires the views of SegmentQueryDetailsFragment's inflated layout into its fields and sends taps
 * on the previous and next buttons to previousListener and nextListener, each through a debouncing
 * click listener. The constructor does the lookups, and each one throws if its id is missing from
 * the layout or has the wrong type. unbind undoes this work: it nulls the fragment's view fields
 * and removes both click listeners. It may be called only once per binding.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.SegmentQueryDetailsActivity.SegmentQueryDetailsFragment;

public class SegmentQueryDetailsActivity$SegmentQueryDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind; a null value marks the binding as already released, so a second unbind
   * throws IllegalStateException.
   */
  private SegmentQueryDetailsFragment target;

  private View view2131886365;

  private View view2131886366;

  @UiThread
  public SegmentQueryDetailsActivity$SegmentQueryDetailsFragment_ViewBinding(final SegmentQueryDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ExpandableListView.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.previous, "method 'previousListener'");
    // Kept so unbind can detach the previous button's listener without looking the view up again.
    view2131886365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'nextListener'");
    view2131886366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentQueryDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling these lets the fragment's async success callbacks see progressLayout == null and
    // skip view work once the view is gone.
    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.bottomBarLayout = null;

    view2131886365.setOnClickListener(null);
    view2131886365 = null;
    view2131886366.setOnClickListener(null);
    view2131886366 = null;
  }
}
