/*
 * Binds the fragment's five view fields from the inflated layout and routes taps on the previous
 * and next buttons to the fragment's previousListener and nextListener through debounced click
 * listeners. unbind reverses this by nulling the target's view fields and detaching both
 * listeners. It must run exactly once per binding, because a second call throws.
 */
package com.solvoto.devel.activity.announcement;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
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

public class UsersForSegmentsActivity$UsersForSegmentsFragment_ViewBinding implements Unbinder {
  private UsersForSegmentsActivity.UsersForSegmentsFragment target;

  /**
   * Kept only so unbind can remove the click listener from the previous button.
   */
  private View view2131886365;

  private View view2131886366;

  @UiThread
  public UsersForSegmentsActivity$UsersForSegmentsFragment_ViewBinding(UsersForSegmentsActivity.UsersForSegmentsFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type. The
    // quoted text names the field or method in that error.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", TextView.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    View view;
    view = Utils.findRequiredView(source, R.id.previous, "method 'previousListener'");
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
    UsersForSegmentsActivity.UsersForSegmentsFragment target = this.target;
    // The target reference doubles as the bound flag, so a repeated unbind fails here instead of
    // passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
    target.bottomBarLayout = null;

    // Detaching the listeners drops the anonymous classes' references to the fragment, so the
    // button views no longer point at it.
    view2131886365.setOnClickListener(null);
    view2131886365 = null;
    view2131886366.setOnClickListener(null);
    view2131886366 = null;
  }
}
