/*
 * Binds the scroll view and breadcrumb container of an AssessmentBreadcrumbLayout to its fields by
 * looking them up by id in a source view, and clears them again in unbind. The binding holds the
 * target until unbind, which may run only once.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AssessmentBreadcrumbLayout_ViewBinding implements Unbinder {
  private AssessmentBreadcrumbLayout target;

  @UiThread
  public AssessmentBreadcrumbLayout_ViewBinding(AssessmentBreadcrumbLayout target) {
    // The layout inflates its own children, so it is both the target and the view tree searched
    // for ids.
    this(target, target);
  }

  @UiThread
  public AssessmentBreadcrumbLayout_ViewBinding(AssessmentBreadcrumbLayout target, View source) {
    this.target = target;

    // Fails at once if the id is absent or the view is not a HorizontalScrollView.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", HorizontalScrollView.class);
    target.breadcrumbLayout = Utils.findRequiredViewAsType(source, R.id.breadcrumb_layout, "field 'breadcrumbLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssessmentBreadcrumbLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.breadcrumbLayout = null;
  }
}
