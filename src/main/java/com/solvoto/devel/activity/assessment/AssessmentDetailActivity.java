/*
 * Shows the details of one assessment, identified by a book id and an assessment id passed as
 * intent extras, and lets the user start or resume it. The activity titles and colours its
 * toolbar, then hosts a fragment that reads the assessment's config and progress from the local
 * assessment database. The fragment fills in the details screen from those two models. Its action
 * button either resumes at the next unanswered question or asks the server to start the
 * assessment. When the question navigator returns RESULT_OK, the models are reloaded and the
 * screen is redrawn. A REFRESH_ASSESSMENT event received over EventBus closes the activity.
 */
package com.solvoto.devel.activity.assessment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.assessment.AssessmentStartRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.assessment.AssessmentConfigModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.AssessmentQuestionModel;
import com.solvoto.devel.model.assessment.AssessmentResponseModel;
import com.solvoto.devel.model.assessment.AssessmentTypeEnum;
import com.solvoto.devel.model.assessment.ExamStateEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.AssessmentDatabaseService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import info.hoang8f.widget.FButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AssessmentDetailActivity extends AbstractActivity {

    private static final String LOG_TAG = AssessmentDetailActivity.class.getName();


    /**
     * The extra keys must match those read in onCreate and setupToolbar. A missing extra is read
     * back as 0.
     */
    public static Intent makeIntent(Context context, int bookId, int assessmentId) {
        Intent intent = new Intent(context, AssessmentDetailActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("assessmentId", assessmentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        setupToolbar();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int assessmentId = getIntent().getIntExtra("assessmentId", 0);
            Fragment fragment = AssessmentDetailFragment.newInstance(bookId, assessmentId);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }

    }

    @Override
    public void onBackPressed() {
        // Every back press reports RESULT_OK to the launching activity, in place of the default
        // canceled result.
        setResult(Activity.RESULT_OK);
        finish();
    }

    /**
     * The config is loaded here separately from the fragment's copy. The title is set only when a
     * config exists, while the back button and book colours are applied regardless.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        int assessmentId = getIntent().getIntExtra("assessmentId", 0);
        AssessmentConfigModel assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(
                AssessmentDetailActivity.this, bookId, assessmentId);
        if (assessmentConfigModel != null) {
            setTitle(assessmentConfigModel.getTitle());
        }
        showBackButton();
        setColors(bookId);
    }

    public static class AssessmentDetailFragment extends AbstractFragment {

        /**
         * Request code for the question navigator, checked in onActivityResult to decide whether
         * to reload.
         */
        private final int RC_ASSESSMENT_QUESTIONS = 10;
        private int bookId;
        private int assessmentId;
        /**
         * May be null. setupView then applies only the colours and leaves the rest of the layout
         * as inflated.
         */
        private AssessmentConfigModel assessmentConfigModel;
        /**
         * Its exam state picks between resuming and starting, both in setupView and in
         * actionButtonListener.
         */
        private AssessmentProgressModel assessmentProgressModel;

        @BindView(R.id.scroll_view)
        CustomScrollBarScrollView scrollView;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.number_questions)
        TextView numberOfQuestionsText;
        @BindView(R.id.retake)
        TextView retakeAvailableText;
        @BindView(R.id.status)
        TextView statusText;
        @BindView(R.id.certificate)
        TextView certificateAvailableText;
        @BindView(R.id.action)
        FButton actionButton;
        @BindView(R.id.requirements_layout)
        CardView requirementsLayout;
        @BindView(R.id.watch_video_content)
        TextView watchVideoContentText;
        @BindView(R.id.minimum_score)
        TextView minimumScoreText;
        @BindView(R.id.description_layout)
        CardView descriptionLayout;
        @BindView(R.id.description)
        TextView descriptionText;
        /**
         * Created in onCreateView and released in onDestroyView.
         */
        private Unbinder unbinder;

        public AssessmentDetailFragment() {
        }

        /**
         * The ids go into the arguments bundle rather than constructor fields, so they survive
         * when the system recreates the fragment.
         */
        public static AssessmentDetailFragment newInstance(int bookId, int assessmentId) {
            AssessmentDetailFragment fragment = new AssessmentDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("assessmentId", assessmentId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.bookId = getArguments().getInt("bookId");
            this.assessmentId = getArguments().getInt("assessmentId");
            // Both models are read synchronously from the local database before any view exists.
            this.assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(getContext(), this.bookId, this
                    .assessmentId);
            this.assessmentProgressModel = AssessmentDatabaseService.getAssessmentProgress(getContext(), this.bookId, this
                    .assessmentId);
            // The check prevents a second registration, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.assessment_detail_layout, container, false);
            // Binding has to happen before setupView, because setupView writes to every bound
            // field.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Only an OK result from the navigator triggers a refresh. Reloading both models lets
            // the status text and button label reflect the answers just given.
            if (requestCode == RC_ASSESSMENT_QUESTIONS && resultCode == Activity.RESULT_OK) {
                LogUtils.d(LOG_TAG, "RC_ASSESSMENT_QUESTIONS received");
                this.assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(getContext(), this.bookId, this
                        .assessmentId);
                this.assessmentProgressModel = AssessmentDatabaseService.getAssessmentProgress(getContext(), this.bookId, this
                        .assessmentId);
                setupView();
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // Clears the bound view fields and the button listener so the fragment holds no
            // references to the destroyed views.
            this.unbinder.unbind();
            // The EventBus subscription ends with the view here, even though it was made in
            // onCreate.
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @SuppressWarnings("unused")
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType type) {
            // Delivered on the main thread. Only REFRESH_ASSESSMENT has an effect, closing the
            // host activity; every other type is ignored.
            if (EventBusActionType.REFRESH_ASSESSMENT == type) {
                getActivity().finish();
            }
        }

        @OnClick(R.id.action)
        public void actionButtonListener() {
            // In progress: a null next question means every question is answered, so the
            // completion screen opens and this activity closes. Otherwise the navigator opens at
            // that question. Any other exam state starts the assessment through the server.
            if (ExamStateEnum.IN_PROGRESS == this.assessmentProgressModel.getExamState()) {
                AssessmentQuestionModel questionModel = AssessmentDatabaseService.getNextUnansweredAssessmentQuestion(
                        getContext(), this.bookId, this.assessmentId);
                if (questionModel == null) {
                    startActivity(AssessmentCompleteActivity.makeIntent(getContext(), this.bookId, this.assessmentId));
                    getActivity().finish();
                    return;
                }
                Intent intent = AssessmentQuestionNavigatorActivity.makeIntent(getContext(), this.bookId, this.assessmentId,
                        questionModel.getId());
                startActivityForResult(intent, RC_ASSESSMENT_QUESTIONS);
            } else {
                startAssessment();
            }
        }

        /**
         * The scroll bar, spinner, status text and button all take the book's colour. The spinner
         * is hidden on every call, including the early return taken when no config exists.
         */
        private void setupView() {
            this.scrollView.setScrollBarColor(this.activity.getBookColor());
            this.progressBar.getIndeterminateDrawable().setColorFilter(this.activity.getBookColor(),
                    PorterDuff.Mode.SRC_IN);
            this.progressBar.setVisibility(View.GONE);
            if (this.assessmentConfigModel == null) {
                return;
            }

            // The plural form follows the question count. For example, 1 question selects the
            // singular string, while 5 selects the plural string with 5 filled in.
            this.numberOfQuestionsText.setText(getActivity().getResources().getQuantityString(
                    R.plurals.assessment_questions,
                    this.assessmentConfigModel.getQuestions().size(),
                    this.assessmentConfigModel.getQuestions().size()));
            // This method only ever hides the retake text and never shows it again, so its visible
            // state comes from the layout.
            if (!this.assessmentConfigModel.isAllowRetake()) {
                this.retakeAvailableText.setVisibility(View.GONE);
            }
            this.statusText.setTextColor(this.activity.getBookColor());
            this.actionButton.setButtonColor(this.activity.getBookColor());

            if (ExamStateEnum.IN_PROGRESS == this.assessmentProgressModel.getExamState()) {
                this.statusText.setText(getString(R.string.assessment_in_progress));
                this.actionButton.setText(getString(R.string.assessment_resume));
            } else {
                this.statusText.setText(getString(R.string.assessment_not_taken));
                this.actionButton.setText(getString(R.string.assessment_start));
            }

            // The certificate note appears only when the config has a certificate and its type id
            // equals the certification type's id. Either condition failing hides it.
            if (this.assessmentConfigModel.isHasCertificate() && AssessmentTypeEnum.CERTIFICATION.getId() ==
                    this.assessmentConfigModel.getAssessmentTypeId()) {
                this.certificateAvailableText.setVisibility(View.VISIBLE);
            } else {
                this.certificateAvailableText.setVisibility(View.GONE);
            }

            // The requirements card becomes visible if either requirement is positive. For
            // example, 0 video minutes and a minimum score of 70 show only the score line inside
            // the card. These views are only ever made visible here and are never hidden again.
            if (this.assessmentConfigModel.getVideoMinutesRequired() > 0) {
                this.watchVideoContentText.setText(getActivity().getResources().getQuantityString(
                        R.plurals.assessment_requirements_watch_video,
                        this.assessmentConfigModel.getVideoMinutesRequired(),
                        this.assessmentConfigModel.getVideoMinutesRequired()));
                this.watchVideoContentText.setVisibility(View.VISIBLE);
                this.requirementsLayout.setVisibility(View.VISIBLE);
            }
            if (this.assessmentConfigModel.getMinimumPassingScore() > 0) {
                this.minimumScoreText.setText(getString(R.string.assessment_requirements_min_score,
                        this.assessmentConfigModel.getMinimumPassingScore()));
                this.minimumScoreText.setVisibility(View.VISIBLE);
                this.requirementsLayout.setVisibility(View.VISIBLE);
            }

            // TextUtils.isEmpty treats both null and "" as empty, so the description card stays in
            // its layout state for either value.
            if (!TextUtils.isEmpty(this.assessmentConfigModel.getDescription())) {
                this.descriptionText.setText(this.assessmentConfigModel.getDescription());
                this.descriptionLayout.setVisibility(View.VISIBLE);
            }

        }

        /**
         * Builds the start request from the stored session id, the current account and site from
         * the app singleton, and this fragment's ids. The spinner stays visible until a success or
         * error callback hides it.
         */
        private void startAssessment() {
            this.progressBar.setVisibility(View.VISIBLE);
            AssessmentStartRequest request = new AssessmentStartRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            request.setAssessmentId(this.assessmentId);
            request.setBookId(this.bookId);
            V3SiteService.getInstance(getContext()).startAssessment(request, new V3SiteService.AssessentStartListener() {
                @Override
                public void onAssessmentStarted(AssessmentResponseModel response) {
                    // A callback may arrive after the fragment has left its activity. The null
                    // check covers that case, and the work is posted to the UI thread because it
                    // touches views.
                    if (AssessmentDetailFragment.this.getActivity() != null) {
                        AssessmentDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The fragment's state can change between posting and running the
                                // runnable, so isAdded is checked again before touching the views.
                                if (AssessmentDetailFragment.this.isAdded()) {
                                    AssessmentDetailFragment.this.progressBar.setVisibility(View.GONE);
                                    AssessmentQuestionModel questionModel = AssessmentDatabaseService
                                            .getNextUnansweredAssessmentQuestion(
                                            AssessmentDetailFragment.this.getContext(), AssessmentDetailFragment.this.bookId,
                                            AssessmentDetailFragment.this.assessmentId);
                                    // Follows the same rule as resuming: a next unanswered
                                    // question opens the navigator, and none left opens the
                                    // completion screen and closes this activity.
                                    if (questionModel != null) {
                                        Intent intent = AssessmentQuestionNavigatorActivity.makeIntent(
                                                AssessmentDetailFragment.this.getContext(), AssessmentDetailFragment.this.bookId,
                                                AssessmentDetailFragment.this.assessmentId, questionModel.getId());
                                        startActivityForResult(intent, RC_ASSESSMENT_QUESTIONS);
                                    } else {
                                        Intent intent = AssessmentCompleteActivity.makeIntent(
                                                AssessmentDetailFragment.this.getContext(), AssessmentDetailFragment.this.bookId,
                                                AssessmentDetailFragment.this.assessmentId);
                                        startActivity(intent);
                                        AssessmentDetailFragment.this.getActivity().finish();
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAssessmentError(APIError error) {
                    if (AssessmentDetailFragment.this.getActivity() != null) {
                        AssessmentDetailFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (AssessmentDetailFragment.this.isAdded()) {
                                    AssessmentDetailFragment.this.progressBar.setVisibility(View.GONE);
                                    // The cast relies on the host being an AbstractActivity, which
                                    // holds for AssessmentDetailActivity.
                                    AbstractActivity activity = (AbstractActivity) AssessmentDetailFragment.this.getActivity();
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    if (AssessmentDetailFragment.this.getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) AssessmentDetailFragment.this.getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

    }
}
