/*
 * Shows the surveys of one book. The activity takes the book id from its intent, titles and
 * colours the toolbar from the stored book config, requests the book data and then adds
 * SurveyFragment to its container. The fragment first fills its list from surveys already in the
 * local database, then asks the server for the book's surveys and reloads from the database when
 * the reply arrives. An EventBus REFRESH_SURVEYS event triggers the same reload. Tapping a survey
 * opens either its results or its next unanswered question, depending on submission state and
 * whether the user is the book's author.
 */
package com.solvoto.devel.activity.survey;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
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
import com.solvoto.devel.adapter.BookSurveyRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.BookSurveyRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.book.BookSurveysModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.survey.SurveyConfigModel;
import com.solvoto.devel.model.survey.SurveyProgressModel;
import com.solvoto.devel.model.survey.SurveyQuestionModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.service.SurveyDatabaseService;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SurveyActivity extends AbstractActivity {

    private static final String LOG_TAG = SurveyActivity.class.getName();

    /**
     * The book id travels as an int extra under "bookId"; every reader in this class falls back to
     * 0 when it is absent.
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, SurveyActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        setupToolbar();
        // On recreation the fragment manager restores the fragment that was already added. So the
        // book data is fetched and the fragment added only while the container holds no fragment.
        // Doing it again would stack a second list in the container.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The progress bar shown here is hidden in onGetBookAll, which is also where the
            // fragment gets added.
            showProgressBar();
            int bookId = getIntent().getIntExtra("bookId", 0);
            getBookAllData(bookId);
        }
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();

        // The fragment is built from the intent's book id alone and fetches its surveys itself.
        int bookId = getIntent().getIntExtra("bookId", 0);

        Fragment fragment = SurveyFragment.newInstance(bookId);
        // commitAllowingStateLoss lets the add go through even when this callback arrives after
        // the activity has saved its state, instead of throwing.
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void setupToolbar() {

        int bookId = getIntent().getIntExtra("bookId", 0);


        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(this);
        // The wrapper's data can be null when no config is stored for this id, and in that case
        // the default title stays.
        BookConfigModel bookConfigModel = bookAllModelDataManager.selectBookConfigById(bookId).getData();
        if(bookConfigModel!=null) {
            setTitle(bookConfigModel.getTitle());
        }


        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setColors(bookId);
    }

    public static class SurveyFragment extends AbstractFragment {

        //region Views

        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;

        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        private Unbinder unbinder;

        //endregion

        private BookSurveyRecyclerAdapter adapter;
        /**
         * Survey group last read from the database; null means nothing local was found, which
         * setupView uses to decide whether to show the spinner.
         */
        private SurveyDatabaseService.SurveyGroup cachedModel;

        private int bookId;

        //region Initializers and lifecycle

        public static SurveyFragment newInstance(int bookId) {
            SurveyFragment fragment = new SurveyFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = getArguments().getInt("bookId");
            // Reading local data here, before the view exists, lets onCreateView fill the list at
            // once without waiting for the network.
            cachedModel = SurveyDatabaseService.getSurveysByState(getContext(),bookId);
            EventBus.getDefault().register(this);

        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            // setupView has to come first because it creates the adapter that updateAdapter clears
            // and refills.
            setupView();
            if (cachedModel != null) {
                updateAdapter();
            }

            // Runs on every view creation, so a recreated view fetches the surveys again.
            loadSurveys();

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // After this the bound view fields are null, so no code may touch them until the view
            // is bound again.
            unbinder.unbind();
            EventBus.getDefault().unregister(this);
        }


        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType actionType) {
            // Only REFRESH_SURVEYS reloads the list; any other action type is ignored. MAIN
            // delivery keeps the adapter on the UI thread.
            if(EventBusActionType.REFRESH_SURVEYS==actionType)
                updateAdapter();
        }

        //endregion

        //region Requests and callbacks

        private void loadSurveys() {

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_survey_title, R.string.empty_survey);
            emptyText.setVisibility(View.GONE);

            // The request carries the book id and the session id stored on the device.
            BookSurveyRequest request = new BookSurveyRequest();
            request.setBookId(bookId);
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            V3BookService.getInstance(getContext()).getSurveys(request,new V3BookService.BookSurveyListener(){

                @Override
                public void onEndpointDeprecated() {

                    // A deprecated endpoint is handed to the host activity's client check; the
                    // cast expects the host to be an AbstractActivity.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onBookSurveyError(final APIError error) {
                    if (getActivity()!=null) {
                        // View changes are posted to the UI thread, and getActivity is read again
                        // inside because the fragment may have been detached by the time the
                        // runnable runs.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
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
                public void onBookSurveys(final BookSurveysModel model) {
                    // The outer check drops the reply when the fragment is already gone; the inner
                    // isAdded check repeats it because the runnable runs later.
                    if (getActivity()!=null && isAdded() && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                    // The list is rebuilt from the database, not from the reply
                                    // model.
                                    updateAdapter();
                                }
                            }
                        });
                    }
                }});
        }

        //endregion

        //region Setup and state updates

        private void setupView() {

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            listView.setScrollBarColor(activity.getBookColor());

            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_survey_title, R.string.empty_survey);
            emptyText.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);

            adapter = new BookSurveyRecyclerAdapter(getContext(), bookId);
            adapter.setListener(new BookSurveyRecyclerAdapter.SurveyListener() {
                @Override
                public void onSurveyPressed(int position) {

                    // Both lookups use the tapped adapter position; the progress model may be null
                    // for a survey that has not been started.
                    SurveyConfigModel surveyConfigModel = adapter.getSurveyConfigModel(position);
                    SurveyProgressModel surveyProgressModel = adapter.getSurveyProgressModel(position);

                    // A survey with a null or empty question list does nothing when tapped.
                    if (surveyConfigModel.getQuestions() != null && surveyConfigModel.getQuestions().size() > 0) {

                        // Submitted surveys show results. Otherwise a non-author answers the next
                        // unanswered question, and an author goes straight to results. If no
                        // unanswered question is returned, the tap does nothing.
                        if (surveyProgressModel!=null && surveyProgressModel.isSubmitted()) {
                            Intent intent = SurveyResultsActivity.makeIntent(getContext(), bookId, surveyConfigModel.getId());
                            startActivity(intent);
                        } else if (!DatabaseService.isBookAuthor(getContext(), bookId)) {
                            SurveyQuestionModel questionModel = SurveyDatabaseService.getNextUnansweredSurveyQuestion(getContext(), bookId, surveyConfigModel.getId());
                            if (questionModel != null) {
                                Intent intent = SurveyAnswerActivity.makeIntent(getContext(), bookId, surveyConfigModel.getId(), questionModel.getId());
                                startActivity(intent);
                            }
                        } else {
                            Intent intent = SurveyResultsActivity.makeIntent(getContext(), bookId, surveyConfigModel.getId());
                            startActivity(intent);
                        }
                    }
                }
            });

            listView.setAdapter(adapter);

            // The spinner shows only when no local data exists; with cached data the list appears
            // at once while loadSurveys refreshes it.
            if (cachedModel == null) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }

        private void updateAdapter() {
            // Reading the database again keeps cachedModel equal to what the list shows. Calling
            // clear before addItems replaces the items instead of appending, and
            // notifyDataSetChanged redraws the whole list.
            cachedModel = SurveyDatabaseService.getSurveysByState(getContext(),bookId);
            adapter.clear();
            adapter.addItems(cachedModel);
            adapter.notifyDataSetChanged();
        }

        //endregion

    }

}
