/*
 * A card with a spinner of criterion template options. validate rejects the first entry and shows
 * a dialog, and getValue returns the selected option.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.adapter.SegmentExpressionOptionAdapter;
import com.solvoto.devel.model.segment.CriterionTemplateOptionModel;

import java.util.List;

public class SegmentCriteriaBuilderComboLayout extends CardView {

    @BindView(R.id.spinner)
    Spinner spinner;

    public static final String LAYOUT_TAG = SegmentCriteriaBuilderComboLayout.class.getName();

    public SegmentCriteriaBuilderComboLayout(Context context, List<CriterionTemplateOptionModel> values) {
        super(context);

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.criteria_builder_item, this, true);

        ButterKnife.bind(this, view);

        SegmentExpressionOptionAdapter adapter = new SegmentExpressionOptionAdapter(context, values);
        spinner.setAdapter(adapter);
    }

    /**
     * Returns false and shows an OK dialog while position 0 is selected, which is treated as no
     * option chosen. Any other position is valid.
     */
    public boolean validate() {
        boolean valid = true;

        if (spinner.getSelectedItemPosition() == 0) {
            new MaterialDialog.Builder(getContext())
                    .content(R.string.queries_criteria_select_option_error)
                    .positiveText(android.R.string.ok)
                    .show();

            valid = false;
        }

        return valid;
    }

    public CriterionTemplateOptionModel getValue() {
        // The selected item is cast without a check. Call validate first, because at position 0
        // this returns whatever the adapter holds for that slot.
        return (CriterionTemplateOptionModel) spinner.getSelectedItem();
    }
}
