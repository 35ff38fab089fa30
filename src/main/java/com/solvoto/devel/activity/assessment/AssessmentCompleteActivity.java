/*
 * Shows the result of a finished assessment and lets the user retake it. The activity reads the
 * book and assessment ids from its intent, sets the toolbar title from the stored assessment
 * config, and adds the fragment only on first creation. The fragment loads the config and progress
 * records from the local assessment database in onCreate. setupView then fills in the score,
 * correct count, pass or fail status, expiry line and one answer row per question. A retake sends
 * a reset request and then a start request, opens either the next unanswered question or a fresh
 * summary, and finishes this activity. Callbacks that touch views post to the UI thread and skip
 * their work once the fragment is no longer added.
 */
package com.solvoto.devel.activity.assessment;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.assessment.AssessmentResetRequest;
import com.solvoto.devel.communication.assessment.AssessmentStartRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.layout.AssessmentAnswerItemLayout;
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
import com.solvoto.devel.singleton.AnalyticsTracker;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.DateUtils;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarScrollView;

import info.hoang8f.widget.FButton;

import java.util.Calendar;

import org.greenrobot.eventbus.EventBus;

public class AssessmentCompleteActivity extends AbstractActivity {
    private static final String LOG_TAG = AssessmentCompleteActivity.class.getName();

    /**
     * Holds the result screen. Its view fields are filled by the binder in onCreateView and
     * cleared in onDestroyView, so they are usable only between those two calls.
     */
    public static class AssessmentCompleteFragment extends AbstractFragment {
        @BindView(R.id.scroll_view)
        CustomScrollBarScrollView scrollView;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.score)
        TextView scoreText;
        @BindView(R.id.number_correct)
        TextView numberCorrectText;
        @BindView(R.id.status)
        TextView statusText;
        @BindView(R.id.certificate)
        TextView certificateText;
        @BindView(R.id.retake)
        TextView retakeButton;
        @BindView(R.id.download_certificate)
        FButton downloadCertificate;
        @BindView(R.id.answer_layout)
        LinearLayout answerLayout;
        /**
         * Set in onCreateView and released in onDestroyView, so each new view gets its own
         * binding.
         */
        private Unbinder unbinder;
        /**
         * Read back from the arguments bundle in onCreate. A missing key reads as 0.
         */
        private int bookId;
        private int assessmentId;
        /**
         * Loaded once in onCreate and read by setupView, the download handler and nothing that
         * writes to them.
         */
        private AssessmentConfigModel assessmentConfigModel;
        private AssessmentProgressModel assessmentProgressModel;

