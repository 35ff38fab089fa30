/*
 * A card with a date picker for a date criterion, and getValue turns the picked date into epoch
 * milliseconds.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.segment.CriterionTemplateExpressionModel;

import java.util.Calendar;

public class SegmentCriteriaBuilderDateLayout extends CardView {

    @BindView(R.id.date_picker)
    DatePicker datePicker;

    public static final String LAYOUT_TAG = SegmentCriteriaBuilderDateLayout.class.getName();
    private CriterionTemplateExpressionModel model;

    public SegmentCriteriaBuilderDateLayout(Context context, CriterionTemplateExpressionModel model) {
        super(context);
        this.model = model;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.criteria_builder_date_item, this, true);
        ButterKnife.bind(this, view);
    }

    public long getValue() {
        Calendar cal = Calendar.getInstance();
        // Calendar.set with year, month and day keeps the current time of day from getInstance, so
        // picking 5 March at 14:30 yields 5 March 14:30 local time. DatePicker months are 0-based
        // like Calendar months, so no offset is needed.
        cal.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        return cal.getTimeInMillis();
    }
}
