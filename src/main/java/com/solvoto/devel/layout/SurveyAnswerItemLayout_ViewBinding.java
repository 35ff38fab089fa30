/*
 * Connects a SurveyAnswerItemLayout's answerText and answerChosenImage fields to views found under
 * a source view, and clears them again on unbind.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class SurveyAnswerItemLayout_ViewBinding implements Unbinder {
  private SurveyAnswerItemLayout target;

  @UiThread
  public SurveyAnswerItemLayout_ViewBinding(SurveyAnswerItemLayout target) {
    // Uses the target as its own source, so both ids are searched for among the item's own
    // children.
    this(target, target);
  }

  @UiThread
  public SurveyAnswerItemLayout_ViewBinding(SurveyAnswerItemLayout target, View source) {
    this.target = target;

    // findRequiredViewAsType throws, naming the field, when the id is missing or has the wrong
    // view type.
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answer_text, "field 'answerText'", TextView.class);
    target.answerChosenImage = Utils.findRequiredViewAsType(source, R.id.answer_chosen, "field 'answerChosenImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SurveyAnswerItemLayout target = this.target;
    // A second unbind fails because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.answerText = null;
    target.answerChosenImage = null;
  }
}
