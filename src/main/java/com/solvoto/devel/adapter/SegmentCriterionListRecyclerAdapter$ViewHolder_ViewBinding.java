/*
 * Attaches a criterion row's category text, example text and remove button to a
 * SegmentCriterionListRecyclerAdapter.ViewHolder. The constructor fills the three fields from the
 * source view, and unbind clears them and the stored holder, allowing a single unbind per binding.
 */
package com.solvoto.devel.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentCriterionListRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private SegmentCriterionListRecyclerAdapter.ViewHolder target;

  @UiThread
  public SegmentCriterionListRecyclerAdapter$ViewHolder_ViewBinding(SegmentCriterionListRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.categoryText = Utils.findRequiredViewAsType(source, R.id.segment_category, "field 'categoryText'", TextView.class);
    target.exampleText = Utils.findRequiredViewAsType(source, R.id.segment_example, "field 'exampleText'", TextView.class);
    // The remove layout must exist, because the holder attaches its delete click handler to it
    // right after binding.
    target.removeLayout = Utils.findRequiredViewAsType(source, R.id.segment_remove, "field 'removeLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SegmentCriterionListRecyclerAdapter.ViewHolder target = this.target;
    // The first unbind nulls target, so calling it again throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.categoryText = null;
    target.exampleText = null;
    target.removeLayout = null;
  }
}
