/*
 * Shows one survey question per activity instance and records the answer. The activity reads book,
 * survey and question ids from its intent. It hosts a fragment that loads the survey config, the
 * question and any earlier answer from SurveyDatabaseService. The fragment builds a portrait
 * layout for multiple choice, text, image, video or file answers, or a fullscreen landscape layout
 * when the question carries a video. Next sends the answer through V3SiteService, then reloads the
 * book's surveys through V3BookService, then starts a new activity for the following question or
 * the results. Previous starts one for the preceding question. Both finish the current one. Video
 * player callbacks are turned into paired init and complete analytics events.
 */
package com.solvoto.devel.activity.survey;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.book.BookSurveyRequest;
import com.solvoto.devel.communication.site.SurveyAnswerRequest;
import com.solvoto.devel.fragment.MediaFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.layout.AnswerItemLayout;
import com.solvoto.devel.layout.AttachmentLayout;
import com.solvoto.devel.model.book.AttachmentTypeEnum;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.BookSurveysModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.survey.SurveyAnswerChoiceModel;
import com.solvoto.devel.model.survey.SurveyAnswerModel;
import com.solvoto.devel.model.survey.SurveyAnswerTypeEnum;
import com.solvoto.devel.model.survey.SurveyConfigModel;
import com.solvoto.devel.model.survey.SurveyProgressModel;
import com.solvoto.devel.model.survey.SurveyQuestionModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.SurveyDatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.MediaPlayerViewEventsListener;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts one SurveyAnswerFragment in R.id.container. It also owns the toolbar, the Skip menu item
 * and the back behaviour.
 */
public class SurveyAnswerActivity extends AbstractActivity {
    private static final String LOG_TAG = SurveyAnswerActivity.class.getName();

