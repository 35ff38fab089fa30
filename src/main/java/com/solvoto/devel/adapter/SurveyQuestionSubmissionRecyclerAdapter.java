/*
 * Lists users' answers to one survey question, with an optional loading footer row at the end for
 * pagination. lineItems holds both answer rows and footer rows, and getItemViewType,
 * onBindViewHolder and getItem all read it by position. The question model decides how each answer
 * is shown: skipped answers show a fixed text, image, video and file answers show an attachment,
 * text answers show their text, and multiple-choice answers show the chosen option's text. Callers
 * add pages with addLineItems and toggle the footer with addLoadingItem and removeLoadingItem, and
 * must notify the adapter themselves.
 */
package com.solvoto.devel.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.layout.AttachmentNoThumbnailLayout;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.survey.SurveyAnswerChoiceModel;
import com.solvoto.devel.model.survey.SurveyAnswerTypeEnum;
import com.solvoto.devel.model.survey.SurveyQuestionModel;
import com.solvoto.devel.model.survey.SurveyUserAnswerModel;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionSubmissionRecyclerAdapter extends RecyclerView.Adapter<SurveyQuestionSubmissionRecyclerAdapter.BaseViewHolder> {

    /**
     * View types, chosen in getItemViewType from LineItem.isFooter.
     */
    private static final int ITEM = 0;
    private static final int FOOTER = 1;

    private Context context;
    private SurveyQuestionSubmissionListener listener;
    private List<LineItem> lineItems;
    private int lightColor;
    private int darkColor;
    /**
     * Shared by every row: its answer type picks the bind branch, and its choices turn
     * multiple-choice IDs into text.
     */
    private SurveyQuestionModel questionModel;

    public interface SurveyQuestionSubmissionListener {
        void onSubmissionPressed(int position);
    }

    public SurveyQuestionSubmissionRecyclerAdapter(Context context, SurveyQuestionModel questionModel, List<SurveyUserAnswerModel> items) {
        this.context = context;
        this.questionModel = questionModel;
        this.lightColor = ColorHelper.getColor(context, KnowledgeApp.getInstance().getLastViewedBookId(), RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        this.darkColor = ColorHelper.applyDarkTint(context, KnowledgeApp.getInstance().getLastViewedBookId());
        createLineItems(items);
    }

    public SurveyQuestionSubmissionRecyclerAdapter.BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SurveyQuestionSubmissionRecyclerAdapter.BaseViewHolder viewHolder;
        // Any view type other than ITEM gets the footer layout.
        if (viewType == ITEM) {
            //Use layout that is specified for each list item
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.survey_question_submission, parent, false);
            viewHolder = new SurveyQuestionSubmissionRecyclerAdapter.ItemViewHolder(view);
        } else {// pagination progress bar
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_view_pagination_footer_item, parent, false);
            viewHolder = new SurveyQuestionSubmissionRecyclerAdapter.FooterViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(SurveyQuestionSubmissionRecyclerAdapter.BaseViewHolder holder, int position) {
        if (holder instanceof SurveyQuestionSubmissionRecyclerAdapter.ItemViewHolder) {
            SurveyQuestionSubmissionRecyclerAdapter.ItemViewHolder itemViewHolder = (SurveyQuestionSubmissionRecyclerAdapter.ItemViewHolder) holder;
            // Only item rows reach this point; a footer row's answer model is null.
            SurveyUserAnswerModel item = getItem(position);

            // A skipped answer takes precedence over the question's answer type and shows the
            // skipped text whatever that type is.
            if (item.isSkipped()) {
                itemViewHolder.attachmentLayout.setVisibility(View.GONE);
                itemViewHolder.answerText.setVisibility(View.VISIBLE);
                itemViewHolder.answerText.setText(context.getString(R.string.survey_skipped));

            } else if (SurveyAnswerTypeEnum.IMAGE == questionModel.getAnswerType() ||
                    SurveyAnswerTypeEnum.VIDEO == questionModel.getAnswerType() ||
                    SurveyAnswerTypeEnum.FILE == questionModel.getAnswerType()) {
                itemViewHolder.answerText.setVisibility(View.GONE);
                // An attachment with a missing or empty title is treated as no attachment, and its
                // area is hidden.
                if (item.getAttachment() == null || TextUtils.isEmpty(item.getAttachment().getTitle())) {
                    itemViewHolder.attachmentLayout.setVisibility(View.GONE);
                } else {
                    itemViewHolder.attachmentLayout.setVisibility(View.VISIBLE);
                    // recycled holders may still show a previous answer's attachment
                    itemViewHolder.attachmentLayout.removeAllViews();
                    AttachmentNoThumbnailLayout attachmentLayout = new AttachmentNoThumbnailLayout(context, itemViewHolder.attachmentLayout, item.getAttachment(), BookFeatureModel.SURVEY);
                    itemViewHolder.attachmentLayout.addView(attachmentLayout);
                }
            } else if (SurveyAnswerTypeEnum.TEXT == questionModel.getAnswerType()) {
                itemViewHolder.answerText.setVisibility(View.VISIBLE);
                itemViewHolder.attachmentLayout.setVisibility(View.GONE);
                itemViewHolder.answerText.setText(item.getText());
            }else if(SurveyAnswerTypeEnum.MULTIPLE_CHOICE == questionModel.getAnswerType()) {
                itemViewHolder.answerText.setVisibility(View.VISIBLE);
                itemViewHolder.attachmentLayout.setVisibility(View.GONE);
                // The chosen ID is looked up among the question's choices. When no choice matches,
                // the text is set from null.
                itemViewHolder.answerText.setText(getAnswerChoiceText(item.getAnswerChoiceId()));
            }
            // Runs for every item row, skipped ones included.
            itemViewHolder.userText.setText(context.getString(R.string.survey_submitted_by, item.getUser().getName()));

        } else {
            // Footer rows always show their progress bar. The cast assumes every holder that is
            // not an item holder is a footer.
            SurveyQuestionSubmissionRecyclerAdapter.FooterViewHolder viewHolder = (SurveyQuestionSubmissionRecyclerAdapter.FooterViewHolder) holder;
            viewHolder.progressBarLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        SurveyQuestionSubmissionRecyclerAdapter.LineItem lineItem = getLineItem(position);
        return lineItem.isFooter ? FOOTER : ITEM;
    }

    public int getItemCount() {
        return lineItems.size();
    }

    public SurveyQuestionSubmissionRecyclerAdapter.LineItem getLineItem(int position) {
        return lineItems.get(position);
    }

    public SurveyUserAnswerModel getItem(int position) {
        return lineItems.get(position).userAnswerModel;
    }

    public static class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends BaseViewHolder {

        @BindView(R.id.result_layout)
        LinearLayout resultLayout;
        @BindView(R.id.attachment_layout)
        LinearLayout attachmentLayout;
        @BindView(R.id.survey_answer)
        TextView answerText;
        @BindView(R.id.survey_user)
        TextView userText;

        public ItemViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);

            // The listener receives the holder's current adapter position, which is
            // RecyclerView.NO_POSITION if the row has been removed and not yet laid out, so the
            // listener must handle that value.
            resultLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onSubmissionPressed(ItemViewHolder.this.getAdapterPosition());
                }
            });
        }
    }

    public class FooterViewHolder extends BaseViewHolder {
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public void setListener(SurveyQuestionSubmissionListener listener) {
        this.listener = listener;
    }

    /**
     * Appends a footer row with no answer model. It does not check for an existing footer, so two
     * calls add two footers, and it does not notify the adapter.
     */
    public void addLoadingItem() {
        LineItem lineItem = new LineItem(null, true);
        lineItems.add(lineItem);
    }

    /**
     * Scans all rows and removes the last footer found; if there is none, the list is left
     * unchanged. Any earlier footers stay. Removal matches by object identity, since LineItem does
     * not override equals.
     */
    public void removeLoadingItem() {
        SurveyQuestionSubmissionRecyclerAdapter.LineItem footerItem = null;
        for (SurveyQuestionSubmissionRecyclerAdapter.LineItem lineItem : lineItems) {
            if (lineItem.isFooter) {
                footerItem = lineItem;
            }
        }
        if (footerItem != null) {
            lineItems.remove(footerItem);
        }
    }

    /**
     * Appends answer rows after whatever is already in the list, including a footer, so remove the
     * loading item first to keep the footer last.
     */
    public void addLineItems(List<SurveyUserAnswerModel> itemModelList) {
        for (SurveyUserAnswerModel itemModel : itemModelList) {
            LineItem lineItem = new LineItem(itemModel, false);
            lineItems.add(lineItem);
        }
    }

    /**
     * Replaces lineItems with a new list and fills it; only the constructor calls it.
     */
    private void createLineItems(List<SurveyUserAnswerModel> itemModelList) {
        lineItems = new ArrayList<>();
        addLineItems(itemModelList);
    }

    /**
     * Searches the question's choices linearly by ID and returns the first match's text, or null
     * when no choice has that ID.
     */
    private String getAnswerChoiceText(int id){
        for(SurveyAnswerChoiceModel answerChoiceModel: questionModel.getAnswerChoices()){
            if(answerChoiceModel.getId() == id){
                return answerChoiceModel.getText();
            }
        }
        return null;
    }

    /**
     * One row: isFooter selects the view type, and userAnswerModel is null for footer rows.
     */
    private static class LineItem {
        private SurveyUserAnswerModel userAnswerModel;
        public boolean isFooter;

        public LineItem(SurveyUserAnswerModel userAnswerModel, boolean isFooter) {
            this.userAnswerModel = userAnswerModel;
            this.isFooter = isFooter;
        }
    }
}
