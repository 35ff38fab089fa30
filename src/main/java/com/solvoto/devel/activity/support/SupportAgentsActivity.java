/*
 * Shows the support agents of one community topic in a paged list, with the topic owner as the
 * first row. The activity passes book, community and topic ids from its intent to the fragment,
 * which reads the topic from the local database, fetches the owner's record, then builds the
 * adapter and loads pages. Each page takes two requests: the topic's whitelisted user ids, then
 * those users' records, which appendResults adds to the list. Scrolling near the end loads the
 * next page, and a REFRESH_TOPIC event, also posted after an agent is removed, rebuilds the list
 * from offset zero.
 */
package com.solvoto.devel.activity.support;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.contact.ContactDetailsActivity;
import com.solvoto.devel.adapter.SupportAgentsRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.GetUsersInTopicRequest;
import com.solvoto.devel.communication.community.PostingUsersInTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupportAgentsActivity extends AbstractActivity {

    private static final String LOG_TAG = SupportAgentsActivity.class.getName();

    /**
     * Puts the three ids under the keys that onCreate and setupToolbar read back.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int communityTopicId) {

        Intent intent = new Intent(context, SupportAgentsActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", communityTopicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // The extras are expected from makeIntent; a key that is absent reads as 0.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int communityTopicId = getIntent().getExtras().getInt("communityTopicId", 0);

        // On recreation the fragment manager restores the existing fragment, so a new one is added
        // only on first creation and two fragments never stack in the container.
        if (savedInstanceState == null) {
            SupportAgentsFragment supportAgentsFragment = SupportAgentsFragment.newInstance(bookId, communityId, communityTopicId);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, supportAgentsFragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        int bookId = getIntent().getExtras().getInt("bookId", 0);

        showBackButton();
        // The toolbar is colored for the book read from the same extras that onCreate uses.
        setColors(bookId);
    }

    public static class SupportAgentsFragment extends AbstractFragment {

        @BindView(R.id.fab)
        FloatingActionButton fab;

        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;

        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        private Unbinder unbinder;

        private int bookId;
        private int communityId;
        private int topicId;
        /**
         * Read from the database in setupView; getOwnerData dereferences its owner, so setupView
         * must run first.
         */
        private CommunityTopicModel topicModel;
        /**
         * Set by a successful getOwnerData and placed as the first row by each setupAdapter.
         */
        private CommunityUserModel topicOwner;

        private SupportAgentsRecyclerAdapter adapter;
        private LinearLayoutManager layoutManager;
        private RecyclerView.OnScrollListener scrollListener;
        /**
         * True from the moment scrolling asks for a page until appendResults or a failure callback
         * clears it, so scrolling requests one page at a time.
         */
        private boolean loading = false;
        private int previousTotal = 0;
        private int firstVisiblePosition;
        /**
         * Number of rows left below the visible ones at which the next page is requested.
         */
        private int visibleThreshold = 5;
        /**
         * Starts at one page and is the size of the first load and of every reload from offset
         * zero.
         */
        private int limit = 50;
        /**
         * Page size for scroll loads and the floor that appendResults keeps limit at.
         */
        private final int DEFAULT_PAGING_COUNT = 50;
        /**
         * Copied from each whitelist answer; decides whether appendResults keeps a loading row and
         * whether scrolling asks for more.
         */
        private boolean hasMore;

        /**
         * The ids travel as fragment arguments, which onCreate reads back, so they are there again
         * when the system recreates the fragment.
         */
        public static SupportAgentsFragment newInstance(int bookId, int communityId, int communityTopicId) {
            SupportAgentsFragment supportAgentsFragment = new SupportAgentsFragment();
            Bundle arguments = new Bundle();
            arguments.putInt("bookId", bookId);
            arguments.putInt("communityId", communityId);
            arguments.putInt("communityTopicId", communityTopicId);
            supportAgentsFragment.setArguments(arguments);
            return supportAgentsFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            bookId = getArguments().getInt("bookId");
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");

            // Registered here and unregistered in onDestroyView, so REFRESH_TOPIC posts reach this
            // fragment while it is set up.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_with_fab_layout, container, false);
            // Views must be bound before setupView, which colors and hides them.
            unbinder = ButterKnife.bind(this, view);

            setupView();
            // getOwnerData reads topicModel, which setupView has just loaded; swapping these two
            // calls would dereference a null topic.
            getOwnerData();

            return view;
        }

        @Override
        public void onAttach(final Context context) {
            super.onAttach(context);
            setHasOptionsMenu(false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            inflater.inflate(R.menu.cab_search, menu);

            MenuItem searchViewMenuItem = menu.findItem(R.id.search_action);
            // The search menu is inflated but its search item is hidden, so the list offers no
            // search.
            searchViewMenuItem.setVisible(false);

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType actionType) {
            // setupView shows the progress layout again, setupAdapter starts a fresh list with the
            // owner row, and the load asks for limit rows from zero, so everything loaded before
            // comes back in one request: after two full pages limit is 100.
            if (EventBusActionType.REFRESH_TOPIC == actionType) {
                setupView();
                setupAdapter();
                loadResults(0, limit);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the bound views; calling it a second time for the same binding throws.
            unbinder.unbind();

            if (EventBus.getDefault().isRegistered(this)) {
                // Unregistering stops refresh events from touching views that unbind has just
                // cleared.
                EventBus.getDefault().unregister(this);
            }
        }

        @OnClick(R.id.fab)
        public void fabListener() {
            // Opens the add-agents screen for the same book, community and topic; the button is
            // shown only to the book's author.
            Intent intent = SupportAddAgentsActivity.makeIntent(getContext(), bookId, communityId, topicId);
            startActivity(intent);
            return;
        }

        private void setupView() {
            // Re-read on every call, so a refresh picks up changes to the topic stored in the
            // database.
            topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
            fab.setColorNormal(activity.getBookColor());
            fab.setColorPressed(activity.getBookColorDarkTint());
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            // Stays visible until a request callback hides it.
            progressLayout.setVisibility(View.VISIBLE);

            // Only the book's author sees the add button.
            if (DatabaseService.isBookAuthor(getContext(), bookId)) {
                fab.setVisibility(View.VISIBLE);
            } else {
                fab.setVisibility(View.GONE);
            }

            // Both the empty-state title and its body pass through BrandingService for this book
            // before being set on the empty layout.
            String emptyDataTitle = BrandingService.replaceSupportMemberBrandingPlural(getContext(), bookId, getString(R.string.empty_support_agents_title));
            String membersEmptyText = BrandingService.replaceSupportMemberBrandingPlural(getContext(), bookId, getString(R.string.empty_support_agents));
            emptyText.setWidgetText(R.mipmap.ic_ticket_256dp, emptyDataTitle, membersEmptyText);
            // Hidden until appendResults finds an empty first page.
            emptyText.setVisibility(View.GONE);

            listView.setScrollBarColor(activity.getBookColor());
        }

        private void setupAdapter() {
            // A new adapter drops every row of the previous list; the owner row goes in first, so
            // agent rows follow it.
            adapter = new SupportAgentsRecyclerAdapter(getActivity(), bookId);
            adapter.addOwnerItem(topicOwner);

            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);

            // The old listener is removed first, so repeated calls leave one listener attached to
            // the list.
            if (scrollListener != null) {
                listView.removeOnScrollListener(scrollListener);
            }
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);

                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    // Example: 50 rows, 10 visible, first visible 35 gives 50 - 10 = 40 <= 35 + 5,
                    // so the next page loads. The offset counts agents only: the owner row first
                    // and, while hasMore is true, the loading row that appendResults leaves last.
                    if (!loading && hasMore && totalItemCount - visibleItemCount <= (firstVisiblePosition + visibleThreshold)) {
                        loadResults(adapter.getItemCount() - 2, DEFAULT_PAGING_COUNT);
                        loading = true;
                    }
                }
            };
            listView.addOnScrollListener(scrollListener);

            // Both callbacks map the tapped position back to a user through the adapter.
            adapter.setListener(new SupportAgentsRecyclerAdapter.MembersListener() {
                @Override
                public void onMemberSelected(int itemPosition) {
                    // A tap opens contact details only when the book has the contacts feature;
                    // otherwise it does nothing.
                    if (DatabaseService.isFeatureEnabled(getContext(), bookId, BookFeatureModel.CONTACTS)) {
                        CommunityUserModel model = adapter.getUserItem(itemPosition);
                        Intent intent = ContactDetailsActivity.makeIntent(getContext(), bookId, model.getId());
                        startActivity(intent);
                    }
                }

                @Override
                public void onMemberRemoved(int itemPosition) {
                    CommunityUserModel model = adapter.getUserItem(itemPosition);
                    // The row is not taken out here; the list is rebuilt once the server confirms
                    // the removal.
                    removeAgent(model.getId());
                }
            });
        }

        /**
         * Adds one page of users. While more remain, the loading row is taken out and put back so
         * it stays last. limit counts the agents loaded, without the owner and loading rows, and
         * is at least one page, so a reload never asks for zero rows.
         */
        private void appendResults(List<CommunityUserHashModel> userModels) {

            if (hasMore) {
                adapter.removeLoadingItem();
                adapter.addLineItems(userModels);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                // Example: owner, 100 agents and the loading row make 102 rows, giving limit 100;
                // with 30 agents limit stays at 50.
                limit = Math.max(adapter.getItemCount() - 2, DEFAULT_PAGING_COUNT);
            } else {
                // The empty text shows only for an empty adapter and an empty, non-null page; any
                // other case, a null page included, goes to the else branch.
                if (adapter.getItemCount() == 0 && (userModels != null && userModels.size() == 0)) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(userModels);
                    adapter.notifyDataSetChanged();
                }
                // No loading row is kept here, so only the owner row is left out: owner plus 120
                // agents gives 120.
                limit = Math.max(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT);
            }

            loading = false;
            // notifyDataSetChanged can move the list, so it is put back at the row that was first
            // visible when the page was asked for; on the first load that position is still 0.
            listView.scrollToPosition(firstVisiblePosition);
        }

        private void loadResults(int offset, int limit) {

            // A previous empty state is hidden while the new request runs.
            emptyText.setVisibility(View.GONE);

            GetUsersInTopicRequest request = new GetUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setOffset(offset);
            // The limit parameter shadows the field, so the request uses the value passed in: one
            // page from scrolling, or the field's running count from a reload.
            request.setLimit(limit);

            // get whitelist
            V3CommunityService.getInstance(getActivity()).getWhitelistUsersInTopic(request, new V3CommunityService.FilteredUsersInTopicListener() {
                @Override
                public void onFilteredUsersInTopicSucceeded(final CommunityUserListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // An answer that lands after the fragment has left its activity
                                // is dropped, as the failure callbacks do.
                                if (!isAdded()) {
                                    return;
                                }
                                // hasMore is set before appendResults runs, since it picks that
                                // method's branch.
                                hasMore = model.isHasMore();

                                // The page's ids go on to getCommunityUsersData; the rows reach
                                // the list only once those users' records arrive.
                                if (model.getUsers() != null && model.getUsers().size() > 0) {
                                    List<Integer> userIdList = new ArrayList<>();
                                    for (CommunityUserHashModel user : model.getUsers()) {
                                        userIdList.add(user.getId());
                                    }
                                    getCommunityUsersData(getUserIdString(userIdList));
                                } else {
                                    // An empty page still goes through appendResults, which shows
                                    // the empty text or drops the loading row and clears the
                                    // loading flag.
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
                                // loading is cleared even if the fragment has gone, so a later
                                // scroll can ask for the page again.
                                loading = false;

                                if (!isAdded()) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.showServerErrorDialog(error);
                            }
                        });
                    }
                }

                @Override
                public void onEndpointDeprecated() {
                    // A deprecated endpoint hands control to the activity's client check instead
                    // of updating the list.
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        private void getOwnerData() {
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            // Only the owner's id is asked for, as a one-item id string.
            request.setUserIds(Integer.toString(topicModel.getOwner().getId()));
            request.setForMyself(false);

            // get the user data for the topic owner
            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onGetUsersSucceeded(final CommunityUserListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                // Without an owner the list is not built.
                                if (model.getUsers() == null || model.getUsers().size() == 0) {
                                    progressLayout.setVisibility(View.GONE);
                                    return;
                                }
                                // Only the first returned record is used as the owner.
                                topicOwner = model.getUsers().get(0).getData();
                                // The adapter is built only now, since its first row is the owner,
                                // and the first page is loaded after it.
                                setupAdapter();
                                loadResults(0, limit);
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
                                // On failure the list stays unbuilt; the progress layout is hidden
                                // only while the fragment is added, and the dialog shows while an
                                // activity is still there.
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

        private void getCommunityUsersData(String userIds) {
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            // userIds is the comma-joined list, without duplicates, built by getUserIdString.
            request.setUserIds(userIds);
            request.setForMyself(false);

            // get the user data for the users in the topic
            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onGetUsersSucceeded(final CommunityUserListModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAdded()) {
                                    return;
                                }
                                progressLayout.setVisibility(View.GONE);
                                // The records of this page go to appendResults, which places them
                                // after the rows already shown.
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
                                // Clearing loading lets scrolling retry the page after a failed
                                // record request.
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

                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }

        private void removeAgent(int userId) {

            PostingUsersInTopicRequest request = new PostingUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            // Exactly one user is removed per request, by the id of the tapped row.
            request.setUserIds(Integer.toString(userId));

            // remove the user from the posting users of the topic
            V3CommunityService.getInstance(getActivity()).removePostingUsersForTopic(request, new V3CommunityService.PostingUsersListener() {
                @Override
                public void onPostingUsersSucceeded(CommunityFoldersHashModel model) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                    // A fresh adapter holds only the owner row until the reload
                                    // fills it again.
                                    setupAdapter();
                                }

                                // Posted even if the fragment has been detached; this fragment is
                                // itself subscribed, so onMessageEvent reloads the list from
                                // offset zero.
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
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
         * Example: ids [7, 3, 7, 9] give "7,3,9": the first occurrence of each id is kept in
         * order, and commas go only between ids, never at the end.
         */
        private String getUserIdString(List<Integer> userIdArray) {
            List<Integer> removeDupUserIdArray = new ArrayList<>();
            StringBuilder stringBuilder = new StringBuilder();

            for (int i = 0; i < userIdArray.size(); i++) {
                int value = userIdArray.get(i);

                if (!removeDupUserIdArray.contains(value)) {
                    removeDupUserIdArray.add(value);
                }
            }

            for (int j = 0; j < removeDupUserIdArray.size(); ++j) {
                int userId = removeDupUserIdArray.get(j);

                stringBuilder.append(userId);
                if (j + 1 < removeDupUserIdArray.size()) {
                    stringBuilder.append(",");
                }
            }

            String userIds = stringBuilder.toString();
            return userIds;
        }
    }
}
