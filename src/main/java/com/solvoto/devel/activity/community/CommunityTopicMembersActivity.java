/*
 * Shows the members of one community topic in a paged, endlessly scrolling list inside a single
 * hosted fragment. The activity reads the community and topic ids from its intent and passes them
 * to the fragment as arguments. Each page takes two requests: the topic request returns user ids
 * and a has-more flag, then the community request returns the full user records for those ids. The
 * records are appended to the adapter on the UI thread. The loading and hasMore fields are shared
 * by the scroll listener and the callbacks, and they gate when the next page may be requested.
 */
package com.solvoto.devel.activity.community;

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
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.adapter.CommunityListMembersAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.GetUsersInTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityTopicGetUsersModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.community.CommunityTopicUserModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

public class CommunityTopicMembersActivity extends AbstractActivity {
    private static final String LOG_TAG = CommunityTopicMembersActivity.class.getName();

    /**
     * These two extra keys must match the keys read in onCreate, where a missing id falls back to
     * 0.
     */
    public static Intent makeIntent(Context origin, int communityId, int topicId) {
        Intent intent = new Intent(origin, CommunityTopicMembersActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();
        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, so adding one here would put a second copy in the container.
        if (savedInstanceState == null) {
            int communityId = getIntent().getExtras().getInt("communityId", 0);
            int topicId = getIntent().getExtras().getInt("communityTopicId", 0);

            CommunityTopicMembersFragment fragment = CommunityTopicMembersFragment.newInstance(communityId, topicId);

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commit();
        }
    }

    private void setupToolbar() {
        showBackButton();
        // Colors the screen for the book last viewed, which is the same id the fragment uses for
        // its feature check.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Holds the list, its paging state and both network calls. Its view fields are filled by the
     * binding in onCreateView and cleared again in onDestroyView.
     */
    public static class CommunityTopicMembersFragment extends AbstractFragment {

        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;
        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;
        @BindView(R.id.fab)
        FloatingActionButton fab;

        private Unbinder unbinder;
        private int communityId;
        private int topicId;
        private int bookId;

        /**
         * Names the endpoint of the latest request. It is set before each call and emptied only
         * when that call succeeds.
         */
        private String endpointTag;

        private CommunityListMembersAdapter adapter;
        private LinearLayoutManager layoutManager;
        /**
         * True while a page is being fetched. The scroll listener requests nothing while it is
         * set, and appendResults or either failure handler clears it.
         */
        private boolean loading = false;
        /**
         * Updated on every scroll event and used by appendResults to return to the same row after
         * the adapter is refreshed.
         */
        private int firstVisiblePosition;
        private int previousTotal = 0;
        /**
         * The number of rows left below the visible window at which the next page is fetched.
         */
        private int visibleThreshold = 5;
        /**
         * The row count for a load from offset 0. After each append it becomes the number of real
         * rows in the adapter, so updateMembersList reloads as many rows as were showing.
         */
        private int limit = 50;
        private boolean hasMore;
        /**
         * Page size used for loads started by scrolling.
         */
        private final int DEFAULT_PAGING_COUNT = 50;


        public CommunityTopicMembersFragment() {
        }


        public static CommunityTopicMembersFragment newInstance(int communityId, int topicId) {
            CommunityTopicMembersFragment fragment = new CommunityTopicMembersFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("communityId", communityId);
            bundle.putInt("communityTopicId", topicId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The arguments are set by newInstance, so both keys are present when the fragment was
            // built through it.
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
            // Read once here. The member click handler checks the contacts feature against this
            // value.
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();

            // The adapter is created here rather than with the view, so it survives a view
            // rebuild. updateMembersList is the only other place that replaces it.
            adapter = new CommunityListMembersAdapter(getActivity(), new ArrayList<>());
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_with_fab_layout, container, false);
            // This fills the bound view fields. setupView and loadResults both use them, so
            // binding has to come first.
            unbinder = ButterKnife.bind(this, view);

            setupView();
            // Loads the first page from offset 0 using the current limit, which is 50 on a new
            // fragment.
            loadResults(0, limit);

            return view;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // With the options menu turned off, the fragment manager does not call
            // onCreateOptionsMenu for this fragment.
            setHasOptionsMenu(false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The shared menu is inflated and its search item is hidden straight away.
            inflater.inflate(R.menu.cab_search, menu);
            menu.findItem(R.id.search_action).setVisible(false);

            super.onCreateOptionsMenu(menu, inflater);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clears the view fields and the button listener. A second call would throw, and
            // onCreateView binds again for each new view.
            unbinder.unbind();
        }

        @OnClick(R.id.fab)
        public void onInviteMembersClickListener() {
            Intent intent = CommunityTopicInviteMemberPagingActivity.makeIntent(getActivity(), communityId, topicId);
            startActivity(intent);
        }

        /**
         * Rebuilds the list from scratch. It installs a new empty adapter, resets the paging state
         * and reloads limit rows from offset 0.
         */
        public void updateMembersList() {
            adapter = new CommunityListMembersAdapter(getActivity(), new ArrayList<>());
            // loading is set so scrolling cannot start another request before the reload arrives.
            // appendResults or a failure clears it.
            loading = true;
            hasMore = false;
            firstVisiblePosition = 0;
            previousTotal = 0;

            setupView();
            loadResults(0, limit);
        }

        private void setupView() {
            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);
            // The invite button shows when the stored topic lets users invite or when the current
            // account owns the topic; the ownership check also applies when the topic is not
            // stored. Otherwise the button is hidden.
            if ((topicModel != null && topicModel.isUsersCanInvite()) || DatabaseService.userIsTopicOwner(getActivity(), communityId, topicId, KnowledgeApp.getInstance().getCurrentAccountUserId())) {
                fab.setColorNormal(activity.getBookColor());
                fab.setColorPressed(activity.getBookColorDarkTint());
            } else {
                fab.setVisibility(View.GONE);
            }

            // SRC_IN keeps the spinner's shape and paints it in the book color.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            // The progress layout stays visible until a final response or a failure hides it.
            progressLayout.setVisibility(View.VISIBLE);

            emptyText.setWidgetIds(R.mipmap.account_card_details_256dp, R.string.empty_contacts_users, R.string.empty_community_users);
            emptyText.setVisibility(View.GONE);
            listView.setScrollBarColor(activity.getBookColor());

            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.setAdapter(adapter);
            listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();

                    if (!loading && hasMore) {
                        // Example: with 51 items including the loading row, 10 on screen and row
                        // 37 first visible, 51 - 10 = 41 and 37 + 5 = 42, so the next page is
                        // requested.
                        if ((totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold)) {
                            // The offset leaves out the trailing loading row that appendResults
                            // adds while hasMore is true, so 50 users plus that row give offset
                            // 50. Setting loading keeps later scroll events from repeating the
                            // request.
                            loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT);
                            loading = true;
                        }
                    }
                }
            });

