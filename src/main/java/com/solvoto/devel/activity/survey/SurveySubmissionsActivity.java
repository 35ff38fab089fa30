package com.solvoto.devel.activity.survey;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.SurveyQuestionSubmissionRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.SurveyResultsRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.survey.SurveyConfigModel;
import com.solvoto.devel.model.survey.SurveyQuestionModel;
import com.solvoto.devel.model.survey.SurveyResultUserAnswerListModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.SurveyDatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;

/**
 * Hosts one SurveySubmissionsFragment that lists the user answers to a single survey question and
 * pages them in from the server.
 */
public class SurveySubmissionsActivity extends AbstractActivity {

    private static final String LOG_TAG = SurveySubmissionsActivity.class.getName();

    /**
     * Create an intent to start this activity
     *
     * @param context    this activity's context
     * @param bookId     the book identifier of the {@link SurveyQuestionModel}
     * @param surveyId   the survey identifier in the {@link SurveyQuestionModel}
     * @param questionId the question identifier to get submissions for
     * @return the created intent
     */
    public static Intent makeIntent(Context context, int bookId, int surveyId, int questionId) {
        // These keys must match the ones read in onCreate and setupToolbar; a missing extra reads
        // back as 0.
        Intent intent = new Intent(context, SurveySubmissionsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("surveyId", surveyId);
        intent.putExtra("questionId", questionId);

        return intent;
    }

    /**
     * Called when the activity is first created. This is where you should do all of your normal static
     * set up: create views, bind data to lists, and so on. This method is called with the activity's previous
     * state, if it was previously frozen, in the Bundle savedInstanceState.
     * <p/>
     * Always followed by onStart()
     *
     * @param savedInstanceState the saved instance bundle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();
        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // itself, so adding it again would stack a second list. The analytics calls also fire once
        // per launch rather than on each rotation.
        if (savedInstanceState == null) {
            int bookId = getIntent().getIntExtra("bookId", 0);
            int surveyId = getIntent().getIntExtra("surveyId", 0);
            int questionId = getIntent().getIntExtra("questionId", 0);

            KnowledgeApp.getInstance().getAnalyticsTracker().surveyResultForQuestionViewInit(bookId, questionId);
            KnowledgeApp.getInstance().getAnalyticsTracker().surveyResultForQuestionViewComplete(bookId, questionId);

            Fragment fragment = SurveySubmissionsFragment.newInstance(bookId, surveyId, questionId);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    /**
     * Sets up the toolbar in this activity
     */
    private void setupToolbar() {
        // Runs on every creation, ahead of the savedInstanceState check, so it reads the extras
        // itself.
        int bookId = getIntent().getIntExtra("bookId", 0);
        int surveyId = getIntent().getIntExtra("surveyId", 0);

        // The title stays as it is when no stored survey config exists for this book and survey.
        SurveyConfigModel surveyConfigModel = SurveyDatabaseService.getSurveyConfig(this, bookId, surveyId);
        if (surveyConfigModel != null) {
            setTitle(surveyConfigModel.getTitle());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setColors(bookId);
    }

    public static class SurveySubmissionsFragment extends AbstractFragment {
        private Unbinder unbinder;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        /**
         * Page size. With 50, visibleThreshold is 5, so the next page is requested once 5 or fewer
         * rows remain past the visible ones.
         */
        private final int DEFAULT_PAGING_COUNT = 50;

        private int bookId;
        private int surveyId;
        private int questionId;
        private boolean isEndReached;
        /**
         * Starts true so the scroll listener waits for the first load to grow the item count
         * before it requests another page.
         */
        private boolean loading = true;
        private int firstVisiblePosition;
        /**
         * Item count at the last finished load; loading clears when the count grows past it, or
         * when a later page fails so that it is asked for again.
         */
        private int previousTotal = 0;
        private int visibleThreshold = DEFAULT_PAGING_COUNT / 10;
        /**
         * Row count for the first request. After a rotation it holds the restored count, so one
         * call from offset 0 reloads everything that was shown.
         */
        private int limit = DEFAULT_PAGING_COUNT;

        private SurveyQuestionSubmissionRecyclerAdapter adapter;

        public static SurveySubmissionsFragment newInstance(int bookId, int surveyId, int questionId) {
            SurveySubmissionsFragment fragment = new SurveySubmissionsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("surveyId", surveyId);
            bundle.putInt("questionId", questionId);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            surveyId = getArguments().getInt("surveyId");
            questionId = getArguments().getInt("questionId");

            SurveyQuestionModel surveyQuestionModel = SurveyDatabaseService
                    .getSurveyQuestionModel(getContext(), bookId, surveyId, questionId);

            // The adapter starts empty; appendResults adds each page to it.
            adapter = new SurveyQuestionSubmissionRecyclerAdapter(getContext(), surveyQuestionModel,
                    new ArrayList<>());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_layout, container, false);

            unbinder = ButterKnife.bind(this, view);
            if (savedInstanceState != null) {
                // Restores the row count and scroll row so the reload covers the same rows and the
                // list returns to the same place.
                limit = savedInstanceState.getInt("limit");
                firstVisiblePosition = savedInstanceState.getInt("scrollPosition");
            }
            setupView();
            // The first request always starts at offset 0.
            loadResults(0, limit);
            return view;
        }

        /**
         * Use this to save information before rotation etc
         *
         * @param outState the bundle to store the information in
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putInt("limit", limit);
            outState.putBoolean("endReached", isEndReached);
            outState.putInt("scrollPosition", firstVisiblePosition);
        }

        /**
         * Notifies the fragment its view hierarchy is being removed
         */
        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            unbinder.unbind();
        }

        /**
         * Setup view with default data
         */
        private void setupView() {
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);
            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_survey_title, R.string
                    .survey_submission_empty);
            emptyText.setVisibility(View.GONE);
            listView.setScrollBarColor(activity.getBookColor());
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // A load counts as finished once the adapter holds more items than at the last
                    // finished load; that total becomes the new baseline.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }

