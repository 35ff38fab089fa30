/*
 * Does the ButterKnife binding for CustomSurveyProgressLayout: the constructor looks up four views
 * under a source view and stores them in the target's package-visible fields. unbind nulls those
 * fields and may be called only once per binding.
 */
package com.solvoto.devel.widgets;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

public class CustomSurveyProgressLayout_ViewBinding implements Unbinder {
  private CustomSurveyProgressLayout target;

  @UiThread
  public CustomSurveyProgressLayout_ViewBinding(CustomSurveyProgressLayout target) {
    // The target view is also its own view source.
    this(target, target);
  }

  @UiThread
  public CustomSurveyProgressLayout_ViewBinding(CustomSurveyProgressLayout target, View source) {
    this.target = target;

    // A missing id or a view of the wrong type throws here, with the field name in the message.
    target.selectedAnswerImage = Utils.findRequiredViewAsType(source, R.id.selected_answer, "field 'selectedAnswerImage'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.progressPercentText = Utils.findRequiredViewAsType(source, R.id.progress_percent, "field 'progressPercentText'", TextView.class);
    target.progressTitleText = Utils.findRequiredViewAsType(source, R.id.progress_title, "field 'progressTitleText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CustomSurveyProgressLayout target = this.target;
    // A second unbind throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.selectedAnswerImage = null;
    target.progressBar = null;
    target.progressPercentText = null;
    target.progressTitleText = null;
  }
}
