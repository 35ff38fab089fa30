/*
 * Finds the required spinner inside the layout when constructed and stores it in the layout's
 * spinner field; unbind clears that field and may run only once.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Spinner;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of SegmentCriteriaBuilderComboLayout that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class SegmentCriteriaBuilderComboLayout_ViewBinding implements Unbinder {
  private SegmentCriteriaBuilderComboLayout target;

  @UiThread
  public SegmentCriteriaBuilderComboLayout_ViewBinding(SegmentCriteriaBuilderComboLayout target) {
    // The one-argument form searches the layout's own children, since the layout is the source
    // view.
    this(target, target);
  }

  @UiThread
  public SegmentCriteriaBuilderComboLayout_ViewBinding(final SegmentCriteriaBuilderComboLayout target, View source) {
    this.target = target;

    // Throws if no view with id spinner exists under source or it is not a Spinner; the quoted
    // text names the field in that error.
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentCriteriaBuilderComboLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
  }
}
