/*
 * Shows a single assessment question, records the user's answer and moves through the assessment.
 * The activity sets its title and colours from the stored assessment and adds one fragment. The
 * fragment reads the assessment, the question and any stored answer from the local assessment
 * database, then builds an answer area for a multiple choice, long text or video question. Next
 * sends a new or changed answer to the site service and moves on only after success; an unchanged
 * stored answer moves on straight away. Moving on goes through the navigator activity when that is
 * the host, otherwise it starts a new instance. After the last question it opens the completion
 * screen. Play, pause and seek events on the question's video are sent to analytics.
 */
package com.solvoto.devel.activity.assessment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.SimpleListRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.assessment.AssessmentAnswerRequest;
import com.solvoto.devel.fragment.MediaUploadFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.layout.AssessmentMultipleChoiceItemLayout;
import com.solvoto.devel.layout.MediaItemLayout;
import com.solvoto.devel.model.assessment.AssessmentAnswerModel;
import com.solvoto.devel.model.assessment.AssessmentAnswerTypeEnum;
import com.solvoto.devel.model.assessment.AssessmentConfigModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.AssessmentQuestionModel;
import com.solvoto.devel.model.assessment.AssessmentUserAnswerModel;
import com.solvoto.devel.model.book.AttachmentModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.media.Attachment;
import com.solvoto.devel.model.ui.CountingFileData;
import com.solvoto.devel.network.CountingFileRequestBody;
import com.solvoto.devel.service.AssessmentDatabaseService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;
import com.solvoto.devel.widgets.MediaPlayerViewEventsListener;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;
import com.squareup.picasso.Picasso;

import info.hoang8f.widget.FButton;

import org.greenrobot.eventbus.EventBus;

/**
 * Hosts the question fragment and derives its toolbar from the same intent extras that the
 * fragment receives.
 */
public class AssessmentAnswerQuestionActivity extends AbstractActivity {

    private static final String LOG_TAG = AssessmentAnswerQuestionActivity.class.getName();