                    // Example: 50 items, 10 on screen and first visible row 35 gives 50 - 10 = 40
                    // <= 35 + 5 = 40, so the next page is requested.
                    if (!loading && !isEndReached && (totalItemCount - visibleItemCount) <= (firstVisiblePosition +
                            visibleThreshold)) {

                        // The offset leaves out the trailing loading row, which appendResults
                        // keeps while more pages follow.
                        loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT);
                        // Set after the request so later scroll events don't ask for the same page
                        // before the item count grows.
                        loading = true;
                    }
                }

            });
        }

        /**
         * Adds a page of submissions to the list
         *
         * @param results the loaded user answers and whether more follow
         */
        private void appendResults(SurveyResultUserAnswerListModel results) {
            // The loading row comes off before the page is appended and goes back on after it, so
            // it always stays last.
            if (results.isHasMore()) {
                adapter.removeLoadingItem();
                adapter.addLineItems(results.getUserAnswers());
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();

                // Example: 50 answers plus the loading row gives 51 items and a limit of 50.
                limit = adapter.getItemCount() - 1; // length of adapter minus loading view

            } else {
                // Stops the scroll listener from requesting further pages.
                isEndReached = true;
                // The empty view shows only when the list is still empty and the response holds an
                // empty, non-null answer list. A null answer list falls to the else branch.
                if (adapter.getItemCount() == 0 && results.getUserAnswers() != null && results.getUserAnswers()
                        .size() == 0) {
                    // code to handle data from initial call with no more items to follow
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    // code to handle additional data from subsequent calls with no more items to follow
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results.getUserAnswers());
                    adapter.notifyDataSetChanged();
                }
                // No loading row remains, so the limit is the full item count.
                limit = adapter.getItemCount();
            }
            // Returns to the row restored after rotation or last recorded by scrolling.
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * Load the survey question submissions
         *
         * @param offset the offset for the call
         * @param limit  the limit for the number of submissions
         */
        private void loadResults(int offset, int limit) {
            // Hidden while a request is outstanding; appendResults shows it again if nothing came
            // back.
            emptyText.setVisibility(View.GONE);

            SurveyResultsRequest request = new SurveyResultsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setSurveyId(surveyId);
            request.setQuestionId(questionId);
            request.setOffset(offset);
            request.setLimit(limit);

            // Each callback first checks getActivity(), because the fragment may be detached by
            // the time the response arrives. Callbacks that touch views move onto the UI thread
            // first.
            V3BookService.getInstance(getContext()).getSurveyQuestionResults(request, new V3BookService
                    .SurveyQuestionResultsListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onSurveyResultsError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The next scroll asks for the failed page again; an empty list
                                // has no page to ask for, as its offset would be -1.
                                if (adapter.getItemCount() > 0) {
                                    loading = false;
                                }
                                // Progress views are touched only while the fragment is added,
                                // because their bindings are cleared in onDestroyView.
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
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
                public void onSurveyResults(final SurveyResultUserAnswerListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (getView() != null) {
                                    progressLayout.setVisibility(View.GONE);
                                    appendResults(model);
                                }
                            }
                        });
                    }
                }
            });
        }
    }
}
