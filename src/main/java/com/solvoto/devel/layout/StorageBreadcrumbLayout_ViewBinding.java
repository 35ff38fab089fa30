/*
 * Connects a StorageBreadcrumbLayout's scrollView and breadcrumbLayout fields to views found under
 * a source view, and clears them again on unbind.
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

public class StorageBreadcrumbLayout_ViewBinding implements Unbinder {
  private StorageBreadcrumbLayout target;

  @UiThread
  public StorageBreadcrumbLayout_ViewBinding(StorageBreadcrumbLayout target) {
    // Uses the target as its own source, so both ids are searched for among the layout's own
    // children.
    this(target, target);
  }

  @UiThread
  public StorageBreadcrumbLayout_ViewBinding(StorageBreadcrumbLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or has the wrong
    // view type.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollView'", HorizontalScrollView.class);
    target.breadcrumbLayout = Utils.findRequiredViewAsType(source, R.id.breadcrumb_layout, "field 'breadcrumbLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StorageBreadcrumbLayout target = this.target;
    // A second unbind fails because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.breadcrumbLayout = null;
  }
}
