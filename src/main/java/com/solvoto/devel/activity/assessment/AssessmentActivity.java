/*
 * Shows the assessments of one book. The activity titles its toolbar from the stored book config,
 * fetches the book data once, and then adds a fragment that lists the assessments. The fragment
 * first fills its list from the local store, always asks the service for fresh assessments, and
 * re-reads the store when the reply arrives or when a REFRESH_ASSESSMENT event is posted on the
 * EventBus. The book id passes from the intent extra into the fragment arguments, so the activity
 * and the fragment read the same key. Tapping a row opens either the results screen or the details
 * screen, depending on the stored exam state.
 */
package com.solvoto.devel.activity.assessment;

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
import com.solvoto.devel.adapter.BookAssessmentRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.assessment.BookAssessmentRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.assessment.AssessmentConfigListHashModel;
import com.solvoto.devel.model.assessment.AssessmentConfigModel;
import com.solvoto.devel.model.assessment.AssessmentConfigSummaryResponseHashModel;
import com.solvoto.devel.model.assessment.AssessmentListResponseModel;
import com.solvoto.devel.model.assessment.AssessmentProgressModel;
import com.solvoto.devel.model.assessment.ExamStateEnum;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Lists one book's assessments. The book id travels as the "bookId" extra and defaults to 0 when
 * the extra is missing.
 */
public class AssessmentActivity extends AbstractActivity {

    private static final String LOG_TAG = AssessmentActivity.class.getName();

    /**
     * Packs the book id under the "bookId" key that onCreate, onGetBookAll and setupToolbar each
     * read back, so all four must keep the same key.
     */
    public static Intent makeIntent(Context context, int bookId) {
        Intent intent = new Intent(context, AssessmentActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");

        super.onCreate(savedInstanceState);

        // Runs on every creation, recreation included, unlike the fetch below, so the title and
        // colours are set even when the fragment is restored rather than added.
        setupToolbar();
        // On recreation the fragment manager restores the fragment that was already added, so
        // the book data is fetched and the fragment added only while the container holds none.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            // The spinner stays visible until onGetBookAll hides it again, just before the
            // fragment is added.
            showProgressBar();
            int bookId = getIntent().getIntExtra("bookId", 0);
            getBookAllData(bookId);
        }
    }

    /**
     * Callback for the book data requested in onCreate. The model itself goes unused, because the
     * fragment reads what it needs from the local store. commitAllowingStateLoss lets the add go
     * through even when the reply arrives after the activity saved its state. If that add is then
     * lost, the container is empty on recreation, so onCreate fetches and adds again.
     */
    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        hideProgressBar();

        int bookId = getIntent().getIntExtra("bookId", 0);

