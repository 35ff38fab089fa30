/*
 * Runs a screen where a user searches for people, selects some, and adds them to a community
 * topic. The activity reads book, community and topic ids from its intent and places one fragment
 * in R.id.container. Its search view then drives that fragment's clearAdapter and loadResults. The
 * fragment loads each page in two chained calls, first the invitable users' ids and then their
 * full data by a comma-joined id list, and fetches further pages as the list scrolls.
 * requestGeneration, bumped by clearAdapter, lets responses to an older query be dropped, and the
 * selected ids are kept in saved instance state.
 */
package com.solvoto.devel.activity.support;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import com.solvoto.devel.adapter.CommunityMembersRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetInvitableUsersInTopicRequest;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.PostingUsersInTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class SupportAddAgentsActivity extends AbstractActivity {

    private static final String LOG_TAG = SupportAddAgentsActivity.class.getName();

    /**
     * Stores the three ids under the keys that onCreate and setupToolbar read back; a key that is
     * absent later reads as 0.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId) {
        Intent intent = new Intent(context, SupportAddAgentsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            LogUtils.d(LOG_TAG, "onCreate called");
            setupToolbar();
            // Only on first creation; after recreation the fragment manager restores the existing
            // fragment, and replacing it here would discard its restored state.
            if (savedInstanceState == null) {
                // Requires the intent to carry extras, as makeIntent provides.
                int bookId = getIntent().getExtras().getInt("bookId", 0);
                int communityId = getIntent().getExtras().getInt("communityId", 0);
                int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
                SupportAddAgentsActivity.SupportAddAgentsFragment fragment = SupportAddAgentsActivity.SupportAddAgentsFragment.newInstance(bookId, communityId, topicId);
                getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
            }
        }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_search, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search_action).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.community_search_user_to_invite_in_topic));
        // Losing focus is treated as closing the search: the view collapses, the menu is rebuilt,
        // and the list is reset and reloaded from offset 0 with an empty filter and 50 rows.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    showProgressBar();
                    searchView.onActionViewCollapsed();
                    supportInvalidateOptionsMenu();
                    Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                    if (fragment != null) {
                        // The cast assumes the container holds this fragment type, which is the
                        // only one onCreate places there.
                        SupportAddAgentsActivity.SupportAddAgentsFragment supportAddAgentsFragment = (SupportAddAgentsActivity.SupportAddAgentsFragment) fragment;
                        supportAddAgentsFragment.clearAdapter();
                        supportAddAgentsFragment.loadResults(0, 50, "");
                    }
                }
            }
        });
        // Only a submit starts a search, and typing alone loads nothing. Returning false from both
        // methods leaves the SearchView's default handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showProgressBar();
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
                if (fragment != null) {
                    SupportAddAgentsActivity.SupportAddAgentsFragment supportAddAgentsFragment = (SupportAddAgentsActivity.SupportAddAgentsFragment) fragment;
                    // clearAdapter bumps the generation before the new load, so responses still in
                    // flight for the previous query are ignored when they arrive.
                    supportAddAgentsFragment.clearAdapter();
                    supportAddAgentsFragment.loadResults(0, 50, query);
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        return true;
    }


    /**
     * The title and the colours both come from the intent's bookId, and the title string is passed
     * through BrandingService with that id.
     */
    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);
        showBackButton();
        getToolbar().setTitle(BrandingService.replaceSupportMemberBrandingPlural(this, bookId, getString(R.string.support_add_agents)));
        setColors(bookId);
    }


    /**
     * Loads invitable users page by page into a recycler list, tracks which ones are checked, and
     * posts the checked ids to the topic.
     */
    public static class SupportAddAgentsFragment extends AbstractFragment {
        private Unbinder unbinder;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        TextView emptyText;
        @BindView(R.id.add_members)
        FButton addMembersButton;

        private CommunityMembersRecyclerAdapter adapter;
        /**
         * Checked user ids: toggled by onMemberSelected, posted as a comma-joined string by
         * addSelectedAgents, and saved and restored across instance state.
         */
        private ArrayList<Integer> selectedUserIds;
        /**
         * The last first-visible row the scroll listener saw; appendResults scrolls back to it
         * after each full data-set refresh.
         */
        private int firstVisiblePosition;
        private int bookId;
        private LinearLayoutManager layoutManager;
        /**
         * True while a page is pending, and it starts true because onCreateView issues the first
         * load. The scroll listener clears it once the item count grows past previousTotal, and
         * the failure callbacks clear it for the current generation.
         */
        private boolean loading = true;
        /**
         * The item count recorded when the last page landed; a larger count means the pending page
         * has arrived.
         */
        private int previousTotal = 0;
        /**
         * Taken from the last ids response. While it is true the adapter keeps a trailing loading
         * row and further paging is allowed.
         */
        private boolean hasMore;
        /**
         * Paging starts once the rows below the viewport number no more than the first visible
         * position plus this value.
         */
        private int visibleThreshold = 5;
        /**
         * The current search text, reused for later pages; it is null on the first load from
         * onCreateView.
         */
        private String flexFilter;
        private int communityId;
        private int topicId;
        /**
         * Incremented for each new query; responses tagged with an older value are ignored.
         */
        private int requestGeneration;
        /**
         * Page size for the load in onCreateView. appendResults sets it to the count of real rows,
         * so a recreated view refetches everything already shown.
         */
        private int limit = 50;
        /**
         * Size of each further page requested while scrolling.
         */
        private final int DEFAULT_PAGING_COUNT = 50;


        /**
         * The ids go into the arguments, which survive fragment recreation; onCreate reads them
         * back.
         */
        public static SupportAddAgentsActivity.SupportAddAgentsFragment newInstance(int bookId, int communityId, int topicId) {
            SupportAddAgentsActivity.SupportAddAgentsFragment fragment = new SupportAddAgentsActivity.SupportAddAgentsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("bookId", bookId);
            bundle.putInt("communityId", communityId);
            bundle.putInt("communityTopicId", topicId);
            fragment.setArguments(bundle);
            return fragment;
        }


        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            this.bookId = getArguments().getInt("bookId");
            this.communityId = getArguments().getInt("communityId");
            this.topicId = getArguments().getInt("communityTopicId");
            selectedUserIds = new ArrayList<>();
            // This adapter is replaced in setupView each time the view is created, but it lets
            // clearAdapter run before any view exists.
            adapter = new CommunityMembersRecyclerAdapter(getActivity(), new ArrayList<>(), selectedUserIds);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            View view = getActivity().getLayoutInflater().inflate(R.layout.community_generic_users_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            if (savedInstanceState != null) {
                // The restored list replaces the empty one before setupView builds the adapter
                // around it.
                selectedUserIds = savedInstanceState.getIntegerArrayList("selectedUsers");
            }
            setupView();
            // limit starts at 50. After earlier pages it covers all rows loaded so far, so a
            // rebuilt view refills the same range from offset 0.
            loadResults(0, limit, flexFilter);
            return view;
        }

        @OnClick(R.id.add_members)
        public void addMembersListener() {
            // With nothing checked, a dialog is shown instead of sending an empty request.
            if (selectedUserIds.size() > 0) {
                addSelectedAgents();
            }
            else {
                new MaterialDialog.Builder(getActivity())
                        .content(BrandingService.replaceSupportMemberBrandingSingluar(getContext(), bookId, getString(R.string.support_add_agents_none_selected)))
                        .positiveText(android.R.string.ok)
                        .show();
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putIntegerArrayList("selectedUsers", selectedUserIds);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Releases the view references bound in onCreateView.
            unbinder.unbind();
        }

        /**
         * Resets paging for a fresh query. The generation bump makes every pending callback's
         * captured value stale, loading stays true so scrolling cannot page until new rows land,
         * and previousTotal at 0 lets any non-empty result clear loading.
         */
        public void clearAdapter() {
            requestGeneration++;
            loading = true;
            hasMore = false;
            firstVisiblePosition = 0;
            previousTotal = 0;
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }

        private void setupView() {
            adapter = new CommunityMembersRecyclerAdapter(getActivity(), new ArrayList<>(), selectedUserIds);
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            // The progress overlay stays visible until the first response hides it.
            progressLayout.setVisibility(View.VISIBLE);
            setMembersButtonText();
            emptyText.setVisibility(View.GONE);
            addMembersButton.setButtonColor(activity.getBookColor());
            listView.setScrollBarColor(activity.getBookColor());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Example: 50 users plus the loading row give a total of 51. With 10 rows
                    // visible and the first visible at 37, 51 - 10 = 41 is at most 37 + 5 = 42, so
                    // the next page is requested.
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    // While a page is pending, growth in the item count is what reopens paging.
                    if (loading) {
                        if (totalItemCount > previousTotal) {
                            loading = false;
                            previousTotal = totalItemCount;
                        }
                    }
                    if (!loading && hasMore && (totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold)) {
                        // The offset subtracts the trailing loading row, which is present here
                        // because hasMore is required; 51 items give offset 50.
                        loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT, flexFilter);
                        // Set after the request so further scroll events do not issue duplicate
                        // loads until the count grows.
                        loading = true;
                    }
                }
            });
            adapter.setListener(new CommunityMembersRecyclerAdapter.MemberSelectedListener() {
                @Override
                public void onMemberSelected(int position) {
                    // The id is added or removed based on the adapter's state before it is
                    // toggled, so the list and the checkmarks stay in step.
                    if (!adapter.isSelected(position)) {
                        selectedUserIds.add(adapter.getUserModel(position).getId());
                    } else {
                        // The Integer cast makes remove match by value instead of treating the id
                        // as an index.
                        selectedUserIds.remove((Integer) adapter.getUserModel(position).getId());
                    }
                    adapter.toggleLineItemSelected(position);
                    adapter.notifyItemChanged(position);
                    setMembersButtonText();
                }
            });
        }

        private void setMembersButtonText() {
            // The button text changes only when the topic is found in the local database.
            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
            if (topicModel != null) {
                // Exactly one selection uses the singular string; any other count, including 0,
                // uses the plural string with the count.
                if (selectedUserIds.size() == 1) {
                    addMembersButton.setText(BrandingService.replaceSupportMemberBrandingSingluar(getContext(), bookId, getString(R.string.support_add_one_agent)));
                }
                else {
                    addMembersButton.setText(BrandingService.replaceSupportMemberBrandingPlural(getContext(), bookId, getString(R.string.support_add_many_agents, selectedUserIds.size())));
                }
            }
        }

        /**
         * Merges a page into the adapter. When more pages remain, the loading row is moved to the
         * end again and limit counts real rows only; for example, 100 users plus the loading row
         * give a count of 101 and a limit of 100. On the last page, the loading row is dropped and
         * limit equals the count.
         */
        private void appendResults(List<CommunityUserHashModel> results) {
            if (hasMore) {
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                limit = adapter.getItemCount() - 1;
            } else {
                // When nothing has been loaded yet and the page is empty, the empty message is
                // shown and the adapter is left untouched.
                if (adapter.getItemCount() == 0 && results != null && results.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results);
                    adapter.notifyDataSetChanged();
                }
                limit = adapter.getItemCount();
            }
            //must do to restore position because notifyDataSetChanged
            //messes the position up
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * Stores the filter so scroll paging reuses it, then asks for one page of invitable user
         * ids. On success, the full user records are requested through getCommunityUsersData.
         */
        private void loadResults(int offset, int limit, String flexFilter) {
            this.flexFilter = flexFilter;
            // Captured now. If clearAdapter runs before the response arrives, the values differ
            // and the response is dropped.
            final int generation = requestGeneration;
            emptyText.setVisibility(View.GONE);
            GetInvitableUsersInTopicRequest request = new GetInvitableUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setOffset(offset);
            request.setLimit(limit);
            request.setFlexFilter(flexFilter);
            V3CommunityService.getInstance(getActivity()).getInvitableUsersInTopic(request, new V3CommunityService.GetInvitableUsersInTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    //check if user no longer is using client.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onInvitableUsersInTopicSucceeded(final CommunityUserListModel model) {
                    if (getActivity() != null) {
                        // Each callback is posted to the UI thread before it touches views or
                        // paging state.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != requestGeneration) {
                                    return;
                                }
                                // Set before the second request so that appendResults, run from
                                // its callback, sees this page's value.
                                hasMore = model.isHasMore();
                                if (model.getUsers() != null && model.getUsers().size() > 0) {
                                    // This response carries only ids, which are joined for the
                                    // second request that returns the full user data.
                                    List<Integer> idsNeeded = new ArrayList<>();
                                    for (CommunityUserHashModel userHashModel : model.getUsers()) {
                                        idsNeeded.add(userHashModel.getId());
                                    }
                                    getCommunityUsersData(getUserIdString(idsNeeded));
                                } else {
                                    // An empty page skips the second call. appendResults then
                                    // shows the empty message or removes the loading row.
                                    progressLayout.setVisibility(View.GONE);
                                    appendResults(new ArrayList<>());
                                }
                            }
                        });
                    }
                }

                @Override
                public void onInvitableUsersInTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Only a failure for the current query reopens paging; the
                                // progress hide and the error dialog still run for stale ones.
                                if (generation == requestGeneration) {
                                    loading = false;
                                }
                                // isAdded avoids touching the overlay once the fragment is
                                // detached.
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
         * Second step of a page load: fetches full records for the given ids and appends them to
         * the list.
         */
        private void getCommunityUsersData(String commaSeparatedIds) {
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setUserIds(commaSeparatedIds);
            request.setForMyself(false);
            // Captured anew; the caller has already matched the generation, so this value belongs
            // to the query that produced the ids.
            final int generation = requestGeneration;
            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onEndpointDeprecated() {
                    //check if user no longer is using client.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onGetUsersSucceeded(final CommunityUserListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation != requestGeneration) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                // appendResults relies on hasMore, which the first step's response
                                // set.
                                appendResults(model.getUsers());
                            }
                        });
                    }
                }

                @Override
                public void onGetUsersFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (generation == requestGeneration) {
                                    loading = false;
                                }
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
         * Posts every checked id to the topic. On success it broadcasts REFRESH_TOPIC and closes
         * the screen; on failure it shows the error and keeps the selection so the user can retry.
         */
        private void addSelectedAgents() {
            progressLayout.setVisibility(View.VISIBLE);
            PostingUsersInTopicRequest request = new PostingUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setUserIds(getUserIdString(selectedUserIds));
            V3CommunityService.getInstance(getActivity()).addPostingUsersForTopic(request, new V3CommunityService.PostingUsersListener() {
                @Override
                public void onPostingUsersSucceeded(final CommunityFoldersHashModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                // Posted before finish, so subscribers can refresh the topic view
                                // this screen returns to.
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                getActivity().finish();
                            }
                        });

                    }
                }

                @Override
                public void onPostingUsersFailed(final APIError error) {
                    if (getActivity() != null) {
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
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        /**
         * Joins the ids with commas between elements only; for example, [4, 17, 9] becomes
         * "4,17,9".
         */
        private String getUserIdString(List<Integer> list) {
            StringBuilder stringBuilder = new StringBuilder();
            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i);
                stringBuilder.append(id);
                if (i + 1 < list.size()) {
                    stringBuilder.append(",");
                }
            }
            return stringBuilder.toString();
        }
    }
}
