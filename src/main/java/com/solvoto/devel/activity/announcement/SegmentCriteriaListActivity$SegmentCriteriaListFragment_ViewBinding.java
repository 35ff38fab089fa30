/*
 * Binds the fragment's views and click handlers from an inflated layout. The constructor looks up
 * six required views and stores them in the fragment's fields. It then attaches debouncing click
 * listeners to four more views, and each listener calls one of the fragment's handler methods.
 * unbind must run once, when the fragment's view is destroyed: it clears the target, nulls the
 * fragment's view fields and detaches the listeners. A second call throws IllegalStateException.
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

public class SegmentCriteriaListActivity$SegmentCriteriaListFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled in; set to null by unbind, which is how a repeated unbind is
   * detected.
   */
  private SegmentCriteriaListActivity.SegmentCriteriaListFragment target;

  /**
   * The clickable views are kept only so unbind can remove their listeners later; the fragment has
   * no field for them.
   */
  private View selectExistingQueryView;

  private View addCriteriaView;

  private View nextView;

  private View previousView;

  @UiThread
  public SegmentCriteriaListActivity$SegmentCriteriaListFragment_ViewBinding(final SegmentCriteriaListActivity.SegmentCriteriaListFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or the view is not of the
    // given class; the quoted text names the field in that error message.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.criteriaText = Utils.findRequiredViewAsType(source, R.id.criteria_label, "field 'criteriaText'", TextView.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyLayout = Utils.findRequiredViewAsType(source, R.id.list_empty_layout, "field 'emptyLayout'", LinearLayout.class);
    target.bottomBarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottomBarLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.select_existing_query, "method 'selectExistingQueryListener'");
    selectExistingQueryView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier click is still
    // pending, so a quick double tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectExistingQueryListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.add_criteria_layout, "method 'addCriteriaListener'");
    addCriteriaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addCriteriaListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "method 'nextListener'");
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextListener();
      }
    });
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
    // Copy the target to a local before nulling the field, because the field assignments below
    // still need it.
    SegmentCriteriaListActivity.SegmentCriteriaListFragment target = this.target;
    // The guard means a second unbind fails loudly instead of running on views that were already
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.criteriaText = null;
    target.listView = null;
    target.emptyLayout = null;
    target.bottomBarLayout = null;

    // Detaching the listeners drops the anonymous classes, which capture the target, so the views
    // no longer keep the fragment reachable.
    selectExistingQueryView.setOnClickListener(null);
    selectExistingQueryView = null;
    addCriteriaView.setOnClickListener(null);
    addCriteriaView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    previousView.setOnClickListener(null);
    previousView = null;
  }
}
