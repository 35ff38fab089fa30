/*
 * A card that holds one checkbox for a yes/no segment criterion, and getValue reports whether it
 * is checked.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderBooleanLayout extends CardView {

    @BindView(R.id.checkbox)
    CheckBox checkbox;

    /**
     * Holds the fully qualified class name of this card type.
     */
    public static final String LAYOUT_TAG = SegmentCriteriaBuilderBooleanLayout.class.getName();

    public SegmentCriteriaBuilderBooleanLayout(Context context) {
        super(context);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.criteria_builder_boolean_item, this, true);
        ButterKnife.bind(this, view);
    }

    public boolean getValue() {
        return checkbox.isChecked();
    }
}
