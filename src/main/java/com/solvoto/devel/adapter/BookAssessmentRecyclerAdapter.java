/*
 * Shows a book's assessments as rows of title and exam-state label, using colours derived from the
 * book id. addItems pairs each assessment with the progress read from AssessmentDatabaseService at
 * that moment, and each row keeps that pairing until the rows are cleared. A click reports only
 * the row position to the listener, which then reads the assessment and its progress through the
 * position getters.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.assessment.AssessmentConfigModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.ExamStateEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.AssessmentDatabaseService;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a book's assessments, each with the user's exam state: not taken, in progress, passed,
 * not passed or awaiting grading. Mutators only edit the rows; the caller notifies.
 */
public class BookAssessmentRecyclerAdapter extends RecyclerView.Adapter<BookAssessmentRecyclerAdapter.AssessmentViewHolder> {
    /**
     * Rows in display order; a row's index is its adapter position.
     */
    private List<LineItem> lineItems;
    private AssessmentListener listener;
    private Context context;
    private int bookId;
    private int lightColor;
    private int darkColor;

    public BookAssessmentRecyclerAdapter(Context context, int bookId) {
        this.context = context;
        this.bookId = bookId;
        // Both colours are computed once here. The light one tints the status text, and together
        // with the dark one it builds the row ripple.
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);

        lineItems = new ArrayList<>();
    }

    @Override
    public AssessmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.assessment_item, parent, false);
        return new AssessmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AssessmentViewHolder holder, int position) {
        LineItem item = lineItems.get(position);
        holder.titleText.setText(item.configModel.getTitle());
        // The label is reset on every bind, because holders are reused across rows.
        holder.statusText.setText(getStatusText(item.progressModel));
        holder.statusText.setTextColor(lightColor);
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    /**
     * Appends one row per assessment, with its progress looked up from the local store (null
     * when none is stored).
     */
    public void addItems(List<AssessmentConfigModel> assessments) {
        for (AssessmentConfigModel configModel : assessments) {
            // Progress is read once per row. A later change in the store shows only after the rows
            // are cleared and added again.
            AssessmentProgressModel progressModel = AssessmentDatabaseService.getAssessmentProgress(context, bookId, configModel.getId());
            lineItems.add(new LineItem(configModel, progressModel));
        }
    }

    public void clear() {
        lineItems.clear();
    }

    /**
     * The position must be in range, or the list access throws; the same holds for the progress
     * getter below.
     */
    public AssessmentConfigModel getAssessmentConfigModel(int position) {
        return lineItems.get(position).configModel;
    }

    public AssessmentProgressModel getAssessmentProgressModel(int position) {
        return lineItems.get(position).progressModel;
    }

    public void setListener(AssessmentListener listener) {
        this.listener = listener;
    }

    /**
     * No progress, or the NONE state, reads as not taken.
     */
    private String getStatusText(AssessmentProgressModel progressModel) {
        // A null progress gives a null state, which matches none of the cases below.
        ExamStateEnum examState = progressModel != null ? progressModel.getExamState() : null;
        if (ExamStateEnum.IN_PROGRESS == examState) {
            return context.getString(R.string.assessment_in_progress);
        } else if (ExamStateEnum.SUCCEEDED == examState) {
            return context.getString(R.string.assessment_completed_passed);
        } else if (ExamStateEnum.FAILED == examState) {
            return context.getString(R.string.assessment_completed_failed);
        } else if (ExamStateEnum.GRADING == examState) {
            return context.getString(R.string.assessment_completed_grading);
        }
        return context.getString(R.string.assessment_not_taken);
    }

    public class AssessmentViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView statusText;

        AssessmentViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.title);
            statusText = (TextView) itemView.findViewById(R.id.status);

            View containerLayout = itemView.findViewById(R.id.container_layout);
            // Ripple built from the book colours captured in the adapter constructor.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));
            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns NO_POSITION while the row is being removed or is
                    // not yet laid out. Such clicks, and any click with no listener set, are
                    // dropped.
                    int position = getAdapterPosition();
                    if (listener != null && position != RecyclerView.NO_POSITION) {
                        listener.onAssessmentPressed(position);
                    }
                }
            });
        }
    }

    /**
     * Pairs an assessment with the progress found for it when it was added; the progress may be
     * null.
     */
    private class LineItem {
        private AssessmentConfigModel configModel;
        private AssessmentProgressModel progressModel;

        LineItem(AssessmentConfigModel configModel, AssessmentProgressModel progressModel) {
            this.configModel = configModel;
            this.progressModel = progressModel;
        }
    }

    public interface AssessmentListener {
        void onAssessmentPressed(int position);
    }
}