    /**
     * All three ids travel as int extras. Every reader in this file falls back to 0 when an extra
     * is missing.
     */
    public static Intent makeIntent(Context context, int bookId, int surveyId, int questionId) {
        Intent intent = new Intent(context, SurveyAnswerActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("surveyId", surveyId);
        intent.putExtra("questionId", questionId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the value is already in place for anything the base
        // class does in its own onCreate. The fragment's fullscreen button changes the requested
        // orientation at runtime.
        lockOrientation = false;
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // The fragment is added only on a fresh start. After recreation the fragment manager
        // restores the existing one, and adding again would stack a second fragment in the
        // container.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int surveyId = getIntent().getIntExtra("surveyId", 0);
            int questionId = getIntent().getIntExtra("questionId", 0);

            Fragment fragment = SurveyAnswerFragment.newInstance(bookId, surveyId, questionId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back does not step to the previous question. It posts REFRESH_SURVEYS on the default
        // EventBus so any subscriber can reload survey state, then closes this screen.
        EventBus.getDefault().post(EventBusActionType.REFRESH_SURVEYS);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow takes the same path as Back, so the refresh event is posted for
        // it too. The call still falls through to super.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The ids come from the intent rather than the fragment, because the menu can be built
        // before or independently of the fragment's own loading.
        int bookId = getIntent().getIntExtra("bookId", 0);
        int surveyId = getIntent().getIntExtra("surveyId", 0);
        int questionId = getIntent().getIntExtra("questionId", 0);

        // Inflate menu resource file.
        getMenuInflater().inflate(R.menu.cab_skip, menu);

        MenuItem skipMenuItem = menu.findItem(R.id.skip);
        // Skip asks for confirmation first. Returning false leaves the click unconsumed, so normal
        // menu handling continues.
        skipMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                new MaterialDialog.Builder(SurveyAnswerActivity.this)
                        .title(R.string.survey_answer_skip_title)
                        .content(R.string.survey_answer_skip_message)
                        .positiveText(android.R.string.ok)
                        .negativeText(android.R.string.cancel)
                        .negativeColor(ContextCompat.getColor(SurveyAnswerActivity.this, R.color.color_black_alpha_55))
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The cast relies on the container only ever holding the
                                // SurveyAnswerFragment added in onCreate. A null fragment makes OK
                                // do nothing.
                                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                                if (fragment != null) {
                                    SurveyAnswerFragment surveyAnswerFragment = (SurveyAnswerFragment) fragment;
                                    surveyAnswerFragment.skipQuestion();
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();

                return false;
            }
        });

        // Hide Skip for required questions and when no unanswered question remains.
        SurveyQuestionModel questionModel = SurveyDatabaseService.getSurveyQuestionModel(SurveyAnswerActivity.this,
                bookId, surveyId, questionId);
        // This looks for any unanswered question in the whole survey, not only those after the
        // current one.
        boolean hasNextPage = false;
        if (SurveyDatabaseService.getNextUnansweredSurveyQuestion(this, bookId, surveyId) != null) {
            hasNextPage = true;
        }

        // Skip shows only for a known optional question while something is left unanswered.
        // Example: a required question hides it, an optional one with unanswered questions shows
        // it, and an optional one with nothing left hides it. If the question cannot be loaded,
        // Skip stays visible.
        if ((questionModel != null) && ((questionModel.isRequired()) || (!hasNextPage))) {
            skipMenuItem.setVisible(false);
        } else {
            skipMenuItem.setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Work happens only when focus is lost, for example when another activity or dialog comes to
     * the front.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            return;
        }

        // Drain queued analytics events when the window loses focus.
        SurveyAnswerFragment fragment = (SurveyAnswerFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            fragment.drainEventQueue();
        }
    }

    /**
     * The title comes from the locally stored survey config when there is one. Otherwise the
     * current title is kept. Book colours are applied through the base class by book id.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        int surveyId = getIntent().getIntExtra("surveyId", 0);

        SurveyConfigModel surveyConfigModel = SurveyDatabaseService.getSurveyConfig(this, bookId, surveyId);
        if (surveyConfigModel != null) {
            setTitle(surveyConfigModel.getTitle());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setColors(bookId);
    }

    /**
     * Holds one question's UI and answer state. Layout is rebuilt from the database models and
     * saved state each time the view is created. The fragment also receives playback events from
     * the question video to drive analytics.
     */
    public static class SurveyAnswerFragment extends MediaFragment implements MediaPlayerViewEventsListener {
        @BindView(R.id.scrollview)
        CustomScrollBarScrollView scrollview;

        @BindView(R.id.survey_question_number)
        TextView questionNumberText;
        @BindView(R.id.survey_progress)
        ProgressBar surveyProgressBar;
        @BindView(R.id.question_layout)
        CardView questionLayout;
        @BindView(R.id.survey_question)
        TextView questionText;
        @BindView(R.id.video_container)
        RelativeLayout videoContainer;
        @BindView(R.id.play_video_controller)
        SeekBarEventMediaController sbMediaController;
        @BindView(R.id.pr_video_view_sb)
        SeekBarEventVideoView sbVideoPreview;
        @BindView(R.id.attachment_container)
        LinearLayout attachmentContainer;
        @BindView(R.id.select_answer_layout)
        CardView selectAnswerLayout;
        @BindView(R.id.survey_questions_layout)
        LinearLayout questionsLayout;
        @BindView(R.id.progress_layout)
        CardView progressLayout;
        @BindView(R.id.bottom_bar_layout)
        LinearLayout bottombarLayout;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressBarLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        // FAB views
        @BindView(R.id.fab_image)
        FloatingActionMenu fabImageMenu;
        @BindView(R.id.fab_select_image)
        FloatingActionButton fabSelectImage;
        @BindView(R.id.fab_add_image)
        FloatingActionButton fabAddImage;
        @BindView(R.id.fab_video)
        FloatingActionMenu fabVideoMenu;
        @BindView(R.id.fab_select_video)
        FloatingActionButton fabSelectVideo;
        @BindView(R.id.fab_add_video)
        FloatingActionButton fabAddVideo;
        @BindView(R.id.fab_file)
        FloatingActionButton fabFile;

        // Text answer views
        @BindView(R.id.text_answer_layout)
        LinearLayout textAnswerLayout;
        @BindView(R.id.text_answer)
        EditText answerText;
        @BindView(R.id.text_characters_left)
        TextView charactersLeftText;

        // Navigation views
        @BindView(R.id.next)
        TextView nextButton;
        @BindView(R.id.previous)
        TextView previousButton;

        /**
         * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so the bound
         * fields are valid only between those two calls.
         */
        private Unbinder unbinder;

        // Unique tags for attachment layouts
        private final String VIDEO_ATTACHMENT_TAG = "VideoAttachmentTag";
        private final String FILE_ATTACHMENT_TAG = "FileAttachmentTag";
        private final String IMAGE_ATTACHMENT_TAG = "ImageAttachmentTag";

        /**
         * Copied from the arguments in onCreate. These identify the question for every database
         * lookup, request and navigation intent.
         */
        private int bookId;
        private int surveyId;
        private int questionId;

        private SurveyConfigModel configModel;
        private SurveyQuestionModel questionModel;
        private SurveyAnswerModel answerModel;
        private Attachment attachment;
        /**
         * Id of the chosen answer choice. 0 is treated as nothing chosen by nextListener, by
         * buildPortraitLayout and by the check before setSelectedLayout.
         */
        private int selectedAnswer;

        /**
         * Set when Next finds an answer to send. drainEventQueue flushes analytics only while this
         * is true.
         */
        private boolean isQuestionAnswered = false;

        /**
         * The ids go into arguments rather than fields, so the fragment manager can hand them back
         * after the fragment is recreated.
         */
        public static SurveyAnswerFragment newInstance(int bookId, int surveyId, int questionId) {
            SurveyAnswerFragment fragment = new SurveyAnswerFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("surveyId", surveyId);
            bundle.putInt("questionId", questionId);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The host must be an AbstractActivity, or this cast throws. The stored activity
            // supplies the toolbar and book colours used during layout.
            activity = (AbstractActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Arguments are always present when the fragment is created through newInstance.
            bookId = getArguments().getInt("bookId");
            surveyId = getArguments().getInt("surveyId");
            questionId = getArguments().getInt("questionId");

            // All three models come from the local database, once per fragment instance.
            // questionModel is dereferenced throughout without null checks, so the question must
            // exist locally. configModel and answerModel may be null where guarded.
            configModel = SurveyDatabaseService.getSurveyConfig(getContext(), bookId, surveyId);
            questionModel = SurveyDatabaseService.getSurveyQuestionModel(getContext(), bookId, surveyId, questionId);
            answerModel = SurveyDatabaseService.getSurveyAnswerModel(getContext(), bookId, surveyId, questionId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(SurveyAnswerActivity.LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.survey_answer_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            // After recreation, the choice and attachment picked on this screen are restored. On a
            // fresh view, the answer stored earlier for this question is loaded instead.
            if (savedInstanceState != null) {
                selectedAnswer = savedInstanceState.getInt("surveyMCAnswer");
                attachment = savedInstanceState.getParcelable("attachment");
            } else {
                setupPreviousAnswer();
            }

            // setupView must come after the state above is set, because the layout builders read
            // selectedAnswer and attachment to pre-select a choice and rebuild the attachment
            // card.
            this.setupView();

            // Record that this question was viewed.
            KnowledgeApp.getInstance().getAnalyticsTracker().surveyQuestionViewInit(
                    KnowledgeApp.getInstance().getLastViewedBookId(), questionModel.getId());

            KnowledgeApp.getInstance().getAnalyticsTracker().surveyQuestionViewComplete(
                    KnowledgeApp.getInstance().getLastViewedBookId(), questionModel.getId());

            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only the choice and the attachment are saved here. The keys must match those read in
            // onCreateView.
            outState.putInt("surveyMCAnswer", selectedAnswer);
            outState.putParcelable("attachment", attachment);
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(SurveyAnswerActivity.LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            // Releasing the binding after super.onDestroyView drops the references to the
            // destroyed views and their click listeners.
            unbinder.unbind();
        }

        @Override
        public void handleMediaAttachment(Attachment attachment) {
            this.attachment = attachment;

            if (AttachmentTypeEnum.IMAGE == attachment.getType()) {
                buildImageAttachmentLayout();
            } else if (AttachmentTypeEnum.VIDEO == attachment.getType()) {
                buildVideoAttachmentLayout();
            } else {
                buildFileAttachmentLayout();
            }
        }

        @OnClick(R.id.video_fullscreen)
        public void videoFullscreenListener() {
            // Flips between portrait and landscape based on the current configuration. If the
            // activity is recreated, setupView uses the landscape layout only for a question with
            // a video.
            int orientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        @OnClick(R.id.fab_add_video)
        public void fabAddVideoListener() {
            // Prompt user to complete an attachment before attempting to add another.. Can only select 1 video to attach.
            if (attachment == null) {
                // One attachment per answer. The single attachment field is shared by all pickers,
                // so an image blocks a video and vice versa, until the card is closed.
                cameraIntentVideo(false, false);
            } else {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.survey_answer_video_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }

        @OnClick(R.id.fab_select_video)
        public void fabSelectVideoListener() {
            // Prompt user to complete an attachment before attempting to add another.. Can only select 1 video to attach.
            if (attachment == null) {
                // Same rule as the camera button: choosing from the gallery is allowed only while
                // no attachment is held.
                videoChooserIntent();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.survey_answer_video_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }

        @OnClick(R.id.fab_add_image)
        public void fabAddImageListener() {
            // Prompt user to complete an attachment before attempting to add another.. Can only select 1 image to attach.
            if (attachment == null) {
                // Photo capture is allowed only while no attachment is held. Otherwise the image
                // error dialog explains the one-attachment limit.
                cameraIntentPhoto();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.survey_answer_image_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }

        @OnClick(R.id.fab_select_image)
        public void fabSelectImageListener() {
            // Prompt user to complete an attachment before attempting to add another.. Can only select 1 image to attach.
            if (attachment == null) {
                photoChooserIntent();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.survey_answer_image_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }

        @OnClick(R.id.fab_file)
        public void fabFileListener() {
            // The file picker follows the same one-attachment rule, with its own error message.
            if (attachment == null) {
                attachmentChooserIntent();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.survey_answer_file_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }

        @OnClick(R.id.previous)
        public void previousListener() {
            // Nothing is saved when going back. The previous question opens in a new activity, and
            // this one always finishes, so on the first question Previous just closes the screen.
            SurveyQuestionModel previousQuestionModel = SurveyDatabaseService.getPreviousSurveyQuestion(getContext(),
                    bookId, surveyId, questionId);

            if (previousQuestionModel != null) {
                Intent intent = SurveyAnswerActivity.makeIntent(getContext(), bookId, surveyId, previousQuestionModel.getId());
                startActivity(intent);
            }

            getActivity().finish();
        }

        @OnClick(R.id.next)
        public void nextListener() {
            // An answer counts as present if any of the three sources is set. A text of only
            // spaces passes, because isEmpty does not trim. A previously stored choice also
            // passes.
            if ((selectedAnswer == 0) && (attachment == null) && (answerText.getText().toString().isEmpty())) {
                isQuestionAnswered = false;
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.survey_answer_not_selected)
                        .positiveText(android.R.string.ok)
                        .show();
            } else {
                // Set before the request is sent, so drainEventQueue flushes even if the
                // submission later fails.
                isQuestionAnswered = true;
                SurveyAnswerRequest request = new SurveyAnswerRequest();
                request.setSiteId(KnowledgeApp.getInstance().getSiteId());
                request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
                request.setSessionId(DatabaseService.getSessionId(getContext()));
                request.setBookId(bookId);
                request.setSurveyId(surveyId);
                request.setQuestionId(questionId);

                // For attachment questions, an attachment without a path sends nothing. The code
                // goes straight to the next question without the survey refresh.
                if (SurveyAnswerTypeEnum.VIDEO == questionModel.getAnswerType()) {
                    if (!TextUtils.isEmpty(attachment.getPath())) {
                        request.setType(SurveyAnswerTypeEnum.VIDEO);
                        request.setAnswerAttachment(attachment.getPath());
                        submitAnswer(request);
                    } else {
                        // Did not attach an answer, will allow user to skip and move to the next page.
                        goToNextPage();
                    }
                } else if (SurveyAnswerTypeEnum.IMAGE == questionModel.getAnswerType()) {
                    if (!TextUtils.isEmpty(attachment.getPath())) {
                        request.setType(SurveyAnswerTypeEnum.IMAGE);
                        request.setAnswerAttachment(attachment.getPath());
                        submitAnswer(request);
                    } else {
                        // Did not attach an answer, will allow user to skip and move to the next page.
                        goToNextPage();
                    }
                } else if (SurveyAnswerTypeEnum.FILE == questionModel.getAnswerType()) {
                    if (!TextUtils.isEmpty(attachment.getPath())) {
                        request.setType(SurveyAnswerTypeEnum.FILE);
                        request.setAnswerAttachment(attachment.getPath());
                        submitAnswer(request);
                    } else {
                        // Did not attach an answer, will allow user to skip and move to the next page.
                        goToNextPage();
                    }
                } else if (SurveyAnswerTypeEnum.TEXT == questionModel.getAnswerType()) {
                    // The text is sent exactly as typed, without trimming.
                    request.setType(SurveyAnswerTypeEnum.TEXT);
                    request.setText(answerText.getText().toString());

                    submitAnswer(request);
                } else if ((SurveyAnswerTypeEnum.MULTIPLE_CHOICE == questionModel.getAnswerType())
                    || (SurveyAnswerTypeEnum.COMBO == questionModel.getAnswerType())) {
                    // COMBO answers go to the server as MULTIPLE_CHOICE, carrying only the
                    // selected choice id.
                    request.setType(SurveyAnswerTypeEnum.MULTIPLE_CHOICE);
                    request.setAnswerChoiceId(selectedAnswer);

                    submitAnswer(request);
                }
            }
        }

        /**
         * The end time is the video player's current position when focus is lost. It is sent with
         * the last viewed book id to flush queued analytics.
         */
        public void drainEventQueue() {
            if (isQuestionAnswered) {
                float endTime = sbVideoPreview.getCurrentPosition();
                KnowledgeApp.getInstance().getAnalyticsTracker().drainQueue(
                        KnowledgeApp.getInstance().getLastViewedBookId(), endTime);
            }
        }

        /**
         * Copies the stored answer into the fragment's state. The choice id is taken as is; 0
         * means none. An attachment is rebuilt with name, id and a uri: the plain url for file and
         * image answers, the highest resolution variant for video. Any other answer type leaves
         * the uri unset.
         */
        private void setupPreviousAnswer() {
            if (answerModel != null) {
                selectedAnswer = answerModel.getAnswerChoiceId();
                if (answerModel.getAttachment() != null) {
                    attachment = new Attachment();
                    attachment.setName(answerModel.getAttachment().getTitle());
                    attachment.setId(answerModel.getAttachment().getId());

                    if ((SurveyAnswerTypeEnum.FILE == questionModel.getAnswerType())
                        || (SurveyAnswerTypeEnum.IMAGE == questionModel.getAnswerType())){
                        attachment.setUri(Uri.parse(answerModel.getAttachment().getUrl()));
                    } else if (SurveyAnswerTypeEnum.VIDEO == questionModel.getAnswerType()) {
                        attachment.setUri(Uri.parse(AppHelper.getHighestResolutionVideoFromAttachment(answerModel.getAttachment())));
                    }
                }
            }
        }

        private void setupView() {
            int orientation = getResources().getConfiguration().orientation;
            // Landscape alone is not enough. A question without a video keeps the portrait layout
            // in either orientation.
            if ((Configuration.ORIENTATION_LANDSCAPE == orientation) && (questionModel.getVideo() != null)) {
                buildLandscapeLayout();
            } else {
                buildPortraitLayout();
            }

            // Both bars are tinted with the book colour. The blocking spinner starts hidden until
            // a request is sent.
            surveyProgressBar.getProgressDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressBarLayout.setVisibility(View.GONE);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
        }

        /**
         * The request carries only the site, user, session, book, survey and question ids. It goes
         * through the same submit path as an answer, so success also refreshes, clears the
         * attachment and moves on.
         */
        public void skipQuestion() {
            // The spinner is shown here, and shown again by submitAnswer, before the request goes
            // out.
            progressBarLayout.setVisibility(View.VISIBLE);
            SurveyAnswerRequest request = new SurveyAnswerRequest();
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setSurveyId(surveyId);
            request.setQuestionId(questionId);

            // A request without answer info marks the question as skipped.
            submitAnswer(request);
        }

        /**
         * Builds UI to be used when orientation is portrait.
         */
        private void buildPortraitLayout() {
            // The toolbar is made visible again because the landscape layout hides it.
            activity.getToolbar().setVisibility(View.VISIBLE);

            setupFabLayouts();

            // Progress counts the questions before this one. Example: 5 questions with this one at
            // index 2 gives pagePosition 3, the label "3" of "5" and progress (3 - 1) / 5 * 100 =
            // 40. A question id not in the config is treated as index 0.
            float totalQuestions = (float) configModel.getQuestions().size();
            float pagePosition = getPagePositionForSurveyQuestion() + 1;
            float progress = ((pagePosition - 1) / totalQuestions) * 100;

            questionNumberText.setText(getString(R.string.survey_question_title,
                    Integer.toString((int) pagePosition), Integer.toString((int) totalQuestions)));

            surveyProgressBar.setProgress((int) progress);
            surveyProgressBar.refreshDrawableState();

            if (!TextUtils.isEmpty(questionModel.getText())) {
                questionLayout.setVisibility(View.VISIBLE);
                questionText.setText(questionModel.getText());
            } else {
                questionLayout.setVisibility(View.GONE);
            }

            // A question without a video hides the container, the controller and the player. With
            // a video, buildVideoLayout decides visibility.
            if (questionModel.getVideo() != null) {
                buildVideoLayout();
            } else {
                videoContainer.setVisibility(View.GONE);
                sbMediaController.setVisibility(View.GONE);
                sbVideoPreview.setVisibility(View.GONE);
            }

            // Attachment answer types hide both the choice card and the text card. The FAB set up
            // above is the only input. A restored attachment gets its card back.
            if (SurveyAnswerTypeEnum.VIDEO == questionModel.getAnswerType()) {
                selectAnswerLayout.setVisibility(View.GONE);
                textAnswerLayout.setVisibility(View.GONE);

                if (attachment != null) {
                    buildVideoAttachmentLayout();
                }
            } else if (SurveyAnswerTypeEnum.FILE == questionModel.getAnswerType()) {
                selectAnswerLayout.setVisibility(View.GONE);
                textAnswerLayout.setVisibility(View.GONE);

                if (attachment != null) {
                    buildFileAttachmentLayout();
                }
            } else if (SurveyAnswerTypeEnum.IMAGE == questionModel.getAnswerType()) {
                selectAnswerLayout.setVisibility(View.GONE);
                textAnswerLayout.setVisibility(View.GONE);

                if (attachment != null) {
                    buildImageAttachmentLayout();
                }
            } else if (SurveyAnswerTypeEnum.TEXT == questionModel.getAnswerType()) {
                selectAnswerLayout.setVisibility(View.GONE);
                textAnswerLayout.setVisibility(View.VISIBLE);

                // A stored text answer is shown only on first build. Otherwise the EditText keeps
                // whatever it already holds.
                if ((answerModel != null) && (!TextUtils.isEmpty(answerModel.getText()))) {
                    answerText.setText(answerModel.getText());
                }

                // The counter appears only beyond 1500 characters and counts down from 2000.
                // Example: 1600 characters shows 400. Exactly 1500 hides it.
                answerText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                        if (charSequence.length() > 1500) {
                            charactersLeftText.setVisibility(View.VISIBLE);
                            charactersLeftText.setText(String.valueOf(2000 - charSequence.length()));
                        } else {
                            charactersLeftText.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });
            } else if (SurveyAnswerTypeEnum.MULTIPLE_CHOICE == questionModel.getAnswerType() || SurveyAnswerTypeEnum.COMBO == questionModel.getAnswerType()) {
                selectAnswerLayout.setVisibility(View.VISIBLE);
                textAnswerLayout.setVisibility(View.GONE);

                // One row per choice. Each row is tagged with its choice id so setSelectedLayout
                // can match rows against selectedAnswer.
                for (final SurveyAnswerChoiceModel answerChoiceModel : questionModel.getAnswerChoices()) {
                    AnswerItemLayout layout = new AnswerItemLayout(getActivity());
                    layout.setTag(answerChoiceModel.getId());
                    layout.bindData(answerChoiceModel.getText());

                    if (answerChoiceModel.getId() == selectedAnswer) {
                        layout.setSelected(true);
                    }

                    // Picking a row stores its id and then re-marks every row, so exactly the
                    // picked one shows as selected.
                    layout.setListener(new AnswerItemLayout.AnswerSelectedListener() {
                        @Override
                        public void onSelected() {
                            selectedAnswer = answerChoiceModel.getId();
                            setSelectedLayout();
                        }
                    });

                    questionsLayout.addView(layout);
                }

                // Rows already got setSelected above; this pass also calls refreshSelectedState on
                // each row for a restored or stored choice.
                if (selectedAnswer != 0) {
                    setSelectedLayout();
                }
            }

            // The bottom bar, the ripple on both navigation buttons and the scroll bar all take
            // their colours from the book.
            bottombarLayout.setBackgroundColor(activity.getBookColor());

            nextButton.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                    activity.getBookColorLightTint(), activity.getBookColorDarkTint()));

            previousButton.setBackground(ColorHelper.getAdaptiveRippleDrawable(
                    activity.getBookColorLightTint(), activity.getBookColorDarkTint()));

            scrollview.setScrollBarColor(activity.getBookColor());
            progressLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Builds UI that is appropriate for use when orientation is landscape.
         */
        private void buildLandscapeLayout() {
            // The landscape layout shows only the video. Toolbar, progress, question text, answer
            // inputs, attachments and all pickers are hidden.
            activity.getToolbar().setVisibility(View.GONE);
            progressLayout.setVisibility(View.GONE);
            questionLayout.setVisibility(View.GONE);
            selectAnswerLayout.setVisibility(View.GONE);
            attachmentContainer.setVisibility(View.GONE);
            textAnswerLayout.setVisibility(View.GONE);

            fabVideoMenu.setVisibility(View.GONE);
            fabImageMenu.setVisibility(View.GONE);
            fabFile.setVisibility(View.GONE);

            // The fullscreen window flag follows the current orientation: added in landscape,
            // cleared otherwise.
            int orientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_LANDSCAPE == orientation) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            } else {
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

            // The attachment card is still rebuilt, but attachmentContainer stays hidden in this
            // layout.
            if (attachment != null) {
                buildVideoAttachmentLayout();
            }

            buildVideoLayout();
        }

        /**
         * All pickers get the book colour. Only the picker matching the answer type is then shown.
         * Text and choice questions hide all of them.
         */
        private void setupFabLayouts() {
            fabImageMenu.setMenuButtonColorNormal(activity.getBookColor());
            fabImageMenu.setMenuButtonColorPressed(activity.getBookColorDarkTint());

            fabSelectImage.setColorNormal(activity.getBookColor());
            fabSelectImage.setColorPressed(activity.getBookColorDarkTint());
            fabSelectImage.setLabelColors(activity.getBookColor(), activity.getBookColorDarkTint(), activity.getBookColorDarkTint());

            fabAddImage.setColorNormal(activity.getBookColor());
            fabAddImage.setColorPressed(activity.getBookColorDarkTint());
            fabAddImage.setLabelColors(activity.getBookColor(), activity.getBookColorDarkTint(), activity.getBookColorDarkTint());

            fabVideoMenu.setMenuButtonColorNormal(activity.getBookColor());
            fabVideoMenu.setMenuButtonColorPressed(activity.getBookColorDarkTint());

            fabSelectVideo.setColorNormal(activity.getBookColor());
            fabSelectVideo.setColorPressed(activity.getBookColorDarkTint());
            fabSelectVideo.setLabelColors(activity.getBookColor(), activity.getBookColorDarkTint(), activity.getBookColorDarkTint());

            fabAddVideo.setColorNormal(activity.getBookColor());
            fabAddVideo.setColorPressed(activity.getBookColorDarkTint());
            fabAddVideo.setLabelColors(activity.getBookColor(), activity.getBookColorDarkTint(), activity.getBookColorDarkTint());

            fabFile.setColorNormal(activity.getBookColor());
            fabFile.setColorPressed(activity.getBookColorDarkTint());

            if (SurveyAnswerTypeEnum.VIDEO == questionModel.getAnswerType()) {
                fabVideoMenu.setVisibility(View.VISIBLE);
                fabImageMenu.setVisibility(View.GONE);
                fabFile.setVisibility(View.GONE);
            } else if (SurveyAnswerTypeEnum.IMAGE == questionModel.getAnswerType()) {
                fabVideoMenu.setVisibility(View.GONE);
                fabImageMenu.setVisibility(View.VISIBLE);
                fabFile.setVisibility(View.GONE);
            } else if (SurveyAnswerTypeEnum.FILE == questionModel.getAnswerType()) {
                fabVideoMenu.setVisibility(View.GONE);
                fabImageMenu.setVisibility(View.GONE);
                fabFile.setVisibility(View.VISIBLE);
            } else {
                hideAllFabs();
            }
        }

        private void hideAllFabs() {
            fabVideoMenu.setVisibility(View.GONE);
            fabImageMenu.setVisibility(View.GONE);
            fabFile.setVisibility(View.GONE);
        }

        /**
         * The video card closes the video FAB menu, shows a close icon, and opens the video in
         * MediaViewerActivity when tapped. Closing removes the card found by its tag and clears
         * the attachment, which makes the pickers usable again.
         */
        private void buildVideoAttachmentLayout() {
            // Dismiss fab menu when attachment is selected.
            fabVideoMenu.close(true);

            AttachmentLayout layout = new AttachmentLayout(getActivity(), attachment,
                    activity.getBookColorLightTint(), activity.getBookColorDarkTint());
            layout.setTag(VIDEO_ATTACHMENT_TAG);
            layout.setListener(new AttachmentLayout.AttachmentListener() {
                @Override
                public void onAttachmentClosed() {
                    View view = attachmentContainer.findViewWithTag(VIDEO_ATTACHMENT_TAG);
                    if (view != null) {
                        attachmentContainer.removeView(view);

                        removeAttachment();
                    }
                }

                @Override
                public void onAttachmentSelected() {
                    // Launch player.
                    Intent intent = MediaViewerActivity.makeIntent(getContext(), AttachmentTypeEnum.VIDEO.name(),
                        attachment.getUri().toString(), attachment.getId(), BookFeatureModel.SURVEY);
                    startActivity(intent);
                }

                @Override
                public void onAttachmentDownload() {
                }
            });
            layout.bindData();
            layout.showCloseIcon();

            attachmentContainer.addView(layout);
        }

        /**
         * The file card only supports closing. Tapping and download do nothing. There is no menu
         * to dismiss, because the file picker is a single button.
         */
        private void buildFileAttachmentLayout() {
            AttachmentLayout layout = new AttachmentLayout(getActivity(), attachment,
                    activity.getBookColorLightTint(), activity.getBookColorDarkTint());
            layout.setTag(FILE_ATTACHMENT_TAG);
            layout.setListener(new AttachmentLayout.AttachmentListener() {
                @Override
                public void onAttachmentClosed() {
                    View view = attachmentContainer.findViewWithTag(FILE_ATTACHMENT_TAG);
                    if (view != null) {
                        attachmentContainer.removeView(view);

                        removeAttachment();
                    }
                }

                @Override
                public void onAttachmentSelected() {
                }

                @Override
                public void onAttachmentDownload() {
                }
            });
            layout.bindData();
            layout.showCloseIcon();

            attachmentContainer.addView(layout);
        }

        /**
         * Same as the video card, but it closes the image FAB menu and opens the viewer in image
         * mode.
         */
        private void buildImageAttachmentLayout() {
            // Dismiss fab menu when attachment is selected.
            fabImageMenu.close(true);

            AttachmentLayout layout = new AttachmentLayout(getActivity(), attachment,
                    activity.getBookColorLightTint(), activity.getBookColorDarkTint());
            layout.setTag(IMAGE_ATTACHMENT_TAG);
            layout.setListener(new AttachmentLayout.AttachmentListener() {
                @Override
                public void onAttachmentClosed() {
                    View view = attachmentContainer.findViewWithTag(IMAGE_ATTACHMENT_TAG);
                    if (view != null) {
                        attachmentContainer.removeView(view);

                        removeAttachment();
                    }
                }

                @Override
                public void onAttachmentSelected() {
                    // Open the image viewer.
                    Intent intent = MediaViewerActivity.makeIntent(getContext(), AttachmentTypeEnum.IMAGE.name(),
                            attachment.getUri().toString(), attachment.getId(), BookFeatureModel.SURVEY);
                    startActivity(intent);
                }

                @Override
                public void onAttachmentDownload() {
                }
            });
            layout.bindData();
            layout.showCloseIcon();

            attachmentContainer.addView(layout);
        }

        /**
         * Initializes view that holds the video player and video controls. Also configures video controls.
         */
        private void buildVideoLayout() {
            // The player is set up only when the video has at least one variation. Otherwise the
            // views keep their current visibility.
            if ((questionModel.getVideo() != null) && (questionModel.getVideo().getVariations() != null)
                    && (questionModel.getVideo().getVariations().size() > 0)) {
                videoContainer.setVisibility(View.VISIBLE);
                sbVideoPreview.setVisibility(View.VISIBLE);
                sbMediaController.setVisibility(View.VISIBLE);

                // Setup VideoView.
                String videoUri = AppHelper.getVideoURI(questionModel.getVideo());
                sbVideoPreview.setVideo(Uri.parse(videoUri).toString());

                // Setup media controller.
                sbVideoPreview.setMediaController(sbMediaController);
                sbVideoPreview.setEventsListener(this);

                // These flags let the content lay out as if the system bars were hidden, while
                // keeping the layout stable when the bars come and go.
                int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                View decorView = getActivity().getWindow().getDecorView();
                decorView.setSystemUiVisibility(newVis);
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility) {
                        // Show the media controller once the low profile mode is left.
                        if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0) {
                            sbMediaController.show();
                        }
                    }
                });

                sbVideoPreview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        // The player is resized to the container's width at the video's aspect
                        // ratio. Example: a 1280x720 video in a 1080 wide container gives ratio
                        // 1.777…, so height (int)(1080 / 1.777…) = 607. The same params object
                        // goes to the controller, and playback starts at once.
                        int videoWidth = mp.getVideoWidth();
                        int videoHeight = mp.getVideoHeight();
                        float videoProportion = (float) videoWidth / videoHeight;
                        int screenWidth = videoContainer.getWidth();
                        ViewGroup.LayoutParams lp = sbVideoPreview.getLayoutParams();
                        lp.width = screenWidth;
                        lp.height = (int) (screenWidth / videoProportion);
                        sbVideoPreview.setLayoutParams(lp);
                        sbMediaController.setLayoutParams(lp);

                        sbVideoPreview.start();
                    }
                });
            }
        }

        /**
         * Shows the blocking spinner and sends the request. On success refreshSurveys drops the
         * attachment and moves on. On failure the spinner is hidden, OK resends the same
         * request object and Cancel leaves the user on this question. Every UI step runs on the UI
         * thread and is skipped once the fragment has no activity.
         */
        private void submitAnswer(final SurveyAnswerRequest request) {
            // The spinner blocks input while the request is in flight. Replies are moved to the UI
            // thread and dropped once the fragment has no activity.
            progressBarLayout.setVisibility(View.VISIBLE);

            V3SiteService.getInstance(getContext()).answerSurveyQuestion(request, new V3SiteService.SurveyAnswerQuestionListener() {
                @Override
                public void onSurveyQuestionAnswered(SurveyProgressModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                refreshSurveys();
                            }
                        });
                    }
                }

