/*
 * Lists the saved user queries of the last viewed book in pages. The list can be narrowed by
 * search text and by a switch that keeps only the current user's queries. The activity only hosts
 * the fragment, which owns the whole flow. loadResults sends a paged request, the callback posts
 * the reply to the UI thread, and appendResults adds the rows and updates the paging state. A
 * scroll listener then asks for the next page near the end of the list. Search, the switch and
 * scrolling share the fields loading, initialized, hasMore and requestSeq, which decide when a new
 * page may be requested and which replies are still current.
 */
package com.solvoto.devel.activity.announcement;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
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

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.QueriesRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.UserSegmentRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.segment.UserQueryListModel;
import com.solvoto.devel.model.segment.UserQueryModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SegmentQueriesActivity extends AbstractActivity {

    public static final String LOG_TAG = SegmentQueriesActivity.class.getName();


    /**
     * The flag decides what a tap on a row does: return the query id to the caller as the activity
     * result, or open that query's details.
     */
    public static Intent makeIntent(Context context, boolean returnResult){
        Intent intent = new Intent(context, SegmentQueriesActivity.class);
        intent.putExtra("returnResult",returnResult);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG,"onCreate called");

        setupToolbar();

        // On recreation the fragment manager restores the existing fragment, so adding another one
        // here would stack a second instance over it.
        if (savedInstanceState == null) {
            boolean returnResult = getIntent().getBooleanExtra("returnResult",false);
            SegmentQueriesFragment fragment = SegmentQueriesFragment.newInstance(returnResult);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    private void setupToolbar() {
        setTitle(getString(R.string.segments_title));
        showBackButton();
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    public static class SegmentQueriesFragment extends AbstractFragment {
        private static final String RETURN_RESULT = "returnResult";
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.toggle_created)
        SwitchCompat toggleCreatedSwitch;
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        TextView emptyText;
        @BindView(R.id.bottom_bar_layout)
        LinearLayout bottomBarLayout;
        private Unbinder unbinder;

        private QueriesRecyclerAdapter adapter;
        private int bookId;
        private String flexFilter;
        private boolean hasMore;
        private boolean returnResult;
        /**
         * Recorded on every scroll and restored after each append, so that notifyDataSetChanged
         * does not jump the list back to the top.
         */
        private int firstVisiblePosition;

        /**
         * Starts true so the scroll listener requests nothing until the first page has arrived
         * through appendResults.
         */
        private boolean loading = true;
        private int previousTotal;
        /**
         * Page size for the load in onCreateView. appendResults resets it to the number of loaded
         * rows, so a recreated view refetches all those rows in a single request.
         */
        private int limit = 50;
        private int visibleThreshold = 5;
        /**
         * Set to false whenever the list is reset and to true once a page has been appended.
         * Scroll paging waits for it, so it cannot fire against an emptied adapter.
         */
        private boolean initialized;
        private LinearLayoutManager layoutManager;
        private final int DEFAULT_PAGING_COUNT = 50;
        /**
         * Each request takes the next number, and a reply is applied only if its number is still
         * the latest. This drops stale replies when the filter changes faster than the server
         * answers.
         */
        private int requestSeq;


        public SegmentQueriesFragment(){
        }

        public static SegmentQueriesFragment newInstance(boolean returnResult){
            SegmentQueriesFragment fragment = new SegmentQueriesFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean(RETURN_RESULT,returnResult);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // The book is read once, when the fragment is created, and every request in this
            // fragment uses it.
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            returnResult = getArguments().getBoolean(RETURN_RESULT);
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG,"onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.queries_layout, container, false);

            unbinder = ButterKnife.bind(this, view);

            setupView();
            // The first page always starts at offset 0 with the current filter, which is null
            // until the user types.
            loadResults(0, limit, flexFilter);

            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.cab_search, menu);

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchMenuItem = menu.findItem(R.id.search_action);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setQueryHint(getString(R.string.queries_search));
            searchView.requestFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView's default handling. The list
                    // is already updated on every text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Each change resets the list and reloads from offset 0. Because requestSeq is
                    // bumped, only the reply to the latest text is shown.
                    initialized = false;
                    flexFilter = newText;
                    adapter.clearItems();
                    loadResults(0, DEFAULT_PAGING_COUNT, newText);
                    return true;
                }
            });
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG,"onDestroyView called");
            super.onDestroyView();
            // Unbinding clears the view fields and click listeners once the view is gone.
            unbinder.unbind();
        }

        @OnClick(R.id.toggle_created)
        public void toggleCreatedListener(){
            // Switching between all queries and the user's own queries invalidates the loaded
            // rows, so the list restarts from offset 0 with the progress overlay shown.
            initialized = false;
            adapter.clearItems();
            progressLayout.setVisibility(View.VISIBLE);
            loadResults(0, DEFAULT_PAGING_COUNT, flexFilter);
        }

        @OnClick(R.id.previous)
        public void previousListener(){
            getActivity().finish();
        }

        private void setupView(){
            adapter = new QueriesRecyclerAdapter(getActivity(), new ArrayList<UserQueryModel>());
            // The spinner, switch thumb, scrollbar and bottom bar are tinted with the current
            // book's color.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);
            toggleCreatedSwitch.getThumbDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            listView.setScrollBarColor(activity.getBookColor());
            bottomBarLayout.setBackgroundColor(activity.getBookColor());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.addItemDecoration(new DividerItemDecoration(getActivity()));
            listView.setAdapter(adapter);

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // Paging triggers when the rows left below the visible window are within
                    // visibleThreshold of the first visible row. With 10 visible, 51 total and the
                    // first visible row at 37, the check is 41 <= 42, so the next page loads.
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    if (!loading && hasMore && initialized && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold)) {
                        if (adapter.getItemCount() > 0){
                            // With 50 rows plus the loading row the count is 51, so the next
                            // request starts at offset 50.
                            loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT, flexFilter);
                        }else{
                            // An empty adapter has no loading row to subtract, so the request
                            // starts from the beginning.
                            loadResults(0, DEFAULT_PAGING_COUNT, flexFilter);
                        }
                        // Blocks duplicate requests from further scroll events until appendResults
                        // or a failed request clears it.
                        loading = true;
                    }
                }
            });

            adapter.setListener(new QueriesRecyclerAdapter.QueriesListener() {
                @Override
                public void onSelected(int position) {
                    // In result mode the activity finishes with the query id under "queryId".
                    // Otherwise the details screen opens and this list stays on the back stack.
                    UserQueryModel model = adapter.getQuery(position);
                    if (returnResult){
                        Intent intent = new Intent();
                        intent.putExtra("queryId", model.getId());
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().finish();
                    } else {
                        Intent intent = SegmentQueryDetailsActivity.makeIntent(getContext(), model.getId());
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * Builds a request for one page of the book's queries. Offset and limit count rows, and
         * the filter may be null.
         */
        private void loadResults(final int offset, final int limit, String flexFilter){
            UserSegmentRequest request = new UserSegmentRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setOffset(offset);
            request.setLimit(limit);
            request.setFlexFilter(flexFilter);
            // The sequence number is captured before the asynchronous call, so the callbacks can
            // compare it with the latest value later.
            final int requestNo = ++requestSeq;

            // When checked, the server is asked only for queries owned by the current account
            // user.
            if (toggleCreatedSwitch.isChecked()){
                request.setOwnerUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            }

            V3GlobalService.getInstance(getContext()).getUserQueries(request, new V3GlobalService.UserQueryListener() {

                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint hands over to the activity's client check and does not
                    // touch the list.
                    if (getActivity() != null){
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserQueries(final UserQueryListModel model) {
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The reply is ignored if the view is gone or a newer request has
                                // started. In that case loading stays as the newer request left
                                // it.
                                if (getView() == null || requestNo != requestSeq) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                // hasMore must be set before appendResults, which uses it to
                                // decide whether a loading row stays at the end.
                                hasMore = model.isHasMore();

                                // A null or empty page still goes through appendResults, so the
                                // loading row is removed and the empty text is updated.
                                if (model.getQueries() != null && model.getQueries().size() > 0){
                                    appendResults(model.getQueries());
                                } else {
                                    appendResults(new ArrayList<UserQueryModel>());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUserQueriesFailed(final APIError error) {
                    if (getActivity() != null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading lets a later scroll retry the same page after
                                // the error.
                                loading = false;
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
            });
        }

        /**
         * While more pages exist, a loading row stays as the last item. On the last page it is
         * removed, and the empty text shows only when no rows are listed.
         */
        private void appendResults(List<UserQueryModel> results){

            if (hasMore) {
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                // The trailing loading row is excluded. For example, 100 rows plus the loading row
                // give a count of 101 and a limit of 100.
                this.limit = adapter.getItemCount() - 1;
                emptyText.setVisibility(View.GONE);
            } else {
                adapter.removeLoadingItem();
                if (results != null && results.size() > 0) {
                    adapter.addLineItems(results);
                }
                adapter.notifyDataSetChanged();
                // Only the final page decides whether the empty text appears, so it shows only
                // when no row was ever added.
                emptyText.setVisibility(adapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                this.limit = adapter.getItemCount();
            }

            // The position restore runs after the adapter has been refreshed, so the index refers
            // to the new item list.
            listView.scrollToPosition(firstVisiblePosition);
            // Both flags are cleared only after the rows are in place, so the scroll listener can
            // then ask for the next page.
            initialized = true;
            loading = false;
        }
    }
}
