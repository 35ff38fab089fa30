/*
 * Builds a read-only result card for one survey question. The constructor inflates the layout,
 * binds the views with ButterKnife, fills in the question number, the text and an optional video,
 * then picks one of three builders by answer type. Each builder first calls setupListener, which
 * makes the card tappable only for the book author. It then switches answer containers on or off
 * depending on whether aggregate results exist, whether the viewer is the author, and whether the
 * viewer's own answer is missing or skipped. Multiple-choice and combo questions get one progress
 * row per choice, with counts found by getAggregateAnswerModel.
 */
package com.solvoto.devel.layout;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.survey.SurveyAnswerChoiceModel;
import com.solvoto.devel.model.survey.SurveyAnswerModel;
import com.solvoto.devel.model.survey.SurveyAnswerTypeEnum;
import com.solvoto.devel.model.survey.SurveyQuestionModel;
import com.solvoto.devel.model.survey.SurveyResultAggregateAnswerModel;
import com.solvoto.devel.model.survey.SurveyResultQuestionModel;
import com.solvoto.devel.widgets.CustomSurveyProgressLayout;

public class SurveyQuestionResultLayout extends LinearLayout {
    private SurveyQuestionModel questionModel;
    private SurveyAnswerModel answerModel;
    /**
     * Aggregate results for the question; when null, every builder falls back to showing only the
     * viewer's own answer, or a skipped or not-answered label.
     */
    private SurveyResultQuestionModel resultQuestionModel;
    private Context context;
    private SurveyQuestionListener listener;
    /**
     * Author mode: choice rows are never highlighted, text and attachment questions show only a
     * submission count when results exist, and setupListener makes the card clickable.
     */
    private boolean isBookAuthor;

    /**
     * lightColor and darkColor go to every progress row and answer item; selectedColor is used
     * only for the ripple in setupListener.
     */
    private int lightColor;
    private int darkColor;
    private int selectedColor;

    @BindView(R.id.question_layout)
    LinearLayout questionLayout;
    @BindView(R.id.result_layout)
    LinearLayout resultLayout;
    @BindView(R.id.survey_question_number)
    TextView questionNumberText;
    @BindView(R.id.survey_question)
    TextView questionText;
    @BindView(R.id.video_question_layout)
    LinearLayout videoQuestionLayout;
    @BindView(R.id.aggregate_answer_layout)
    LinearLayout aggregateMultipleChoiceResults;
    @BindView(R.id.question_text_answers_layout)
    LinearLayout textAnswersLayout;
    @BindView(R.id.video_answer_layout)
    LinearLayout videoAnswerLayout;
    @BindView(R.id.survey_text_answer)
    TextView textAnswerText;
    @BindView(R.id.submissions_layout)
    LinearLayout submissionsLayout;
    @BindView(R.id.submission_image)
    ImageView submissionImage;
    @BindView(R.id.submissions)
    TextView submissionsText;

