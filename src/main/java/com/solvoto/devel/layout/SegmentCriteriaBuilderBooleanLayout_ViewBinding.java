/*
 * Binds the checkbox field of SegmentCriteriaBuilderBooleanLayout by its id and clears it on
 * unbind.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderBooleanLayout_ViewBinding implements Unbinder {
    private SegmentCriteriaBuilderBooleanLayout target;

    @UiThread
    public SegmentCriteriaBuilderBooleanLayout_ViewBinding(SegmentCriteriaBuilderBooleanLayout target) {
        // Searches for the checkbox inside the card itself, which holds the inflated layout.
        this(target, target);
    }

    @UiThread
    public SegmentCriteriaBuilderBooleanLayout_ViewBinding(SegmentCriteriaBuilderBooleanLayout target, View source) {
        this.target = target;

        // Throws if R.id.checkbox is missing from the layout or is not a CheckBox.
        target.checkbox = Utils.findRequiredViewAsType(source, R.id.checkbox, "field 'checkbox'", CheckBox.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SegmentCriteriaBuilderBooleanLayout target = this.target;
        // Repeated unbinding throws, because the target reference is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.checkbox = null;
    }
}
