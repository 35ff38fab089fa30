/*
 * Lets the user build a list of query criteria and save them as a query plus a segment. The
 * activity sets the title, back button and book colors, and adds the fragment only on first
 * creation. The fragment keeps the criteria in its adapter. It adds one criterion from a builder
 * activity, appends the criteria of a chosen existing query, and removes items through the
 * adapter's delete callback. Next opens a naming dialog, and its result starts a chain of
 * requests: create the query, then create a segment from the returned query id, then open that
 * segment's details.
 */
package com.solvoto.devel.activity.announcement;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.SegmentCriterionListRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.AddUserSegmentRequest;
import com.solvoto.devel.communication.book.UserSegmentQueryDetailsRequest;
import com.solvoto.devel.dialog.CreateQueryAndSegmentDialogFragment;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.segment.CreateUserQueryRequestModel;
import com.solvoto.devel.model.segment.CreateUserQueryResponseModel;
import com.solvoto.devel.model.segment.CreateUserSegmentResponse;
import com.solvoto.devel.model.segment.UserQueryCriterionModel;
import com.solvoto.devel.model.segment.UserQueryModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.DividerItemDecoration;

import java.util.ArrayList;

public class SegmentCriteriaListActivity extends AbstractActivity {
    public static final String LOG_TAG = SegmentCriteriaListActivity.class.getName();

    public static Intent makeIntent(Context context) {
        return new Intent(context, SegmentCriteriaListActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy in the container.
        if (savedInstanceState == null) {
            final SegmentCriteriaListFragment fragment = SegmentCriteriaListFragment.newInstance();

            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment)
                .commit();
        }
    }

    private void setupToolbar() {
        setTitle(getString(R.string.segments_title));
        showBackButton();

        // Toolbar colors come from the last viewed book, the same book id the fragment sends in
        // its requests.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    public static class SegmentCriteriaListFragment extends AbstractFragment {
        /**
         * Request codes let onActivityResult tell apart results from the builder activity, the
         * naming dialog and the queries screen.
         */
        private final int RC_CRITERIA_BUILDER = 10;
        private final int RC_CREATE_QUERY_AND_SEGMENT = 11;
        private final int RC_QUERIES = 12;

        public static SegmentCriteriaListFragment newInstance() {
            return new SegmentCriteriaListFragment();
        }

        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list_empty_layout)
        LinearLayout emptyLayout;
        @BindView(R.id.criteria_label)
        TextView criteriaText;
        @BindView(R.id.bottom_bar_layout)
        LinearLayout bottomBarLayout;
        private Unbinder unbinder;

        private SegmentCriterionListRecyclerAdapter adapter;
        private LinearLayoutManager layoutManager;
        /**
         * Holds only the list restored from saved state, until setupView hands it to the adapter;
         * it is null on a fresh start.
         */
        private ArrayList<UserQueryCriterionModel> listItems;

        /**
         * Read once in onCreate and sent with every request, so later book changes do not affect
         * an open screen.
         */
        private int bookId;


        @Override
        public void onCreate(@Nullable final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            // The adapter is created here rather than in onCreateView, so it and its items outlive
            // a destroyed and recreated view while the fragment instance lives.
            adapter = new SegmentCriterionListRecyclerAdapter(getContext(), new ArrayList<UserQueryCriterionModel>());
        }

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            final View view = getActivity().getLayoutInflater()
                .inflate(R.layout.criteria_list_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            if (savedInstanceState != null) {
                // Reads the key written in onSaveInstanceState; setupView then applies it to the
                // adapter.
                listItems = savedInstanceState.getParcelableArrayList("criterionModels");
            }

            setupView();

            return view;
        }

        @Override
        public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
            // Appends the builder's single criterion to the adapter's current list, redraws it and
            // updates the empty-state view.
            if (requestCode == RC_CRITERIA_BUILDER && resultCode == Activity.RESULT_OK) {
                final UserQueryCriterionModel model = data.getParcelableExtra("criterionModel");
                final ArrayList<UserQueryCriterionModel> list = adapter.getItems();
                list.add(model);
                adapter.setItems(list);
                adapter.notifyDataSetChanged();
                setEmptyView();
            }
            else if (requestCode == RC_CREATE_QUERY_AND_SEGMENT && resultCode == Activity.RESULT_OK) {
                // Both names are optional extras; a missing one stays null, and the request
                // builders then skip setting that title.
                String queryName = null;
                String segmentName = null;
                if (data.hasExtra("queryName")) {
                    queryName = data.getStringExtra("queryName");
                }
                if (data.hasExtra("segmentName")) {
                    segmentName = data.getStringExtra("segmentName");
                }
                processAddQuery(queryName, segmentName);
            }
            else if (requestCode == RC_QUERIES && resultCode == Activity.RESULT_OK) {
                // A missing queryId extra becomes 0, which is still passed on to the load request.
                final int queryId = data.getIntExtra("queryId", 0);
                processLoadQuery(queryId);
            }
            super.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public void onSaveInstanceState(final Bundle outState) {
            super.onSaveInstanceState(outState);

            // Saves the adapter's live list, including criteria added, loaded or deleted since the
            // screen opened.
            outState.putParcelableArrayList("criterionModels", adapter.getItems());
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");

            super.onDestroyView();
            // Clears the bound view fields after the view is destroyed; the adapter and its items
            // are kept.
            unbinder.unbind();
        }

        @OnClick(R.id.select_existing_query)
        public void selectExistingQueryListener() {
            final Intent intent = SegmentQueriesActivity.makeIntent(getContext(), true);
            startActivityForResult(intent, RC_QUERIES);
        }

        @OnClick(R.id.add_criteria_layout)
        public void addCriteriaListener() {
            final Intent intent = SegmentCriteriaBuilderActivity.makeIntent(getContext());
            startActivityForResult(intent, RC_CRITERIA_BUILDER);
        }

