/*
 * Binds the survey answer fragment's views to its fields and wires the clickable views to the
 * fragment's handler methods. The constructor looks up each view by id in the inflated layout and
 * writes it into the fragment. For the eight clickable views it also attaches a click listener
 * that calls back into the fragment, and it keeps its own reference to each of those views.
 * unbind() reverses this: it clears the fragment's view fields, then removes the listeners through
 * the kept references and drops them. unbind() may run only once per binder.
 */
package com.solvoto.devel.activity.survey;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.solvoto.devel.R;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;

/**
 * Created with the fragment and its root view, and released through the Unbinder returned to the
 * fragment.
 */
public class SurveyAnswerActivity$SurveyAnswerFragment_ViewBinding implements Unbinder {
  /**
   * Null after unbind(). unbind() checks it to reject a second call.
   */
  private SurveyAnswerActivity.SurveyAnswerFragment target;

  /**
   * The clickable views are held here as well as on the target. unbind() still needs them to
   * remove listeners after the target's own fields are cleared.
   */
  private View fabSelectImageView;

  private View fabAddImageView;

  private View fabSelectVideoView;

  private View fabAddVideoView;

  private View fabFileView;

  private View nextView;

  private View previousView;

  /**
   * The fullscreen button has a listener but no field on the fragment, so this is the only
   * reference to it.
   */
  private View videoFullscreenView;

