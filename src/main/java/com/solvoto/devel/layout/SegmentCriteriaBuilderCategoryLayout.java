/*
 * A card with a spinner of criterion categories that tells a listener when the user picks a
 * category or returns to the first entry. The constructor inflates, binds and hides the arrow. The
 * caller then sets the listener and must call setupView, which builds the adapter and wires up
 * selection. The hasChanged flag records whether a non-first item has been picked, so that going
 * back to position 0 raises a clear event only after a real choice.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.adapter.SegmentCriteriaCategoryAdapter;
import com.solvoto.devel.model.segment.CriterionCategoryModel;

import java.util.List;

public class SegmentCriteriaBuilderCategoryLayout extends CardView {

    @BindView(R.id.spinner)
    Spinner spinner;

    @BindView(R.id.forward_arrow)
    ImageView activeImage;

    private Context context;
    private List<CriterionCategoryModel> values;
    private CriteriaCategoryListener listener;
    private boolean hasChanged;

    public SegmentCriteriaBuilderCategoryLayout(Context context, List<CriterionCategoryModel> values) {
        super(context);
        this.context = context;
        this.values = values;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.criteria_builder_item, this, true);

        ButterKnife.bind(this, view);

        // The forward arrow stays hidden, and nothing in this class shows it again.
        activeImage.setVisibility(GONE);
    }

    public void setListener(CriteriaCategoryListener listener) {
        this.listener = listener;
    }

    public void setupView() {
        // The adapter is built from the list given to the constructor at the moment setupView
        // runs.
        final SegmentCriteriaCategoryAdapter adapter = new SegmentCriteriaCategoryAdapter(context, values);

        // The selection listener is attached before the adapter is set. Any initial selection at
        // position 0 therefore passes through this code but reports nothing, because hasChanged is
        // still false.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // While no listener is set, selections are not recorded in hasChanged either.
                if (listener != null) {

                    // Position 0 means no category. For example, picking item 3 sends a selected
                    // event and sets hasChanged, and going back to 0 sends a cleared event. The
                    // flag is never reset, so every later return to 0 also sends a cleared event.
                    if (position == 0) {
                        if (hasChanged) {
                            listener.onCriteriaCategoryCleared();
                        }
                    } else {
                        hasChanged = true;
                        CriterionCategoryModel model = adapter.getItem(position);
                        listener.onCriteriaCategorySelected(model);
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner.setAdapter(adapter);
    }

    public interface CriteriaCategoryListener {
        void onCriteriaCategorySelected(CriterionCategoryModel model);
        void onCriteriaCategoryCleared();
    }
}