                @Override
                public void onSurveyQuestionFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.GONE);

                                new MaterialDialog.Builder(getActivity())
                                        .content(R.string.survey_answer_failed)
                                        .positiveText(android.R.string.ok)
                                        .negativeText(android.R.string.cancel)
                                        .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // The retry reuses the same request object and
                                                // re-enters this method, so the spinner comes back
                                                // while it runs.
                                                submitAnswer(request);
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint triggers the host's client check. The spinner is not
                    // hidden on this path.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * The refreshed model is not read here. The call only gates navigation: the next page
         * opens only after it succeeds, and only then is the attachment dropped. On error the user
         * stays on this question, with its attachment, and the server error dialog.
         */
        private void refreshSurveys() {
            // The refresh needs only the book id and the session id.
            BookSurveyRequest request = new BookSurveyRequest();
            request.setBookId(bookId);
            request.setSessionId(DatabaseService.getSessionId(getContext()));

            V3BookService.getInstance(getContext()).getSurveys(request, new V3BookService.BookSurveyListener() {
                @Override
                public void onBookSurveys(BookSurveysModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressBarLayout.setVisibility(View.GONE);
                                removeAttachment();
                                goToNextPage();
                            }
                        });
                    }
                }

                @Override
                public void onBookSurveyError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner is touched only while the fragment is still added,
                                // because its views are released after onDestroyView.
                                if (isAdded()) {
                                    progressBarLayout.setVisibility(View.GONE);
                                }

                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Moves to the next question in survey order, not the next unanswered one. With none left,
         * it opens the results. The next intent takes the survey id from configModel, while the
         * results intent uses the argument. This activity always finishes, so it never stays
         * beneath the screen it opens.
         */
        private void goToNextPage() {
            SurveyQuestionModel surveyQuestionModel = SurveyDatabaseService.getNextSurveyQuestion(getContext(),
                    bookId, surveyId, questionId);
            if (surveyQuestionModel != null) {
                Intent intent = SurveyAnswerActivity.makeIntent(getContext(), bookId,
                        configModel.getId(), surveyQuestionModel.getId());
                startActivity(intent);
            } else {
                Intent intent = SurveyResultsActivity.makeIntent(getContext(), bookId, surveyId);
                startActivity(intent);
            }

            getActivity().finish();
        }

        /**
         * Every child of questionsLayout must be an AnswerItemLayout tagged with an Integer choice
         * id. Example: with rows tagged 3, 7 and 9 and selectedAnswer 7, only the middle row ends
         * selected.
         */
        private void setSelectedLayout() {
            for (int i = 0; i < questionsLayout.getChildCount(); i++) {
                AnswerItemLayout child = (AnswerItemLayout) questionsLayout.getChildAt(i);
                int answerIdTag = (int) child.getTag();
                if (answerIdTag != selectedAnswer) {
                    child.setSelected(false);
                } else {
                    child.setSelected(true);
                }

                child.refreshSelectedState();
            }
        }

        /**
         * MediaFragment's removeAttachment handles the media first, then the field is cleared so
         * the pickers accept a new attachment.
         */
        private void removeAttachment() {
            this.removeAttachment(attachment);
            attachment = null;
        }

        /**
         * Returns the position of current page (i.e. question during survey).
         */
        private int getPagePositionForSurveyQuestion() {
            int position = 0;

            for (int i = 0; i < configModel.getQuestions().size(); i++) {
                SurveyQuestionModel questionModel = configModel.getQuestions().get(i);
                if (questionModel.getId() == questionId) {
                    position = i;
                    break;
                }
            }

            return position;
        }

        /**************************************
         * Analytics related functionality.
         **************************************/
        private void initializeAnalyticsEvent(int position) {
            KnowledgeApp.getInstance().getAnalyticsTracker().surveyVideoViewEventInit(
                    KnowledgeApp.getInstance().getLastViewedBookId(), questionModel.getVideo().getId(), position);
        }

        private void completeAnalyticsEvent(int position) {
            KnowledgeApp.getInstance().getAnalyticsTracker().surveyVideoViewEventComplete(
                    KnowledgeApp.getInstance().getLastViewedBookId(), questionModel.getVideo().getId(), position);
        }

        /**************************************
         * Media player callbacks to let us know the state of our player. These can be used as triggers for events.
         **************************************/
        @Override
        public void onPaused(MediaPlayer mediaPlayer) {
            LogUtils.i(LOG_TAG, "MediaPlayer PAUSED ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")");

            // Register an analytics event complete.
            completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
        }

        @Override
        public void onPlaying(MediaPlayer mediaPlayer) {
            LogUtils.i(LOG_TAG, "MediaPlayer PLAYING ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")");

            // Register an analytics event init.
            initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
        }

        /**
         * @param isPlaying boolean to denote whether the VideoView was in a playing state when the seek began.
         */
        @Override
        public void onFastForwardStart(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(LOG_TAG, "MediaPlayer FF_START ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   "
                    + "Playing is: " + Boolean.toString(isPlaying));

            if (isPlaying) {
                // Register an analytics event complete.
                completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onFastForwardStop(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(LOG_TAG, "MediaPlayer FF_STOP ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   "
                    + "Playing is: " + Boolean.toString(isPlaying));

            if (isPlaying) {
                // Register an analytics event init.
                initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onFastReverseStart(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(LOG_TAG, "MediaPlayer FR_START ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   "
                    + "Playing is: " + Boolean.toString(isPlaying));

            if (isPlaying) {
                // Register an analytics event complete.
                completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onFastReverseStop(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(LOG_TAG, "MediaPlayer FR_STOP ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   "
                    + "Playing is: " + Boolean.toString(isPlaying));

            if (isPlaying) {
                // Register an analytics event init.
                initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onScrubStart(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(LOG_TAG, "MediaPlayer SCRUB_START ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   "
                    + "Playing is: " + Boolean.toString(isPlaying));

            if (isPlaying) {
                // Register an analytics event complete.
                completeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onScrubStop(MediaPlayer mediaPlayer, boolean isPlaying) {
            LogUtils.i(LOG_TAG, "MediaPlayer SCRUB_STOP ("
                    + Integer.toString(mediaPlayer.getCurrentPosition()) + ")   "
                    + "Playing is: " + Boolean.toString(isPlaying));

            if (isPlaying) {
                // Register an analytics event init.
                initializeAnalyticsEvent(mediaPlayer.getCurrentPosition());
            }
        }

        @Override
        public void onCompleted(MediaPlayer mediaPlayer) {
            // Register an analytics event complete.
            completeAnalyticsEvent(mediaPlayer.getDuration());
        }
    }
}
