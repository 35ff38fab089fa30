/*
 * Hosts a fragment that lists the contacts of the last viewed book page by page, lets the user
 * search and select contacts, and creates a user segment from the selection. The activity only
 * sets up the toolbar and adds the fragment on first creation. The fragment loads pages through
 * loadResults. Its response callback drops stale responses by comparing requestCount and
 * flexFilter, and passes the rest to appendResults. appendResults updates the paging flags that
 * the scroll and search listeners check before starting another load. Selected contacts survive
 * reloads and saved state in selectedContacts, and nextListener turns them into a segment through
 * processAddSegment.
 */
package com.solvoto.devel.activity.announcement;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.InputType;
import android.text.TextUtils;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.UsersForSegmentsRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.apiv3Services.V3GlobalService;
import com.solvoto.devel.communication.book.AddUserSegmentRequest;
import com.solvoto.devel.communication.book.GetBookContactsRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.segment.CreateUserSegmentResponse;
import com.solvoto.devel.model.session.UserModel;
import com.solvoto.devel.model.user.UserListResponseModel;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class UsersForSegmentsActivity extends AbstractActivity{

    public static final String LOG_TAG = UsersForSegmentsActivity.class.getName();

    /*
    Static Start Intent
     */
    public static Intent makeIntent(Context context) {
        // The intent carries no extras because the book comes from KnowledgeApp's last viewed book
        // id.
        return new Intent(context, UsersForSegmentsActivity.class);
    }

    /*
    Lifecycle
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // On recreation the fragment manager restores the existing fragment. Replacing it again
        // would swap in a fresh one and lose its saved selection.
        if(savedInstanceState == null){
            UsersForSegmentsFragment fragment = UsersForSegmentsFragment.newInstance();

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();

        }
    }

    private void setupToolbar() {

        setTitle(this.getString(R.string.segments_title));
        showBackButton();

        // The toolbar colors follow the same book id that the fragment loads contacts for.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());

    }

    /**
     * The view fields are assigned by the ViewBinding class in this package, so they must stay
     * non-private and keep the names and ids used there.
     */
    public static class UsersForSegmentsFragment extends AbstractFragment {
        /**
         * Page size for search reloads and scroll loads.
         */
        private final int DEFAULT_PAGING_COUNT = 50;
        private Unbinder unbinder = null;

        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.list) CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty) TextView emptyText;
        @BindView(R.id.bottom_bar_layout) LinearLayout bottomBarLayout;

        private UsersForSegmentsRecyclerAdapter adapter;
        private LinearLayoutManager layoutManager;

        private int bookId;
        private String flexFilter;

        // paging parameters
        private boolean initialized;
        /**
         * Starts true so the scroll listener cannot start a load before the first page has been
         * appended.
         */
        private boolean loading = true;
        /**
         * Set from each accepted response. While it is false, scrolling never requests another
         * page.
         */
        private boolean hasMore;
        /**
         * While set, a non-empty search edit only stores the filter and does not reload at once.
         */
        private boolean pendingRequest;
        /**
         * Incremented for every request. A response is used only if its captured number still
         * equals this count.
         */
        private int requestCount;
        private int previousTotal;
        /**
         * Passed to loadResults only by onCreateView, and appendResults overwrites it with the
         * loaded row count. Example: after two pages of 50 with more remaining, the adapter holds
         * 101 rows including the loading row, so limit becomes 100.
         */
        private int limit = DEFAULT_PAGING_COUNT;
        /**
         * How many rows before the end a scroll must reach to trigger the next page.
         */
        private int visibleThreshold = 5;
        /**
         * Last first-visible row recorded by the scroll listener. appendResults scrolls back to it
         * after the full list refresh.
         */
        private int firstVisiblePosition;

        /**
         * Selection kept across list reloads and recreation, reapplied to the adapter after each
         * page.
         */
        private ArrayList<UserModel> selectedContacts;

        /*
        Static New Instance
         */
        public static UsersForSegmentsFragment newInstance(){
            return new UsersForSegmentsFragment();
        }

        /*
        Lifecycle
         */

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // get the bookid
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();

            // restore the selected contacts if any
            if(savedInstanceState != null){
                // Read back under the same "contacts" key that onSaveInstanceState writes.
                selectedContacts = savedInstanceState.getParcelableArrayList("contacts");
            } else {
                selectedContacts = new ArrayList<>();
            }

            // Without this, onCreateOptionsMenu is not called and the search view is never set up.
            setHasOptionsMenu(true);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

            LogUtils.d(LOG_TAG, "onCreateView called");

            // Not attached to the container, because the fragment manager adds the returned view
            // itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.users_for_segments_layout, container, false);
            // Binding must happen before setupView, which uses the bound views. The unbinder is
            // released in onDestroyView.
            unbinder = ButterKnife.bind(this, view);

            setupView();

            // load the data
            loadResults(0, limit, flexFilter);

            return view;
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

            inflater.inflate(R.menu.cab_search, menu);

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            MenuItem searchMenuItem = menu.findItem(R.id.search_action);
            SearchView searchView = (SearchView) searchMenuItem.getActionView();

            // Ties the search view to the activity's searchable configuration. The text listener
            // below does the actual filtering.
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
            searchView.setQueryHint(getString(R.string.segment_user_search));

            searchView.requestFocus();

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener(){

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Submitting does nothing extra, since results already follow each text
                    // change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String flexFilter) {
                    boolean handled = false;
                    // Stored even when the reload is deferred, so the pending response sees the
                    // newer filter and reloads with it.
                    UsersForSegmentsFragment.this.flexFilter = flexFilter;
                    // While a request is pending, only clearing the text reloads at once. Example:
                    // typing "a" and then "ab" quickly defers "ab". When the response for "a"
                    // arrives, its filter differs from "ab", so the callback clears the list and
                    // loads "ab".
                    if(!pendingRequest || TextUtils.isEmpty(flexFilter)) {
                        // keep the filter for paging
                        UsersForSegmentsFragment.this.flexFilter = flexFilter;

                        // clear the list and refresh
                        initialized = false;
                        // Merged before clearItems so contacts selected on the current rows stay
                        // in selectedContacts for the reloaded list.
                        addSelectedContacts();
                        adapter.clearItems();
                        adapter.notifyDataSetChanged();

                        loadResults(0, DEFAULT_PAGING_COUNT, flexFilter);
                        handled = true;
                    }
                    // Reports to the SearchView whether this change started a reload.
                    return handled;
                }
            });
            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // Uses the key that onCreate reads.
            outState.putParcelableArrayList("contacts", selectedContacts);
        }

        @Override
        public void onDestroyView() {
            LogUtils.d(LOG_TAG, "onDestroyView called");
            super.onDestroyView();
            // Nulls the bound view fields and removes the button listeners once the view is gone.
            unbinder.unbind();
        }

        /*
        Callbacks
         */

        @OnClick(R.id.previous)
        public void previousListener() {
            // The previous button simply closes the activity without creating a segment.
            getActivity().finish();
        }

        @OnClick(R.id.next)
        public void nextListener() {
            // Checks the adapter's current selection, the same list that processAddSegment sends.
            if(adapter.getSelectedContacts().size() == 0){
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.segment_no_users_selected)
                        .positiveText(android.R.string.ok)
                        .show();
            } else {
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.segment_create_for_users_title)
                        .content(R.string.segment_create_for_users_subheader)
                        .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES)
                        .autoDismiss(false)
                        .negativeText(R.string.button_skip)
                        .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // skip so process without setting a title
                                processAddSegment(null);

                                dialog.dismiss();
                            }
                        })
                        .input(getString(R.string.segment_details_segment_name), null, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(MaterialDialog dialog, CharSequence input) {

                                // An empty name is treated like skipping, because
                                // processAddSegment sets the title only when it is non-empty.
                                processAddSegment(input.toString());

                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        }

        /*
        Helper
         */

        private void setupView(){
            /**
             * Adapter.
             */
            adapter = new UsersForSegmentsRecyclerAdapter(getActivity(), new ArrayList<UserModel>());

            /**
             * Progress Bar.
             */
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(),
                    PorterDuff.Mode.SRC_IN);
            // Stays visible until an accepted response or a failure hides it.
            progressLayout.setVisibility(View.VISIBLE);
            emptyText.setVisibility(View.GONE);

            /**
             * List View.
             */
            listView.setScrollBarColor(activity.getBookColor());
            bottomBarLayout.setBackgroundColor(activity.getBookColor());

            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);

            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    // The child count of the list serves as the number of visible rows.
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();

                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Example: 51 rows (50 users plus the loading row), 8 visible, first visible
                    // at 38. Then 51 - 8 = 43 and 38 + 5 = 43, so the next page loads.
                    if (!loading && hasMore && initialized &&
                            (totalItemCount - visibleItemCount)
                                    <= (firstVisiblePosition + visibleThreshold)) {

                        // end has been reached so try to load more

                        if(adapter.getItemCount() > 0){
                            // The offset is the adapter count minus one. For example, 51 items
                            // gives offset 50.
                            loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT, flexFilter);
                        } else {
                            loadResults(0, DEFAULT_PAGING_COUNT, flexFilter);
                        }

                        // Set right after the request so further scroll events do not start
                        // duplicate loads until appendResults or a failed request clears it.
                        loading = true;
                    }


                }
            });

            adapter.setListener(new UsersForSegmentsRecyclerAdapter.UserSelectedListener() {
                @Override
                public void onUserSelected(int position) {
                    // After each tap, selectedContacts is replaced with the adapter's selection,
                    // so deselecting also takes effect there.
                    adapter.toggleSelectContact(position);
                    selectedContacts.clear();
                    selectedContacts.addAll(adapter.getSelectedContacts());
                    // Only the tapped row is redrawn.
                    adapter.notifyItemChanged(position);
                }
            });
        }

        private void loadResults(int offset, int limit, String flexFilter){
            // Cleared only in appendResults, so while it is set, search typing with a non-empty
            // filter is deferred until the response arrives.
            pendingRequest = true;
            // The number and filter are captured so the callback can tell whether this is still
            // the latest request for the current filter.
            final int requestNumber = ++requestCount;
            final String requestFilter = flexFilter;

            // Hidden while loading. appendResults shows it again if the list ends up empty.
            emptyText.setVisibility(View.GONE);

            GetBookContactsRequest request = new GetBookContactsRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setBookId(bookId);
            request.setOffset(offset);
            request.setLimit(limit);
            // A null or empty filter sends the request with no filter.
            if(!TextUtils.isEmpty(flexFilter)){
                request.setFlexFilter(flexFilter);
            }

            V3BookService.getInstance(getActivity()).getUsers(request, new V3BookService.BookUsersListener() {
                @Override
                public void onEndpointDeprecated() {
                    // Nothing happens when the fragment is no longer attached.
                    if(getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }


                @Override
                public void onBookUsers(final UserListResponseModel model) {
                    if(getActivity() != null) {
                        // View changes must run on the main thread, so the response is handed over
                        // to it.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A newer request has replaced this one.
                                if (requestNumber != requestCount) {
                                    return;
                                }
                                // The filter changed while this request was in flight.
                                if (!TextUtils.equals(requestFilter, UsersForSegmentsFragment.this.flexFilter)) {
                                    // Clearing initialized blocks scroll loads until the first
                                    // page for the new filter is appended.
                                    initialized = false;
                                    addSelectedContacts();
                                    adapter.clearItems();
                                    adapter.notifyDataSetChanged();
                                    loadResults(0, DEFAULT_PAGING_COUNT, UsersForSegmentsFragment.this.flexFilter);
                                    return;
                                }
                                // Progress is hidden only for responses that are actually used.
                                progressLayout.setVisibility(View.GONE);

                                hasMore = model.isHasMore();
                                if (model.getUsers() != null && model.getUsers().size() > 0) {
                                    appendResults(model.getUsers());
                                } else {
                                    // An empty list still goes through appendResults so the flags
                                    // are reset and the empty text can show.
                                    appendResults(new ArrayList<UserModel>());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onBookContentsFailed(final APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading lets a later scroll retry. pendingRequest is
                                // left as it is here.
                                loading = false;
                                // Guards view access when the fragment has been detached before
                                // the failure arrives.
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
         * Sends the selected ids as a comma-separated string and, on success, opens
         * SegmentDetailsActivity with the returned segment id. This activity stays open behind it,
         * so back returns here.
         */
        private void processAddSegment(String segmentName){
            progressLayout.setVisibility(View.VISIBLE);

            AddUserSegmentRequest request = new AddUserSegmentRequest();

            request.setSessionId(DatabaseService.getSessionId(getContext()));
            // Ids come from the adapter's current selection.
            request.setUserIds(getUserIdString(adapter.getSelectedContacts()));
            request.setBookId(bookId);

            if(!TextUtils.isEmpty(segmentName)){
                request.setTitle(segmentName);
            }

            V3GlobalService.getInstance(getContext()).addUserSegment(request, new V3GlobalService.AddUserSegmentListener() {

                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUserSegmentAdded(final CreateUserSegmentResponse response) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);

                                Intent intent = SegmentDetailsActivity.makeIntent(getContext(), response.getUserSegmentId());
                                startActivity(intent);
                            }
                        });
                    }
                }

                @Override
                public void onUserSegmentAddedFailed(final APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Guards view access when the fragment has been detached before
                                // the failure arrives.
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

        private void appendResults(List<UserModel> results){

            // With more pages pending, the loading row is moved to stay last after the new items.
            if (hasMore) {
                // remove the loading view before adding
                adapter.removeLoadingItem();
                adapter.addLineItems(results);

                adapter.addLoadingItem();

                // update the paging limit
                limit = adapter.getItemCount() - 1;

            } else {
                // remove the loading view before adding
                adapter.removeLoadingItem();
                if (results != null && results.size() > 0) {
                    adapter.addLineItems(results);
                } else if (adapter.getItemCount() == 0) {
                    // Shown only when this response and all earlier pages brought no users.
                    emptyText.setVisibility(View.VISIBLE);
                }

                // update the paging limit
                limit = adapter.getItemCount();
            }

            // These three flags are cleared together only here, re-enabling scroll loads and
            // immediate search reloads.
            initialized = true;
            loading = false;
            pendingRequest = false;

            // Reapplies the kept selection so newly added rows show their selected state.
            adapter.setSelectedContacts(selectedContacts);
            adapter.notifyDataSetChanged();

            // notifyDataSetChanged may move the list, so it is scrolled back to the last recorded
            // first-visible row.
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * Joins ids with commas and no trailing comma. Example: ids 3, 7 and 12 give "3,7,12". An
         * empty list gives an empty string.
         */
        private String getUserIdString(List<UserModel> list){
            StringBuilder sb = new StringBuilder();
            for(int i = 0; i < list.size(); i++){
                int id = list.get(i).getId();
                sb.append(id);
                if(i + 1 < list.size()){
                    sb.append(",");
                }
            }
            return sb.toString();
        }

        /**
         * Adds each adapter-selected contact whose id is not already kept, so duplicates by id are
         * skipped. It never removes entries from selectedContacts.
         */
        private void addSelectedContacts(){
            List<UserModel> users = adapter.getSelectedContacts();
            for (UserModel user : users) {
                boolean found = false;
                for (UserModel kept : selectedContacts) {
                    if (kept.getId() == user.getId()) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    selectedContacts.add(user);
                }
            }
        }
    }

}