    /**
     * All building happens here, so the view is complete when the constructor returns;
     * questionModel must be non-null because its text, video and answer type are read at once.
     */
    public SurveyQuestionResultLayout(Context context, NestedScrollView scrollView, int questionNumber, SurveyQuestionModel questionModel, SurveyAnswerModel answerModel, SurveyResultQuestionModel resultQuestionModel,
                                      int lightColor, int darkColor, int selectedColor, boolean isBookAuthor) {
        super(context);
        this.context = context;
        this.questionModel = questionModel;
        this.answerModel = answerModel;
        this.resultQuestionModel = resultQuestionModel;
        this.lightColor = lightColor;
        this.darkColor = darkColor;
        this.selectedColor = selectedColor;
        this.isBookAuthor = isBookAuthor;

        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        // Inflating with attachToRoot true makes the layout's views children of this LinearLayout;
        // ButterKnife.bind must come after this so the bound ids exist.
        View v = li.inflate(R.layout.survey_question_result, this, true);
        ButterKnife.bind(this, v);

        // Hidden by default; only buildMultipleChoiceLayout shows it again, and only when results
        // exist.
        aggregateMultipleChoiceResults.setVisibility(View.GONE);

        questionNumberText.setText(context.getString(R.string.survey_question_number, Integer.toString(questionNumber)));

        //question details
        questionText.setText(questionModel.getText());
        // A null or empty question text hides the view, so a video-only question leaves no blank
        // line.
        if (TextUtils.isEmpty(questionModel.getText())) {
            questionText.setVisibility(View.GONE);
        } else {
            questionText.setVisibility(View.VISIBLE);
        }
        if (questionModel.getVideo() != null) {
            setupVideoQuestion();
        } else {
            videoQuestionLayout.setVisibility(View.GONE);
        }

        // Any answer type other than MULTIPLE_CHOICE, COMBO or TEXT goes down the attachment path.
        if (SurveyAnswerTypeEnum.MULTIPLE_CHOICE == this.questionModel.getAnswerType() || SurveyAnswerTypeEnum.COMBO == this.questionModel.getAnswerType()) {
            buildMultipleChoiceLayout();
        } else if (SurveyAnswerTypeEnum.TEXT == this.questionModel.getAnswerType()) {
            buildTextLayout();
        } else {
            setupAttachmentAnswer();
        }
    }

    /**
     * The click handler reads this field at tap time, so a listener set after construction still
     * works; while it is null, taps do nothing.
     */
    public void setListener(SurveyQuestionListener listener) {
        this.listener = listener;
    }

    /**
     * Adds a new attachment view on each call; the constructor calls it once, only when the
     * question has a video.
     */
    private void setupVideoQuestion() {
        videoQuestionLayout.setVisibility(View.VISIBLE);
        AttachmentNoThumbnailLayout attachmentLayout = new AttachmentNoThumbnailLayout(context, videoQuestionLayout, questionModel.getVideo(), BookFeatureModel.SURVEY);
        videoQuestionLayout.addView(attachmentLayout);
    }