            adapter.setListener(new CommunityListMembersAdapter.MembersListener() {
                @Override
                public void onMemberSelected(int position) {
                    // Whether contacts may be opened depends on the bookId field read in onCreate.
                    // While the feature is disabled, a tap does nothing.
                    boolean isEnabled = DatabaseService.isFeatureEnabled(getContext(), bookId, BookFeatureModel.CONTACTS);
                    if (isEnabled) {
                        CommunityUserModel userModel = adapter.getUserItem(position);

                        // This local variable reads the last viewed book again and shadows the
                        // field when the intent is built.
                        int bookId = KnowledgeApp.getInstance().getLastViewedBookId();

                        Intent intent = ContactDetailsPagingActivity.makeIntent(getContext(), bookId, userModel.getId(), 0, 0);
                        startActivity(intent);
                    }
                }
            });
        }

        /**
         * First of the two requests for a page, asking for the topic's user ids from offset for up
         * to limit entries. On success the ids go to getCommunityUsersData, and an empty page goes
         * straight to appendResults.
         */
        private void loadResults(int offset, int limit) {
            emptyText.setVisibility(View.GONE);

            GetUsersInTopicRequest request = new GetUsersInTopicRequest();

            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setOffset(offset);
            request.setLimit(limit);

            endpointTag = "getusersInTopic";

            V3CommunityService.getInstance(getActivity()).getUsersInTopic(request, new V3CommunityService.UsersInTopicListener() {
                @Override
                public void onEndpointDeprecated() {
                    if (getActivity() != null) {
                        // A deprecated endpoint hands control to the activity's client check.
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onUsersInTopicSucceeded(final CommunityTopicGetUsersModel model) {
                    endpointTag = "";

                    // Work is posted to the UI thread only while the fragment is attached, because
                    // it touches views and the adapter.
                    if (getActivity() != null && isAdded() && !isDetached()) {
                        CommunityTopicMembersFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                // hasMore is stored before appendResults runs, because
                                // appendResults uses it to decide about the loading row.
                                hasMore = model.isHasMore();

                                if (model.getUsers() != null && model.getUsers().size() > 0) {
                                    List<Integer> idsNeeded = new ArrayList<Integer>();

                                    for (CommunityTopicUserModel userModel : model.getUsers()) {
                                        idsNeeded.add(userModel.getUser().getId());
                                    }
                                    // Ids are collected in the order the topic returns them, and
                                    // duplicates are dropped when the string is built. The
                                    // progress layout stays visible until the records arrive.
                                    getCommunityUsersData(getUserIdString(idsNeeded));
                                } else {
                                    progressLayout.setVisibility(View.GONE);
                                    // An empty page still passes through appendResults, so it can
                                    // show the empty view and clear loading.
                                    appendResults(new ArrayList<CommunityUserHashModel>());
                                }
                            }
                        });

                    }
                }

                @Override
                public void onUsersInTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        CommunityTopicMembersFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Clearing loading lets a later scroll try the page again.
                                loading = false;
                                // Views are touched only while the fragment is attached. The error
                                // dialog needs only the activity.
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
         * Second request for a page. It fetches the full records for the given ids in this
         * community and appends them in the order of the response.
         */
        private void getCommunityUsersData(String commaSeparatedIds){
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setUserIds(commaSeparatedIds);
            request.setForMyself(false);

            endpointTag = "getSpecificUsersInCommunity";

            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request, new V3CommunityService.CommunityGetUsersListener() {
                @Override
                public void onEndpointDeprecated() {
                    if(getActivity() != null) {
                        AbstractActivity activity = (AbstractActivity)getActivity();
                        activity.performClientCheck();
                    }
                }

                @Override
                public void onGetUsersSucceeded(final CommunityUserListModel model) {
                    endpointTag = "";

                    if (getActivity() != null && isAdded() && !isDetached()) {
                        CommunityTopicMembersFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have gone between posting and running.
                                if (!isAdded()) {
                                    return;
                                }
                                // The progress layout is hidden only now, after both requests have
                                // finished.
                                progressLayout.setVisibility(View.GONE);
                                appendResults(model.getUsers());
                            }
                        });
                    }
                }

                @Override
                public void onGetUsersFailed(final APIError error) {
                    if (getActivity() != null) {
                        CommunityTopicMembersFragment.this.getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failure here loses the whole page, because the ids from the
                                // first request are not kept. Scrolling can then request the page
                                // again.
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
         * Adds one page to the adapter. While more pages exist, the loading row moves behind the
         * new rows and limit counts only real rows, so 50 users plus the loading row give 51 items
         * and a limit of 50. On the last page the loading row is removed and limit is the full
         * item count.
         */
        private void appendResults(List<CommunityUserHashModel> results) {
            if(hasMore) {
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                limit = adapter.getItemCount() - 1;
            } else {
                // The empty view shows only when the adapter holds nothing and this page is an
                // empty list. A null list goes to the else branch.
                if((adapter.getItemCount() == 0) && (results != null) && (results.size() == 0)) {
                    emptyText.setVisibility(View.VISIBLE);
                } else {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results);
                    adapter.notifyDataSetChanged();
                }
                limit = adapter.getItemCount();
            }

            // Clearing loading turns scroll paging back on, and the scroll restores the row that
            // was first visible before the refresh.
            loading = false;
            listView.scrollToPosition(firstVisiblePosition);
        }


        /**
         * Joins the ids with commas and keeps only the first occurrence of each, in order. For
         * example, [7, 3, 7, 9] gives "7,3,9", and an empty list gives a string with no ids.
         */
        private String getUserIdString(List<Integer> list) {
            List<Integer> userIds = new ArrayList<>();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i);

                // contains compares the boxed Integers with equals, so duplicates are found by
                // value.
                if (!userIds.contains(id)) {
                    userIds.add(id);
                }
            }

            for (int i = 0; i < userIds.size(); i++) {
                int id = userIds.get(i);
                sb.append(id);

                // A comma is added only between ids, never after the last one.
                if ((i + 1) < userIds.size()) {
                    sb.append(",");
                }
            }

            return sb.toString();
        }
    }
}
