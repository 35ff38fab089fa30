/*
 * Binds the number EditText of SegmentCriteriaBuilderNumberLayout by its id and clears it on
 * unbind.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderNumberLayout_ViewBinding implements Unbinder {
    private SegmentCriteriaBuilderNumberLayout target;

    @UiThread
    public SegmentCriteriaBuilderNumberLayout_ViewBinding(SegmentCriteriaBuilderNumberLayout target) {
        // Searches within the card itself, which holds the inflated item layout.
        this(target, target);
    }

    @UiThread
    public SegmentCriteriaBuilderNumberLayout_ViewBinding(SegmentCriteriaBuilderNumberLayout target, View source) {
        this.target = target;

        // Throws if R.id.number is missing or is not an EditText.
        target.numberText = Utils.findRequiredViewAsType(source, R.id.number, "field 'numberText'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SegmentCriteriaBuilderNumberLayout target = this.target;
        // Unbinding twice throws, because the first call nulls the target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.numberText = null;
    }
}