        Fragment fragment = AssessmentFragment.newInstance(bookId);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitAllowingStateLoss();
    }

    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);

        // When nothing is stored for the book, the title is left as it was.
        BookAllModelDataManager bookAllModelDataManager = new BookAllModelDataManager(this);
        BookConfigModel bookConfigModel = bookAllModelDataManager.selectBookConfigById(bookId).getData();
        if (bookConfigModel != null) {
            setTitle(bookConfigModel.getTitle());
        }

        // getSupportActionBar is null when no action bar is installed, so the up arrow is enabled
        // only when one exists.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        setColors(bookId);
    }

    /**
     * The list is built from the locally stored assessments and their progress, refreshed after
     * the network request or a REFRESH_ASSESSMENT event.
     */
    public static class AssessmentFragment extends AbstractFragment {

        //region Views

        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;

        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        /**
         * Held from onCreateView to onDestroyView. The binding it returns nulls the four view
         * fields on unbind, which is why the network callbacks test listView for null before
         * touching any view.
         */
        private Unbinder unbinder;

        //endregion

        private BookAssessmentRecyclerAdapter adapter;
        /**
         * Result of the latest read of the local store, replaced by each updateAdapter call.
         * Outside updateAdapter only whether getData() is null matters, to choose between showing
         * the spinner and showing cached rows.
         */
        private AssessmentConfigListHashModel cachedModel;

        /**
         * Read from the fragment arguments in onCreate. It keys both the store lookups and the
         * network request.
         */
        private int bookId;

        //region Initializers and lifecycle

        public static AssessmentFragment newInstance(int bookId) {
            // The framework restores fragment arguments when it recreates the fragment, which
            // constructor parameters would not survive, so the id goes into a Bundle.
            AssessmentFragment fragment = new AssessmentFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = getArguments().getInt("bookId");
            // Never null; its data is null when nothing is stored for the book.
            cachedModel = new BookAllModelDataManager(getContext()).selectAssessmentConfig(bookId);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            LogUtils.d(LOG_TAG, "onCreateView called");

            // attachToRoot is false because the fragment manager adds the returned view to the
            // container itself.
            View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
            // Must come before setupView, which uses every bound view.
            unbinder = ButterKnife.bind(this, view);
            // Registered here and unregistered in onDestroyView, so events arrive only while views
            // exist. EventBus rejects a second registration of the same subscriber, so the two
            // calls must stay paired.
            EventBus.getDefault().register(this);

            setupView();
            // Cached rows appear at once. With no cached data, setupView has already made the
            // spinner visible instead.
            if (cachedModel.getData() != null) {
                updateAdapter();
            }

            // The network request always runs, even when cached rows are already shown.
            loadAssessments();

            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            LogUtils.d(LOG_TAG, "onDestroyView called");
            // Both this and event delivery run on the main thread, so no event can be handled
            // between unbinding the views and unregistering.
            unbinder.unbind();
            EventBus.getDefault().unregister(this);
        }

        /**
         * MAIN mode delivers on the UI thread whatever thread posted the event, so updateAdapter
         * may touch views directly. Any other action type is ignored.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType actionType) {
            // Starting, answering, finishing or resetting an assessment stores new progress first.
            if (EventBusActionType.REFRESH_ASSESSMENT == actionType) {
                updateAdapter();
            }
        }

        //endregion

        //region Requests and callbacks

        private void loadAssessments() {
            BookAssessmentRequest request = new BookAssessmentRequest();
            // The request carries the book id and the current session id.
            request.setBookId(bookId);
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            // The callbacks post their view work through runOnUiThread, and each first checks
            // getActivity(), since the fragment may be detached by the time the reply arrives.
            V3BookService.getInstance(getContext()).getAssessments(request, new V3BookService.BookAssessmentListener() {

                @Override
                public void onEndpointDeprecated() {
                    // Hands the deprecated-endpoint case to the activity's client check; nothing
                    // on this screen changes.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onBookAssessmentError(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Views may have been unbound between the post and the run, so a
                                // non-null listView serves as proof that the bindings are still
                                // live.
                                if (isAdded() && listView != null) {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                // The activity is read again inside run because it may have gone
                                // since the post.
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBookAssessments(final AssessmentListResponseModel model) {
                    // Replies for a fragment that is no longer added are dropped without touching
                    // any view.
                    if (getActivity() != null && isAdded() && !isDetached()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside run, because the posted work may execute
                                // after onDestroyView.
                                if (isAdded() && listView != null) {
                                    progressLayout.setVisibility(View.GONE);
                                    // The service has stored the response; the rows are re-read
                                    // from the local store.
                                    updateAdapter();
                                }
                            }
                        });
                    }
                }
            });
        }

        //endregion

        //region Setup and state updates

        private void setupView() {

            // activity is the field inherited from AbstractFragment, so this needs the fragment
            // attached. The spinner and the scroll bar both take the book colour.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            listView.setScrollBarColor(activity.getBookColor());

            // The empty layout starts hidden; updateAdapter shows it when the list ends up with no
            // rows.
            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_assessments_title, R.string.empty_assessments);
            emptyText.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);

            // A new adapter is made for each view, and only updateAdapter adds rows to it.
            adapter = new BookAssessmentRecyclerAdapter(getContext(), bookId);
            adapter.setListener(new BookAssessmentRecyclerAdapter.AssessmentListener() {
                @Override
                public void onAssessmentPressed(int position) {
                    AssessmentConfigModel configModel = adapter.getAssessmentConfigModel(position);
                    AssessmentProgressModel progressModel = adapter.getAssessmentProgressModel(position);
                    // A row with no stored progress gives a null state, which falls to the details
                    // branch. For example, progress in GRADING opens AssessmentCompleteActivity,
                    // while no progress opens AssessmentDetailActivity. Both receive the book id
                    // and the assessment's config id.
                    ExamStateEnum examState = progressModel != null ? progressModel.getExamState() : null;

                    // A finished exam (passed, not passed or awaiting grading) opens its results.
                    // Not taken and in progress open the details, which start or resume it.
                    Intent intent;
                    if (ExamStateEnum.SUCCEEDED == examState || ExamStateEnum.FAILED == examState
                            || ExamStateEnum.GRADING == examState) {
                        intent = AssessmentCompleteActivity.makeIntent(getContext(), bookId, configModel.getId());
                    } else {
                        intent = AssessmentDetailActivity.makeIntent(getContext(), bookId, configModel.getId());
                    }
                    startActivity(intent);
                }
            });

            listView.setAdapter(adapter);

            // The spinner shows only while no cached data exists.
            if (cachedModel.getData() == null) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }
        }

        private void updateAdapter() {
            // Re-reads the store each time instead of using the network model, so network replies
            // and refresh events take the same path.
            cachedModel = new BookAllModelDataManager(getContext()).selectAssessmentConfig(bookId);

            List<AssessmentConfigModel> assessments = new ArrayList<>();
            // Missing data, a missing assessment list and summaries with null data are all skipped
            // rather than failing. For example, three summaries with one null give two rows and
            // the empty layout stays hidden, while none give zero rows and it appears.
            if (cachedModel.getData() != null && cachedModel.getData().getAssessments() != null) {
                for (AssessmentConfigSummaryResponseHashModel hashModel : cachedModel.getData().getAssessments()) {
                    if (hashModel.getData() != null) {
                        assessments.add(hashModel.getData());
                    }
                }
            }

            // Cleared before refilling, so repeated refreshes replace the rows.
            adapter.clear();
            adapter.addItems(assessments);
            adapter.notifyDataSetChanged();

            emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }

        //endregion

    }

}