    /**
     * Constructs an {@link Intent} that will launch this {@link AssessmentAnswerQuestionActivity}.
     *
     * @param context Application context.
     * @param bookId       The id of the {@link BookModel}.
     * @param assessmentId The id of the {@link AssessmentConfigModel}.
     * @param questionId   the id of the {@link AssessmentQuestionModel}.
     * @return a fully qualified {@link AssessmentAnswerQuestionActivity} {@link Intent}.
     */
    public static Intent makeIntent(Context context, int bookId, int assessmentId, int questionId) {
        // These extra keys must match the ones read in onCreate and setupToolbar.
        Intent intent = new Intent(context, AssessmentAnswerQuestionActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("assessmentId", assessmentId);
        intent.putExtra("assessmentQuestionId", questionId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate and reads the intent, so the title and colours are set before
        // any fragment is added.
        setupToolbar();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, which would otherwise be duplicated.
        if (savedInstanceState == null) {
            // A missing extra reads as 0, which is passed through unchanged as an id.
            int bookId = getIntent().getIntExtra("bookId", 0);
            int assessmentId = getIntent().getIntExtra("assessmentId", 0);
            int questionId = getIntent().getIntExtra("assessmentQuestionId", 0);
            Fragment fragment = AssessmentAnswerQuestionFragment.newInstance(bookId, assessmentId, questionId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Sets up application toolbar
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        int assessmentId = getIntent().getIntExtra("assessmentId", 0);
        AssessmentConfigModel assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(this, bookId, assessmentId);
        // When the assessment is not found, the activity keeps its default title.
        if (assessmentConfigModel != null) {
            setTitle(assessmentConfigModel.getTitle());
        }
        showBackButton();
        setColors(bookId);
    }

    /**
     * A simple {@link MediaUploadFragment} subclass.
     */
    public static class AssessmentAnswerQuestionFragment extends MediaUploadFragment implements
            MediaPlayerViewEventsListener {

        /**
         * The three ids come from the fragment arguments and select the records read from the
         * assessment database.
         */
        private int bookId;
        private int assessmentId;
        private int questionId;
        /**
         * 0 means no multiple choice option is selected. A positive value is the id of the chosen
         * answer option.
         */
        private int selectedAnswerId;
        /**
         * The video picked or recorded in this fragment, including one restored from saved state.
         * null means none.
         */
        private Attachment attachment;
        /**
         * Guards submitAnswer against overlapping requests. It is set when a request starts and
         * cleared only when the request fails.
         */
        private boolean pendingRequest;
        /**
         * The answer the user stored earlier for this question, or null. nextButtonListener
         * compares against it to decide whether anything changed.
         */
        private AssessmentUserAnswerModel assessmentAnswerModel;
        private AssessmentConfigModel assessmentConfigModel;
        private AssessmentQuestionModel assessmentQuestionModel;

        /**
         * These fields are set by the binding in onCreateView and cleared when it unbinds.
         */
        @BindView(R.id.scroll_view) CustomScrollBarScrollView scrollView;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.question_number) TextView questionNumberText;
        @BindView(R.id.question_text) TextView questionText;
        @BindView(R.id.question_image) ImageView questionImage;
        @BindView(R.id.question_video) RelativeLayout questionVideoLayout;
        @BindView(R.id.video_view) SeekBarEventVideoView videoView;
        @BindView(R.id.video_controller) SeekBarEventMediaController videoController;
        @BindView(R.id.video_toolbar) RelativeLayout videoToolbarLayout;
        @BindView(R.id.video_fullscreen) ImageView videoFullscreenImage;
        @BindView(R.id.multiple_choice_answer_layout) LinearLayout multipleChoiceAnswerLayout;
        @BindView(R.id.video_answer_layout) LinearLayout videoAnswerLayout;
        @BindView(R.id.answer_with_media) TextView answerWithMediaButton;
        @BindView(R.id.answer_text) AppCompatEditText answerText;
        @BindView(R.id.previous) TextView previousButton;
        @BindView(R.id.next) FButton nextButton;

        /**
         * Instantiates a {@link AssessmentAnswerQuestionFragment}.
         *
         * @param bookId       The id of the {@link BookModel}.
         * @param assessmentId The id of the {@link AssessmentConfigModel}.
         * @param questionId   the id of the {@link AssessmentQuestionModel}.
         * @return A new instance of {@link AssessmentAnswerQuestionFragment}.
         */
        public static AssessmentAnswerQuestionFragment newInstance(int bookId, int assessmentId, int questionId) {
            AssessmentAnswerQuestionFragment fragment = new AssessmentAnswerQuestionFragment();
            // The argument keys must match the ones read in onCreate.
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("assessmentId", assessmentId);
            bundle.putInt("assessmentQuestionId", questionId);
            fragment.setArguments(bundle);
            return fragment;
        }

        /**
         * The framework recreates fragments through this constructor, and the ids then come back
         * from the arguments bundle.
         */
        public AssessmentAnswerQuestionFragment() {
            // Required empty public constructor
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Needs arguments set by newInstance; without them getArguments returns null and these
            // reads throw.
            bookId = getArguments().getInt("bookId");
            assessmentId = getArguments().getInt("assessmentId");
            questionId = getArguments().getInt("assessmentQuestionId");

            // The three records are read once per fragment instance, before any view exists.
            // setupView and the build methods dereference the question model and need it to be
            // non-null.
            assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(getContext(), bookId, assessmentId);
            assessmentQuestionModel = AssessmentDatabaseService.getAssessmentQuestionModel(getContext(), bookId, assessmentId, questionId);
            assessmentAnswerModel = AssessmentDatabaseService.getAssessmentAnswerModel(getContext(), bookId, assessmentId, questionId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.assessment_answer_question_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            // The restored selection and attachment are applied before setupView, so the rebuilt
            // layout shows them.
            if (savedInstanceState != null) {
                selectedAnswerId = savedInstanceState.getInt("assessmentMCAnswer");
                attachment = savedInstanceState.getParcelable("attachment");
            }
            setupView();
            return view;
        }

        @Override
        public void onPause() {
            super.onPause();
            // Playback stops whenever the fragment leaves the foreground.
            stopVideoPlayback();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // These keys must match the ones read in onCreateView.
            outState.putInt("assessmentMCAnswer", selectedAnswerId);
            outState.putParcelable("attachment", attachment);
        }

        @Override
        public void handleMediaAttachment(Attachment attachment) {
            // The attachment is kept for submitAnswer, and the answer area is rebuilt to show it.
            this.attachment = attachment;
            buildVideoAnswerLayout(AppHelper.convertAttachmentToAttachmentModel(attachment));
        }

        /**
         * On-click listener for video fullscreen button.
         */
        @OnClick(R.id.video_fullscreen)
        public void videoFullscreenListener() {
            // Requests the opposite orientation. If the activity is recreated as a result,
            // setupView builds the landscape video-only layout when the question has a video.
            int orientation = getResources().getConfiguration().orientation;
            if (Configuration.ORIENTATION_PORTRAIT == orientation) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            stopVideoPlayback();
        }

        /**
         * On-click listener for answer with media button.
         */
        @OnClick(R.id.answer_with_media)
        public void answerWithMediaListener() {
            // The dialog rows map by position: 0 picks an existing video, 1 records a new one and
            // 2 removes the current one. Row 2 exists only when an attachment is set.
            SimpleListRecyclerAdapter adapter = new SimpleListRecyclerAdapter(getContext(), bookId, new SimpleListRecyclerAdapter.ItemSelectedListener() {
                @Override
                public void onItemPressed(MaterialDialog dialog, int position) {
                    if (position == 0) {
                        videoChooserIntent();
                    } else if (position == 1) {
                        cameraIntentVideo(false, false);
                    } else {
                        // Reverses buildVideoAnswerLayout. It drops the attachment, removes the
                        // tagged media item, shows the button again and restores the tinted
                        // background.
                        attachment = null;
                        View view = videoAnswerLayout.findViewWithTag(MediaItemLayout.TAG);
                        if (view != null) {
                            videoAnswerLayout.removeView(view);
                            videoAnswerLayout.refreshDrawableState();
                        }
                        answerWithMediaButton.setVisibility(View.VISIBLE);
                        videoAnswerLayout.setBackgroundColor(activity.getBookColorSelected());
                    }

                    dialog.dismiss();
                }
            });

            adapter.add(getString(R.string.media_chooser_attach_video), R.mipmap.ic_choose_video_32dp);
            adapter.add(getString(R.string.media_chooser_record_video), R.mipmap.ic_take_video_32dp);

            // Removal is offered only for a video attached in this fragment. A stored answer's
            // video alone does not add this row.
            if (attachment != null) {
                adapter.add(getString(R.string.media_chooser_remove_video), R.mipmap.ic_bottomsheet_delete_24dp);
            }

            new MaterialDialog.Builder(getContext())
                    .adapter(adapter, null)
                    .show();
        }

        /**
         * On-click listener for previous button.
         */
        @OnClick(R.id.previous)
        public void previousButtonListener() {
            // Playback stops before this screen is left.
            if (videoView != null) {
                videoView.stopPlayback();
            }
            // Returns null on the first question, so nothing happens there. setupView also hides
            // the button in that case.
            AssessmentQuestionModel assessmentQuestionModel = AssessmentDatabaseService.getPreviousAssessmentQuestion(getContext(), bookId, assessmentId, questionId);
            if (assessmentQuestionModel != null) {
                // A navigator host switches the question itself. Any other host gets a new
                // instance of this activity started, and the current one stays in place.
                if (getActivity() instanceof AssessmentQuestionNavigatorActivity) {
                    AssessmentQuestionNavigatorActivity navigatorActivity = (AssessmentQuestionNavigatorActivity) getActivity();
                    navigatorActivity.navigate(assessmentQuestionModel.getId());

                } else {
                    Intent intent = makeIntent(getContext(), bookId, assessmentId, assessmentQuestionModel.getId());
                    startActivity(intent);
                }
            }
        }

        /**
         * On-click listener for next button.
         */
        @OnClick(R.id.next)
        public void nextButtonListener() {
            // The warning appears only when no option is selected, no video is attached, the text
            // is empty and no answer is stored.
            if (selectedAnswerId == 0 && attachment == null && TextUtils.isEmpty(answerText.getText().toString()) && assessmentAnswerModel == null) {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.assessment_answer_not_selected)
                        .positiveText(android.R.string.ok)
                        .show();

            } else if (assessmentAnswerModel != null) {
                // With a stored answer, only a change is sent. For example, if the stored answer
                // has id 12 and the restored selection is 12, nothing is submitted; selecting
                // option 15 submits.
                if (selectedAnswerId > 0 && selectedAnswerId != assessmentAnswerModel.getId()) {
                    submitAnswer();
                } else if (attachment != null) {
                    submitAnswer();
                } else if (answerText.getVisibility() == View.VISIBLE && !answerText.getText().toString().equals(assessmentAnswerModel.getTextAnswer())) {
                    submitAnswer();
                } else {
                    loadNextScreen();
                }

            } else {
                // Nothing is stored but an option, attachment or text is present, so the answer is
                // submitted.
                submitAnswer();
            }
        }

        /**
         * Stops video playback.
         */
        public void stopVideoPlayback() {
            if (videoView != null) {
                videoView.stopPlayback();
            }
        }

        /**
         * Sets up the view.
         */
        private void setupView() {
            // The scroll bar and spinner take the book colour, and the spinner stays hidden until
            // a request starts.
            scrollView.setScrollBarColor(activity.getBookColor());
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressBar.setVisibility(View.GONE);

            // The first question has no predecessor, so the previous button is hidden.
            if (AssessmentDatabaseService.getPreviousAssessmentQuestion(getContext(), bookId, assessmentId, questionId) == null) {
                previousButton.setVisibility(View.GONE);
            }

            int orientation = getResources().getConfiguration().orientation;
            // Landscape gets the video-only layout only when the question has a video. Otherwise
            // the full portrait layout is built even in landscape.
            if (Configuration.ORIENTATION_LANDSCAPE == orientation && assessmentQuestionModel.getVideo() != null) {
                buildLandscapeLayout();
            } else {
                buildPortraitLayout();
            }
        }

        /**
         * Builds the landscape layout for {@link AssessmentAnswerQuestionActivity}.
         */
        private void buildLandscapeLayout() {
            // Landscape builds no question number, text or answer area, only the video header.
            buildVideoHeader();
        }

        /**
         * Builds the portrait layout for {@link AssessmentAnswerQuestionActivity}.
         */
        private void buildPortraitLayout() {
            // The list index is zero-based, so the third question shows as 3. A question missing
            // from the list shows as 1.
            int pagePosition = getPagePositionForAssessmentQuestion() + 1;

            questionNumberText.setText(getString(R.string.assessment_question_number, pagePosition));
            previousButton.setTextColor(activity.getBookColor());
            nextButton.setButtonColor(activity.getBookColor());

            // Any other answer type gets no answer-specific setup, and every answer area stays as
            // inflated.
            if (AssessmentAnswerTypeEnum.MULTIPLE_CHOICE == assessmentQuestionModel.getAnswerType()) {
                buildMultipleChoiceLayout();
            } else if (AssessmentAnswerTypeEnum.LONG_TEXT == assessmentQuestionModel.getAnswerType()) {
                buildTextLayout();
            } else if (AssessmentAnswerTypeEnum.VIDEO == assessmentQuestionModel.getAnswerType()) {
                buildVideoLayout();
            }
        }

        /**
         * Builds the image header for the fragment.
         */
        private void buildImageHeader() {
            // The image loads asynchronously, with a black placeholder shown until it arrives.
            Picasso.with(getContext())
                    .load(assessmentQuestionModel.getImage().getUrl())
                    .placeholder(R.color.color_black)
                    .into(questionImage);

            questionImage.setVisibility(View.VISIBLE);
        }

        /**
         * Build the video header for the fragment.
         */
        private void buildVideoHeader() {
            // The header is shown only when the video has at least one variation. Otherwise the
            // video layout stays as inflated.
            if (assessmentQuestionModel.getVideo() != null && assessmentQuestionModel.getVideo().getVariations() != null && assessmentQuestionModel.getVideo().getVariations().size() > 0) {
                questionVideoLayout.setVisibility(View.VISIBLE);
                String videoUri = AppHelper.getVideoURI(assessmentQuestionModel.getVideo());
                // The URI string is parsed and turned back into a string before it is handed to
                // the video view.
                videoView.setVideo(Uri.parse(videoUri).toString());
                videoView.setMediaController(videoController);
                // Registers this fragment for the playback events that drive the analytics calls
                // below.
                videoView.setEventsListener(this);

                // Lay out the content behind the system bars.
                int newVis = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                // The flags are set on the activity window's decor view, so they apply to the
                // whole screen, not only the video.
                View decorView = getActivity().getWindow().getDecorView();
                decorView.setSystemUiVisibility(newVis);
                decorView.setOnSystemUiVisibilityChangeListener
                        (new View.OnSystemUiVisibilityChangeListener() {
                            @Override
                            public void onSystemUiVisibilityChange(int visibility) {
                                // When the low-profile flag clears, the controller is shown again,
                                // provided the view is still bound.
                                if ((visibility & View.SYSTEM_UI_FLAG_LOW_PROFILE) == 0 && videoController != null) {
                                    videoController.show();
                                }
                            }
                        });

                videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {

                        // The video is scaled to the container's width and keeps its aspect ratio.
                        // For example, a 1280x720 video in a 1080px layout gives a proportion of
                        // about 1.778 and a height of 607. A reported height of 0 gives an
                        // infinite or NaN proportion, and the cast then yields a height of 0.
                        int mVideoWidth = mp.getVideoWidth();
                        int mVideoHeight = mp.getVideoHeight();
                        float mVideoProportion = (float) mVideoWidth / (float) mVideoHeight;

                        int mScreenWidth = questionVideoLayout.getWidth();

                        ViewGroup.LayoutParams lp = videoView.getLayoutParams();
                        lp.width = questionVideoLayout.getWidth();
                        lp.height = (int) (mScreenWidth / mVideoProportion);
                        videoView.setLayoutParams(lp);
                        // The controller gets the same layout parameters object, so it matches the
                        // video's size.
                        videoController.setLayoutParams(lp);

                        // Playback starts automatically as soon as the video is prepared.
                        videoView.start();
                    }
                });
            }
        }

        /**
         * Constructs the Multiple choice layout for the fragment.
         */
        private void buildMultipleChoiceLayout() {
            // Only the option list stays visible for this answer type.
            videoAnswerLayout.setVisibility(View.GONE);
            answerText.setVisibility(View.GONE);

            questionText.setText(assessmentQuestionModel.getText());
            // Empty question text hides the text view instead of leaving a blank line.
            if (TextUtils.isEmpty(assessmentQuestionModel.getText())) {
                questionText.setVisibility(View.GONE);
            }

            // The image and video headers are independent, so a question can show both.
            if (assessmentQuestionModel.getImage() != null) {
                buildImageHeader();
            }

            if (assessmentQuestionModel.getVideo() != null) {
                buildVideoHeader();
            }

            if (assessmentQuestionModel.getAnswers() != null) {

                for (int i = 0; i < assessmentQuestionModel.getAnswers().size(); i++) {
                    AssessmentAnswerModel answerModel = assessmentQuestionModel.getAnswers().get(i);

                    boolean isSelected = false;
                    // An option is marked selected if it matches a selection restored from saved
                    // state or, when none was restored, the stored answer. Copying its id into
                    // selectedAnswerId keeps nextButtonListener comparing against what is shown.
                    if (selectedAnswerId > 0 ? selectedAnswerId == answerModel.getId() : (assessmentAnswerModel != null && assessmentAnswerModel.getId() == answerModel.getId())) {
                        selectedAnswerId = answerModel.getId();
                        isSelected = true;
                    }

                    boolean hideSeparator = false;
                    // The last option hides its separator.
                    if (i + 1 >= assessmentQuestionModel.getAnswers().size()) {
                        hideSeparator = true;
                    }

                    AssessmentMultipleChoiceItemLayout layout = new AssessmentMultipleChoiceItemLayout(getContext(), bookId, answerModel.getId(), answerModel.getText(), isSelected, hideSeparator, new AssessmentMultipleChoiceItemLayout.AssessmentMultipleChoiceListener() {
                        @Override
                        public void onAnswerChosen(int answerId) {
                            // A tap replaces the selection, and every item then redraws its
                            // selected state.
                            selectedAnswerId = answerId;
                            setSelectedLayout(answerId);
                        }
                    });

                    // Options are added in the order of the question's answer list.
                    multipleChoiceAnswerLayout.addView(layout);
                }
            }
        }

        /**
         * Constructs the Video contentLayout for the fragment.
         */
        private void buildVideoLayout() {
            // Only the video answer area stays visible. Its tinted background marks it as empty
            // until buildVideoAnswerLayout turns it white.
            multipleChoiceAnswerLayout.setVisibility(View.GONE);
            answerText.setVisibility(View.GONE);
            videoAnswerLayout.setBackgroundColor(activity.getBookColorSelected());
            answerWithMediaButton.setTextColor(activity.getBookColor());

            questionText.setText(assessmentQuestionModel.getText());
            if (TextUtils.isEmpty(assessmentQuestionModel.getText())) {
                questionText.setVisibility(View.GONE);
            }

            if (assessmentQuestionModel.getImage() != null) {
                buildImageHeader();
            }

            if (assessmentQuestionModel.getVideo() != null) {
                buildVideoHeader();
            }

            // A video attached in this fragment or restored from saved state takes priority over
            // the stored answer's attachment.
            if (attachment != null) {
                buildVideoAnswerLayout(AppHelper.convertAttachmentToAttachmentModel(attachment));
            } else if (assessmentAnswerModel != null) {
                buildVideoAnswerLayout(assessmentAnswerModel.getAttachment());
            }
        }

        /**
         * Constructs the text contentLayout for the fragment.
         */
        private void buildTextLayout() {
            videoAnswerLayout.setVisibility(View.GONE);
            multipleChoiceAnswerLayout.setVisibility(View.GONE);
            // The text field's underline takes the book colour.
            answerText.setSupportBackgroundTintList(ColorStateList.valueOf(activity.getBookColor()));

            questionText.setText(assessmentQuestionModel.getText());
            if (TextUtils.isEmpty(assessmentQuestionModel.getText())) {
                questionText.setVisibility(View.GONE);
            }

            // The stored text is filled in. nextButtonListener compares the field against it to
            // detect edits.
            if (assessmentAnswerModel != null) {
                answerText.setText(assessmentAnswerModel.getTextAnswer());
            }

            if (assessmentQuestionModel.getImage() != null) {
                buildImageHeader();
            }

            if (assessmentQuestionModel.getVideo() != null) {
                buildVideoHeader();
            }
        }

        /**
         * Builds the layout for the video answer.
         *
         * @param attachmentModel Attachment used for the answer.
         */
        private void buildVideoAnswerLayout(AttachmentModel attachmentModel) {
            // The button is hidden and the background turned white. The remove option in
            // answerWithMediaListener reverses both.
            answerWithMediaButton.setVisibility(View.GONE);
            videoAnswerLayout.setBackgroundColor(Color.WHITE);
            MediaItemLayout mediaItemLayout = new MediaItemLayout(getContext(), BookFeatureTypeEnum.ASSESSMENTS.getId(), bookId, attachmentModel);
            // The tag lets later calls and the remove option find this single item.
            mediaItemLayout.setTag(MediaItemLayout.TAG);
            mediaItemLayout.setThumbnailSize(MediaItemLayout.THUMBNAIL_SIZE_MAXIMUM);
            mediaItemLayout.setLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A long press reopens the media chooser. Returning false leaves the long
                    // click unconsumed.
                    answerWithMediaListener();
                    return false;
                }
            });
            mediaItemLayout.setupLayout();


