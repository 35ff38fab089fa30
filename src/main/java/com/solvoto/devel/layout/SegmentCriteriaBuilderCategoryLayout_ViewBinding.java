/*
 * Looks up the spinner and the forward-arrow image among the layout's children and stores them in
 * its fields; unbind nulls both fields. Binding runs once, in a constructor, and unbind may follow
 * only once.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of SegmentCriteriaBuilderCategoryLayout that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class SegmentCriteriaBuilderCategoryLayout_ViewBinding implements Unbinder {
  private SegmentCriteriaBuilderCategoryLayout target;

  @UiThread
  public SegmentCriteriaBuilderCategoryLayout_ViewBinding(SegmentCriteriaBuilderCategoryLayout target) {
    // The layout is itself the view whose children are searched, so it is passed as both target
    // and source.
    this(target, target);
  }

  @UiThread
  public SegmentCriteriaBuilderCategoryLayout_ViewBinding(final SegmentCriteriaBuilderCategoryLayout target, View source) {
    this.target = target;

    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    // The view with id forward_arrow goes into the field activeImage; the lookup throws if that
    // view is missing or is not an ImageView.
    target.activeImage = Utils.findRequiredViewAsType(source, R.id.forward_arrow, "field 'activeImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentCriteriaBuilderCategoryLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spinner = null;
    target.activeImage = null;
  }
}
