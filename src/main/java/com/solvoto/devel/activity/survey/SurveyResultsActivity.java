/*
 * Shows the results of one survey in a book. The activity takes its title from the stored survey
 * config, applies the book colors, and hosts a single fragment. The fragment picks what to show
 * based on whether the user is the book's author. Authors see aggregate results and a name filter
 * that can switch to one respondent's answers. Other users see their own answers, with aggregates
 * if the survey allows them, plus a retake option and a generating-results state. While any answer
 * attachment is still pending transcoding, a Handler polls progress every five seconds. The answer
 * rows are built only once nothing is pending.
 */
package com.solvoto.devel.activity.survey;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.RecipientListAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3SiteService;
import com.solvoto.devel.communication.book.BookSurveyRequest;
import com.solvoto.devel.communication.book.SurveyResultsRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.layout.SurveyQuestionResultLayout;
import com.solvoto.devel.model.book.BookSurveysModel;
import com.solvoto.devel.model.book.TranscodingStateEnum;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.model.survey.SurveyAnswerModel;
import com.solvoto.devel.model.survey.SurveyConfigModel;
import com.solvoto.devel.model.survey.SurveyProgressModel;
import com.solvoto.devel.model.survey.SurveyQuestionModel;
import com.solvoto.devel.model.survey.SurveyResultModel;
import com.solvoto.devel.model.survey.SurveyResultQuestionModel;
import com.solvoto.devel.model.survey.SurveyUserListResponseModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.SurveyDatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SurveyResultsActivity extends AbstractActivity {
    /**
     * The nested fragment's log calls use this tag as well.
     */
    private static final String LOG_TAG = SurveyResultsActivity.class.getName();

    /**
     * These extra keys must match the ones onCreate and setupToolbar read back. A missing extra
     * reads as 0.
     */
    public static Intent makeIntent(Context context, int bookId, int surveyId) {
        Intent intent = new Intent(context, SurveyResultsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("surveyId", surveyId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // This runs only on a first launch. After recreation the fragment manager restores the
        // fragment by itself, so adding it again would stack a second copy. The analytics events
        // are likewise sent once per launch, not on every rotation.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int surveyId = getIntent().getIntExtra("surveyId", 0);
            boolean isBookAuthor = DatabaseService.isBookAuthor(this, bookId);

            // Authors get both aggregate-view analytics events back to back. Nothing is sent for
            // other users.
            if (isBookAuthor) {
                KnowledgeApp.getInstance().getAnalyticsTracker().surveyResultForAggregateViewInit(bookId, surveyId);
                KnowledgeApp.getInstance().getAnalyticsTracker().surveyResultForAggregateViewComplete(bookId, surveyId);
            }
            // The ids go in as fragment arguments, so the fragment can read them again after it is
            // recreated.
            Fragment fragment = SurveyResultsFragment.newInstance(bookId, surveyId);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Tells event-bus subscribers to refresh their surveys before the screen closes. super is
        // not called, so finish alone ends the activity.
        EventBus.getDefault().post(EventBusActionType.REFRESH_SURVEYS);
        finish();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow takes the same path as back, so the refresh event is posted either
        // way. The result of super is still returned.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // When the window loses focus, the fragment in the container is asked to drain its event
        // queue. The cast assumes that fragment is a SurveyResultsFragment, which is the only
        // fragment onCreate adds.
        if (!hasFocus) {
            SurveyResultsFragment fragment = (SurveyResultsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            if (fragment != null) {
                fragment.drainEventQueue();
            }
        }
    }

    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        int surveyId = getIntent().getIntExtra("surveyId", 0);
        // The title comes from the locally stored survey config. If no config is stored, the
        // default title is kept.
        SurveyConfigModel surveyConfigModel = SurveyDatabaseService.getSurveyConfig(this, bookId, surveyId);

        if (surveyConfigModel != null) {
            setTitle(surveyConfigModel.getTitle());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Applies the book colors to this activity. The fragment reads them back through its
        // activity field when tinting buttons, the spinner and result rows.
        setColors(bookId);
    }

    /**
     * Holds all of the results state. onCreate reloads config, progress and the author flag from
     * the local database. After recreation only isAnswersExpanded and requestedUserId come back
     * from the saved bundle.
     */
    public static class SurveyResultsFragment extends AbstractFragment {
        private RecipientListAdapter recipientAdapter;
        private int bookId, surveyId;
        private SurveyConfigModel configModel;
        /**
         * Answers shown in the rows. This starts as the current user's stored progress, is
         * replaced by each progress reply (polling or a picked respondent), and buildAnswersLayout
         * reads it by index.
         */
        private SurveyProgressModel progressModel;
        /**
         * Aggregates set by loadResults. buildAnswersLayout reads them only for aggregate rows, so
         * they must be loaded before those rows are built.
         */
        private SurveyResultModel resultModel;
        /**
         * isAnswersExpanded is the non-author show/hide toggle. isLoadingUser is set when a
         * respondent is picked and cleared once their rows are built, which keeps the spinner up
         * in between.
         */
        private boolean isAnswersExpanded, isLoadingUser;
        /**
         * 0 means no respondent is selected, so the aggregate or own-answers view is shown. A
         * positive value is the respondent being shown, and it is saved across recreation.
         */
        private int requestedUserId;
        private Unbinder unbinder;
        private boolean isBookAuthor;
        @BindView(R.id.scrollView)
        NestedScrollView scrollView;
        @BindView(R.id.dummy)
        View dummyView;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.filter_layout)
        CardView filterLayout;
        @BindView(R.id.recipients)
        AutoCompleteTextView recipientsText;
        @BindView(R.id.clear_text)
        ImageView clearTextImage;
        @BindView(R.id.progress_layout)
        CardView completeLayout;
        @BindView(R.id.survey_completion)
        TextView completeText;
        @BindView(R.id.generating_results_container)
        CardView generatingResultsContainer;
        @BindView(R.id.generating_results_layout)
        RelativeLayout generatingResultsLayout;
        @BindView(R.id.retake_layout)
        CardView retakeLayout;
        @BindView(R.id.view_answers)
        FButton viewAnswersButton;
        @BindView(R.id.results_layout)
        LinearLayout resultsLayout;
        /**
         * Used only when the polling runnable reposts itself. The first poll runs at once.
         */
        private final int POLL_TIME = 5000; //5 seconds.
        /**
         * Created by pollForSurveyProgress on the UI thread, so the runnable and its reposts run
         * on that thread. It stays null until polling first starts.
         */
        private Handler pollForResultsHandler;

        /**
         * One polling step. It requests the current user's progress, and the reply either reposts
         * this same runnable after POLL_TIME or, once nothing is pending, stops and shows results.
         * A failed request posts nothing, so polling ends there.
         */
        final Runnable resultsRunnable = new Runnable() {
            @Override
            public void run() {
                SurveyResultsRequest resultsRequest = new SurveyResultsRequest();
                resultsRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
                resultsRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
                // Site, user, session, book and survey ids are all sent, so the reply is the
                // signed-in user's own progress.
                resultsRequest.setSessionId(DatabaseService.getSessionId(getContext()));
                resultsRequest.setBookId(bookId);
                resultsRequest.setSurveyId(surveyId);
                V3SiteService.getInstance(getActivity()).getSurveyProgress(resultsRequest, new V3SiteService.SurveyProgressListener() {
                    @Override
                    public void onEndpointDeprecated() {
                        if (getActivity() != null) {
                            ((AbstractActivity) getActivity()).performClientCheck();
                        }
                    }

                    @Override
                    public void onSurveyProgressFailed(APIError error) {
                    }

                    @Override
                    public void onSurveyProgress(final SurveyProgressModel surveyProgressModel) {
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The screen may have gone between posting and running.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    progressModel = surveyProgressModel;
                                    // Example: if one answer has a PENDING attachment,
                                    // stillPublishing is true and this runnable is posted again
                                    // 5000 ms later. Once no attachment is pending, the else
                                    // branch is not taken.
                                    boolean stillPublishing = isProgressPending(surveyProgressModel.getAnswers());
                                    if (!stillPublishing) {
                                        // Any queued copy is removed first. Aggregates are fetched
                                        // only if the survey lets results be viewed. Otherwise the
                                        // user's own answers are built straight from
                                        // progressModel.
                                        tearDownResultsPollingHandler();
                                        if (configModel.isAllowResultsToBeViewed()) {
                                            loadResults();
                                        } else {
                                            buildAnswersLayout();
                                        }
                                    } else {
                                        pollForResultsHandler.postDelayed(resultsRunnable, POLL_TIME);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        };

        /**
         * The ids travel as arguments so that onCreate can read them again after the fragment is
         * recreated.
         */
        public static SurveyResultsFragment newInstance(int bookId, int surveyId) {
            SurveyResultsFragment fragment = new SurveyResultsFragment();

            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("surveyId", surveyId);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The arguments are present because newInstance sets them. Config and progress come
            // from the local database, not the server, and setupView reads both without a null
            // check.
            bookId = getArguments().getInt("bookId");
            surveyId = getArguments().getInt("surveyId");
            configModel = SurveyDatabaseService.getSurveyConfig(getContext(), bookId, surveyId);
            progressModel = SurveyDatabaseService.getSurveyProgress(getContext(), bookId, surveyId);
            isBookAuthor = DatabaseService.isBookAuthor(getContext(), bookId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.survey_results_layout, container, false);
            // Binding must follow inflation. The returned unbinder is released in onDestroyView.
            unbinder = ButterKnife.bind(this, view);

            if (savedInstanceState != null) {
                isAnswersExpanded = savedInstanceState.getBoolean("isExpanded");
                requestedUserId = savedInstanceState.getInt("requestedUserId");
                // An author who had picked a respondent goes straight back to that person. The
                // filter is wired again and their progress is fetched, skipping setupView. Any
                // other restore runs the normal setup with the saved toggle state.
                if (requestedUserId > 0) {
                    setupFilterAdapter();
                    loadResultsForUser(requestedUserId);
                } else {
                    setupView();
                }
            } else {
                setupView();
            }


            return view;
        }

        @Override
        public void onPause() {
            super.onPause();
            LogUtils.d(LOG_TAG, "onPause called");
            // Removes any queued poll so the runnable does not fire while the fragment is paused.
            tearDownResultsPollingHandler();
        }

        @Override
        public void onSaveInstanceState(Bundle savedInstanceState) {
            super.onSaveInstanceState(savedInstanceState);
            // Only these two values are saved. Everything else is rebuilt from the database and
            // the server.
            savedInstanceState.putBoolean("isExpanded", isAnswersExpanded);
            savedInstanceState.putInt("requestedUserId", requestedUserId);
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            // Unbinding sets every bound view field to null. That is why later callbacks check
            // isAdded before touching views.
            unbinder.unbind();
        }

        @OnClick(R.id.retake_container)
        public void retakeContainerListener() {
            progressLayout.setVisibility(View.VISIBLE);

            SurveyResultsRequest resultsRequest = new SurveyResultsRequest();
            resultsRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            resultsRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            resultsRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            resultsRequest.setSurveyId(surveyId);
            resultsRequest.setBookId(bookId);

            V3SiteService.getInstance(getContext()).resetSurvey(resultsRequest, new V3SiteService.SurveyResetListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onSurveyResetFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The spinner is hidden only if the views are still bound. The
                                // error dialog appears whenever the activity still exists.
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                if (getActivity() != null) {
                                    ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSurveyReset(SurveyProgressModel surveyProgress) {
                    if (getActivity() == null) {
                        return;
                    }
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have gone between posting and running.
                            if (!isAdded()) {
                                return;
                            }
                            progressLayout.setVisibility(View.GONE);
                            // The spinner is hidden here, and refreshSurveys hides it again when
                            // its own reply arrives.
                            refreshSurveys();
                        }
                    });
                }
            });
        }

        @OnClick(R.id.view_answers)
        public void viewAnswersListener() {
            // Flips the non-author answers toggle. For authors, setupAnswersLayout ignores this
            // flag.
            isAnswersExpanded = !isAnswersExpanded;
            setupAnswersLayout();
        }

        @OnClick(R.id.clear_text)
        public void clearTextListener() {
            clearTextImage.setVisibility(View.GONE);
            recipientsText.setText("");
            // Focus moves to the dummy view so the text field loses focus before the keyboard is
            // dismissed.
            dummyView.requestFocus();

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(recipientsText.getWindowToken(), 0);
            // Empties the dropdown so no earlier matches remain selectable.
            recipientAdapter.setUsers(new ArrayList<UserModel>());
            recipientAdapter.notifyDataSetChanged();
            requestedUserId = 0;
        }

        /**
         * Called by the activity each time its window loses focus.
         */
        public void drainEventQueue() {
            //we don't need to do anything here in this activity.
        }

        private void setupAnswersLayout() {
            // Non-authors get a book-colored toggle button that shows or hides their answers, with
            // a matching label. Authors always see the results and never the button.
            // buildAnswersLayout makes the button visible just before calling this, so the author
            // branch is what hides it again.
            if (!isBookAuthor) {
                viewAnswersButton.setButtonColor(activity.getBookColor());
                if (isAnswersExpanded) {
                    resultsLayout.setVisibility(View.VISIBLE);
                    viewAnswersButton.setText(getString(R.string.survey_hide_answers));
                } else {
                    resultsLayout.setVisibility(View.GONE);
                    viewAnswersButton.setText(getString(R.string.survey_view_answers));
                }
            } else {
                resultsLayout.setVisibility(View.VISIBLE);
                viewAnswersButton.setVisibility(View.GONE);
            }
        }

        private void loadResults() {
            // Fetches aggregate results for the survey, with the spinner tinted in the book color.
            // On success the reply is stored in resultModel before the rows are built, so
            // getSurveyAggregateModel has data. On error the spinner is hidden and a server error
            // dialog is shown.
            progressLayout.setVisibility(View.VISIBLE);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            SurveyResultsRequest resultsRequest = new SurveyResultsRequest();
            resultsRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            resultsRequest.setSurveyId(surveyId);
            resultsRequest.setBookId(bookId);

            V3BookService.getInstance(getContext()).getSurveyResults(resultsRequest, new V3BookService.SurveyResultsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onSurveyResultsError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                if (getActivity() != null) {
                                    ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSurveyResults(final SurveyResultModel surveyResultModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                resultModel = surveyResultModel;
                                buildAnswersLayout();
                            }
                        });
                    }
                }
            });
        }

        private void loadResultsForUser(final int userId) {
            // Shows one respondent's answers. The id is recorded first, so buildAnswersLayout
            // skips aggregates and pairs rows with this user's answers. Their fetched progress
            // then replaces progressModel. The completion and generating-results panels are hidden
            // and the filter is shown.
            completeLayout.setVisibility(View.GONE);
            generatingResultsContainer.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
            filterLayout.setVisibility(View.VISIBLE);
            requestedUserId = userId;
            SurveyResultsRequest resultsRequest = new SurveyResultsRequest();
            resultsRequest.setSiteId(KnowledgeApp.getInstance().getSiteId());
            resultsRequest.setSessionId(DatabaseService.getSessionId(getContext()));
            resultsRequest.setUserId(userId);
            resultsRequest.setBookId(bookId);
            resultsRequest.setSurveyId(surveyId);

            V3SiteService.getInstance(getActivity()).getSurveyProgress(resultsRequest, new V3SiteService.SurveyProgressListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onSurveyProgressFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                if (getActivity() != null) {
                                    ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSurveyProgress(final SurveyProgressModel surveyProgressModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                progressModel = surveyProgressModel;
                                buildAnswersLayout();
                            }
                        });
                    }
                }
            });
        }

        private void refreshSurveys() {
            // Reloads the book's surveys after a reset.
            BookSurveyRequest request = new BookSurveyRequest();
            request.setBookId(bookId);
            request.setSessionId(DatabaseService.getSessionId(getContext()));

            V3BookService.getInstance(getContext()).getSurveys(request, new V3BookService.BookSurveyListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onBookSurveyError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBookSurveys(BookSurveysModel surveysModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                // The refresh event is posted for other screens. The next
                                // unanswered question is then looked up locally using the config
                                // id. If one exists, the answer screen opens on it and this
                                // activity finishes. If none exists, the user stays on this
                                // screen.
                                progressLayout.setVisibility(View.GONE);
                                EventBus.getDefault().post(EventBusActionType.REFRESH_SURVEYS);
                                SurveyQuestionModel questionModel = SurveyDatabaseService.getNextUnansweredSurveyQuestion(getContext(), bookId, configModel.getId());
                                if (questionModel != null) {
                                    Intent intent = SurveyAnswerActivity.makeIntent(getContext(), bookId, configModel.getId(), questionModel.getId());
                                    startActivity(intent);
                                    getActivity().finish();
                                }
                            }
                        });
                    }
                }
            });
        }

        private void setupView() {
            // Chooses the first screen from the user's role and progress. Authors get the filter
            // and spinner, then aggregate results load. Non-authors get the completion text, and
            // the retake card if the config allows it. After that they either poll while an
            // attachment is still pending, build only their own answers if results may not be
            // viewed, or load aggregates. Example: a non-author, results viewable, nothing
            // pending, reaches the last branch and calls loadResults.
            if (isBookAuthor) {
                completeLayout.setVisibility(View.GONE);
                generatingResultsContainer.setVisibility(View.GONE);
                progressLayout.setVisibility(View.VISIBLE);
                filterLayout.setVisibility(View.VISIBLE);
                setupFilterAdapter();
            } else {
                completeLayout.setVisibility(View.VISIBLE);
                completeText.setText(configModel.getCompletionText());
                progressLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
            }

            if (configModel.isAllowRetake() && !isBookAuthor) {
                retakeLayout.setVisibility(View.VISIBLE);
            } else {
                retakeLayout.setVisibility(View.GONE);
            }

            if (!isBookAuthor && isProgressPending(this.progressModel.getAnswers())) {
                generatingResultsLayout.setVisibility(View.VISIBLE);
                resultsLayout.setVisibility(View.GONE);
                viewAnswersButton.setVisibility(View.GONE);
                // Rows and the toggle stay hidden until polling finds no pending attachment.
                pollForSurveyProgress();
            } else if (!configModel.isAllowResultsToBeViewed() && !isBookAuthor) {
                buildAnswersLayout();
            } else {
                loadResults();
            }
        }

        private void setupFilterAdapter() {
            // Wires the author's respondent search. Typed text fetches matching users for the
            // dropdown. Picking a user loads that user's answers, and emptying the text returns to
            // the aggregate view.
            recipientsText.addTextChangedListener(new TextWatcher() {
                // The last text handled. A callback with unchanged text is ignored, so each
                // distinct string sends at most one request.
                String oldString = "";

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    String newString = s.toString();
                    if (!newString.equals(oldString)) {
                        oldString = newString;
                        if (newString.length() > 0) {
                            progressLayout.setVisibility(View.VISIBLE);
                            clearTextImage.setVisibility(View.VISIBLE);
                            SurveyResultsRequest resultsRequest = new SurveyResultsRequest();
                            resultsRequest.setSessionId(DatabaseService.getSessionId(getContext()));
                            resultsRequest.setBookId(bookId);
                            resultsRequest.setSurveyId(surveyId);
                            // Only the first 50 matches from offset 0 are requested.
                            resultsRequest.setLimit(50);
                            resultsRequest.setOffset(0);
                            resultsRequest.setFilter(newString);

                            V3BookService.getInstance(getContext()).getSurveyUsersWithProgress(resultsRequest, new V3BookService.SurveyUserResultsListener() {
                                @Override
                                public void onEndpointDeprecated() {
                                    if (getActivity() != null) {
                                        ((AbstractActivity) getActivity()).performClientCheck();
                                    }
                                }

                                @Override
                                public void onSurveyResultsError(final APIError error) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The screen may have gone between posting and
                                                // running.
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                progressLayout.setVisibility(View.GONE);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onSurveyResults(final SurveyUserListResponseModel surveyUserListResponseModel) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The screen may have gone between posting and
                                                // running.
                                                if (!isAdded()) {
                                                    return;
                                                }
                                                // If a respondent was picked in the meantime, their
                                                // answers are still loading, so the spinner stays
                                                // visible until buildAnswersLayout hides it.
                                                if (!isLoadingUser) {
                                                    progressLayout.setVisibility(View.GONE);
                                                } else {
                                                    progressLayout.setVisibility(View.VISIBLE);
                                                }
                                                recipientAdapter.setUsers(surveyUserListResponseModel.getUsers());
                                                recipientAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            });
                        } else {
                            // Empty text drops the selected respondent and reloads the aggregate
                            // results.
                            clearTextImage.setVisibility(View.GONE);
                            recipientAdapter.setUsers(new ArrayList<UserModel>());
                            recipientAdapter.notifyDataSetChanged();
                            requestedUserId = 0;
                            loadResults();
                        }
                    }
                }
            });

            recipientsText.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // Set before the setText below, because that setText fires the watcher and
                    // starts a search by the chosen name. The flag keeps that search's reply from
                    // hiding the spinner while this user's answers load.
                    isLoadingUser = true;
                    dummyView.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(recipientsText.getWindowToken(), 0);
                    UserModel surveyUserModel = recipientAdapter.getItem(position);
                    String personSelected;
                    // A user with no first name appears as a formatted string containing their id.
                    // Otherwise first and last names are joined with a space.
                    if (TextUtils.isEmpty(surveyUserModel.getFirstName())) {
                        personSelected = getString(R.string.survey_user_no_name, Integer.toString(surveyUserModel.getId()));
                    } else {
                        personSelected = surveyUserModel.getFirstName() + " " + surveyUserModel.getLastName();
                    }
                    recipientsText.setText(personSelected);
                    loadResultsForUser(surveyUserModel.getId());
                }
            });
            // The adapter is created after the listeners are attached. The listeners only use it
            // once text changes or an item is picked.
            recipientAdapter = new RecipientListAdapter(getContext(), new ArrayList<UserModel>());

            recipientsText.setAdapter(recipientAdapter);
        }

        private void buildAnswersLayout() {
            // Rebuilds one result row per configured question, numbered from 1. Aggregates are
            // attached only when no respondent is selected and either results may be viewed or the
            // user is an author. Authors with no respondent selected get rows without answers that
            // open the submissions screen for that question. Every other case pairs each question
            // with the answer at the same list index, or with none.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // This refers to the field, because the local of the same name is declared
                    // further down. That is also why the add below uses
                    // SurveyResultsFragment.this.
                    resultsLayout.removeAllViews();
                    viewAnswersButton.setVisibility(View.VISIBLE);
                    generatingResultsContainer.setVisibility(View.VISIBLE);
                    generatingResultsLayout.setVisibility(View.GONE);
                    setupAnswersLayout();
                    SurveyQuestionResultLayout resultsLayout;
                    // Answers are matched by position, not by question id. Example: 4 questions
                    // and 2 answers give rows 1 and 2 with answers and rows 3 and 4 without.
                    for (int i = 0; i < configModel.getQuestions().size(); i++) {
                        SurveyQuestionModel questionModel = configModel.getQuestions().get(i);
                        SurveyResultQuestionModel aggregates = null;
                        if ((configModel.isAllowResultsToBeViewed() || isBookAuthor) && requestedUserId == 0) {
                            aggregates = getSurveyAggregateModel(questionModel.getId());
                        }

                        if (isBookAuthor && requestedUserId <= 0) {
                            resultsLayout = new SurveyQuestionResultLayout(getContext(), scrollView, i + 1,
                                    questionModel, null, aggregates, activity.getBookColor(),
                                    activity.getBookColorDarkTint(), activity.getBookColorSelected(), isBookAuthor);
                            resultsLayout.setListener(new SurveyQuestionResultLayout.SurveyQuestionListener() {
                                @Override
                                public void onQuestionPressed(int questionId) {
                                    Intent intent = SurveySubmissionsActivity.makeIntent(getContext(), bookId, surveyId, questionId);
                                    startActivity(intent);
                                }
                            });
                        } else if (progressModel.getAnswers().size() > i) {
                            SurveyAnswerModel answerModel = progressModel.getAnswers().get(i);
                            resultsLayout = new SurveyQuestionResultLayout(getContext(), scrollView, i + 1,
                                    questionModel, answerModel, aggregates, activity.getBookColor(),
                                    activity.getBookColorDarkTint(), activity.getBookColorSelected(), isBookAuthor);
                        } else {
                            resultsLayout = new SurveyQuestionResultLayout(getContext(), scrollView, i + 1,
                                    questionModel, null, aggregates, activity.getBookColor(),
                                    activity.getBookColorDarkTint(), activity.getBookColorSelected(), isBookAuthor);
                        }

                        SurveyResultsFragment.this.resultsLayout.addView(resultsLayout);
                    }
                    // This is where the spinner kept up by isLoadingUser is hidden and the flag is
                    // cleared.
                    isLoadingUser = false;
                    progressLayout.setVisibility(View.GONE);
                }
            });
        }

        private SurveyResultQuestionModel getSurveyAggregateModel(int questionId) {
            // Linear search by question id. It returns null when the results have no entry for
            // that question, and resultModel must already be loaded.
            for (SurveyResultQuestionModel questionModel : resultModel.getQuestions()) {
                if (questionModel.getQuestionId() == questionId) {
                    return questionModel;
                }
            }

            return null;
        }

        private void pollForSurveyProgress() {
            // The first poll runs as soon as the main loop is free, and later polls are reposted
            // by the runnable itself. Each call creates a fresh Handler.
            generatingResultsLayout.setVisibility(View.VISIBLE);
            viewAnswersButton.setVisibility(View.GONE);
            pollForResultsHandler = new Handler();
            pollForResultsHandler.post(resultsRunnable);
        }

        private void tearDownResultsPollingHandler() {
            // Does nothing if polling never started. Otherwise it removes every queued run of the
            // runnable.
            if (pollForResultsHandler != null) {
                LogUtils.d(LOG_TAG, "removing resultsRunnable callback");
                pollForResultsHandler.removeCallbacks(resultsRunnable);
            }
        }

        private boolean isProgressPending(List<SurveyAnswerModel> answers) {
            // True when any answer has an attachment still PENDING transcoding. Answers without an
            // attachment never count, and an empty list gives false. Example: with three answers
            // whose second attachment is PENDING, the loop returns true without checking the
            // third.
            boolean stillPublishing = false;
            for (SurveyAnswerModel answer : answers) {
                if (answer.getAttachment() != null && TranscodingStateEnum.PENDING == answer.getAttachment().getTranscodingState()) {
                    stillPublishing = true;
                    break;
                }
            }
            return stillPublishing;
        }
    }
}
