/*
 * Connects AssessmentAnswerItemLayout's seven annotated fields to views found by id under a root
 * view, and clears them again on unbind.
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

public class AssessmentAnswerItemLayout_ViewBinding implements Unbinder {
  private AssessmentAnswerItemLayout target;

  /**
   * Uses the layout itself as the root to search.
   */
  @UiThread
  public AssessmentAnswerItemLayout_ViewBinding(AssessmentAnswerItemLayout target) {
    this(target, target);
  }

  /**
   * Each lookup is required: a missing id, or a view of another type, throws an exception naming
   * the field. This happens during binding, before setupView can run on a half-bound layout.
   */
  @UiThread
  public AssessmentAnswerItemLayout_ViewBinding(AssessmentAnswerItemLayout target, View source) {
    // The target is kept only so unbind can reach it.
    this.target = target;

    target.questionNumberText = Utils.findRequiredViewAsType(source, R.id.question_number, "field 'questionNumberText'", TextView.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'questionText'", TextView.class);
    target.questionImage = Utils.findRequiredViewAsType(source, R.id.question_image, "field 'questionImage'", ImageView.class);
    target.videoQuestionLayout = Utils.findRequiredViewAsType(source, R.id.video_question_layout, "field 'videoQuestionLayout'", LinearLayout.class);
    target.multipleChoiceLayout = Utils.findRequiredViewAsType(source, R.id.multiple_choice_answer_layout, "field 'multipleChoiceLayout'", LinearLayout.class);
    target.videoAnswerLayout = Utils.findRequiredViewAsType(source, R.id.video_answer_layout, "field 'videoAnswerLayout'", LinearLayout.class);
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answer_text, "field 'answerText'", TextView.class);
  }

  /**
   * Nulls every bound field and drops the target. No listeners were attached, so nothing else
   * needs undoing. A second call throws IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    AssessmentAnswerItemLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNumberText = null;
    target.questionText = null;
    target.questionImage = null;
    target.videoQuestionLayout = null;
    target.multipleChoiceLayout = null;
    target.videoAnswerLayout = null;
    target.answerText = null;
  }
}
