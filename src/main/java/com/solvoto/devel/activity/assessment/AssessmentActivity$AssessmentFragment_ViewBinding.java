/*
 * Assigns the assessment fragment's progress layout, progress bar, list and empty-data views from
 * an inflated layout when constructed, and releases them in unbind. The binding holds its target
 * until unbind, which may run only once.
 */
package com.solvoto.devel.activity.assessment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

public class AssessmentActivity$AssessmentFragment_ViewBinding implements Unbinder {
  private AssessmentActivity.AssessmentFragment target;

  @UiThread
  public AssessmentActivity$AssessmentFragment_ViewBinding(AssessmentActivity.AssessmentFragment target,
      View source) {
    this.target = target;

    // A missing id or an unexpected view class stops construction with an exception that names the
    // field.
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.list, "field 'listView'", CustomScrollBarRecyclerView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.list_empty, "field 'emptyText'", EmptyDataLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssessmentActivity.AssessmentFragment target = this.target;
    // A null target means unbind already ran, so a repeated call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressLayout = null;
    target.progressBar = null;
    target.listView = null;
    target.emptyText = null;
  }
}
