/*
 * Binds the segment creation fragment's progress views, spinner, bottom bar and next button from a
 * root view, and routes taps on the next button to the fragment's nextListener. unbind nulls those
 * fields and detaches the listener; a second unbind throws IllegalStateException.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class CreateSegmentActivity$CreateSegmentFragment_ViewBinding implements Unbinder {
  private CreateSegmentActivity.CreateSegmentFragment target;

  private View nextView;

  @UiThread
  public CreateSegmentActivity$CreateSegmentFragment_ViewBinding(final CreateSegmentActivity.CreateSegmentFragment target,
      View source) {
    this.target = target;

    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.segmentSpinner = Utils.findRequiredViewAsType(source, R.id.segment_spinner, "field 'segmentSpinner'", Spinner.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    View view;
    // One view serves as both the nextButton field and the click source, so it is looked up once
    // and then cast to TextView.
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'nextListener'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", TextView.class);
    nextView = view;
    // Debounced, so quick double taps on next trigger a single navigation.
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
    CreateSegmentActivity.CreateSegmentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBarLayout = null;
    target.progressBar = null;
    target.segmentSpinner = null;
    target.bottomBarLayout = null;
    target.nextButton = null;

    // nextView is kept separately, because target.nextButton is already cleared above and the
    // listener must still be removed.
    nextView.setOnClickListener(null);
    nextView = null;
  }
}
