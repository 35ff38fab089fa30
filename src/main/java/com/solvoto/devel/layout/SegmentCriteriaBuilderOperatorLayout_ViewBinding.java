/*
 * Stores the forward-arrow image and the spinner found among the layout's children in its fields
 * at construction; unbind clears both. The view ids match those of the category layout's binding,
 * so both layouts rely on the same child ids.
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
 * Binds the views and click handlers of SegmentCriteriaBuilderOperatorLayout that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class SegmentCriteriaBuilderOperatorLayout_ViewBinding implements Unbinder {
  private SegmentCriteriaBuilderOperatorLayout target;

  @UiThread
  public SegmentCriteriaBuilderOperatorLayout_ViewBinding(SegmentCriteriaBuilderOperatorLayout target) {
    // Searches the layout's own children; it is both the object that gets the fields and the view
    // they come from.
    this(target, target);
  }

  @UiThread
  public SegmentCriteriaBuilderOperatorLayout_ViewBinding(final SegmentCriteriaBuilderOperatorLayout target, View source) {
    this.target = target;

    // The id forward_arrow feeds the field activeImage; a missing view or one that is not an
    // ImageView makes the constructor throw.
    target.activeImage = Utils.findRequiredViewAsType(source, R.id.forward_arrow, "field 'activeImage'", ImageView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentCriteriaBuilderOperatorLayout target = this.target;
    // target is nulled before the fields, so a repeated unbind stops here instead of clearing
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.activeImage = null;
    target.spinner = null;
  }
}
