/*
 * Card holding a single text field for a free-text criterion value; callers read it with getValue,
 * check it with validate, and set its placeholder with setHint.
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

public class SegmentCriteriaBuilderTextLayout extends CardView {

    public static final String LAYOUT_TAG = SegmentCriteriaBuilderTextLayout.class.getName();

    @BindView(R.id.text)
    EditText text;

    private CriterionTemplateExpressionModel model;


    public SegmentCriteriaBuilderTextLayout(Context context, CriterionTemplateExpressionModel model) {
        super(context);
        this.model = model;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.criteria_builder_text_item, this, true);
        ButterKnife.bind(this, view);
    }

    public boolean validate() {
        String value = text.getText().toString();
        boolean isValid;
        // TextUtils.isEmpty treats only a null or zero-length string as empty, so a value made
        // only of spaces passes.
        if(!TextUtils.isEmpty(value)) {
            isValid = true;
        } else {
            // Shows the error on the field itself as well as returning false; the field clears it
            // once key input changes the text.
            text.setError(getContext().getString(R.string.queries_criteria_text_invalid));
            isValid = false;
        }
        return isValid;
    }

    public String getValue() {
        return text.getText().toString();
    }

    public void setHint(String hint) {
        text.setHint(hint);
    }
}
