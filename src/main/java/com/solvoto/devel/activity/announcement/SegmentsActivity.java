/*
 * Shows a paged, searchable list of user segments for the last viewed book. The activity hosts
 * SegmentsFragment, which sends requests to V3GlobalService with an offset, limit, search filter
 * and optional owner id. Each response is applied on the UI thread through appendResults, which
 * keeps a trailing loading row while the server reports more pages. Search text changes and toggle
 * clicks clear the list, raise requestGeneration and reload from offset 0, and the scroll listener
 * asks for the next page near the end. The loading, hasMore and initialized flags decide when a
 * scroll may start a request.
 */
package com.solvoto.devel.activity.announcement;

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
import com.solvoto.devel.adapter.SegmentsRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.UserSegmentRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.segment.UserSegmentListModel;
import com.solvoto.devel.model.segment.UserSegmentModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class SegmentsActivity extends AbstractActivity {

    /**
     * Also used as the log tag by the nested fragment.
     */
    public static final String LOG_TAG = SegmentsActivity.class.getName();

    public static Intent makeIntent(Context context) {
        return new Intent(context, SegmentsActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // After a recreation the fragment manager restores the existing fragment, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            SegmentsFragment fragment = SegmentsFragment.newInstance();
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        setTitle(getString(R.string.segments_title));
        showBackButton();
        // Uses the same last viewed book id that the fragment reads in its onCreate.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    public static class SegmentsFragment extends AbstractFragment {

        /**
         * These fields are filled by the view binding in onCreateView and set to null again in
         * onDestroyView.
         */
        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.list_empty) TextView emptyText;
        @BindView(R.id.toggle_created) SwitchCompat toggleCreatedSwitch;
        @BindView(R.id.list) CustomScrollBarRecyclerView listView;
        @BindView(R.id.bottom_bar_layout) LinearLayout bottomBarLayout;

        /**
         * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
         */
        private Unbinder unbinder;

        private SegmentsRecyclerAdapter adapter;

        /**
         * Read once in onCreate and sent with every request.
         */
        private int bookId;
        /**
         * False from a list reset until the first page is appended, which stops the scroll
         * listener from paging a list that is being refilled.
         */
        private boolean initialized;

        // Paging/infinite scrolling
        private boolean loading = true;
        private int previousTotal;
        /**
         * Taken from the latest response. It decides whether appendResults keeps a loading row and
         * whether scrolling may request more.
         */
        private boolean hasMore;
        /**
         * Rewritten after every page to the number of loaded rows. A recreated view then reloads
         * that many rows from offset 0. For example, 51 adapter items with more to come gives 50.
         */
        private int limit = 50;
        /**
         * Page size for every request except the one in onCreateView, which uses limit.
         */
        private final int DEFAULT_PAGING_COUNT = 50;
        private int visibleThreshold = 5;
        private LinearLayoutManager layoutManager;
        /**
         * Updated on each scroll and reused by appendResults to restore the position after
         * notifyDataSetChanged.
         */
        private int firstVisiblePosition;

        /**
         * The latest search text, null until the user types, sent with every request.
         */
        private String flexFilter;

        // Bumped whenever the list is cleared, so responses to earlier requests are dropped.
        private int requestGeneration;

        public static SegmentsFragment newInstance() {
            return new SegmentsFragment();
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = KnowledgeApp.getInstance().getLastViewedBookId();

            // Needed so that onCreateOptionsMenu runs and installs the search view.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View v = getActivity().getLayoutInflater().inflate(R.layout.segments_layout, container, false);
            // Binding has to happen before setupView, which reads the bound views.
            unbinder = ButterKnife.bind(this, v);

            setupView();
            // Reapplies any stored filter, so a recreated view reloads with the same search.
            loadResults(0, limit, flexFilter);

            return v;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.cab_search, menu);

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchMenuItem = menu.findItem(R.id.search_action);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setQueryHint(getString(R.string.segments_search_hint));

            searchView.requestFocus();
            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the search view, because filtering already
                    // happens on each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    // initialized is cleared first so scroll events caused by clearing cannot
                    // request a page, and the generation is raised before clearing so responses to
                    // earlier requests are ignored.
                    initialized = false;
                    flexFilter = query;
                    requestGeneration++;
                    adapter.clearItems();
                    loadResults(0, DEFAULT_PAGING_COUNT, query);

                    return true;
                }
            });

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            // Unbinding after super nulls the bound fields. Pending responses check getView before
            // they touch them.
            unbinder.unbind();
        }

        @OnClick(R.id.toggle_created)
        public void toggleCreatedListener() {
            // Uses the same reset as a search change. loadResults reads the switch, so the new
            // request follows its new checked state.
            initialized = false;
            requestGeneration++;
            adapter.clearItems();
            // Shown here because the list was just emptied. The next successful response hides it.
            progressLayout.setVisibility(View.VISIBLE);
            loadResults(0, DEFAULT_PAGING_COUNT, flexFilter);
        }

        @OnClick(R.id.previous)
        public void previousListener() {
            // The previous button finishes the hosting activity.
            getActivity().finish();
        }

        private void setupView() {
            // The adapter starts empty and is recreated with every view, so a recreated view
            // depends on the reload in onCreateView.
            adapter = new SegmentsRecyclerAdapter(getActivity(), new ArrayList<UserSegmentModel>());

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            // The progress overlay is visible until a response arrives, and the empty text stays
            // hidden until a last page leaves no rows.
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
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Pages when the rows after the visible ones are within visibleThreshold. With
                    // 51 items and 10 visible, 41 <= first + 5, so it triggers once the first
                    // visible position is 36 or more.
                    if (!loading && hasMore && initialized && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold)) {
                        // When items exist, the count minus the trailing loading row gives the
                        // next offset.
                        if (adapter.getItemCount() > 0) {
                            // Offset the counter by 1 to account for the "Loading..." item at the end of the list.
                            loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT, flexFilter);
                        } else {
                            loadResults(0, DEFAULT_PAGING_COUNT, flexFilter);
                        }

                        // Set after the request is sent. appendResults or the failure callback
                        // clears it.
                        loading = true;
                    }
                }
            });

            adapter.setListener(new SegmentsRecyclerAdapter.SegmentsListener() {
                @Override
                public void onSelected(int position) {
                    // Opens the details screen for the tapped segment by its id.
                    UserSegmentModel segment = adapter.getSegment(position);
                    Intent intent = SegmentDetailsActivity.makeIntent(getContext(), segment.getId());
                    startActivity(intent);
                }
            });
        }

        private void loadResults(int offset, int limit, String flexFilter) {
            UserSegmentRequest request = new UserSegmentRequest();
            // The session id is read again for every request, not cached.
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setBookId(bookId);
            request.setOffset(offset);
            request.setLimit(limit);
            request.setFlexFilter(flexFilter);

            // When the switch is checked, only segments owned by the current account user are
            // requested.
            if (toggleCreatedSwitch.isChecked()) {
                request.setOwnerUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            }

            // Captured so the response can tell whether the list was reset after this request was
            // sent.
            final int generation = requestGeneration;

            V3GlobalService.getInstance(getContext()).getUserSegments(request, new V3GlobalService.UserSegmentListener() {

                @Override
                public void onEndpointDeprecated() {
                    // Only runs the client check while the fragment is still attached to an
                    // activity.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegments(final UserSegmentListModel model) {
                    if (getActivity() != null) {
                        // The response is moved to the UI thread before it touches views or the
                        // adapter.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops the response if the view is gone, because the bound fields
                                // are null, or if a reset happened after this request.
                                if (getView() == null || generation != requestGeneration) {
                                    return;
                                }

                                progressLayout.setVisibility(View.GONE);

                                hasMore = model.isHasMore();

                                // A null list and an empty list both go through appendResults, so
                                // the loading row, the empty text and the flags still update.
                                if (model.getSegments() != null && model.getSegments().size() > 0) {
                                    appendResults(model.getSegments());
                                } else {
                                    appendResults(new ArrayList<UserSegmentModel>());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentsFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The overlay is hidden only while attached. loading is cleared
                                // regardless, so a later scroll can retry.
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                loading = false;

                                // Looked up again because the activity may have gone since the
                                // check above.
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

        private void appendResults(List<UserSegmentModel> results) {
            // While more pages exist, the loading row is removed and added again so it stays the
            // last item after new rows.
            if (hasMore) {
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();

                // Minus 1 matches the offset used in onScrolled.
                limit = adapter.getItemCount() - 1;
                // Rows were just added or already exist, so the empty text stays hidden.
                emptyText.setVisibility(View.GONE);
            } else {
                // On a last page with no rows, only the loading row is removed, and the empty
                // text appears when no rows are left.
                if (results != null && results.size() > 0) {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results);
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(View.GONE);
                } else {
                    adapter.removeLoadingItem();
                    adapter.notifyDataSetChanged();
                    emptyText.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                }

                // There is no loading row on the last page, so the item count equals the number of
                // loaded rows.
                limit = adapter.getItemCount();
            }

            // Restores the position from the last scroll, because notifyDataSetChanged can move
            // the list.
            listView.scrollToPosition(firstVisiblePosition);
            // Both flags are set last, which lets the scroll listener request the next page.
            initialized = true;
            loading = false;
        }
    }
}
