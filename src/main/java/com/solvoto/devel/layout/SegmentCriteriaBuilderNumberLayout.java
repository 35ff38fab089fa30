/*
 * A card with one text field for a whole-number criterion. validate checks that the text parses as
 * an int, and getValue returns the parsed number.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.segment.CriterionTemplateExpressionModel;

public class SegmentCriteriaBuilderNumberLayout extends CardView {

    @BindView(R.id.number)
    EditText numberText;

    public static final String LAYOUT_TAG = SegmentCriteriaBuilderNumberLayout.class.getName();
    private CriterionTemplateExpressionModel model;

    public SegmentCriteriaBuilderNumberLayout(Context context, CriterionTemplateExpressionModel model) {
        super(context);
        this.model = model;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.criteria_builder_number_item, this, true);
        ButterKnife.bind(this, view);
    }

    /**
     * Empty text, or text that Integer.parseInt rejects, sets an error on the field and returns
     * false. For example, "42" passes, while "4.2" or "99999999999" (beyond the int range) fail.
     */
    public boolean validate() {
        boolean valid = false;

        String value = numberText.getText().toString();
        if (!TextUtils.isEmpty(value)) {
            try {
                Integer.parseInt(value);
                valid = true;
            } catch (NumberFormatException e) {
                numberText.setError(getContext().getString(R.string.queries_criteria_number_invalid));
            }
        } else {
            numberText.setError(getContext().getString(R.string.queries_criteria_number_invalid));
        }

        return valid;
    }

    /**
     * The text is parsed again here and throws NumberFormatException for invalid input, so call
     * validate first.
     */
    public int getValue() {
        String value = numberText.getText().toString();
        return Integer.parseInt(value);
    }

    public void setHint(String hint) {
        numberText.setHint(hint);
    }
}