        @OnClick(R.id.next)
        public void nextListener() {
            // Next needs at least one criterion; with an empty list it only shows an error dialog.
            if (adapter.getItemCount() == 0) {
                new MaterialDialog.Builder(getContext())
                        .content(R.string.queries_criteria_list_submit_error)
                        .positiveText(android.R.string.ok)
                        .show();
            }
            else {
                final CreateQueryAndSegmentDialogFragment dialogFragment = CreateQueryAndSegmentDialogFragment.newInstance();
                // The target fragment and request code let the dialog's result come back to this
                // fragment's onActivityResult as RC_CREATE_QUERY_AND_SEGMENT.
                dialogFragment.setTargetFragment(this, RC_CREATE_QUERY_AND_SEGMENT);
                dialogFragment.show(getFragmentManager(), CreateQueryAndSegmentDialogFragment.DIALOG_TAG);
            }
        }

        @OnClick(R.id.previous)
        public void previousListener() {
            // Previous closes the whole activity, since the fragment is its only content.
            getActivity().finish();
        }

        private void setupView() {
            // Tints the spinner with the book color and hides the progress overlay until a request
            // starts.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.GONE);

            listView.setScrollBarColor(activity.getBookColor());
            bottomBarLayout.setBackgroundColor(activity.getBookColor());

            listView.addItemDecoration(new DividerItemDecoration(getContext()));
            criteriaText.setTextColor(activity.getBookColor());

            // Deleting re-renders the whole list and updates the empty-state view. For example,
            // removing the only criterion shows the empty layout again.
            adapter.setListener(new SegmentCriterionListRecyclerAdapter.SegmentCriterionListener() {
                @Override
                public void onCriterionDelete(final int position) {
                    final UserQueryCriterionModel model = adapter.getItem(position);
                    adapter.getItems().remove(model);
                    adapter.notifyDataSetChanged();
                    setEmptyView();
                }
            });

            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            // Restored items replace the adapter's list only after recreation; on a fresh start
            // the adapter keeps whatever it already holds.
            if (listItems != null) {
                adapter.setItems(listItems);
                adapter.notifyDataSetChanged();
                setEmptyView();
            }
        }

        private void processAddQuery(final String queryName, final String segmentName) {
            // The overlay shown here stays visible through the later segment request; it is hidden
            // only on a failure or after the segment is created.
            progressLayout.setVisibility(View.VISIBLE);
            final CreateUserQueryRequestModel request = new CreateUserQueryRequestModel();
            if (!TextUtils.isEmpty(queryName)) {
                request.setTitle(queryName);
            }
            // The adapter converts its criterion models into the form the create-query request
            // expects.
            request.setCriteria(adapter.getConvertedCriterionModels());
            request.setBookId(bookId);

            V3GlobalService.getInstance(getContext()).addUserQuery(request, new V3GlobalService.AddUserQueryListener() {

                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint only triggers the activity's client check; the
                    // progress overlay is left as it is.
                    if (getActivity() != null) {
                        final AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserQueryAdded(final CreateUserQueryResponseModel response) {
                    if (getActivity() != null) {
                        // Each callback does nothing once the fragment is detached, and otherwise
                        // switches to the UI thread before touching views.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Chains the second request, passing the new query's id and the
                                // segment name captured from the dialog.
                                processAddSegmentRequest(response.getUserQueryId(), segmentName);
                            }
                        });
                    }
                }

                @Override
                public void onUserQueryAddedFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded is checked before touching the overlay, since the
                                // fragment may have been removed between posting and running.
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                final AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        private void processLoadQuery(final int userQueryId) {
            // Loading a saved query sends the session id, the chosen query id and the current book
            // id.
            progressLayout.setVisibility(View.VISIBLE);
            final UserSegmentQueryDetailsRequest request = new UserSegmentQueryDetailsRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserQueryId(userQueryId);
            request.setBookId(bookId);

            V3GlobalService.getInstance(getContext()).getUserQuery(request, new V3GlobalService.UserSegmentQueryDetailsListener() {

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        final AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegmentQuery(final UserQueryModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                // Loaded criteria are appended to the existing ones, not replacing
                                // them. For example, 2 current criteria plus a query with 3 leaves
                                // 5 in the list.
                                adapter.getItems().addAll(model.getCriteria());
                                adapter.notifyDataSetChanged();
                                setEmptyView();
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentQueryFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                final AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }
            });
        }

        private void processAddSegmentRequest(final int userQueryId, final String segmentName) {
            // No progress call here, because the overlay shown in processAddQuery is still
            // visible.
            final AddUserSegmentRequest request = new AddUserSegmentRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setUserQueryId(userQueryId);
            // An empty or null segment name leaves the title unset on the request.
            if (!TextUtils.isEmpty(segmentName)) {
                request.setTitle(segmentName);
            }

            V3GlobalService.getInstance(getContext()).addUserSegment(request, new V3GlobalService.AddUserSegmentListener() {

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        final AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegmentAdded(final CreateUserSegmentResponse response) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                // Opens the new segment's details on top of this screen; this
                                // activity is not finished, so going back returns to the criteria
                                // list.
                                final Intent intent = SegmentDetailsActivity.makeIntent(getContext(), response.getUserSegmentId());
                                startActivity(intent);
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentAddedFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }

                                final AbstractActivity activity = (AbstractActivity)getActivity();
                                if (activity != null) {
                                    activity.showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

            });
        }

        private void setEmptyView() {
            // The empty layout is visible exactly when the adapter holds no criteria.
            if (adapter.getItems().size() == 0) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
            else {
                emptyLayout.setVisibility(View.GONE);
            }
        }
    }
}