            // Any earlier item is replaced, so the area holds at most one answer video.
            View view = videoAnswerLayout.findViewWithTag(MediaItemLayout.TAG);
            if (view != null) {
                videoAnswerLayout.removeView(view);
            }

            videoAnswerLayout.addView(mediaItemLayout);
            videoAnswerLayout.refreshDrawableState();
        }

        /**
         * Handles loading the next screen.
         */
        private void loadNextScreen() {
            if (videoView != null) {
                videoView.stopPlayback();
            }
            // Null means this is the last question.
            AssessmentQuestionModel assessmentQuestionModel = AssessmentDatabaseService.getNextAssessmentQuestion(getContext(), bookId, assessmentId, questionId);
            if (assessmentQuestionModel != null) {
                // The refresh event is posted before navigating, so any subscriber sees the new
                // progress.
                EventBus.getDefault().post(EventBusActionType.REFRESH_ASSESSMENT);
                if (getActivity() instanceof AssessmentQuestionNavigatorActivity) {
                    AssessmentQuestionNavigatorActivity navigatorActivity = (AssessmentQuestionNavigatorActivity) getActivity();
                    navigatorActivity.navigate(assessmentQuestionModel.getId());

                } else {
                    Intent intent = makeIntent(getContext(), bookId, assessmentId, assessmentQuestionModel.getId());
                    startActivity(intent);
                }
            } else {
                // On the last question the completion screen opens, the refresh event is posted
                // and this activity finishes.
                Intent intent = AssessmentCompleteActivity.makeIntent(getContext(), bookId, assessmentId);
                startActivity(intent);
                EventBus.getDefault().post(EventBusActionType.REFRESH_ASSESSMENT);
                getActivity().finish();
            }
        }

        /**
         * Gets the page position for the current assessment question.
         *
         * @return The page position for the current assessment question.
         */
        private int getPagePositionForAssessmentQuestion() {
            // Linear search through the assessment's question list for this question's id. Needs a
            // non-null assessment record.
            for (int i = 0; i < assessmentConfigModel.getQuestions().size(); i++) {
                AssessmentQuestionModel questionModel = assessmentConfigModel.getQuestions().get(i);
                if (questionModel.getId() == questionId) {
                    return i;
                }
            }

            return 0;
        }

        /**
         * Iterates through the multiple choice answers and updates the contentLayout based on
         * what the currently chosen id is.
         *
         * @param answerId Id for the currently chosen answer.
         */
        private void setSelectedLayout(int answerId) {
            for (int i = 0; i < multipleChoiceAnswerLayout.getChildCount(); i++) {
                // Casts every child, so the option list must hold only multiple choice item
                // layouts.
                AssessmentMultipleChoiceItemLayout child = (AssessmentMultipleChoiceItemLayout) multipleChoiceAnswerLayout.getChildAt(i);

                if (child.getAnswerId() != answerId) {
                    child.setAnswerSelected(false);
                } else {
                    child.setAnswerSelected(true);
                }
                child.refreshSelectedState();
            }
        }

        /**
         * Makes a server request to answer the given assessment question and submit the answer.
         */
        private void submitAnswer() {
            // A tap while a request is in flight does nothing.
            if (!pendingRequest) {
                progressBar.setVisibility(View.VISIBLE);
                pendingRequest = true;

                AssessmentAnswerRequest request = new AssessmentAnswerRequest();
                request.setSessionId(DatabaseService.getSessionId(getContext()));
                request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
                request.setSiteId(KnowledgeApp.getInstance().getSiteId());
                request.setAssessmentId(assessmentId);
                request.setQuestionId(questionId);
                request.setBookId(bookId);

                // Only one kind of answer is sent, in priority order: selected option, then
                // attachment path, then text. For example, with option 7 selected, any typed text
                // is ignored.
                if (selectedAnswerId > 0) {
                    request.setAnswerId(selectedAnswerId);
                } else if (attachment != null) {
                    request.setAttachmentVideoPath(attachment.getPath());
                } else if (!TextUtils.isEmpty(answerText.getText().toString())) {
                    request.setAnswerText(answerText.getText().toString());
                }

                // The callbacks are handed to the UI thread, and the isAdded check skips view
                // updates once the fragment is no longer attached.
                V3SiteService.getInstance(getContext()).answerAssessmentQuestion(request, new V3SiteService.AssessmentAnswerQuestionListener() {
                    @Override
                    public void onAssessmentQuestionAnswered(AssessmentProgressModel assessmentProgressModel) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        progressBar.setVisibility(View.GONE);
                                        // pendingRequest is not cleared on success, so this
                                        // fragment instance accepts no further submission.
                                        loadNextScreen();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAssessmentQuestionFailed(final APIError error) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        progressBar.setVisibility(View.GONE);
                                        // Allow the answer to be submitted again.
                                        pendingRequest = false;
                                        ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onEndpointDeprecated() {
                        // The endpoint deprecation case is handed to the host activity's client
                        // check.
                        if (getActivity() != null) {
                            ((AbstractActivity) getActivity()).performClientCheck();
                        }
                    }
                }, new CountingFileRequestBody.ProgressListener() {
                            @Override
                            public void transferred(final String filename, final long progress, final long total) {
                                if (getActivity() != null) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAdded()) {
                                                // The spinner is hidden because upload progress is
                                                // shown through updateMediaProgress. The file data
                                                // takes its type from the current attachment.
                                                progressBar.setVisibility(View.GONE);
                                                pendingRequest = true;
                                                CountingFileData fileData = new CountingFileData();
                                                fileData.setFilename(filename);
                                                fileData.setProgress(progress);
                                                fileData.setTotal(total);
                                                fileData.setType(attachment.getType());
                                                updateMediaProgress(fileData);
                                            }
                                        }
                                    });

                                }
                            }
                        }
                );
            }
        }

        /**
         * Send intialization event to analytics library.
         *
         * @param position video playback location
         */
        private void initializeAnalyticsEvent(int position) {
            // Reached only from the playback events registered in buildVideoHeader, which runs
            // only when the question has a video.
            KnowledgeApp.getInstance().getAnalyticsTracker().surveyVideoViewEventInit(bookId, assessmentQuestionModel.getVideo().getId(), position);
        }

        /**
         * Send completion event to analytics library.
         *
         * @param position video playback location
         */
        private void completeAnalyticsEvent(int position) {
            KnowledgeApp.getInstance().getAnalyticsTracker().surveyVideoViewEventComplete(bookId, assessmentQuestionModel.getVideo().getId(), position);
        }

        /**
         * MediaPlayerViewEventsListener methods
         *
         * @param mp MediaPlayer
         */
        @Override
        public void onPaused(MediaPlayer mp) {
            LogUtils.d(LOG_TAG, "MediaPlayer PAUSED (" + Integer.toString(mp.getCurrentPosition()) + ")");
            // A pause closes the analytics segment at the current position.
            completeAnalyticsEvent(mp.getCurrentPosition());
        }

        @Override
        public void onPlaying(MediaPlayer mp) {
            LogUtils.d(LOG_TAG, "MediaPlayer PLAYING (" + Integer.toString(mp.getCurrentPosition()) + ")");
            // Playing opens a segment. Seek start and stop events close and reopen segments only
            // while the video is playing.
            initializeAnalyticsEvent(mp.getCurrentPosition());
        }

        @Override
        public void onFastForwardStart(MediaPlayer mp, boolean isPlaying) {
            LogUtils.d(LOG_TAG, "MediaPlayer FF_START (" + Integer.toString(mp.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            // Seeking while playing closes the current segment at the position where the seek
            // starts.
            if (isPlaying) {
                completeAnalyticsEvent(mp.getCurrentPosition());
            }
        }

        @Override
        public void onFastForwardStop(MediaPlayer mp, boolean isPlaying) {
            LogUtils.d(LOG_TAG, "MediaPlayer FF_STOP (" + Integer.toString(mp.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            // The segment reopens at the position where fast forward ends, but only if the video
            // is still playing.
            if (isPlaying) {
                initializeAnalyticsEvent(mp.getCurrentPosition());
            }
        }

        @Override
        public void onFastReverseStart(MediaPlayer mp, boolean isPlaying) {
            LogUtils.d(LOG_TAG, "MediaPlayer FR_START (" + Integer.toString(mp.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            if (isPlaying) {
                completeAnalyticsEvent(mp.getCurrentPosition());
            }
        }

        @Override
        public void onFastReverseStop(MediaPlayer mp, boolean isPlaying) {
            LogUtils.d(LOG_TAG, "MediaPlayer FR_STOP (" + Integer.toString(mp.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            if (isPlaying) {
                initializeAnalyticsEvent(mp.getCurrentPosition());
            }
        }

        @Override
        public void onScrubStart(MediaPlayer mp, boolean isPlaying) {
            LogUtils.d(LOG_TAG, "MediaPlayer SCRUB_START (" + Integer.toString(mp.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            if (isPlaying) {
                completeAnalyticsEvent(mp.getCurrentPosition());
            }
        }

        @Override
        public void onScrubStop(MediaPlayer mp, boolean isPlaying) {
            LogUtils.d(LOG_TAG, "MediaPlayer SCRUB_STOP (" + Integer.toString(mp.getCurrentPosition()) + ")   Playing is: " + Boolean.toString(isPlaying));
            if (isPlaying) {
                initializeAnalyticsEvent(mp.getCurrentPosition());
            }
        }

        @Override
        public void onCompleted(MediaPlayer mp) {
            // Completion closes the segment at the video's full duration, not at the reported
            // current position.
            completeAnalyticsEvent(mp.getDuration());
        }
    }
}
