/*
 * Shows one assessment question together with the answer the user stored for it. The constructor
 * loads the question and the stored answer from AssessmentDatabaseService, inflates the layout,
 * binds the views, and then calls setupView, which needs both the bound views and a non-null
 * question model. setupView fills the numbered header and adds an image or video when the question
 * has one. It then picks one answer section by answer type and hides the other two.
 * Multiple-choice rows are given a null last argument.
 */
package com.solvoto.devel.layout;

import android.content.Context;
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
import com.solvoto.devel.model.assessment.AssessmentAnswerModel;
import com.solvoto.devel.model.assessment.AssessmentAnswerTypeEnum;
import com.solvoto.devel.model.assessment.AssessmentQuestionModel;
import com.solvoto.devel.model.assessment.AssessmentUserAnswerModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.service.AssessmentDatabaseService;
import com.squareup.picasso.Picasso;

public class AssessmentAnswerItemLayout extends LinearLayout{

    private Context context;
    private int bookId;
    private int assessmentId;
    private int questionId;
    private int questionNumber;
    private int bookColor;
    private AssessmentQuestionModel questionModel;
    /**
     * May be null when nothing is stored for the question. Each answer builder checks for that
     * before using it.
     */
    private AssessmentUserAnswerModel answerModel;

    @BindView(R.id.question_number)
    TextView questionNumberText;

    @BindView(R.id.question_text)
    TextView questionText;

    @BindView(R.id.question_image)
    ImageView questionImage;

    @BindView(R.id.video_question_layout)
    LinearLayout videoQuestionLayout;

    @BindView(R.id.multiple_choice_answer_layout)
    LinearLayout multipleChoiceLayout;

    @BindView(R.id.video_answer_layout)
    LinearLayout videoAnswerLayout;

    @BindView(R.id.answer_text)
    TextView answerText;

    public AssessmentAnswerItemLayout(Context context, int bookId, int assessmentId, int questionId, int questionNumber) {
        super(context);

        this.context = context;
        this.bookId = bookId;
        this.assessmentId = assessmentId;
        this.questionId = questionId;
        this.questionNumber = questionNumber;
        this.bookColor = ColorHelper.getColor(context, bookId, RetrieveColor.RetrieveColorType.BOOK).getBackgroundColor();
        // Loaded before inflation and kept for setupView. A null question model would fail there
        // on first use.
        this.questionModel = AssessmentDatabaseService.getAssessmentQuestionModel(context, bookId, assessmentId, questionId);
        this.answerModel = AssessmentDatabaseService.getAssessmentAnswerModel(context, bookId, assessmentId, questionId);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.assessment_answer_item, this, true);
        ButterKnife.bind(this, view);

        setupView();
    }

    private void setupView() {

        // The number shown comes from the constructor, not from the model, and fills the format
        // argument of assessment_question_number.
        questionNumberText.setText(context.getString(R.string.assessment_question_number, questionNumber));
        questionText.setText(questionModel.getText());

        // The text is set first, and the view is hidden only when that text is null or empty, so a
        // question made only of media shows no blank line.
        if (TextUtils.isEmpty(questionModel.getText())) {
            questionText.setVisibility(View.GONE);
        }

        if (questionModel.getImage() != null) {
            buildImageHeader();
        }

        if (questionModel.getVideo() != null) {
            buildVideoHeader();
        }

        // Only these three types have a builder. For any other type, no answer section is hidden
        // or filled, and all keep their inflated state.
        if (AssessmentAnswerTypeEnum.MULTIPLE_CHOICE == questionModel.getAnswerType()) {
            buildMultipleChoiceLayout();
        } else if (AssessmentAnswerTypeEnum.LONG_TEXT == questionModel.getAnswerType()){
            buildTextLayout();
        } else if (AssessmentAnswerTypeEnum.VIDEO == questionModel.getAnswerType()) {
            buildVideoLayout();
        }
    }

    private void buildImageHeader() {

        // Picasso loads the image by URL into the view and shows a black placeholder until it
        // arrives.
        Picasso.with(getContext())
                .load(questionModel.getImage().getUrl())
                .placeholder(R.color.color_black)
                .into(questionImage);

        questionImage.setVisibility(VISIBLE);
    }

    private void buildVideoHeader() {
        MediaItemLayout mediaItemLayout = new MediaItemLayout(getContext(), BookFeatureTypeEnum.ASSESSMENTS.getId(), bookId, questionModel.getVideo());
        mediaItemLayout.setTag(MediaItemLayout.TAG);
        mediaItemLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_MAXIMUM);
        mediaItemLayout.setupLayout();

        // Any earlier media view with the same tag is removed first, so a rebuilt header holds one
        // video rather than a stack.
        View existingHeader = videoQuestionLayout.findViewWithTag(MediaItemLayout.TAG);
        if (existingHeader != null) {
            videoQuestionLayout.removeView(existingHeader);
        }

        videoQuestionLayout.addView(mediaItemLayout);
        videoQuestionLayout.refreshDrawableState();
    }

    private void buildMultipleChoiceLayout() {

        videoAnswerLayout.setVisibility(GONE);
        answerText.setVisibility(GONE);

        for(int i = 0; i < questionModel.getAnswers().size(); i++) {

            AssessmentAnswerModel answer = questionModel.getAnswers().get(i);

            boolean isSelected = false;

            // A choice is marked when the stored answer's id equals that choice's id. With no
            // stored answer, none is marked.
            if (answerModel!= null && answerModel.getId() == answer.getId()) {
                isSelected = true;
            }

            boolean hideSeparator = false;

            // Only the last row hides its separator. With three answers, rows 0 and 1 keep it and
            // row 2 hides it.
            if (i + 1 < questionModel.getAnswers().size()) {
                hideSeparator = false;
            } else {
                hideSeparator = true;
            }

            AssessmentMultipleChoiceItemLayout multipleChoiceItemLayout = new AssessmentMultipleChoiceItemLayout(getContext(), bookId, answer.getId(),  answer.getText(), isSelected, hideSeparator, null);

            multipleChoiceLayout.addView(multipleChoiceItemLayout);
        }
    }

    private void buildTextLayout() {

        videoAnswerLayout.setVisibility(GONE);
        multipleChoiceLayout.setVisibility(GONE);

        // With no stored answer, the text view keeps whatever text the layout gives it.
        if (answerModel != null) {
            answerText.setText(answerModel.getTextAnswer());
        }
    }

    private void buildVideoLayout() {

        multipleChoiceLayout.setVisibility(GONE);
        answerText.setVisibility(GONE);

        // With nothing stored, the other two sections are already hidden, and the video section
        // stays as inflated with no media added.
        if (answerModel == null) {
            return;
        }

        // The stored answer's attachment is shown the same way as a question video, tagged and at
        // maximum thumbnail size, replacing any earlier one.
        MediaItemLayout mediaItemLayout = new MediaItemLayout(getContext(), BookFeatureTypeEnum.ASSESSMENTS.getId(), bookId, answerModel.getAttachment());
        mediaItemLayout.setTag(MediaItemLayout.TAG);
        mediaItemLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_MAXIMUM);
        mediaItemLayout.setupLayout();

        View existingHeader = videoAnswerLayout.findViewWithTag(MediaItemLayout.TAG);
        if (existingHeader != null) {
            videoAnswerLayout.removeView(existingHeader);
        }

        videoAnswerLayout.addView(mediaItemLayout);
        videoAnswerLayout.refreshDrawableState();
    }
}
