/*
 * Binds the layout's single EditText, id text, into its text field when constructed and sets that
 * field to null on unbind.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import butterknife.Unbinder;
import butterknife.internal.Utils;
import com.solvoto.devel.R;

/**
 * Binds the views and click handlers of SegmentCriteriaBuilderTextLayout that its @BindView and @OnClick
 * annotations name, and clears them again on unbind.
 */
public class SegmentCriteriaBuilderTextLayout_ViewBinding implements Unbinder {
  private SegmentCriteriaBuilderTextLayout target;

  @UiThread
  public SegmentCriteriaBuilderTextLayout_ViewBinding(SegmentCriteriaBuilderTextLayout target) {
    // The layout doubles as the source view, so the EditText is looked up among its own children.
    this(target, target);
  }

  @UiThread
  public SegmentCriteriaBuilderTextLayout_ViewBinding(final SegmentCriteriaBuilderTextLayout target, View source) {
    this.target = target;

    // Throws if the view is absent or not an EditText; the description string names the field in
    // the error.
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentCriteriaBuilderTextLayout target = this.target;
    // Only the first unbind clears the field; a second one throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.text = null;
  }
}
