/*
 * Connects a SegmentDetailsFragment to its layout. The constructor looks up each required view by
 * id in the source view, casts it into the matching fragment field, and attaches debounced click
 * handlers that call nextListener and previousListener. unbind reverses all of it once: it nulls
 * the fields and detaches both handlers, and a second call throws IllegalStateException.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentDetailsActivity$SegmentDetailsFragment_ViewBinding implements Unbinder {
  private SegmentDetailsActivity.SegmentDetailsFragment target;

  /**
   * Kept so unbind can detach the click handler from the next view.
   */
  private View view2131886366;

  /**
   * Kept so unbind can detach the click handler from the previous view.
   */
  private View view2131886365;

  @UiThread
  public SegmentDetailsActivity$SegmentDetailsFragment_ViewBinding(
      final SegmentDetailsActivity.SegmentDetailsFragment target, View source) {
    this.target = target;

    View view;
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", ExpandableListView.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    // The next view is looked up once and used both as the nextText field and as the click target.
    view = Utils.findRequiredView(source, R.id.next, "field 'nextText' and method 'nextListener'");
    target.nextText = Utils.castView(view, R.id.next, "field 'nextText'", TextView.class);
    view2131886366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextListener();
      }
    });
    // The previous view gets only a click handler, because the fragment holds no field for it.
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
    SegmentDetailsActivity.SegmentDetailsFragment target = this.target;
    // A null target means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.bottomBarLayout = null;
    target.nextText = null;

    view2131886366.setOnClickListener(null);
    view2131886366 = null;
    view2131886365.setOnClickListener(null);
    view2131886365 = null;
  }
}
