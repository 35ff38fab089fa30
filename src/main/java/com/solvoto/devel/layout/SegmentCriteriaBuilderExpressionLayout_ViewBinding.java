/*
 * Binds the expression TextView of SegmentCriteriaBuilderExpressionLayout by its id and clears it
 * on unbind.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderExpressionLayout_ViewBinding implements Unbinder {
    private SegmentCriteriaBuilderExpressionLayout target;

    @UiThread
    public SegmentCriteriaBuilderExpressionLayout_ViewBinding(SegmentCriteriaBuilderExpressionLayout target) {
        // Uses the card itself as the search root, because its layout is inflated into it.
        this(target, target);
    }

    @UiThread
    public SegmentCriteriaBuilderExpressionLayout_ViewBinding(SegmentCriteriaBuilderExpressionLayout target, View source) {
        this.target = target;

        // Throws if R.id.expression is missing or is not a TextView.
        target.expressionText = Utils.findRequiredViewAsType(source, R.id.expression, "field 'expressionText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SegmentCriteriaBuilderExpressionLayout target = this.target;
        // A second unbind throws IllegalStateException, because the first call clears the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.expressionText = null;
    }
}
