/*
 * Runs a search screen. The activity hosts one SearchFragment and passes text submitted in the
 * toolbar to its search method. The fragment's filter list is the state everything else uses: the
 * chips draw from it, each request sends a copy of it, the add-filter screen starts from it and
 * replaces it, and instance state saves it. Every loadResults call gets a sequence number, and
 * only the newest response is applied. Offset 0 replaces the result list; a later offset appends
 * to it, and scrolling near the end starts those later loads.
 */
package com.solvoto.devel.activity.search;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.global.SearchRequestModel;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.layout.SearchAddFilterLayout;
import com.solvoto.devel.layout.SearchFilterLayout;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.search.SearchEntityTypeEnum;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.search.SearchModel;
import com.solvoto.devel.model.search.SearchResultModelV2;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches the site (bookId 0) or one book. The text typed in the toolbar becomes a TEXT filter and
 * goes with the filters the caller passed in to POST /api/search, 50 results a page. The filters
 * show as chips (a tap removes one); the add-filter chip opens SearchAddFilterPagingActivity, whose
 * "searchFilters" result replaces them. A tap on a result opens its screen.
 */
public class SearchActivity extends AbstractActivity {

    private static final String LOG_TAG = SearchActivity.class.getName();

    /**
     * bookId 0 means a site-wide search. Filters may be null; the fragment then starts with an
     * empty list.
     */
    public static Intent makeIntent(Context ctx, int bookId, ArrayList<SearchFilterModel> filters) {
        Intent intent = new Intent(ctx, SearchActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("searchFilters", filters);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");

        // A missing extra gives 0, which means a site-wide search and, through setColors(0), the
        // site's colours.
        int bookId = getIntent().getIntExtra("bookId", 0);
        setColors(bookId);
        setTitle(getString(R.string.search_title));
        showBackButton();

        // This runs only on first creation; after recreation the fragment manager restores the
        // fragment, and adding another would put two in the container.
        if (savedInstanceState == null) {
            ArrayList<SearchFilterModel> filters =
                    (ArrayList<SearchFilterModel>) getIntent().getSerializableExtra("searchFilters");
            Fragment fragment = SearchFragment.newInstance(bookId, filters);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_search, menu);

        MenuItem searchItem = menu.findItem(R.id.search_action);
        final SearchView searchView = (SearchView) searchItem.getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // The fragment is looked up on each submit rather than kept in a field, because
                // recreation replaces the instance.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                // Whitespace-only queries are ignored, and the trimmed text becomes the filter, so
                // "  tea " searches for "tea".
                if (fragment instanceof SearchFragment && !TextUtils.isEmpty(query.trim())) {
                    ((SearchFragment) fragment).search(query.trim());
                }
                searchView.clearFocus();
                // Handled here, so the SearchView starts no search intent of its own.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false leaves typing to the SearchView, so a search runs only on
                // submit.
                return false;
            }
        });
        // The screen opens with the search field ready for typing.
        searchItem.expandActionView();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Owns the filter list and the loaded results, and acts as the listener for both chip kinds.
     * Every change to the filters goes through showFilters and then a reload or a clear.
     */
    public static class SearchFragment extends AbstractFragment implements
            SearchFilterLayout.SearchFilterListener, SearchAddFilterLayout.SearchAddFilterListener {

        /**
         * Matches the add-filter screen's answer in onActivityResult.
         */
        private static final int RC_ADD_FILTER = 60;
        /**
         * Used as the request limit. The next page's offset is the number of results already held,
         * so pages follow each other as 0, 50, 100 and so on.
         */
        private final int DEFAULT_PAGING_COUNT = 50;

        private LinearLayout filtersLayout;
        private CustomScrollBarRecyclerView listView;
        private RelativeLayout progressLayout;
        private EmptyDataLayout emptyText;

        private int bookId;
        /**
         * Only used to name topic filters; 0 when the book has no stored community config.
         */
        private int communityId;
        /**
         * Never null after onCreate. The same list feeds the chips, the requests and the saved
         * state.
         */
        private ArrayList<SearchFilterModel> filters;
        /**
         * Results for the current filters, in the order the server sent them. The adapter reads
         * this list directly.
         */
        private ArrayList<SearchResultModelV2> results = new ArrayList<>();
        private ResultsAdapter adapter;
        /**
         * Taken from the last applied response. Scroll paging runs only while it is true.
         */
        private boolean hasMore;
        /**
         * True while the newest request is pending. It keeps the scroll listener from starting the
         * same page twice.
         */
        private boolean loading;
        /**
         * Incremented for each request. A response whose number no longer equals this count is
         * dropped, so an old page cannot land after a newer search.
         */
        private int requestCount;

        public static SearchFragment newInstance(int bookId, ArrayList<SearchFilterModel> filters) {
            SearchFragment fragment = new SearchFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putSerializable("searchFilters", filters);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = getArguments().getInt("bookId");
            filters = (ArrayList<SearchFilterModel>) getArguments().getSerializable("searchFilters");
            // Saved filters take priority over the arguments, because chips or text may have
            // changed since the fragment was created.
            if (savedInstanceState != null) {
                filters = (ArrayList<SearchFilterModel>) savedInstanceState.getSerializable("searchFilters");
            }
            if (filters == null) {
                filters = new ArrayList<>();
            }

            // Only a real book id can have a stored community config. For site-wide search,
            // communityId stays 0.
            if (bookId > 0) {
                CommunityConfigHashModel communityConfig = new BookAllModelDataManager(getContext())
                        .selectCommunityConfig(bookId);
                if (communityConfig != null && communityConfig.getData() != null) {
                    communityId = communityConfig.getData().getCommunityId();
                }
            }
            // Because the adapter is created here and not in onCreateView, it survives view
            // recreation together with the results list.
            adapter = new ResultsAdapter();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = inflater.inflate(R.layout.search_layout, container, false);
            filtersLayout = (LinearLayout) view.findViewById(R.id.filters_layout);
            listView = (CustomScrollBarRecyclerView) view.findViewById(R.id.list);
            progressLayout = (RelativeLayout) view.findViewById(R.id.progress_bar_layout);
            emptyText = (EmptyDataLayout) view.findViewById(R.id.list_empty);
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

            // The progress bar and the scrollbar are tinted with the host's book colour.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.GONE);
            emptyText.setWidgetIds(R.mipmap.ic_empty_96dp, R.string.search_empty_title, R.string.search_empty_text);
            emptyText.setVisibility(View.GONE);
            listView.setScrollBarColor(activity.getBookColor());

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // The next page is asked for when the last 5 rows come into view.
                    if (!loading && hasMore
                            && layoutManager.findLastVisibleItemPosition() >= results.size() - 5) {
                        // With 50 rows loaded, showing index 45 (45 >= 50 - 5) requests offset 50,
                        // the second page.
                        loadResults(results.size());
                    }
                }
            });

            // A search runs only if a text filter exists. Filters passed in without text show as
            // chips over an empty list. After recreation the results are fetched again from offset
            // 0.
            showFilters();
            if (getTextQuery() != null) {
                loadResults(0);
            }
            return view;
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Only the filters are saved. Results are fetched again instead of being stored.
            outState.putSerializable("searchFilters", filters);
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelling, or returning no data, leaves the filters as they were.
            if (requestCode == RC_ADD_FILTER && resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<SearchFilterModel> selected =
                        (ArrayList<SearchFilterModel>) data.getSerializableExtra("searchFilters");
                if (selected != null) {
                    // The returned list replaces the whole set, text filter included. If it holds
                    // no text filter, refresh empties the list instead of searching.
                    filters = selected;
                    showFilters();
                    refresh();
                }
            }
        }

        /**
         * Runs a new search for the typed text, which replaces any earlier text filter.
         */
        public void search(String query) {
            // Every existing TEXT filter is removed first, so at most one is left, and that one is
            // what getTextQuery reads.
            filters.removeAll(AppHelper.getSearchFiltersByType(filters, SearchFilterTypeEnum.TEXT));
            SearchFilterModel textFilter = new SearchFilterModel();
            textFilter.setFilterTypeId(SearchFilterTypeEnum.TEXT.getId());
            textFilter.setFilterQuery(query);
            filters.add(textFilter);
            showFilters();
            loadResults(0);
        }

        @Override
        public void onSearchAddFilterClicked() {
            // The current filters go along, so the other screen starts from what the chips show.
            Intent intent = SearchAddFilterPagingActivity.makeIntent(getActivity(), bookId, filters);
            startActivityForResult(intent, RC_ADD_FILTER);
        }

        @Override
        public void onSearchFilterClicked(FrameLayout layout, SearchFilterModel model) {
            // A location chip stands for all four location filters, a date chip for both dates.
            SearchFilterTypeEnum type = SearchFilterTypeEnum.findById(model.getFilterTypeId());
            if (type == SearchFilterTypeEnum.LOCATION_LATITUDE) {
                filters.removeAll(AppHelper.getSearchFiltersByType(filters, SearchFilterTypeEnum.LOCATION_LONGITUDE));
                filters.removeAll(AppHelper.getSearchFiltersByType(filters, SearchFilterTypeEnum.LOCATION_DISTANCE_LAT));
                filters.removeAll(AppHelper.getSearchFiltersByType(filters, SearchFilterTypeEnum.LOCATION_DISTANCE_LON));
            } else if (type == SearchFilterTypeEnum.DATE_START) {
                filters.removeAll(AppHelper.getSearchFiltersByType(filters, SearchFilterTypeEnum.DATE_END));
            }
            // The tapped filter itself is removed last. For a location chip it is the latitude
            // filter; for a date chip it is the start date.
            filters.remove(model);
            showFilters();
            // If the removed chip was the text filter, refresh clears the list instead of
            // searching.
            refresh();
        }

        /**
         * Searches again after a filter change, or clears the list when no text is left.
         */
        private void refresh() {
            if (getTextQuery() != null) {
                loadResults(0);
            } else {
                results.clear();
                hasMore = false;
                adapter.notifyDataSetChanged();
                // The empty view is also hidden, because it stands for a search that found
                // nothing, not for having no search at all.
                emptyText.setVisibility(View.GONE);
            }
        }

        /**
         * Returns the query of the first TEXT filter as a string, or null when there is none.
         */
        private String getTextQuery() {
            List<SearchFilterModel> textFilters = AppHelper.getSearchFiltersByType(filters, SearchFilterTypeEnum.TEXT);
            return textFilters.size() > 0 ? textFilters.get(0).getFilterQuery().toString() : null;
        }

        /**
         * One chip per shown filter type (the ones SearchFilterLayout can name), then the add chip.
         */
        private void showFilters() {
            filtersLayout.removeAllViews();
            for (SearchFilterModel filter : filters) {
                SearchFilterTypeEnum type = SearchFilterTypeEnum.findById(filter.getFilterTypeId());
                // Filters of types not listed here get no chip but are still sent with every
                // request. The longitude, distance and end-date filters appear through their
                // partner chip.
                if (type == SearchFilterTypeEnum.BOOK_ID || type == SearchFilterTypeEnum.FEATURE_ID
                        || type == SearchFilterTypeEnum.TEXT || type == SearchFilterTypeEnum.LOCATION_LATITUDE
                        || type == SearchFilterTypeEnum.DATE_START || type == SearchFilterTypeEnum.COMMUNITY_TOPIC_ID) {
                    filtersLayout.addView(new SearchFilterLayout(getContext(), filter, communityId, this));
                }
            }
            // The add chip always comes after the filter chips.
            filtersLayout.addView(new SearchAddFilterLayout(getContext(), this));
        }

        private void loadResults(final int offset) {
            // This request's number, compared with requestCount when its response arrives.
            final int requestNumber = ++requestCount;
            loading = true;
            progressLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            SearchRequestModel request = new SearchRequestModel();
            request.setSiteId(KnowledgeApp.getInstance().getSiteId());
            // The request gets a copy of the list, so filters added or removed while it is pending
            // do not change what it carries.
            request.setFilters(new ArrayList<>(filters));
            request.setOffset(offset);
            request.setLimit(DEFAULT_PAGING_COUNT);

            // Both response handlers switch to the UI thread, and do so only while the fragment
            // still has an activity.
            V3GlobalService.getInstance(getContext()).search(request, new V3GlobalService.SearchListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        ((AbstractActivity) getActivity()).performClientCheck();
                    }
                }

                @Override
                public void onSearchFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer request has started since this one, so its answer is
                                // dropped and the progress bar is left to the newer one.
                                if (requestNumber != requestCount) {
                                    return;
                                }
                                // The flag is cleared before the isAdded check. View work and the
                                // error dialog are skipped once the fragment is detached.
                                loading = false;
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                    ((AbstractActivity) getActivity()).showServerErrorDialog(error);
                                }
                            }
                        });
                    }
                }

                @Override
                public void onSearch(final SearchModel searchResults) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (requestNumber != requestCount) {
                                    return;
                                }
                                loading = false;
                                if (!isAdded()) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                // Offset 0 starts a new result set; any other offset appends a
                                // page to it.
                                if (offset == 0) {
                                    results.clear();
                                }
                                if (searchResults.getResults() != null) {
                                    results.addAll(searchResults.getResults());
                                }
                                // A response without query data counts as the last page.
                                hasMore = searchResults.getQuery() != null && searchResults.getQuery().isHasMore();
                                adapter.notifyDataSetChanged();
                                // The empty view appears only when no rows are held at all, not
                                // when a later page adds nothing.
                                emptyText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
                            }
                        });
                    }
                }
            });
        }

        private void openResult(SearchResultModelV2 result) {
            // A result with no entity references has nothing to open, so a tap on it does nothing.
            if (result.getEntityReferences() == null || result.getEntityReferences().isEmpty()) {
                return;
            }
            // From the site-wide search a hit may be in a book not downloaded yet: then the store
            // page opens instead.
            Intent intent = AppHelper.getIntentForSearchResult(getContext(), result, bookId == 0);
            // When no screen matches the result, nothing opens.
            if (intent != null) {
                startActivity(intent);
            }
        }

        /**
         * Two lines per result: its title (or body) and the kind of thing it is.
         */
        private class ResultsAdapter extends RecyclerView.Adapter<ResultsAdapter.ResultViewHolder> {

            @Override
            public ResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // A platform two-line row whose text1 and text2 views the holder binds.
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
                return new ResultViewHolder(view);
            }

            @Override
            public void onBindViewHolder(ResultViewHolder holder, int position) {
                final SearchResultModelV2 result = results.get(position);
                // TextUtils.isEmpty also treats a null title as empty, so the body is shown
                // instead.
                holder.titleText.setText(TextUtils.isEmpty(result.getTitle()) ? result.getBody() : result.getTitle());
                if (result.getEntityReferences() != null && !result.getEntityReferences().isEmpty()) {
                    // With several references, the last one in the list decides the label.
                    SearchEntityTypeEnum type = SearchEntityTypeEnum.findById(result.getEntityReferences()
                            .get(result.getEntityReferences().size() - 1).getEntityTypeId());
                    holder.typeText.setText(AppHelper.getSearchEntityTypeEnumTitle(getContext(), type));
                } else {
                    // Rows are reused, so the label is cleared here; otherwise a recycled row
                    // would keep the previous result's type.
                    holder.typeText.setText("");
                }
                // The listener is set again on each bind, so a recycled row opens the result it
                // now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openResult(result);
                    }
                });
            }

            @Override
            public int getItemCount() {
                return results.size();
            }

            class ResultViewHolder extends RecyclerView.ViewHolder {
                TextView titleText;
                TextView typeText;

                ResultViewHolder(View view) {
                    super(view);
                    titleText = (TextView) view.findViewById(android.R.id.text1);
                    typeText = (TextView) view.findViewById(android.R.id.text2);
                }
            }
        }
    }
}
