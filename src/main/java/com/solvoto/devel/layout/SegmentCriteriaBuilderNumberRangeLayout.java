/*
 * A horizontal or vertical LinearLayout with a minimum field and a maximum field for a numeric
 * range criterion. validate checks each field, and the getters return the raw text.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.segment.CriterionTemplateExpressionModel;

public class SegmentCriteriaBuilderNumberRangeLayout extends LinearLayout {

    @BindView(R.id.number_min)
    EditText numberMinText;

    @BindView(R.id.number_max)
    EditText numberMaxText;

    public static final String LAYOUT_TAG = SegmentCriteriaBuilderNumberRangeLayout.class.getName();
    private CriterionTemplateExpressionModel model;

    public SegmentCriteriaBuilderNumberRangeLayout(Context context, CriterionTemplateExpressionModel model) {
        super(context);
        this.model = model;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.criteria_builder_number_range_item, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Both fields are checked on every call, so both can show an error at once. Each bound only
     * has to parse as an int. The two bounds are not compared, so a minimum of 10 and a maximum of
     * 5 passes.
     */
    public boolean validate() {
        boolean valid = true;

        String minValue = numberMinText.getText().toString();
        String maxValue = numberMaxText.getText().toString();

        if (!TextUtils.isEmpty(minValue)) {
            try {
                Integer.parseInt(minValue);
            } catch (NumberFormatException e) {
                numberMinText.setError(getContext().getString(R.string.queries_criteria_number_invalid));
                valid = false;
            }
        } else {
            numberMinText.setError(getContext().getString(R.string.queries_criteria_number_invalid));
            valid = false;
        }

        if (!TextUtils.isEmpty(maxValue)) {
            try {
                Integer.parseInt(maxValue);
            } catch (NumberFormatException e2) {
                numberMaxText.setError(getContext().getString(R.string.queries_criteria_number_invalid));
                valid = false;
            }
        } else {
            numberMaxText.setError(getContext().getString(R.string.queries_criteria_number_invalid));
            valid = false;
        }

        return valid;
    }

    /**
     * Returns the typed text unparsed, so any int conversion is left to the caller.
     */
    public String getMinValue() {
        return numberMinText.getText().toString();
    }

    public String getMaxValue() {
        return numberMaxText.getText().toString();
    }

    /**
     * Joins the two raw texts with a fixed English " to ", so 3 and 7 give "3 to 7".
     */
    public String getReadableValue() {
        String minValue = numberMinText.getText().toString();
        String maxValue = numberMaxText.getText().toString();

        return minValue + " to " + maxValue;
    }
}
