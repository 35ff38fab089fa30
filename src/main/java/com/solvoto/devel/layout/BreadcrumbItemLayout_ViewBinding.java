/*
 * Wires BreadcrumbItemLayout's container field, click handler and name text to views under a
 * source view, and clears them in unbind. Each id is required: a missing view, or a view of the
 * wrong class, throws.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class BreadcrumbItemLayout_ViewBinding implements Unbinder {
  private BreadcrumbItemLayout target;

  private View breadcrumbItemLayoutView;

  @UiThread
  public BreadcrumbItemLayout_ViewBinding(BreadcrumbItemLayout target) {
    this(target, target);
  }

  @UiThread
  public BreadcrumbItemLayout_ViewBinding(final BreadcrumbItemLayout target, View source) {
    this.target = target;

    View view;
    // The container is looked up once and used both as the field, after a cast to LinearLayout,
    // and as the click source.
    view = Utils.findRequiredView(source, R.id.breadcrumb_item_layout, "field 'breadcrumbItemLayout' and method 'breadcrumbItemListener'");
    target.breadcrumbItemLayout = Utils.castView(view, R.id.breadcrumb_item_layout, "field 'breadcrumbItemLayout'", LinearLayout.class);
    breadcrumbItemLayoutView = view;
    // Debounced, so rapid repeat taps are suppressed before they reach breadcrumbItemListener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.breadcrumbItemListener();
      }
    });
    target.breadcrumbNameText = Utils.findRequiredViewAsType(source, R.id.breadcrumb_name, "field 'breadcrumbNameText'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BreadcrumbItemLayout target = this.target;
    // Calling unbind twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.breadcrumbItemLayout = null;
    target.breadcrumbNameText = null;

    // Removes the listener so the view no longer calls back into the cleared target.
    breadcrumbItemLayoutView.setOnClickListener(null);
    breadcrumbItemLayoutView = null;
  }
}
