/*
 * Assigns the query_name and segment_name views of the inflated layout to
 * CreateQueryAndSegmentDialogFragment's two TextInputEditText fields. It fails at once with the
 * field name if either view is absent or of another type. unbind clears both fields.
 */
package com.solvoto.devel.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class CreateQueryAndSegmentDialogFragment_ViewBinding implements Unbinder {
  private CreateQueryAndSegmentDialogFragment target;

  @UiThread
  public CreateQueryAndSegmentDialogFragment_ViewBinding(
      CreateQueryAndSegmentDialogFragment target, View source) {
    this.target = target;

    target.queryNameText = Utils.findRequiredViewAsType(source, R.id.query_name, "field 'queryNameText'", TextInputEditText.class);
    target.segmentNameText = Utils.findRequiredViewAsType(source, R.id.segment_name, "field 'segmentNameText'", TextInputEditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateQueryAndSegmentDialogFragment target = this.target;
    // A second unbind throws because target is already null. The fields are cleared through the
    // local copy.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.queryNameText = null;
    target.segmentNameText = null;
  }
}
