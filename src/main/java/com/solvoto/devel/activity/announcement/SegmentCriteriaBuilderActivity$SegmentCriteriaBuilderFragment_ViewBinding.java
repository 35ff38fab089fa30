/*
 * Connects the fragment's four layout fields to views found in the inflated root view, and
 * attaches debounced click listeners to the next and previous buttons that call the fragment's
 * nextListener and previousListener. The constructor must run with the fragment's root view before
 * any bound field is used. unbind clears the fields and listeners, and it empties target first, so
 * a second call throws IllegalStateException.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderActivity$SegmentCriteriaBuilderFragment_ViewBinding implements Unbinder {
  private SegmentCriteriaBuilderActivity.SegmentCriteriaBuilderFragment target;

  /**
   * Keeps the next button so that unbind can detach its click listener. Without this reference the
   * anonymous listener would stay attached.
   */
  private View view2131886366;

  /**
   * Keeps the previous button for the same reason, so unbind can remove its listener.
   */
  private View view2131886365;

  @UiThread
  public SegmentCriteriaBuilderActivity$SegmentCriteriaBuilderFragment_ViewBinding(final SegmentCriteriaBuilderActivity.SegmentCriteriaBuilderFragment target,
      View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.criteriaOptionsLayout = Utils.findRequiredViewAsType(source, R.id.criteria_options_layout, "field 'criteriaOptionsLayout'", LinearLayout.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    // findRequiredView throws when the id is missing from source, so the layout must contain both
    // buttons.
    view = Utils.findRequiredView(source, R.id.next, "method 'nextListener'");
    view2131886366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous, "method 'previousListener'");
    view2131886365 = view;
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
    SegmentCriteriaBuilderActivity.SegmentCriteriaBuilderFragment target = this.target;
    // A null target means unbind already ran. Failing here stops the fields and listeners from
    // being cleared twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.criteriaOptionsLayout = null;
    target.bottomBarLayout = null;

    view2131886366.setOnClickListener(null);
    view2131886366 = null;
    view2131886365.setOnClickListener(null);
    view2131886365 = null;
  }
}
