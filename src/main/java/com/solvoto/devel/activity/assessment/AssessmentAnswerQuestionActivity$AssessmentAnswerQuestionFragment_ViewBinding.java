/*
 * Connects the question fragment's view fields and click handlers to its inflated layout, after
 * the media upload binding has done the same for the inherited fields. The constructor looks up
 * each view by id and stores it in the fragment. For the four clickable views it also keeps the
 * view locally and attaches a listener that calls the fragment's handler. unbind must run once
 * after construction: it nulls the fragment's fields, detaches the four listeners and then lets
 * the superclass unbind.
 */
package com.solvoto.devel.activity.assessment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.solvoto.devel.R;
import com.solvoto.devel.fragment.MediaUploadFragment_ViewBinding;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;

import info.hoang8f.widget.FButton;

public class AssessmentAnswerQuestionActivity$AssessmentAnswerQuestionFragment_ViewBinding extends MediaUploadFragment_ViewBinding {
  /**
   * Non-null while the bindings are live. unbind sets it to null and treats a null value as
   * "already cleared".
   */
  private AssessmentAnswerQuestionActivity.AssessmentAnswerQuestionFragment target;

  /**
   * Holds the fullscreen view so that unbind can remove its click listener.
   */
  private View view2131886295;

  /**
   * Holds the answer-with-media view so that unbind can remove its click listener.
   */
  private View view2131886364;

  /**
   * Holds the previous view so that unbind can remove its click listener.
   */
  private View view2131886365;

  /**
   * Holds the next view so that unbind can remove its click listener.
   */
  private View view2131886366;

  @UiThread
  public AssessmentAnswerQuestionActivity$AssessmentAnswerQuestionFragment_ViewBinding(final AssessmentAnswerQuestionActivity.AssessmentAnswerQuestionFragment target, View source) {
    // The superclass binds the inherited views first. This class then adds its own views on top of
    // that binding.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is absent or the view has a different type. The
    // quoted field name appears in that error message.
    target.scrollView = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scrollView'", CustomScrollBarScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.questionNumberText = Utils.findRequiredViewAsType(source, R.id.question_number, "field 'questionNumberText'", TextView.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.question_text, "field 'questionText'", TextView.class);
    target.questionImage = Utils.findRequiredViewAsType(source, R.id.question_image, "field 'questionImage'", ImageView.class);
    target.questionVideoLayout = Utils.findRequiredViewAsType(source, R.id.question_video, "field 'questionVideoLayout'", RelativeLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.video_view, "field 'videoView'", SeekBarEventVideoView.class);
    target.videoController = Utils.findRequiredViewAsType(source, R.id.video_controller, "field 'videoController'", SeekBarEventMediaController.class);
    target.videoToolbarLayout = Utils.findRequiredViewAsType(source, R.id.video_toolbar, "field 'videoToolbarLayout'", RelativeLayout.class);
    // A clickable view is looked up once, cast for its field, kept in a member and given a
    // listener, so the field and the listener share the same view.
    view = Utils.findRequiredView(source, R.id.video_fullscreen, "field 'videoFullscreenImage' and method 'videoFullscreenListener'");
    target.videoFullscreenImage = Utils.castView(view, R.id.video_fullscreen, "field 'videoFullscreenImage'", ImageView.class);
    view2131886295 = view;
    // The debouncing listener suppresses rapid repeat clicks, so a burst of taps calls the
    // fragment handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoFullscreenListener();
      }
    });
    target.multipleChoiceAnswerLayout = Utils.findRequiredViewAsType(source, R.id.multiple_choice_answer_layout, "field 'multipleChoiceAnswerLayout'", LinearLayout.class);
    target.videoAnswerLayout = Utils.findRequiredViewAsType(source, R.id.video_answer_layout, "field 'videoAnswerLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.answer_with_media, "field 'answerWithMediaButton' and method 'answerWithMediaListener'");
    target.answerWithMediaButton = Utils.castView(view, R.id.answer_with_media, "field 'answerWithMediaButton'", TextView.class);
    view2131886364 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.answerWithMediaListener();
      }
    });
    target.answerText = Utils.findRequiredViewAsType(source, R.id.answer_text, "field 'answerText'", AppCompatEditText.class);
    view = Utils.findRequiredView(source, R.id.previous, "field 'previousButton' and method 'previousButtonListener'");
    target.previousButton = Utils.castView(view, R.id.previous, "field 'previousButton'", TextView.class);
    view2131886365 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousButtonListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'nextButtonListener'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", FButton.class);
    view2131886366 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextButtonListener();
      }
    });
  }

  @Override
  public void unbind() {
    AssessmentAnswerQuestionActivity.AssessmentAnswerQuestionFragment target = this.target;
    // A second call to unbind fails here because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields drops the fragment's references to the view hierarchy.
    target.scrollView = null;
    target.progressBar = null;
    target.questionNumberText = null;
    target.questionText = null;
    target.questionImage = null;
    target.questionVideoLayout = null;
    target.videoView = null;
    target.videoController = null;
    target.videoToolbarLayout = null;
    target.videoFullscreenImage = null;
    target.multipleChoiceAnswerLayout = null;
    target.videoAnswerLayout = null;
    target.answerWithMediaButton = null;
    target.answerText = null;
    target.previousButton = null;
    target.nextButton = null;

    // Detaching the listeners stops the views from holding the anonymous listeners, which
    // reference the fragment.
    view2131886295.setOnClickListener(null);
    view2131886295 = null;
    view2131886364.setOnClickListener(null);
    view2131886364 = null;
    view2131886365.setOnClickListener(null);
    view2131886365 = null;
    view2131886366.setOnClickListener(null);
    view2131886366 = null;

    // The superclass unbinds last, which mirrors the order used in the constructor.
    super.unbind();
  }
}
