/*
 * Binds the survey fragment's views and submit click for Butter Knife. The constructor looks up
 * each required view in the inflated source and stores it in the fragment's fields. It also
 * attaches a debounced click handler that calls goToLibraryListener. unbind clears those fields
 * and the handler, and may run only once per binding.
 */
package com.solvoto.devel.activity.startup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;

import info.hoang8f.widget.FButton;

public class SignUpSurveyHomeActivity$SignUpSurveyHomeFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and nulled by unbind, which is how unbind tells whether bindings are
   * still live.
   */
  private SignUpSurveyHomeActivity.SignUpSurveyHomeFragment target;

  private View submitView;

  @UiThread
  public SignUpSurveyHomeActivity$SignUpSurveyHomeFragment_ViewBinding(final SignUpSurveyHomeActivity.SignUpSurveyHomeFragment target, View source) {
    this.target = target;

    View view;
    target.question_number = Utils.findRequiredViewAsType(source, R.id.question_number, "field 'question_number'", TextView.class);
    target.question_text = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'question_text'", TextView.class);
    target.spinner_answers = Utils.findRequiredViewAsType(source, R.id.spinner_answers, "field 'spinner_answers'", Spinner.class);
    // The submit view is looked up once as a plain View, so the same reference serves both the
    // typed field and the click listener.
    view = Utils.findRequiredView(source, R.id.submit, "field 'submitBtn' and method 'goToLibraryListener'");
    target.submitBtn = Utils.castView(view, R.id.submit, "field 'submitBtn'", FButton.class);
    // Kept here so unbind can still detach the listener after the fragment's fields have been
    // nulled.
    submitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToLibraryListener();
      }
    });
    target.logoImage = Utils.findRequiredViewAsType(source, R.id.logo_image, "field 'logoImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SignUpSurveyHomeActivity.SignUpSurveyHomeFragment target = this.target;
    // A second call finds target already null and throws, so each binding can be released only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.question_number = null;
    target.question_text = null;
    target.spinner_answers = null;
    target.submitBtn = null;
    target.logoImage = null;

    // Detaching the listener drops the anonymous handler that still refers to the fragment.
    submitView.setOnClickListener(null);
    submitView = null;
  }
}
