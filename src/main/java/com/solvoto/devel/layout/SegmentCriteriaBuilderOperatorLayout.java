/*
 * Wraps a spinner of criterion operators in a card and reports the user's pick through
 * CriteriaOperatorListener. The constructor inflates the item layout into the card and binds the
 * arrow image and spinner. setupView must run afterwards to attach the adapter and the selection
 * handler. setListener should be called before selections arrive, because events that come in with
 * no listener are dropped. setActive toggles the forward arrow to mark the card as the current
 * step.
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
import com.solvoto.devel.adapter.SegmentCriteriaOperatorAdapter;
import com.solvoto.devel.model.segment.CriterionOperatorModel;

import java.util.List;

public class SegmentCriteriaBuilderOperatorLayout extends CardView {

    public static final String LAYOUT_TAG = SegmentCriteriaBuilderOperatorLayout.class.getName();

    public interface CriteriaOperatorListener {
        void onCriteriaOperatorSelected(CriterionOperatorModel operator);

        void onCriteriaOperatorCleared();
    }


    @BindView(R.id.forward_arrow)
    ImageView activeImage;

    @BindView(R.id.spinner)
    Spinner spinner;

    private CriteriaOperatorListener listener;

    /**
     * Set by the first selection that reaches the listener and never reset, so position 0 counts
     * as a clear only after some earlier selection.
     */
    private boolean hasChanged;

    private Context context;
    private List<CriterionOperatorModel> values;

    public SegmentCriteriaBuilderOperatorLayout(Context context, List<CriterionOperatorModel> values) {
        super(context);
        this.context = context;
        this.values = values;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.criteria_builder_item, this, true);
        ButterKnife.bind(this, view);
    }

    public void setListener(CriteriaOperatorListener listener) {
        this.listener = listener;
    }

    public void setupView() {
        final SegmentCriteriaOperatorAdapter adapter = new SegmentCriteriaOperatorAdapter(context, values);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // A first event at position 0 takes the else branch: it reports item 0 as
                    // selected and sets hasChanged, so a later return to position 0 reports a
                    // clear instead.
                    if (position == 0 && hasChanged) {
                        listener.onCriteriaOperatorCleared();
                    } else {
                        hasChanged = true;
                        CriterionOperatorModel model = adapter.getItem(position);
                        listener.onCriteriaOperatorSelected(model);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinner.setAdapter(adapter);
    }

    public void setActive(boolean active) {
        if (active) {
            activeImage.setVisibility(VISIBLE);
        } else {
            // GONE rather than INVISIBLE, so the arrow gives up its space in the card.
            activeImage.setVisibility(GONE);
        }
    }

}
