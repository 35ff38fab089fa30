/*
 * Wires the twelve @BindView fields of SurveyQuestionResultLayout to views looked up by id, and
 * clears them again on unbind. The two constructors differ only in the root view searched.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SurveyQuestionResultLayout_ViewBinding implements Unbinder {
    private SurveyQuestionResultLayout target;

    /**
     * Uses the layout itself as the search root, which fits because the constructor inflates its
     * children into itself.
     */
    @UiThread
    public SurveyQuestionResultLayout_ViewBinding(SurveyQuestionResultLayout target) {
        this(target, target);
    }

    /**
     * findRequiredViewAsType throws if an id is absent or has the wrong view type, and names the
     * field in the message, so the inflated layout must contain all twelve ids.
     */
    @UiThread
    public SurveyQuestionResultLayout_ViewBinding(SurveyQuestionResultLayout target, View source) {
        this.target = target;

        target.questionLayout = Utils.findRequiredViewAsType(source, R.id.question_layout, "field 'questionLayout'", LinearLayout.class);
        target.resultLayout = Utils.findRequiredViewAsType(source, R.id.result_layout, "field 'resultLayout'", LinearLayout.class);
        target.questionNumberText = Utils.findRequiredViewAsType(source, R.id.survey_question_number, "field 'questionNumberText'", TextView.class);
        target.questionText = Utils.findRequiredViewAsType(source, R.id.survey_question, "field 'questionText'", TextView.class);
        target.videoQuestionLayout = Utils.findRequiredViewAsType(source, R.id.video_question_layout, "field 'videoQuestionLayout'", LinearLayout.class);
        target.aggregateMultipleChoiceResults = Utils.findRequiredViewAsType(source, R.id.aggregate_answer_layout, "field 'aggregateMultipleChoiceResults'", LinearLayout.class);
        target.textAnswersLayout = Utils.findRequiredViewAsType(source, R.id.question_text_answers_layout, "field 'textAnswersLayout'", LinearLayout.class);
        target.videoAnswerLayout = Utils.findRequiredViewAsType(source, R.id.video_answer_layout, "field 'videoAnswerLayout'", LinearLayout.class);
        target.textAnswerText = Utils.findRequiredViewAsType(source, R.id.survey_text_answer, "field 'textAnswerText'", TextView.class);
        target.submissionsLayout = Utils.findRequiredViewAsType(source, R.id.submissions_layout, "field 'submissionsLayout'", LinearLayout.class);
        target.submissionImage = Utils.findRequiredViewAsType(source, R.id.submission_image, "field 'submissionImage'", ImageView.class);
        target.submissionsText = Utils.findRequiredViewAsType(source, R.id.submissions, "field 'submissionsText'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SurveyQuestionResultLayout target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.questionLayout = null;
        target.resultLayout = null;
        target.questionNumberText = null;
        target.questionText = null;
        target.videoQuestionLayout = null;
        target.aggregateMultipleChoiceResults = null;
        target.textAnswersLayout = null;
        target.videoAnswerLayout = null;
        target.textAnswerText = null;
        target.submissionsLayout = null;
        target.submissionImage = null;
        target.submissionsText = null;
    }
}
