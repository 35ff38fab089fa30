/*
 * A card that only displays a criterion expression string passed in at construction.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;

public class SegmentCriteriaBuilderExpressionLayout extends CardView {

    @BindView(R.id.expression)
    TextView expressionText;

    public static final String LAYOUT_TAG = SegmentCriteriaBuilderExpressionLayout.class.getName();

    public SegmentCriteriaBuilderExpressionLayout(Context context, String expression) {
        super(context);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.criteria_builder_expression, this, true);

        ButterKnife.bind(this, view);

        // The text is set once and has no setter to change it later.
        expressionText.setText(expression);
    }
}
