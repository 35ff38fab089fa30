/*
 * Connects the assessment detail fragment's layout views to that fragment's fields and routes
 * clicks on the action button to the fragment's actionButtonListener. The constructor looks up
 * each view by id in the inflated layout and assigns it. The unbind method then clears those
 * fields and removes the click listener, so the fragment stops referencing views once its view
 * hierarchy is destroyed. Binding must come before unbind, and unbind may run only once per
 * instance.
 */
package com.solvoto.devel.activity.assessment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import info.hoang8f.widget.FButton;

public class AssessmentDetailActivity$AssessmentDetailFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields receive the views. Set to null by unbind, which marks the bindings as
   * cleared.
   */
  private AssessmentDetailActivity.AssessmentDetailFragment target;

  /**
   * Kept separately so unbind can detach the click listener after the fragment's own field has
   * been set to null.
   */
  private View actionButtonView;

  @UiThread
  public AssessmentDetailActivity$AssessmentDetailFragment_ViewBinding(
      final AssessmentDetailActivity.AssessmentDetailFragment target, View source) {
    // Every lookup below is a required one, so a layout missing any of these ids fails here rather
    // than leaving a null field behind.
    this.target = target;

    View view;
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", CustomScrollBarScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.numberOfQuestionsText = Utils.findRequiredViewAsType(source, R.id.number_questions, "field 'numberOfQuestionsText'", TextView.class);
    target.retakeAvailableText = Utils.findRequiredViewAsType(source, R.id.retake, "field 'retakeAvailableText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusText'", TextView.class);
    target.certificateAvailableText = Utils.findRequiredViewAsType(source, R.id.certificate, "field 'certificateAvailableText'", TextView.class);
    // The action view is looked up once and used twice: cast into the field and given the click
    // listener.
    view = Utils.findRequiredView(source, R.id.action, "field 'actionButton' and method 'actionButtonListener'");
    target.actionButton = Utils.castView(view, R.id.action, "field 'actionButton'", FButton.class);
    actionButtonView = view;
    // ButterKnife's debouncing listener ignores further clicks posted in the same frame, so one
    // quick double tap triggers the action once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.actionButtonListener();
      }
    });
    target.requirementsLayout = Utils.findRequiredViewAsType(source, R.id.requirements_layout, "field 'requirementsLayout'", CardView.class);
    target.watchVideoContentText = Utils.findRequiredViewAsType(source, R.id.watch_video_content, "field 'watchVideoContentText'", TextView.class);
    target.minimumScoreText = Utils.findRequiredViewAsType(source, R.id.minimum_score, "field 'minimumScoreText'", TextView.class);
    target.descriptionLayout = Utils.findRequiredViewAsType(source, R.id.description_layout, "field 'descriptionLayout'", CardView.class);
    target.descriptionText = Utils.findRequiredViewAsType(source, R.id.description, "field 'descriptionText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssessmentDetailActivity.AssessmentDetailFragment target = this.target;
    // A second call to unbind fails fast instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.progressBar = null;
    target.numberOfQuestionsText = null;
    target.retakeAvailableText = null;
    target.statusText = null;
    target.certificateAvailableText = null;
    target.actionButton = null;
    target.requirementsLayout = null;
    target.watchVideoContentText = null;
    target.minimumScoreText = null;
    target.descriptionLayout = null;
    target.descriptionText = null;

    // Removing the listener drops the anonymous class's reference to the fragment held by the
    // view.
    actionButtonView.setOnClickListener(null);
    actionButtonView = null;
  }
}
