/*
 * Shows up to two spinners in one card, one for criterion templates and one for entity options,
 * with an "or" label between them when both are present, and forwards each pick to
 * CriteriaTemplateListener. After the constructor binds the views, setupView decides from the
 * model's two lists which sections to build. Each built section gets a header row inserted at
 * position 0 of its list, so real entries start at position 1. setSpinnerDefaultSelection depends
 * on that header, so it belongs after setupView.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.adapter.SegmentCriteriaAdapter;
import com.solvoto.devel.adapter.SegmentCriteriaOptionAdapter;
import com.solvoto.devel.model.segment.CriterionEntityOptionModel;
import com.solvoto.devel.model.segment.CriterionTemplateListModel;
import com.solvoto.devel.model.segment.CriterionTemplateModel;

import java.util.List;

public class SegmentCriteriaBuilderTemplateLayout extends CardView {

    public interface CriteriaTemplateListener {
        void onCriteriaSelected(CriterionTemplateModel model, int previousPosition);

        void onCriteriaOptionSelected(CriterionEntityOptionModel model, int previousPosition);

        void onCriteriaCleared();

        void onCriteriaOptionCleared();


    }

    @BindView(R.id.criteria_spinner)
    Spinner criteriaSpinner;

    @BindView(R.id.criteria_forward_arrow)
    ImageView criteriaArrowImage;

    @BindView(R.id.options_spinner)
    Spinner optionsSpinner;

    @BindView(R.id.options_forward_arrow)
    ImageView optionsArrowImage;

    @BindView(R.id.criteria_layout)
    RelativeLayout criteriaLayout;

    @BindView(R.id.options_layout)
    RelativeLayout optionsLayout;

    @BindView(R.id.or_text)
    TextView orText;


    private CriteriaTemplateListener listener;

    private Context context;
    private CriterionTemplateListModel listModel;
    /**
     * Position each spinner held before its latest event; the handlers pass it to the listener and
     * then overwrite it.
     */
    private int previousCriteriaPosition;
    private int previousOptionPosition;
    /**
     * Shared by both spinners, so a selection in either one makes a later return to position 0 in
     * either one report a clear.
     */
    private boolean hasChanged;


    public SegmentCriteriaBuilderTemplateLayout(Context context, CriterionTemplateListModel listModel) {
        super(context);
        this.context = context;
        this.listModel = listModel;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.criteria_builder_template_item, this, true);
        ButterKnife.bind(this, view);
    }

    public void setListener(CriteriaTemplateListener listener) {
        this.listener = listener;
    }

    public void setupView() {
        // Three cases: if both lists have entries, both sections are built with the "or" label; if
        // only one does, that section is built and the other layout and the label are hidden. When
        // neither list has entries, no branch runs, no adapter is set and every layout keeps its
        // inflated visibility.
        if(listModel.getCriteria() != null && listModel.getCriteria().size() > 0 && listModel.getOptions() != null && listModel.getOptions().size() > 0) {
            buildCriteriaSection();
            buildOptionSection();
            orText.setVisibility(View.VISIBLE);
        } else if(listModel.getCriteria() != null && listModel.getCriteria().size() > 0 && (listModel.getOptions() == null || listModel.getOptions().size() == 0)) {
            buildCriteriaSection();
            optionsLayout.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);

        } else if(listModel.getOptions() != null && listModel.getOptions().size() > 0 && (listModel.getCriteria() == null || listModel.getCriteria().size() == 0)) {
            buildOptionSection();
            criteriaLayout.setVisibility(View.GONE);
            orText.setVisibility(View.GONE);
        }
    }

    private void buildCriteriaSection() {
        final SegmentCriteriaAdapter adapter = new SegmentCriteriaAdapter(context, addCriteriaHeader(listModel.getCriteria()));
        criteriaSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Position 0 is the header row, so it never reaches onCriteriaSelected; it
                    // reports a clear only once hasChanged is set, which keeps an initial header
                    // selection silent.
                    if(position == 0) {
                        if(hasChanged) {
                            listener.onCriteriaCleared();
                        }
                    } else {
                        hasChanged = true;
                        CriterionTemplateModel model = adapter.getItem(position);
                        // previousCriteriaPosition still holds the old position here; for example,
                        // moving from 2 to 3 passes the model at 3 and the value 2.
                        listener.onCriteriaSelected(model, previousCriteriaPosition);
                    }
                    // Updated for the header too, so after a clear the next selection reports 0 as
                    // its previous position. Runs only when a listener is set, so events without
                    // one leave the stored position untouched.
                    previousCriteriaPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        criteriaSpinner.setAdapter(adapter);
    }

    private void buildOptionSection() {
        final SegmentCriteriaOptionAdapter adapter = new SegmentCriteriaOptionAdapter(context, addOptionHeader(listModel.getOptions()));
        optionsSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    // Same header rule as the criteria spinner, but a clear here can follow a
                    // selection made only in the criteria spinner, since hasChanged is shared.
                    if(position == 0) {
                        if(hasChanged) {
                            listener.onCriteriaOptionCleared();
                        }
                    } else {
                        hasChanged = true;
                        CriterionEntityOptionModel model = adapter.getItem(position);
                        listener.onCriteriaOptionSelected(model, previousOptionPosition);
                    }
                    previousOptionPosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        optionsSpinner.setAdapter(adapter);
    }

    // A list of size 2 holds the header plus a single entry, which gets selected automatically
    public void setSpinnerDefaultSelection() {
        if(listModel.getCriteria() != null && listModel.getCriteria().size() == 2 && (listModel.getOptions() == null || listModel.getOptions().size() == 0)) {
            // Index 1 is the single real entry after the header, and selecting it goes through the
            // spinner's selection handler like a user pick.
            criteriaSpinner.setSelection(1);
        }

        if(listModel.getOptions() != null && listModel.getOptions().size() == 2 && (listModel.getCriteria() == null || listModel.getCriteria().size() == 0)) {
            optionsSpinner.setSelection(1);
        }
    }

    /**
     * Only hides the arrow; the spinner stays visible and usable.
     */
    public void setOptionsLayoutInActive() {
        optionsArrowImage.setVisibility(View.GONE);
    }

    public void setCriteriaLayoutInActive() {
        criteriaArrowImage.setVisibility(View.GONE);
    }

    /**
     * Also hides the "or" label, which would otherwise sit next to a single remaining section.
     */
    public void hideOptionsLayout() {
        orText.setVisibility(View.GONE);
        optionsLayout.setVisibility(View.GONE);
    }

    public void hideCriteriaLayout() {
        orText.setVisibility(View.GONE);
        criteriaLayout.setVisibility(View.GONE);
    }

    private List<CriterionEntityOptionModel> addOptionHeader(List<CriterionEntityOptionModel> results) {
        CriterionEntityOptionModel header = new CriterionEntityOptionModel();
        header.setLabel(context.getString(R.string.queries_criteria_select_option));
        // Inserts into the list passed in and returns that same list, so the caller's list grows
        // by one; for example, three options become four with the header at 0.
        results.add(0, header);
        return results;
    }

    private List<CriterionTemplateModel> addCriteriaHeader(List<CriterionTemplateModel> results) {
        CriterionTemplateModel header = new CriterionTemplateModel();
        header.setTitle(context.getString(R.string.queries_criteria_select_criteria));
        results.add(0, header);
        return results;
    }

}