    /**
     * Handles every answer type except MULTIPLE_CHOICE, COMBO and TEXT; it hides all answer
     * containers first, so each branch below only turns on what it needs.
     */
    private void setupAttachmentAnswer() {
        setupListener();
        textAnswersLayout.setVisibility(View.GONE);
        textAnswerText.setVisibility(GONE);
        videoAnswerLayout.setVisibility(View.GONE);
        submissionsLayout.setVisibility(View.GONE);

        // The author-with-results branch is tested first, so an author with results sees only the
        // submission total and never an own answer.
        if (resultQuestionModel != null && isBookAuthor) {
            submissionsLayout.setVisibility(View.VISIBLE);
            // Answer types other than FILE, VIDEO or IMAGE leave the icon unset.
            if (SurveyAnswerTypeEnum.FILE == questionModel.getAnswerType()) {
                submissionImage.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_document_16dp));
            } else if (SurveyAnswerTypeEnum.VIDEO == questionModel.getAnswerType()) {
                submissionImage.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_movie_16dp));
            } else if (SurveyAnswerTypeEnum.IMAGE == questionModel.getAnswerType()) {
                submissionImage.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_image_16dp));
            }
            // The total counts skipped responses too, e.g. 7 answered and 2 skipped give 9;
            // getQuantityString takes it twice, once to pick the plural form and once as the
            // format argument.
            int count = resultQuestionModel.getCount() + resultQuestionModel.getSkippedCount();
            submissionsText.setText(getResources().getQuantityString(R.plurals.surveys_submissions, count, count));
        } else if (answerModel != null && answerModel.isSkipped()) {
            videoAnswerLayout.setVisibility(View.GONE);
            textAnswersLayout.setVisibility(View.GONE);
            textAnswerText.setVisibility(View.VISIBLE);
            textAnswerText.setText(context.getString(R.string.survey_skipped));
        } else if (answerModel == null) {
            videoAnswerLayout.setVisibility(View.GONE);
            textAnswersLayout.setVisibility(View.GONE);
            textAnswerText.setVisibility(View.VISIBLE);
            textAnswerText.setText(context.getString(R.string.survey_not_answered));
        } else {
            // Reached only with a non-null, non-skipped answer, whose attachment is shown.
            videoAnswerLayout.setVisibility(View.VISIBLE);
            AttachmentNoThumbnailLayout attachmentLayout = new AttachmentNoThumbnailLayout(context, videoAnswerLayout, answerModel.getAttachment(), BookFeatureModel.SURVEY);
            videoAnswerLayout.addView(attachmentLayout);
        }
    }

    /**
     * Shows per-choice bars when results exist, otherwise the viewer's own answer as a list of
     * choice items.
     */
    private void buildMultipleChoiceLayout() {
        setupListener();
        videoAnswerLayout.setVisibility(View.GONE);
        textAnswerText.setVisibility(GONE);
        submissionsLayout.setVisibility(View.GONE);

        if (resultQuestionModel != null) {
            aggregateMultipleChoiceResults.setVisibility(View.VISIBLE);
            textAnswersLayout.setVisibility(View.GONE);

            // Every bar, the skipped row included, shares this total as its denominator; with 10
            // answered and 2 skipped the total is 12, so a choice with 4 votes is drawn as 4 of
            // 12.
            int count = resultQuestionModel.getCount() + resultQuestionModel.getSkippedCount();
            for (SurveyAnswerChoiceModel answerChoiceModel : questionModel.getAnswerChoices()) {
                // Null means the results hold no entry for this choice, so the bar is built with a
                // count of 0.
                SurveyResultAggregateAnswerModel aggregateAnswerModel = getAggregateAnswerModel(answerChoiceModel.getId());
                CustomSurveyProgressLayout customSurveyProgressLayout = null;
                // Authors see plain totals with the selected flag always false.
                if (isBookAuthor) {
                    if (aggregateAnswerModel == null) {
                        customSurveyProgressLayout =
                                new CustomSurveyProgressLayout(context, 0, count, lightColor, darkColor, isBookAuthor, false, answerChoiceModel.getText());
                    } else {
                        customSurveyProgressLayout =
                                new CustomSurveyProgressLayout(context, aggregateAnswerModel.getCount(), count, lightColor, darkColor, isBookAuthor, false, answerChoiceModel.getText());
                    }
                }
                else {
                    boolean selected = false;
                    // A respondent's own choice is highlighted when its answerChoiceId matches
                    // this choice's id; with no answer, nothing is highlighted.
                    if (answerModel != null && answerModel.getAnswerChoiceId() == answerChoiceModel.getId()) {
                        selected = true;
                    }
                    if (aggregateAnswerModel != null) {
                        customSurveyProgressLayout =
                                new CustomSurveyProgressLayout(context, aggregateAnswerModel.getCount(), count, lightColor, darkColor, isBookAuthor, selected, answerChoiceModel.getText());
                    } else {
                        customSurveyProgressLayout =
                                new CustomSurveyProgressLayout(context, 0, count, lightColor, darkColor, isBookAuthor, selected, answerChoiceModel.getText());
                    }
                }
                aggregateMultipleChoiceResults.addView(customSurveyProgressLayout);
            }
            // Optional questions get an extra row for skips, using skippedCount over the same
            // total; it is highlighted only when the viewer's own answer was a skip.
            if (!questionModel.isRequired()) {
                CustomSurveyProgressLayout customSurveyProgressLayout = null;
                if (answerModel == null) {
                    customSurveyProgressLayout =
                            new CustomSurveyProgressLayout(context, resultQuestionModel.getSkippedCount(), count, lightColor, darkColor, isBookAuthor, false, context.getString(R.string.survey_skipped));
                    aggregateMultipleChoiceResults.addView(customSurveyProgressLayout);
                } else {
                    customSurveyProgressLayout =
                            new CustomSurveyProgressLayout(context, resultQuestionModel.getSkippedCount(), count, lightColor, darkColor, isBookAuthor, answerModel.isSkipped(), context.getString(R.string.survey_skipped));
                    aggregateMultipleChoiceResults.addView(customSurveyProgressLayout);
                }
            }
        } else {
            submissionsLayout.setVisibility(View.GONE);
            if (answerModel != null && answerModel.isSkipped()) {
                videoAnswerLayout.setVisibility(View.GONE);
                textAnswersLayout.setVisibility(View.GONE);
                textAnswerText.setVisibility(View.VISIBLE);
                textAnswerText.setText(context.getString(R.string.survey_skipped));
            } else if (answerModel == null) {
                videoAnswerLayout.setVisibility(View.GONE);
                textAnswersLayout.setVisibility(View.GONE);
                textAnswerText.setVisibility(View.VISIBLE);
                textAnswerText.setText(context.getString(R.string.survey_not_answered));
            } else {
                aggregateMultipleChoiceResults.setVisibility(View.GONE);
                textAnswersLayout.setVisibility(View.VISIBLE);

                // One item per choice; each item gets the viewer's answer together with the choice
                // it draws.
                for (SurveyAnswerChoiceModel answerChoiceModel : questionModel.getAnswerChoices()) {
                    SurveyAnswerItemLayout surveyAnswerItemLayout = new SurveyAnswerItemLayout(context, answerModel, answerChoiceModel, lightColor, darkColor);
                    textAnswersLayout.addView(surveyAnswerItemLayout);
                }
            }
        }
    }

    /**
     * An author with results sees only a submission count with a text icon; everyone else sees
     * their own text, or the skipped or not-answered label.
     */
    private void buildTextLayout() {
        setupListener();

        if (resultQuestionModel != null && isBookAuthor) {
            videoAnswerLayout.setVisibility(View.GONE);
            textAnswersLayout.setVisibility(View.GONE);
            textAnswerText.setVisibility(GONE);
            submissionsLayout.setVisibility(View.VISIBLE);
            submissionImage.setBackground(ContextCompat.getDrawable(getContext(), R.mipmap.ic_text_16dp));
            int count = resultQuestionModel.getCount() + resultQuestionModel.getSkippedCount();
            submissionsText.setText(getResources().getQuantityString(R.plurals.surveys_submissions, count, count));
        } else {
            submissionsLayout.setVisibility(View.GONE);
            videoAnswerLayout.setVisibility(View.GONE);
            textAnswersLayout.setVisibility(View.GONE);
            textAnswerText.setVisibility(View.VISIBLE);
            if (answerModel != null && answerModel.isSkipped()) {
                textAnswerText.setText(context.getString(R.string.survey_skipped));
            } else if (answerModel == null) {
                textAnswerText.setText(context.getString(R.string.survey_not_answered));
            } else {
                textAnswerText.setText(answerModel.getText());
            }
        }
    }

    /**
     * Linear search that returns the first aggregate whose answerChoiceId matches; it returns null
     * when results, their aggregate list, or a match is missing.
     */
    private SurveyResultAggregateAnswerModel getAggregateAnswerModel(int answerChoiceId) {
        if (resultQuestionModel != null && resultQuestionModel.getAggregateAnswers() != null) {
            for (SurveyResultAggregateAnswerModel model: resultQuestionModel.getAggregateAnswers()) {
                if (model.getAnswerChoiceId() == answerChoiceId) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Called by every builder; for non-authors nothing is attached, so the card has no ripple and
     * no click handling.
     */
    private void setupListener() {
        if (isBookAuthor) {
            questionLayout.setBackground(ColorHelper.getAdaptiveRippleDrawable(selectedColor, lightColor));
            questionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onQuestionPressed(questionModel.getId());
                    }
                }
            });
        }
    }

    /**
     * Receives the id of the tapped question; only fired in author mode.
     */
    public interface SurveyQuestionListener {
        void onQuestionPressed(int questionId);
    }
}
