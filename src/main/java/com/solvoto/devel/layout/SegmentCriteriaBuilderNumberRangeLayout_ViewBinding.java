/*
 * Binds the minimum and maximum EditText fields of SegmentCriteriaBuilderNumberRangeLayout by
 * their ids and clears both on unbind.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderNumberRangeLayout_ViewBinding implements Unbinder {
    private SegmentCriteriaBuilderNumberRangeLayout target;

    @UiThread
    public SegmentCriteriaBuilderNumberRangeLayout_ViewBinding(SegmentCriteriaBuilderNumberRangeLayout target) {
        // Uses the layout itself as the search root, because its content is inflated into it.
        this(target, target);
    }

    @UiThread
    public SegmentCriteriaBuilderNumberRangeLayout_ViewBinding(SegmentCriteriaBuilderNumberRangeLayout target, View source) {
        this.target = target;

        // Each lookup throws if its id is missing or is not an EditText, so both fields are set
        // when the constructor returns.
        target.numberMinText = Utils.findRequiredViewAsType(source, R.id.number_min, "field 'numberMinText'", EditText.class);
        target.numberMaxText = Utils.findRequiredViewAsType(source, R.id.number_max, "field 'numberMaxText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SegmentCriteriaBuilderNumberRangeLayout target = this.target;
        // Only the first unbind succeeds, and later calls throw because the target reference is
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.numberMinText = null;
        target.numberMaxText = null;
    }
}
