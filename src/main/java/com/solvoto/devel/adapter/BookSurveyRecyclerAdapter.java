/*
 * Lists one book's surveys in a RecyclerView, grouped into the sections in progress, taken and not
 * taken. addItems rebuilds a flat list of LineItem rows. Each non-empty section becomes one header
 * row followed by one content row per survey, and each content row carries the survey's stored
 * progress. getItemViewType returns each row's own type, so onCreateViewHolder picks the header or
 * the survey layout and onBindViewHolder fills it in. Author status and the two book colours are
 * read once in the constructor, and a tap on a survey row reports its adapter position to the
 * SurveyListener.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.survey.SurveyConfigModel;
import com.solvoto.devel.model.survey.SurveyProgressModel;
import com.solvoto.devel.model.survey.SurveyStateEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.SurveyDatabaseService;

import java.util.ArrayList;
import java.util.List;

public class BookSurveyRecyclerAdapter extends RecyclerView.Adapter<BookSurveyRecyclerAdapter.BaseViewHolder> {
    /**
     * These values are stored in LineItem.viewType and returned by getItemViewType, and
     * onCreateViewHolder treats every value other than header as a survey row.
     */
    private final int VIEW_TYPE_HEADER = 0;
    private final int VIEW_TYPE_CONTENT = 1;

    private List<LineItem> lineItems;
    private SurveyListener listener;
    private Context context;
    private int bookId;
    /**
     * Read once at construction, this decides whether survey rows show the state badge.
     */
    private boolean isAuthor;
    /**
     * lightColor tints header titles, and together with darkColor it builds each survey row's
     * ripple background.
     */
    private int lightColor;
    private int darkColor;

    public BookSurveyRecyclerAdapter(Context context, int bookId) {
        this.context = context;
        this.bookId = bookId;
        this.isAuthor = DatabaseService.isBookAuthor(context, bookId);
        this.lightColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, bookId);

        lineItems = new ArrayList<>();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.listview_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_item, parent, false);
            return new SurveyViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        LineItem item = getItem(position);
        // The holder's class matches the row's type, so header rows use only title, while survey
        // rows read configModel, which header rows never set.
        if(holder instanceof HeaderViewHolder) {
            HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
            headerViewHolder.titleText.setText(item.title);
            headerViewHolder.titleText.setTextColor(lightColor);
        } else if(holder instanceof SurveyViewHolder) {
            SurveyViewHolder surveyViewHolder = (SurveyViewHolder) holder;
            surveyViewHolder.titleText.setText(item.configModel.getTitle());
            // The badge is made visible here, then hidden again below for non-authors.
            surveyViewHolder.surveyStateText.setVisibility(View.VISIBLE);

            // Anonymous surveys show a grey notice. Otherwise the status line is removed from the
            // layout with GONE, so it takes no space.
            if(item.configModel.isRecordAnonymously()) {
                surveyViewHolder.statusText.setVisibility(View.VISIBLE);
                surveyViewHolder.statusText.setText(context.getString(R.string.survey_anon_answers));
                surveyViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.color_medium_gray));
            } else {
                surveyViewHolder.statusText.setVisibility(View.GONE);
            }

            if(this.isAuthor) {
                surveyViewHolder.surveyStateText.setVisibility(View.VISIBLE);

                // Published and draft badges use white text and unpublished uses black, each with
                // its own background drawable.
                if (SurveyStateEnum.PUBLISHED == item.configModel.getState()) {
                    surveyViewHolder.surveyStateText.setBackground(ContextCompat.getDrawable(context, R.drawable.announcement_type_published));
                    surveyViewHolder.surveyStateText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    surveyViewHolder.surveyStateText.setText(context.getString(R.string.announcement_status_published));
                } else if(SurveyStateEnum.UNPUBLISHED == item.configModel.getState() && isAuthor) {
                    surveyViewHolder.surveyStateText.setBackground(ContextCompat.getDrawable(context, R.drawable.announcement_type_unpublished));
                    surveyViewHolder.surveyStateText.setTextColor(ContextCompat.getColor(context, R.color.color_black));
                    surveyViewHolder.surveyStateText.setText(context.getString(R.string.announcement_status_unpublished));
                } else if(SurveyStateEnum.DRAFT == item.configModel.getState() && isAuthor) {
                    surveyViewHolder.surveyStateText.setBackground(ContextCompat.getDrawable(context, R.drawable.announcement_type_draft));
                    surveyViewHolder.surveyStateText.setTextColor(ContextCompat.getColor(context, R.color.color_white));
                    surveyViewHolder.surveyStateText.setText(context.getString(R.string.announcement_status_draft));
                }
            } else {
                surveyViewHolder.surveyStateText.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return lineItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows made with LineItem(String) report 0 and survey rows report 1, which is how
        // onCreateViewHolder chooses the layout.
        return lineItems.get(position).viewType;
    }

    /**
     * This replaces the rows instead of appending, because createLineItems starts a new list. It
     * calls no notify method, so the view updates only once the RecyclerView is told of the
     * change.
     */
    public void addItems(SurveyDatabaseService.SurveyGroup group) {
        createLineItems(group);
    }

    /**
     * Empties the list without notifying the RecyclerView.
     */
    public void clear() {
        lineItems.clear();
    }

    public LineItem getItem(int position) {
        return lineItems.get(position);
    }

    /**
     * Returns null at header positions, since header LineItems carry no config model.
     */
    public SurveyConfigModel getSurveyConfigModel(int position) {
        return lineItems.get(position).configModel;
    }

    /**
     * Also null at header positions. For content rows it is whatever the database lookup returned
     * when the list was built.
     */
    public SurveyProgressModel getSurveyProgressModel(int position) {
        return lineItems.get(position).progressModel;
    }

    public void setListener(SurveyListener listener) {
        this.listener = listener;
    }

    /**
     * Example: 2 surveys in progress, a null taken list and 3 not taken give 7 rows, with headers
     * at positions 0 and 3 and content rows at 1–2 and 4–6. A null or empty section adds neither a
     * header nor any rows.
     */
    private void createLineItems(SurveyDatabaseService.SurveyGroup group) {
        this.lineItems = new ArrayList<>();
        SurveyProgressModel surveyProgressModel;
        LineItem lineItem;

        if (group.getSurveysInProgress() != null && group.getSurveysInProgress().size() > 0) {
            lineItems.add(new LineItem(context.getString(R.string.survey_in_progress)));
            for (SurveyConfigModel surveyConfigModel : group.getSurveysInProgress()) {
                // Progress is fetched once per survey while the list is built, so later changes in
                // the database are not seen until addItems runs again.
                surveyProgressModel = SurveyDatabaseService.getSurveyProgress(context, bookId, surveyConfigModel.getId());
                lineItem = new LineItem(VIEW_TYPE_CONTENT, surveyConfigModel, surveyProgressModel);
                lineItems.add(lineItem);
            }
        }

        if (group.getSurveysTaken() != null && group.getSurveysTaken().size() > 0) {
            lineItems.add(new LineItem(context.getString(R.string.survey_taken_header)));
            for (SurveyConfigModel surveyConfigModel : group.getSurveysTaken()) {
                surveyProgressModel = SurveyDatabaseService.getSurveyProgress(context, bookId, surveyConfigModel.getId());
                lineItem = new LineItem(VIEW_TYPE_CONTENT, surveyConfigModel, surveyProgressModel);
                lineItems.add(lineItem);
            }
        }

        if (group.getSurveysNotTaken() != null && group.getSurveysNotTaken().size() > 0) {
            lineItems.add(new LineItem(context.getString(R.string.survey_not_taken_header)));
            for (SurveyConfigModel surveyConfigModel : group.getSurveysNotTaken()) {
                surveyProgressModel = SurveyDatabaseService.getSurveyProgress(context, bookId, surveyConfigModel.getId());
                lineItem = new LineItem(VIEW_TYPE_CONTENT, surveyConfigModel, surveyProgressModel);
                lineItems.add(lineItem);
            }
        }
    }

    /**
     * A common base type lets the adapter be declared over a single holder type while the two row
     * kinds keep their own fields.
     */
    public class BaseViewHolder extends RecyclerView.ViewHolder {

        BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class HeaderViewHolder extends BaseViewHolder {
        @BindView(R.id.title)
        TextView titleText;

        HeaderViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public class SurveyViewHolder extends BaseViewHolder {
        @BindView(R.id.title)
        TextView titleText;
        @BindView(R.id.status)
        TextView statusText;
        @BindView(R.id.container_layout)
        RelativeLayout containerLayout;
        @BindView(R.id.survey_state)
        TextView surveyStateText;

        SurveyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // Reads the outer adapter's colours, which the constructor has already set before any
            // holder is created.
            containerLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(lightColor, darkColor));

            containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it tracks rows that moved after
                    // binding. The null check lets setListener be called at any time, or not at
                    // all.
                    if (listener != null)
                        listener.onSurveyPressed(getAdapterPosition());
                }
            });
        }
    }

    /**
     * A header row fills only viewType and title, and a content row fills viewType, configModel
     * and progressModel.
     */
    private class LineItem {
        public int viewType;
        public String title;
        public String description;
        private SurveyConfigModel configModel;
        private SurveyProgressModel progressModel;

        public LineItem(int viewType, SurveyConfigModel configModel, SurveyProgressModel progressModel) {
            this.viewType = viewType;
            this.configModel = configModel;
            this.progressModel = progressModel;
        }

        /**
         * Every header row gets the header view type, whatever the title.
         */
        public LineItem(String title) {
            this.viewType = VIEW_TYPE_HEADER;
            this.title = title;
        }
    }

    /**
     * Receives the adapter position of the tapped survey row, which can then be passed to
     * getSurveyConfigModel or getSurveyProgressModel.
     */
    public interface SurveyListener {
        void onSurveyPressed(int position);
    }
}