  /**
   * Must run on the UI thread. Every id below must be present in source, or binding stops with an
   * IllegalStateException whose message includes the quoted field or method description.
   */
  @UiThread
  public SurveyAnswerActivity$SurveyAnswerFragment_ViewBinding(
      final SurveyAnswerActivity.SurveyAnswerFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType both finds the view and checks its class. The string only feeds the
    // error message.
    target.scrollview = Utils.findRequiredViewAsType(source, R.id.scrollview, "field 'scrollview'", CustomScrollBarScrollView.class);
    target.progressLayout = Utils.findRequiredViewAsType(source, R.id.progress_layout, "field 'progressLayout'", CardView.class);
    target.questionNumberText = Utils.findRequiredViewAsType(source, R.id.survey_question_number, "field 'questionNumberText'", TextView.class);
    target.surveyProgressBar = Utils.findRequiredViewAsType(source, R.id.survey_progress, "field 'surveyProgressBar'", ProgressBar.class);
    target.videoContainer = Utils.findRequiredViewAsType(source, R.id.video_container, "field 'videoContainer'", RelativeLayout.class);
    target.sbVideoPreview = Utils.findRequiredViewAsType(source, R.id.pr_video_view_sb, "field 'sbVideoPreview'", SeekBarEventVideoView.class);
    target.sbMediaController = Utils.findRequiredViewAsType(source, R.id.play_video_controller, "field 'sbMediaController'", SeekBarEventMediaController.class);
    target.questionLayout = Utils.findRequiredViewAsType(source, R.id.question_layout, "field 'questionLayout'", CardView.class);
    target.attachmentContainer = Utils.findRequiredViewAsType(source, R.id.attachment_container, "field 'attachmentContainer'", LinearLayout.class);
    target.questionText = Utils.findRequiredViewAsType(source, R.id.survey_question, "field 'questionText'", TextView.class);
    target.questionsLayout = Utils.findRequiredViewAsType(source, R.id.survey_questions_layout, "field 'questionsLayout'", LinearLayout.class);
    target.selectAnswerLayout = Utils.findRequiredViewAsType(source, R.id.select_answer_layout, "field 'selectAnswerLayout'", CardView.class);
    target.bottombarLayout = Utils.findRequiredViewAsType(source, R.id.bottom_bar_layout, "field 'bottombarLayout'", LinearLayout.class);
    target.progressBarLayout = Utils.findRequiredViewAsType(source, R.id.progress_bar_layout, "field 'progressBarLayout'", RelativeLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progressBar'", ProgressBar.class);
    target.fabImageMenu = Utils.findRequiredViewAsType(source, R.id.fab_image, "field 'fabImageMenu'", FloatingActionMenu.class);
    // The view is looked up untyped first because it is used twice: cast into the fragment's
    // field, and given the click listener.
    view = Utils.findRequiredView(source, R.id.fab_select_image, "field 'fabSelectImage' and method 'fabSelectImageListener'");
    target.fabSelectImage = Utils.castView(view, R.id.fab_select_image, "field 'fabSelectImage'", FloatingActionButton.class);
    fabSelectImageView = view;
    // The debouncing listener filters rapid repeat taps before forwarding to the fragment's
    // handler. The View argument is ignored.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabSelectImageListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_add_image, "field 'fabAddImage' and method 'fabAddImageListener'");
    target.fabAddImage = Utils.castView(view, R.id.fab_add_image, "field 'fabAddImage'", FloatingActionButton.class);
    fabAddImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabAddImageListener();
      }
    });
    // The two floating menus are bound as fields only; their child buttons carry the click
    // handlers.
    target.fabVideoMenu = Utils.findRequiredViewAsType(source, R.id.fab_video, "field 'fabVideoMenu'", FloatingActionMenu.class);
    view = Utils.findRequiredView(source, R.id.fab_select_video, "field 'fabSelectVideo' and method 'fabSelectVideoListener'");
    target.fabSelectVideo = Utils.castView(view, R.id.fab_select_video, "field 'fabSelectVideo'", FloatingActionButton.class);
    fabSelectVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabSelectVideoListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_add_video, "field 'fabAddVideo' and method 'fabAddVideoListener'");
    target.fabAddVideo = Utils.castView(view, R.id.fab_add_video, "field 'fabAddVideo'", FloatingActionButton.class);
    fabAddVideoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabAddVideoListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.fab_file, "field 'fabFile' and method 'fabFileListener'");
    target.fabFile = Utils.castView(view, R.id.fab_file, "field 'fabFile'", FloatingActionButton.class);
    fabFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.fabFileListener();
      }
    });
    target.textAnswerLayout = Utils.findRequiredViewAsType(source, R.id.text_answer_layout, "field 'textAnswerLayout'", LinearLayout.class);
    target.answerText = Utils.findRequiredViewAsType(source, R.id.text_answer, "field 'answerText'", EditText.class);
    target.charactersLeftText = Utils.findRequiredViewAsType(source, R.id.text_characters_left, "field 'charactersLeftText'", TextView.class);
    // Next and Previous are TextViews used as buttons. Their clicks drive the fragment's answer
    // submission and backward navigation.
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'nextListener'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextListener();
      }
    });
    view = Utils.findRequiredView(source, R.id.previous, "field 'previousButton' and method 'previousListener'");
    target.previousButton = Utils.castView(view, R.id.previous, "field 'previousButton'", TextView.class);
    previousView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previousListener();
      }
    });
    // Only the method is bound here. There is no matching field on the fragment.
    view = Utils.findRequiredView(source, R.id.video_fullscreen, "method 'videoFullscreenListener'");
    videoFullscreenView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.videoFullscreenListener();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // Copied into a local first, so the fragment's fields can still be cleared after this.target
    // is nulled.
    SurveyAnswerActivity.SurveyAnswerFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fragment's view fields lets the view tree be collected once the fragment's view
    // is destroyed.
    target.scrollview = null;
    target.progressLayout = null;
    target.questionNumberText = null;
    target.surveyProgressBar = null;
    target.videoContainer = null;
    target.sbVideoPreview = null;
    target.sbMediaController = null;
    target.questionLayout = null;
    target.attachmentContainer = null;
    target.questionText = null;
    target.questionsLayout = null;
    target.selectAnswerLayout = null;
    target.bottombarLayout = null;
    target.progressBarLayout = null;
    target.progressBar = null;
    target.fabImageMenu = null;
    target.fabSelectImage = null;
    target.fabAddImage = null;
    target.fabVideoMenu = null;
    target.fabSelectVideo = null;
    target.fabAddVideo = null;
    target.fabFile = null;
    target.textAnswerLayout = null;
    target.answerText = null;
    target.charactersLeftText = null;
    target.nextButton = null;
    target.previousButton = null;

    // Each listener is removed before its reference is dropped. Otherwise the view would keep the
    // anonymous listener, and through it the fragment, alive.
    fabSelectImageView.setOnClickListener(null);
    fabSelectImageView = null;
    fabAddImageView.setOnClickListener(null);
    fabAddImageView = null;
    fabSelectVideoView.setOnClickListener(null);
    fabSelectVideoView = null;
    fabAddVideoView.setOnClickListener(null);
    fabAddVideoView = null;
    fabFileView.setOnClickListener(null);
    fabFileView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    previousView.setOnClickListener(null);
    previousView = null;
    videoFullscreenView.setOnClickListener(null);
    videoFullscreenView = null;
  }
}
