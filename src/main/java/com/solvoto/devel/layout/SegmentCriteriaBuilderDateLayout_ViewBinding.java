/*
 * Finds the date picker inside the layout when constructed and keeps it in the layout's datePicker
 * field until unbind sets the field back to null.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.DatePicker;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of SegmentCriteriaBuilderDateLayout that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class SegmentCriteriaBuilderDateLayout_ViewBinding implements Unbinder {
  private SegmentCriteriaBuilderDateLayout target;

  @UiThread
  public SegmentCriteriaBuilderDateLayout_ViewBinding(SegmentCriteriaBuilderDateLayout target) {
    // The layout serves as its own source view, so the picker must be one of its descendants.
    this(target, target);
  }

  @UiThread
  public SegmentCriteriaBuilderDateLayout_ViewBinding(final SegmentCriteriaBuilderDateLayout target, View source) {
    this.target = target;

    target.datePicker = Utils.findRequiredViewAsType(source, R.id.date_picker, "field 'datePicker'", DatePicker.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentCriteriaBuilderDateLayout target = this.target;
    // Because target is cleared on the first call, any later unbind fails here, so callers must
    // unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.datePicker = null;
  }
}
