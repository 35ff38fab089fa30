/*
 * Connects the assessment result fragment's view fields to the views in its inflated layout by id.
 * It also sends clicks on the retake and certificate-download views to the fragment's handler
 * methods through debouncing listeners. The constructor needs a fully inflated layout, because
 * each lookup is required and throws when its id is missing. unbind undoes the binding by nulling
 * every field and removing both listeners, and it works only once, since a second call finds the
 * target already cleared and throws.
 */
package com.solvoto.devel.activity.assessment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import info.hoang8f.widget.FButton;

public class AssessmentCompleteActivity$AssessmentCompleteFragment_ViewBinding implements Unbinder {
  private AssessmentCompleteActivity.AssessmentCompleteFragment target;

  /**
   * Kept so unbind can detach this view's click listener. The fragment's retakeButton field holds
   * the same view, cast to TextView.
   */
  private View retakeView;

  private View downloadCertificateView;

  @UiThread
  public AssessmentCompleteActivity$AssessmentCompleteFragment_ViewBinding(final AssessmentCompleteActivity.AssessmentCompleteFragment target, View source) {
    this.target = target;

    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", CustomScrollBarScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.scoreText = Utils.findRequiredViewAsType(source, R.id.score, "field 'scoreText'", TextView.class);
    target.numberCorrectText = Utils.findRequiredViewAsType(source, R.id.number_correct, "field 'numberCorrectText'", TextView.class);
    target.statusText = Utils.findRequiredViewAsType(source, R.id.status, "field 'statusText'", TextView.class);
    target.certificateText = Utils.findRequiredViewAsType(source, R.id.certificate, "field 'certificateText'", TextView.class);
    View view;
    // Found first as a plain View because one lookup serves both the field and the click method,
    // and the description names both in any error.
    view = Utils.findRequiredView(source, R.id.retake, "field 'retakeButton' and method 'retakeListener'");
    target.retakeButton = Utils.castView(view, R.id.retake, "field 'retakeButton'", TextView.class);
    retakeView = view;
    // The debouncing listener drops a click that arrives too soon after another, so a double tap
    // fires retakeListener only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.retakeListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.download_certificate, "field 'downloadCertificate' and method 'downloadCertificationListener'");
    target.downloadCertificate = Utils.castView(view, R.id.download_certificate, "field 'downloadCertificate'", FButton.class);
    downloadCertificateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.downloadCertificationListener();
      }
    });
    target.answerLayout = Utils.findRequiredViewAsType(source, R.id.answer_layout, "field 'answerLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AssessmentCompleteActivity.AssessmentCompleteFragment target = this.target;
    // The null target doubles as the marker that unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.scrollView = null;
    target.progressBar = null;
    target.scoreText = null;
    target.numberCorrectText = null;
    target.statusText = null;
    target.certificateText = null;
    target.retakeButton = null;
    target.downloadCertificate = null;
    target.answerLayout = null;

    // Removing the listeners drops their references to the fragment, so the views no longer keep
    // it reachable.
    retakeView.setOnClickListener(null);
    retakeView = null;
    downloadCertificateView.setOnClickListener(null);
    downloadCertificateView = null;
  }
}
