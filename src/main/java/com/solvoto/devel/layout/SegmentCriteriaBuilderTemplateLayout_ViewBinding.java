/*
 * Binds and releases the seven views that SegmentCriteriaBuilderTemplateLayout declares with
 * @BindView; ButterKnife.bind(target, view) locates this class and calls its two-argument
 * constructor. Each lookup in source throws an exception naming the field when the id is missing
 * or the view has another type. unbind nulls the same fields so the layout drops its view
 * references.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderTemplateLayout_ViewBinding implements Unbinder {
  private SegmentCriteriaBuilderTemplateLayout target;

  @UiThread
  public SegmentCriteriaBuilderTemplateLayout_ViewBinding(
      SegmentCriteriaBuilderTemplateLayout target) {
    // The single-argument form uses the layout itself as the view tree to search.
    this(target, target);
  }

  @UiThread
  public SegmentCriteriaBuilderTemplateLayout_ViewBinding(SegmentCriteriaBuilderTemplateLayout target,
      View source) {
    this.target = target;

    // The field description string is used only in the error message raised when a lookup fails.
    target.criteriaLayout = Utils.findRequiredViewAsType(source, R.id.criteria_layout, "field 'criteriaLayout'", RelativeLayout.class);
    target.criteriaArrowImage = Utils.findRequiredViewAsType(source, R.id.criteria_forward_arrow, "field 'criteriaArrowImage'", ImageView.class);
    target.criteriaSpinner = Utils.findRequiredViewAsType(source, R.id.criteria_spinner, "field 'criteriaSpinner'", Spinner.class);
    target.orText = Utils.findRequiredViewAsType(source, R.id.or_text, "field 'orText'", TextView.class);
    target.optionsLayout = Utils.findRequiredViewAsType(source, R.id.options_layout, "field 'optionsLayout'", RelativeLayout.class);
    target.optionsArrowImage = Utils.findRequiredViewAsType(source, R.id.options_forward_arrow, "field 'optionsArrowImage'", ImageView.class);
    target.optionsSpinner = Utils.findRequiredViewAsType(source, R.id.options_spinner, "field 'optionsSpinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentCriteriaBuilderTemplateLayout target = this.target;
    // A second unbind call fails here because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.criteriaLayout = null;
    target.criteriaArrowImage = null;
    target.criteriaSpinner = null;
    target.orText = null;
    target.optionsLayout = null;
    target.optionsArrowImage = null;
    target.optionsSpinner = null;
  }
}
