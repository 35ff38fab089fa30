/*
 * Wires an AssessmentMultipleChoiceItemLayout to its inflated row. It fills the four view fields
 * by id and routes debounced clicks on the row and on the radio button to answerLayoutListener and
 * answerChosenListener. unbind, allowed once, nulls the fields and detaches both click listeners.
 */
package com.solvoto.devel.layout;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class AssessmentMultipleChoiceItemLayout_ViewBinding implements Unbinder {
  private AssessmentMultipleChoiceItemLayout target;

  /**
   * Held only so unbind can remove the click listeners set here.
   */
  private View answerLayoutView;
  private View answerChoiceView;

  @UiThread
  public AssessmentMultipleChoiceItemLayout_ViewBinding(AssessmentMultipleChoiceItemLayout target) {
    // The layout inflates into itself, so it is also the view tree searched for ids.
    this(target, target);
  }

  @UiThread
  public AssessmentMultipleChoiceItemLayout_ViewBinding(final AssessmentMultipleChoiceItemLayout target, View source) {
    this.target = target;

    View view;
    // One lookup serves both the field and the click handler, and the message names both for the
    // error raised if the id is missing.
    view = Utils.findRequiredView(source, R.id.answer_layout, "field 'answerLayout' and method 'answerLayoutListener'");
    target.answerLayout = Utils.castView(view, R.id.answer_layout, "field 'answerLayout'", RelativeLayout.class);
    answerLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerLayoutListener();
      }
    });
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answer_text, "field 'answerText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.answer_choice, "field 'answerChoiceButton' and method 'answerChosenListener'");
    target.answerChoiceButton = Utils.castView(view, R.id.answer_choice, "field 'answerChoiceButton'", AppCompatRadioButton.class);
    answerChoiceView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerChosenListener();
      }
    });
    target.separator = Utils.findRequiredView(source, R.id.separator, "field 'separator'");
  }

  @Override
  @CallSuper
  public void unbind() {
    AssessmentMultipleChoiceItemLayout target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the rest, so a second unbind throws instead of running on nulled fields.
    this.target = null;

    target.answerLayout = null;
    target.answerText = null;
    target.answerChoiceButton = null;
    target.separator = null;

    // Detaching the listeners stops them from keeping the target reachable or calling into it
    // after unbind.
    answerLayoutView.setOnClickListener(null);
    answerLayoutView = null;
    answerChoiceView.setOnClickListener(null);
    answerChoiceView = null;
  }
}
