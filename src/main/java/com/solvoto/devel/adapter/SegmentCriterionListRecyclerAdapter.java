/*
 * Shows the criteria of a user segment query as a list and turns them into CriterionModel objects.
 * Each row shows the criterion's category title and a generated example; pressing its remove area
 * sends the row's adapter position to the SegmentCriterionListener. The adapter keeps the list it
 * is given, so the caller's list and the adapter stay the same object. getConvertedCriterionModels
 * walks that list in order to build the models.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.model.segment.CriterionModel;
import com.solvoto.devel.model.segment.UserQueryCriterionModel;

import java.util.ArrayList;

public class SegmentCriterionListRecyclerAdapter extends RecyclerView.Adapter<SegmentCriterionListRecyclerAdapter.ViewHolder> {
    private Context context;
    private ArrayList<UserQueryCriterionModel> items;
    private SegmentCriterionListener listener;

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.segment_category)
        TextView categoryText;
        @BindView(R.id.segment_example)
        TextView exampleText;
        @BindView(R.id.segment_remove)
        LinearLayout removeLayout;

        ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            removeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no listener set, presses on the remove area are ignored.
                    if (listener != null){
                        listener.onCriterionDelete(getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The caller's list is kept, not copied; adding to or removing from it changes this adapter's
     * rows, and the caller has to notify the adapter.
     */
    public SegmentCriterionListRecyclerAdapter(Context context, ArrayList<UserQueryCriterionModel> models){
        this.context = context;
        items = models;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.segment_criteria_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        UserQueryCriterionModel item = getItem(position);
        // Each item must have a category, since its title is read here.
        holder.categoryText.setText(item.getCategory().getTitle());
        holder.exampleText.setText(item.generateExample());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Swaps the list without notifying the RecyclerView; the caller must notify the adapter
     * afterwards.
     */
    public void setItems(ArrayList<UserQueryCriterionModel> items){
        this.items = items;
    }

    public UserQueryCriterionModel getItem(int position) {
        return items.get(position);
    }

    public ArrayList<UserQueryCriterionModel> getItems() {
        return items;
    }

    public void setListener(SegmentCriterionListener listener){
        this.listener = listener;
    }

    /**
     * Builds one CriterionModel per item in list order, so index i of the result matches row i.
     */
    public ArrayList<CriterionModel> getConvertedCriterionModels(){
        ArrayList<CriterionModel> criterionModels = new ArrayList<>();
        for (UserQueryCriterionModel model:items){
            CriterionModel criterionModel = new CriterionModel();
            // The criterion type id becomes the model's id.
            criterionModel.setId(model.getCriterionTypeId());
            // Entity id and entity type id are copied only when positive, so 0 or a negative value
            // leaves the CriterionModel's own default.
            if (model.getEntityId() > 0){
                criterionModel.setEntityId(model.getEntityId());
            }
            if (model.getEntityTypeId() > 0){
                criterionModel.setEntityTypeId(model.getEntityTypeId());
            }
            // A null operator leaves the operator id unset rather than failing.
            if (model.getOperator() != null){
                criterionModel.setOperatorId(model.getOperator().getId());
            }

            // Left and right values are passed across as returned by the getters.
            criterionModel.setLeftValues(model.getLeftValues());
            criterionModel.setRightValues(model.getRightValues());
            criterionModels.add(criterionModel);

        }

        return criterionModels;
    }

    public interface SegmentCriterionListener{
        /**
         * Called with the adapter position of the pressed row.
         */
        void onCriterionDelete(int position);
    }
}
