/*
 * Lists members tied to one forum topic, lets the user tick some, and sends their ids to the
 * server: they are added as posting users when the topic's posting is restricted and removed
 * otherwise. The activity passes the community and topic ids from its intent to the nested
 * fragment and steers its search by setting flexFilter and reloading from offset zero. The
 * fragment loads a page of user ids for the topic, fetches those users' community data in a second
 * call and appends them, and scrolling near the end loads the next page. Success posts
 * REFRESH_TOPIC on EventBus and finishes the activity.
 */
package com.solvoto.devel.activity.forum;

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
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.GetUsersInTopicRequest;
import com.solvoto.devel.communication.community.PostingUsersInTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ForumInviteContributorsToTopicActivity extends AbstractActivity {

    private final static String LOG_TAG = ForumInviteContributorsToTopicActivity.class.getName();

    /**
     * onCreate and setupToolbar read both extras back under these exact keys, each with 0 as the
     * default when absent.
     */
    public static Intent makeIntent(Context context, int communityId, int topicId) {
        Intent intent = new Intent(context, ForumInviteContributorsToTopicActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra( "communityTopicId",topicId );
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");

        setupToolbar();

        // Only on a fresh start: after recreation the FragmentManager restores the existing
        // fragment with its saved selection, and replacing it would discard that.
        if (savedInstanceState == null) {
            int communityId = getIntent().getExtras().getInt("communityId", 0);
            int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
            ForumInviteContributorsToTopicFragment f = ForumInviteContributorsToTopicFragment.newInstance(communityId, topicId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, f).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cab_search, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.search_action).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setQueryHint(getString(R.string.community_search_user_to_invite_in_topic));

        // Losing focus ends a search: the view collapses, the menu is rebuilt, and the list
        // reloads from offset 0 with flexFilter null, that is, unfiltered. The cast below holds
        // because onCreate puts this fragment type in R.id.container.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus) {
                    showProgressBar();
                    searchView.onActionViewCollapsed();
                    supportInvalidateOptionsMenu();
                    // refresh results
                    Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
                    if(f != null) {
                        ForumInviteContributorsToTopicFragment frag = (ForumInviteContributorsToTopicFragment) f;
                        // Without clearAdapter's reset, previousTotal would keep the old count and
                        // scroll paging would stay blocked until the new list grew past it.
                        frag.clearAdapter();
                        frag.flexFilter = null;
                        frag.loadResults(0,50);
                    }
                }
            }
        });

        // Only submitted queries filter the list; typing alone does nothing because
        // onQueryTextChange returns false without acting.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                showProgressBar();
                Fragment f = getSupportFragmentManager().findFragmentById(R.id.container);
                if(f != null) {
                    ForumInviteContributorsToTopicFragment frag = (ForumInviteContributorsToTopicFragment) f;
                    frag.clearAdapter();
                    // The query is sent as the request's flex filter, and results restart at
                    // offset 0 with a page of 50, whatever the fragment's current limit is.
                    frag.flexFilter = query;
                    frag.loadResults(0,50);
                }
                // Returning false leaves the SearchView's default submit handling in place.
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
     * The title depends on the locally stored topic: restricted posting picks the blacklist header
     * and otherwise the whitelist header. If the topic is not in the database, the title is left
     * as it is.
     */
    private void setupToolbar() {
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
        CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(this, communityId, topicId);
        if(topicModel != null) {
            if (topicModel.isPostingIsRestricted()) {
                getToolbar().setTitle(getString(R.string.forum_create_topic_blacklist_header));
            } else {
                getToolbar().setTitle(getString(R.string.forum_create_topic_whitelist_header));
            }
        }

        showBackButton();

        // Toolbar colours follow the last viewed book, the same id the fragment stores as bookId.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Considerations for this Fragment:
     * - loads up to 50 and then loads more if user has scrolled to end of list which item is
     *   page threshold
     * - progress bar spinner is not visible when list is loading more, but is visible on searches and refresh.
     */
    public static class ForumInviteContributorsToTopicFragment extends AbstractFragment {

        private AbstractActivity activity;
        private CommunityMembersRecyclerAdapter adapter;
        /**
         * Created in setupView; the scroll listener reads the item count and the first visible
         * position from it.
         */
        private LinearLayoutManager layoutManager;

        /**
         * Search text sent with every load; the activity sets it on submit and resets it to null
         * when the search view loses focus.
         */
        private String flexFilter;
        /**
         * Last first-visible row recorded by the scroll listener; appendResults scrolls back to it
         * so the list keeps its place after a redraw.
         */
        private int firstVisiblePosition;
        // number of items above threshold to load when would add more items to list
        private int visibleThreshold = 5;
        // flag if loading more data
        private boolean loading = true;
        // flag if has more data
        private boolean hasMore;
        // previous total number of items
        private int previousTotal = 0;
        // community and book identifiers for view's model layer
        private int communityId;
        private int bookId;
        private int topicId;
        // limit to send to server
        private int limit;

        /**
         * Ids of the ticked members, shared with the adapter so it can show the selection. The
         * list is saved in onSaveInstanceState and sent comma-joined on invite, in the order the
         * members were ticked.
         */
        private ArrayList<Integer> selectedUserIds;

        /**
         * Page size for scroll-triggered loads and the starting value of limit.
         */
        private final int DEFAULT_PAGING_COUNT = 50;

        @BindView(R.id.list_empty)
        TextView emptyText;
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;
        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.add_members)
        FButton addMembersButton;

        private Unbinder unbinder;

        /**
         * Arguments survive recreation, so onCreate reads the ids from them and not from
         * constructor parameters.
         */
        public static ForumInviteContributorsToTopicFragment newInstance(int communityId, int topicId) {
            ForumInviteContributorsToTopicFragment fragment = new ForumInviteContributorsToTopicFragment();
            Bundle args = new Bundle();
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", topicId);
            fragment.setArguments(args);
            return fragment;
        }

        public ForumInviteContributorsToTopicFragment() {
            // The first load fetches one default page; appendResults later sets limit to the
            // number of user rows shown so a recreated view reloads the same amount.
            limit = DEFAULT_PAGING_COUNT;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // The cast assumes the host is an AbstractActivity; its book colour tints the views in
            // setupView.
            activity = (AbstractActivity) context;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
            selectedUserIds = new ArrayList<>();
            adapter = new CommunityMembersRecyclerAdapter(getActivity(), new ArrayList<CommunityUserHashModel>(), selectedUserIds);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = getActivity().getLayoutInflater().inflate(R.layout.community_generic_users_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            // Restoring before setupView matters: setupView builds the adapter around whichever
            // list selectedUserIds refers to at that moment.
            if(savedInstanceState != null) {
                selectedUserIds = savedInstanceState.getIntegerArrayList("selectedUsers");
            }
            setupView();
            // Reloads from offset 0 using the limit field, which after earlier pages equals the
            // rows already shown, so a recreated view fills back to the same length.
            loadResults(0, limit);
            return view;
        }

        @OnClick(R.id.add_members)
        public void addMembersListener() {
            // An empty selection shows a dialog and sends nothing. Otherwise the ids are joined,
            // for example [4, 9] becomes "4,9", and updateTopic picks the add or remove endpoint
            // from the topic's restriction flag.
            if(selectedUserIds.size() > 0) {
                progressLayout.setVisibility(View.VISIBLE);
                PostingUsersInTopicRequest request = new PostingUsersInTopicRequest();
                request.setSessionId(DatabaseService.getSessionId(getActivity()));
                request.setCommunityId(communityId);
                request.setTopicId(topicId);
                request.setUserIds(getUserIdString(selectedUserIds));
                updateTopic(request);
            } else {
                new MaterialDialog.Builder(getActivity())
                        .content(R.string.forum_invite_members_none_selected)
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
            // Clears the bound view fields; later callbacks check isAdded or return early before
            // touching views.
            unbinder.unbind();
        }

        /**
         * Resets paging so the scroll listener starts over. With loading true and previousTotal 0,
         * the first rows to arrive clear loading and become the new baseline, and hasMore false
         * blocks further pages until a response sets it.
         */
        public void clearAdapter() {
            loading = true;
            hasMore = false;
            firstVisiblePosition = 0;
            previousTotal = 0;

            // clear the list from existing members
            adapter.clearItems();
            adapter.notifyDataSetChanged();
        }

        private void setupView() {
            // A fresh adapter for each view creation, so it holds no rows from an earlier view;
            // loadResults refills it.
            adapter = new CommunityMembersRecyclerAdapter(getActivity(), new ArrayList<CommunityUserHashModel>(), selectedUserIds);

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), android.graphics.PorterDuff.Mode.SRC_IN);
            // The spinner shows from the start because onCreateView loads right after this; the
            // response handlers hide it.
            progressLayout.setVisibility(View.VISIBLE);

            emptyText.setVisibility(View.GONE);

            // add members button color and text
            setMembersButtonText();
            addMembersButton.setButtonColor(activity.getBookColor());

            listView.setScrollBarColor(activity.getBookColor());

            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);

            // Infinite scroll: loading stays true until the item count grows past previousTotal.
            // After that, the next page is requested once the rows past the visible window number
            // no more than firstVisiblePosition plus visibleThreshold.
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // For example, after the first page the total of 51 (50 users plus the loading
                    // row) exceeds previousTotal 0, so loading clears and previousTotal becomes
                    // 51.
                    if (loading && (totalItemCount > previousTotal)) {
                        loading = false;
                        previousTotal = totalItemCount;
                    }

                    // With a total of 51, 10 rows visible and row 37 first visible: 51 - 10 = 41
                    // <= 37 + 5 = 42, so the next page is requested. The offset is the item count
                    // minus the trailing loading row that appendResults keeps while hasMore, which
                    // gives 50 here.
                    if (!loading && hasMore && (totalItemCount - visibleItemCount)
                            <= (firstVisiblePosition + visibleThreshold)) {
                        // End of the items
                        loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT);
                        // This blocks repeat triggers from further scroll events until the count
                        // grows again or the request fails.
                        loading = true;
                    }
                }
            });

            // isSelected is read before toggling, so an unticked row adds its user id and a ticked
            // row removes it. The (Integer) cast makes remove drop the id by value; a plain int
            // would remove by index.
            adapter.setListener(new CommunityMembersRecyclerAdapter.MemberSelectedListener() {
                @Override
                public void onMemberSelected(int position) {
                    if(!adapter.isSelected(position)) {
                        selectedUserIds.add(adapter.getUserModel(position).getId());
                    } else {
                        selectedUserIds.remove((Integer)adapter.getUserModel(position).getId());
                    }
                    adapter.toggleLineItemSelected(position);
                    adapter.notifyItemChanged(position);
                    setMembersButtonText();
                }
            });
        }

        /**
         * The selection size picks the plural form for the current locale and is also filled in as
         * the number. Restricted topics use the whitelist plural and others the blacklist plural;
         * without a stored topic the button text is left unchanged.
         */
        private void setMembersButtonText() {
            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
            if(topicModel != null) {
                if(topicModel.isPostingIsRestricted()) {
                    addMembersButton.setText(getResources().getQuantityString(R.plurals.forum_topic_whitelist_members, selectedUserIds.size(), selectedUserIds.size()));
                } else {
                    addMembersButton.setText(getResources().getQuantityString(R.plurals.forum_topic_blacklist_members, selectedUserIds.size(), selectedUserIds.size()));
                }
            }
        }

        /**
         * Restricted posting sends the ids to addPostingUsersForTopic and otherwise to
         * removePostingUsersForTopic; with no stored topic no request is sent.
         */
        private void updateTopic(PostingUsersInTopicRequest request) {
            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
            if(topicModel != null) {
                if (topicModel.isPostingIsRestricted()) {
                    whitelistTopic(request);
                } else {
                    blacklistTopic(request);
                }
            }
        }

        /**
         * First of two load steps: it returns a page of user ids for the topic plus a hasMore
         * flag, and getCommunityUsersData then fetches those users in full and appends them.
         */
        private void getBlacklistedUsers(GetUsersInTopicRequest request) {
            V3CommunityService.getInstance(getActivity()).getBlacklistUsersInTopic(request, new V3CommunityService.FilteredUsersInTopicListener() {

                // A deprecated endpoint hands over to the activity's client check instead of
                // showing results; this runs on the calling thread and is not posted to the UI
                // thread.
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onFilteredUsersInTopicSucceeded(final CommunityUserListModel model) {
                    // Posted to the UI thread because the handler touches views and paging fields;
                    // if no activity is attached, the result is dropped.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                // hasMore is set before the second call so that appendResults,
                                // which runs when that call returns, knows whether to keep a
                                // loading row.
                                hasMore = model.isHasMore();
                                // make separate call to get information for contributors in topic
                                if(model.getUsers() != null && model.getUsers().size() > 0) {
                                    List<Integer> idsNeeded = new ArrayList<>();
                                    for(CommunityUserHashModel userModel : model.getUsers()) {
                                        idsNeeded.add(userModel.getId());
                                    }
                                    getCommunityUsersData(getUserIdString(idsNeeded));
                                } else {
                                    // no results
                                    progressLayout.setVisibility(View.GONE);
                                    // An empty page still goes through appendResults, which
                                    // decides whether to show the empty text.
                                    appendResults(new ArrayList<CommunityUserHashModel>());
                                }
                            }
                        });
                    }

                }

                @Override
                public void onFilteredUsersInTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading lets a later scroll retry, because the item
                                // count did not grow.
                                loading = false;
                                if(isAdded()) {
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
         * Same flow as getBlacklistedUsers, but against the whitelist endpoint; loadResults picks
         * it when the topic's posting is not restricted.
         */
        private void getWhitelistedUsers(GetUsersInTopicRequest request) {
            V3CommunityService.getInstance(getActivity()).getWhitelistUsersInTopic(request, new V3CommunityService.FilteredUsersInTopicListener() {

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onFilteredUsersInTopicSucceeded(final CommunityUserListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                hasMore = model.isHasMore();
                                // make separate call to get information for contributors in topic
                                if(model.getUsers() != null && model.getUsers().size() > 0) {
                                    List<Integer> idsNeeded = new ArrayList<>();
                                    for(CommunityUserHashModel userModel : model.getUsers()) {
                                        idsNeeded.add(userModel.getId());
                                    }
                                    getCommunityUsersData(getUserIdString(idsNeeded));
                                } else {
                                    // no results
                                    progressLayout.setVisibility(View.GONE);
                                    appendResults(new ArrayList<CommunityUserHashModel>());
                                }
                            }
                        });
                    }

                }

                @Override
                public void onFilteredUsersInTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                loading = false;
                                if(isAdded()) {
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
         * Adds the selected ids as posting users. On success, REFRESH_TOPIC is posted and the
         * screen closes; on failure, the spinner hides and the server error shows while the
         * selection stays intact.
         */
        private void whitelistTopic(PostingUsersInTopicRequest request) {
            progressLayout.setVisibility(View.VISIBLE);
            V3CommunityService.getInstance(getActivity()).addPostingUsersForTopic(request, new V3CommunityService.PostingUsersListener() {
                @Override
                public void onPostingUsersSucceeded(CommunityFoldersHashModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                // EventBus subscribers elsewhere reload the topic; the event is
                                // posted even if the fragment is no longer added.
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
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
                                if(isAdded()) {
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
         * Mirror of whitelistTopic for removePostingUsersForTopic, with the same success and
         * failure handling.
         */
        private void blacklistTopic(PostingUsersInTopicRequest request) {
            progressLayout.setVisibility(View.VISIBLE);
            V3CommunityService.getInstance(getActivity()).removePostingUsersForTopic(request, new V3CommunityService.PostingUsersListener() {
                @Override
                public void onPostingUsersSucceeded(CommunityFoldersHashModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                if (getActivity() != null) {
                                    getActivity().finish();
                                }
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
                                if(isAdded()) {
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
         * While hasMore, the trailing loading row is removed, the page is added and the loading
         * row is put back at the end. limit then becomes the item count minus that row; for
         * example, 100 rows plus the loader gives 100. On the last page, rows are added without a
         * loader and limit is the plain count. The empty text shows only when both the adapter and
         * the page are empty.
         */
        private void appendResults(final List<CommunityUserHashModel> results) {
            if(hasMore) {
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                // set as much to load as there is up to here, so on next load will
                // load up to what there is then go by normal paging count struct
                limit = adapter.getItemCount() - 1;
            } else {
                // scenario: no data to display
                if(adapter.getItemCount() == 0 && results != null && results.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results);
                    adapter.notifyDataSetChanged();
                }
                limit = adapter.getItemCount();
            }

            // notifyDataSetChanged redraws the whole list, so this returns to the row the user was
            // viewing; after clearAdapter that row is 0.
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * The limit parameter shadows the field: searches pass 50, while onCreateView passes the
         * field. Restricted topics query getBlacklistedUsers and others getWhitelistedUsers;
         * without a stored topic no request is made and the spinner is left as it was.
         */
        private void loadResults(int offset, int limit) {

            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
            emptyText.setVisibility(View.GONE);
            
            GetUsersInTopicRequest request = new GetUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setOffset(offset);
            request.setLimit(limit);
            request.setFlexFilter(flexFilter);

            if(topicModel != null) {
                if (topicModel.isPostingIsRestricted()) {
                    getBlacklistedUsers(request);
                } else {
                    getWhitelistedUsers(request);
                }
            }
        }

        /**
         * Second step of each load: requests community data for exactly the listed ids, with
         * setForMyself false, and appends the users it gets back.
         */
        private void getCommunityUsersData(String commaSeparatedIds) {
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setUserIds(commaSeparatedIds);
            request.setForMyself(false);

            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onGetUsersSucceeded(final CommunityUserListModel communityUserListModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                // grab community user objects and add to list
                                progressLayout.setVisibility(View.GONE);
                                // hasMore from the first step decides inside appendResults whether
                                // a loading row follows these users.
                                appendResults(communityUserListModel.getUsers());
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
                                // Failure clears loading so a later scroll can retry the page.
                                loading = false;
                                if(isAdded()) {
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
         * Joins the ids with commas and no spaces; for example, [3, 7, 9] gives "3,7,9" and an
         * empty list gives an empty string. The i + 1 < size check puts commas only between
         * entries.
         */
        private String getUserIdString(List<Integer> ids) {
            StringBuilder builder = new StringBuilder();
            for(int i = 0; i < ids.size(); i++) {
                int id = ids.get(i);
                builder.append(id);
                if(i + 1 < ids.size()) {
                    builder.append(",");
                }
            }
            return builder.toString();
        }

    }
}