        /**
         * The ids go into the arguments bundle rather than straight into fields, so they survive
         * the fragment being recreated. onCreate reads them back under the same keys.
         */
        public static AssessmentCompleteFragment newInstance(int bookId, int assessmentId) {
            AssessmentCompleteFragment fragment = new AssessmentCompleteFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("assessmentId", assessmentId);

            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = this.getArguments().getInt("bookId");
            assessmentId = this.getArguments().getInt("assessmentId");

            // Both records are loaded before any view exists, so setupView can read them during
            // onCreateView.
            assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(this.getContext(), bookId, assessmentId);
            assessmentProgressModel = AssessmentDatabaseService.getAssessmentProgress(this.getContext(), bookId, assessmentId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View rootView = inflater.inflate(R.layout.assessment_complete_layout, container, false);
            // Binding has to come before setupView, which writes through every bound field.
            unbinder = ButterKnife.bind(this, rootView);

            setupView();

            AnalyticsTracker.getInstance(getActivity()).assessmentSummaryView(bookId, KnowledgeApp.getInstance().getCurrentAccountUserId());

            return rootView;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // Nulls the bound views so nothing points into the destroyed hierarchy.
            unbinder.unbind();
        }

        @OnClick(R.id.retake)
        public void retakeListener() {
            retakeAssessment();
        }

        @OnClick(R.id.download_certificate)
        public void downloadCertificationListener() {
            // The certificate URL comes from the progress record, and the download title is built
            // from the assessment's title.
            AppHelper.downloadMedia(this.getContext(), assessmentProgressModel.getCertificateUrl(), getString(R.string.assessment_certificate_title, assessmentConfigModel.getTitle()));
            AnalyticsTracker.getInstance(getActivity()).assessmentFileDownload(bookId, assessmentProgressModel.getCertificateMediaId());
        }

        private void setupView() {
            scrollView.setScrollBarColor(activity.getBookColor());

            // A refresh event is posted each time the view is set up, not only after a retake.
            EventBus.getDefault().post(EventBusActionType.REFRESH_ASSESSMENT);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            // The spinner stays hidden until a retake request is in flight.
            progressBar.setVisibility(View.GONE);

            // intValue truncates, so a score of 87.6 shows as 87.
            Float score = assessmentProgressModel.getScore();

            scoreText.setText(getString(R.string.assessment_score, score.intValue()));

            int numberCorrect = 0;

            // With no questions, the correct-count line is hidden and no division by the question
            // count is attempted.
            if (assessmentConfigModel.getQuestions().size() > 0) {
                // The score is scaled by the question count and rounded. With 4 questions a score
                // of 75 gives 3 correct. With 3 questions a score of 100 gives 3.
                numberCorrect = Math.round(score * assessmentConfigModel.getQuestions().size() / 100f);
                numberCorrectText.setText(getString(R.string.assessment_correct, numberCorrect, assessmentConfigModel.getQuestions().size()));
            } else {
                numberCorrectText.setVisibility(View.GONE);
            }

            // The download button appears only for a passed assessment whose config has a
            // certificate and whose type is certification. FAILED shows the failed text, and any
            // other state, including a null one, shows the grading text.
            if (ExamStateEnum.SUCCEEDED == assessmentProgressModel.getExamState()) {
                statusText.setText(getString(R.string.assessment_completed_passed));
                if (assessmentConfigModel.isHasCertificate() && AssessmentTypeEnum.CERTIFICATION.getId() == assessmentConfigModel.getAssessmentTypeId()) {
                    downloadCertificate.setVisibility(View.VISIBLE);
                } else {
                    downloadCertificate.setVisibility(View.GONE);
                }
            } else if (ExamStateEnum.FAILED == assessmentProgressModel.getExamState()) {
                statusText.setText(getString(R.string.assessment_completed_failed));
                downloadCertificate.setVisibility(View.GONE);
            } else {
                statusText.setText(getString(R.string.assessment_completed_grading));
                downloadCertificate.setVisibility(View.GONE);
            }

            // This only hides the button. setupView runs once per view, so it never has to show it
            // again.
            if (!assessmentConfigModel.isAllowRetake()) {
                retakeButton.setVisibility(View.GONE);
            }

            // The expiration date is in milliseconds, and zero or less means there is no expiry,
            // so the line is hidden. A past date shows the expired text; a future date, or the
            // current instant (because after is strict), shows the expires text.
            if (assessmentProgressModel.getExpirationDate() > 0) {
                Calendar nowTime = Calendar.getInstance();
                Calendar expireTime = Calendar.getInstance();
                expireTime.setTimeInMillis(assessmentProgressModel.getExpirationDate());

                if (nowTime.after(expireTime)) {
                    certificateText.setText(getString(R.string.assessment_expired_date, DateUtils.getDate(assessmentProgressModel.getExpirationDate(), "MMM d, yyyy")));
                } else {
                    certificateText.setText(getString(R.string.assessment_expires_date, DateUtils.getDate(assessmentProgressModel.getExpirationDate(), "MMM d, yyyy")));
                }

                certificateText.setVisibility(View.VISIBLE);
            } else {
                certificateText.setVisibility(View.GONE);
            }

            retakeButton.setTextColor(activity.getBookColor());
            // Index 0 of the compound drawables is the left drawable, which is tinted to match the
            // text.
            retakeButton.getCompoundDrawables()[0].setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            downloadCertificate.setButtonColor(activity.getBookColor());

            // Each question gets one row, numbered from 1: the question at index 0 is labelled 1,
            // and index 4 is labelled 5.
            for (int i = 0 ; i < assessmentConfigModel.getQuestions().size() ; i++) {
                AssessmentQuestionModel questionModel = assessmentConfigModel.getQuestions().get(i);

                AssessmentAnswerItemLayout answerItemLayout = new AssessmentAnswerItemLayout(this.getContext(), bookId, assessmentId, questionModel.getId(), i + 1);
                answerLayout.addView(answerItemLayout);
            }
        }

        /**
         * The spinner stays visible through both the reset and the start request. Only an error or
         * a finished start hides it.
         */
        private void retakeAssessment() {
            progressBar.setVisibility(View.VISIBLE);

            AssessmentResetRequest assessmentResetRequest = new AssessmentResetRequest();
            assessmentResetRequest.setSessionId(DatabaseService.getSessionId(this.getContext()));
            assessmentResetRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            assessmentResetRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            assessmentResetRequest.setAssessmentId(assessmentId);
            assessmentResetRequest.setBookId(bookId);

            // set up and send request
            V3SiteService.getInstance(this.getContext()).resetAssessment(assessmentResetRequest, new V3SiteService.AssessmentResetListener() {
                @Override
                public void onAssessmentResetFailed(final APIError serverError) {
                    // The fragment may be detached when the callback arrives, so the activity is
                    // checked before posting. isAdded is checked again inside run, because the
                    // fragment can detach between posting and running.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    activity.showServerErrorDialog(serverError);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAssessmentReset(AssessmentResponseModel detailResponseModel) {
                    // There is no thread switch here. startAssessment only builds and sends the
                    // next request, and its own callbacks post to the UI thread.
                    startAssessment();
                }

                @Override
                public void onEndpointDeprecated() {
                    // Passes control to the activity's client check directly, without posting to
                    // the UI thread.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Runs only after a successful reset and uses the same session, site, user, assessment and
         * book ids as the reset request.
         */
        private void startAssessment() {
            AssessmentStartRequest assessmentStartRequest = new AssessmentStartRequest();
            assessmentStartRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            assessmentStartRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            assessmentStartRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            assessmentStartRequest.setAssessmentId(assessmentId);
            assessmentStartRequest.setBookId(bookId);

            V3SiteService.getInstance(this.getContext()).startAssessment(assessmentStartRequest, new V3SiteService.AssessentStartListener() {
                @Override
                public void onAssessmentStarted(AssessmentResponseModel detailResponseModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);

                                    // After the start request, the local database decides where to
                                    // go next. If an unanswered question exists, the question
                                    // navigator opens on it. If none remains, a new summary screen
                                    // opens for the same assessment.
                                    AssessmentQuestionModel nextQuestionModel = AssessmentDatabaseService.getNextUnansweredAssessmentQuestion(getContext(), bookId, assessmentId);

                                    Intent intent;

                                    if (nextQuestionModel != null) {
                                        intent = AssessmentQuestionNavigatorActivity.makeIntent(getContext(), bookId, assessmentId, nextQuestionModel.getId());
                                    } else {
                                        intent = AssessmentCompleteActivity.makeIntent(getContext(), bookId, assessmentId);
                                    }

                                    startActivity(intent);

                                    EventBus.getDefault().post(EventBusActionType.REFRESH_ASSESSMENT);
                                    // Finishing this activity leaves the newly started screen in
                                    // its place, so going back does not show this result again.
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }

                @Override
                public void onAssessmentError(final APIError serverError) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressBar.setVisibility(View.GONE);
                                    AbstractActivity activity = (AbstractActivity) getActivity();
                                    activity.showServerErrorDialog(serverError);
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
    }

    /**
     * These keys must match the ones onCreate and setupToolbar read. An extra that is missing
     * reads as 0.
     */
    public static Intent makeIntent(Context context, int bookId, int assessmentId) {
        Intent intent = new Intent(context, AssessmentCompleteActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("assessmentId", assessmentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        setupToolbar();

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the existing fragment, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int assessmentId = getIntent().getIntExtra("assessmentId", 0);

            Fragment fragment = AssessmentCompleteFragment.newInstance(bookId, assessmentId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment)
                    .commit();
        }
    }

    /**
     * Reads the ids from the intent on its own, separately from onCreate. A missing config leaves
     * the title unchanged, while the back button and colours are still set.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        int assessmentId = getIntent().getIntExtra("assessmentId", 0);

        AssessmentConfigModel assessmentConfigModel = AssessmentDatabaseService.getAssessmentConfig(this, bookId, assessmentId);

        if (assessmentConfigModel != null) {
            setTitle(assessmentConfigModel.getTitle());
        }

        showBackButton();

        // Colours are chosen from the book id alone, so they apply even when no config is found.
        setColors(bookId);
    }
}
