/*
 * Shows the members of one forum topic as a list that loads page by page. The activity reads the
 * community and topic ids from its intent and places the fragment once. The fragment first fetches
 * user ids for the topic from the whitelist or the blacklist endpoint, then fetches those users'
 * details as one comma-separated id string and appends them to the adapter. A scroll listener
 * requests further pages while the shared loading, hasMore and limit fields allow it. A
 * REFRESH_TOPIC event on the EventBus rebuilds the view and reloads the list, and the fab, shown
 * only to book authors, opens the invite screen.
 */
package com.solvoto.devel.activity.forum;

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
import com.solvoto.devel.activity.contact.ContactDetailsActivity;
import com.solvoto.devel.adapter.CommunityListMembersAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUsersInCommunityRequest;
import com.solvoto.devel.communication.community.GetUsersInTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.community.CommunityUserHashModel;
import com.solvoto.devel.model.community.CommunityUserListModel;
import com.solvoto.devel.model.community.CommunityUserModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ForumTopicContributorsActivity extends AbstractActivity {
    private static final String LOG_TAG = ForumTopicContributorsActivity.class.getName();

    /**
     * The extra keys must match those read in onCreate below: "communityId" and
     * "communityTopicId".
     */
    public static Intent makeIntent(Context context, int communityId, int topicId) {
        Intent intent = new Intent(context, ForumTopicContributorsActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        setupToolbar();

        // On recreation the fragment manager restores the existing fragment, so a new one is
        // created only on first launch.
        if (savedInstanceState == null) {
            // A missing extra falls back to 0.
            int communityId = getIntent().getExtras().getInt("communityId", 0);
            int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
            ForumTopicContributorsFragment fragment = ForumTopicContributorsFragment.newInstance(communityId, topicId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }

    private void setupToolbar() {
        showBackButton();
        // Colors follow the last viewed book, the same source the fragment uses for its bookId.
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Fields below are shared between the scroll listener and the network callbacks, all of which
     * touch them on the main thread.
     */
    public static class ForumTopicContributorsFragment extends AbstractFragment {

        /**
         * A new adapter is created in each setupView call, so a refresh drops the rows loaded so
         * far.
         */
        private CommunityListMembersAdapter adapter;
        private LinearLayoutManager layoutManager;

        private int communityId;
        private int topicId;
        private CommunityTopicModel topicModel;

        /**
         * Set when a scroll triggers a page and cleared in appendResults or in any failure
         * callback; it blocks overlapping page requests.
         */
        private boolean loading = false;
        /**
         * Taken from each id-list response; it stays false until the first response, so scrolling
         * cannot request a page before then.
         */
        private boolean hasMore;
        private int previousTotal = 0;
        /**
         * With total 50, visible 10 and first visible 35, the check is 40 <= 40, so the next page
         * loads once the last visible row is within 5 rows of the end.
         */
        private int visibleThreshold = 5;
        private int firstVisiblePosition;
        /**
         * The first page size is 50. appendResults then sets it to the number of user rows, so a
         * REFRESH_TOPIC reload asks for as many rows as were shown. For example, 100 users plus
         * the loading row gives 100.
         */
        private int limit = 50;
        private int bookId;

        @BindView(R.id.progress_bar_layout) RelativeLayout progressLayout;
        @BindView(R.id.progress_bar) ProgressBar progressBar;
        @BindView(R.id.list) CustomScrollBarRecyclerView listView;
        @BindView(R.id.list_empty) EmptyDataLayout emptyText;
        @BindView(R.id.fab) com.github.clans.fab.FloatingActionButton fab;

        private Unbinder unbinder;

        /**
         * The page size for scroll-triggered loads, independent of limit.
         */
        private final int DEFAULT_PAGING_COUNT = 50;

        public ForumTopicContributorsFragment() {
            // Required empty public constructor
        }

        /**
         * The ids travel in the arguments bundle, which is kept across recreation of the fragment.
         */
        public static ForumTopicContributorsFragment newInstance(int communityId, int topicId) {
            ForumTopicContributorsFragment fragment = new ForumTopicContributorsFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("communityId", communityId);
            bundle.putInt("communityTopicId", topicId);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            communityId = getArguments().getInt("communityId");
            topicId = getArguments().getInt("communityTopicId");
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
            // The guard avoids registering twice, which EventBus rejects with an exception.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");
            // attachToRoot is false because the fragment manager attaches the returned view
            // itself.
            View view = getActivity().getLayoutInflater().inflate(R.layout.recycler_view_with_fab_layout, container, false);
            // Binding must come before setupView and loadResults, because both use the bound
            // views.
            unbinder = ButterKnife.bind(this, view);
            setupView();
            loadResults(0, limit);
            return view;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // While this is false, the framework does not call onCreateOptionsMenu for this
            // fragment.
            setHasOptionsMenu(false);
        }

        @Override
        public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
            // The search item is inflated but kept hidden.
            inflater.inflate(R.menu.cab_search, menu);
            menu.findItem(R.id.search_action).setVisible(false);
            super.onCreateOptionsMenu(menu, inflater);
        }

        /**
         * Delivered on the main thread, so the handler can touch views directly.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType actionType) {
            // A full rebuild: a fresh empty adapter, then a reload from offset 0 using the current
            // limit.
            if (EventBusActionType.REFRESH_TOPIC == actionType) {
                setupView();
                loadResults(0, limit);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // After this the bound view fields are null; the later network callbacks guard their
            // view access with isAdded.
            unbinder.unbind();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @OnClick(R.id.fab)
        public void fabListener() {
            Intent intent = ForumTopicInviteMemberPagingActivity.makeIntent(getActivity(), communityId, topicId);
            startActivity(intent);
        }

        private void setupView() {
            adapter = new CommunityListMembersAdapter(getActivity(), new ArrayList<>());

            // Read from the local database and possibly null. In that case the empty-state text is
            // not set, loadResults sends no request, and the progress layout stays visible.
            topicModel = DatabaseService.getCommunityTopic(getActivity(), communityId, topicId);

            fab.setColorNormal(activity.getBookColor());
            fab.setColorPressed(activity.getBookColorDarkTint());

            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);
            progressLayout.setVisibility(View.VISIBLE);
            // Only book authors get the invite fab.
            if (DatabaseService.isBookAuthor(getContext(), bookId)) {
                fab.setVisibility(View.VISIBLE);
            }
            else {
                fab.setVisibility(View.GONE);
            }

            if (topicModel != null) {
                // The empty-state wording depends on whether posting in the topic is restricted.
                if (topicModel.isPostingIsRestricted()) {
                    emptyText.setWidgetIds(R.mipmap.account_card_details_256dp, R.string.empty_contacts_users,
                            R.string.empty_forum_contributors_blacklisted);
                }
                else {
                    emptyText.setWidgetIds(R.mipmap.account_card_details_256dp, R.string.empty_forum_contributors_whitelisted_title,
                            R.string.empty_forum_contributors_whitelisted);
                }
            }

            // Stays hidden until a load finishes with no rows at all.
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
                    // The child count is the number of rows currently laid out on screen.
                    int visibleItemCount = listView.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                    if (!loading && hasMore) {
                        if ((totalItemCount - visibleItemCount) <= (firstVisiblePosition + visibleThreshold)) {
                            // The offset discounts the trailing loading row: 50 users plus the
                            // loading row gives 51, so the offset is 50.
                            loadResults(adapter.getItemCount() - 1, DEFAULT_PAGING_COUNT);
                            // The request is asynchronous, so this flag is set before any callback
                            // can run and clear it.
                            loading = true;
                        }
                    }
                }
            });

            adapter.setListener(new CommunityListMembersAdapter.MembersListener() {
                @Override
                public void onMemberSelected(int position) {
                    // A tap opens contact details only when the contacts feature is enabled for
                    // the book; otherwise it does nothing.
                    if (DatabaseService.isFeatureEnabled(getContext(), bookId, BookFeatureModel.CONTACTS)) {
                        CommunityUserModel userModel = adapter.getUserItem(position);
                        // This local bookId shadows the field and is read again from the app
                        // singleton.
                        int bookId = KnowledgeApp.getInstance().getLastViewedBookId();
                        Intent intent = ContactDetailsActivity.makeIntent(getContext(), bookId, userModel.getId());
                        startActivity(intent);
                    }
                }
            });
        }

        private void loadResults(int offset, int limit) {
            // Hides the empty state at the start of every load, including scroll-triggered pages.
            emptyText.setVisibility(View.GONE);
            GetUsersInTopicRequest request = new GetUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setOffset(offset);
            request.setLimit(limit);
            // Without a stored topic, no request is made.
            if (topicModel != null) {
                // The whitelist is used for a restricted topic or for a user who is not the book
                // author; only an author viewing an unrestricted topic gets the blacklist.
                if (topicModel.isPostingIsRestricted() || !DatabaseService.isBookAuthor(getContext(), bookId)) {
                    getWhitelistedUsers(request);
                }
                else {
                    getBlacklistedUsers(request);
                }
            }
        }

        /**
         * The first step of a two-step load: this endpoint returns user ids and hasMore, and
         * getCommunityUsersData fetches the details.
         */
        private void getBlacklistedUsers(GetUsersInTopicRequest request) {
            V3CommunityService.getInstance(getActivity()).getBlacklistUsersInTopic(request,
                    new V3CommunityService.FilteredUsersInTopicListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            // Hands off to the activity's client check; loading is not reset on
                            // this path.
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onFilteredUsersInTopicSucceeded(CommunityUserListModel model) {
                            if (getActivity() != null) {
                                // The callback is not assumed to run on the main thread, so the
                                // view work is posted there.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Skips everything once the fragment is detached, because
                                        // its views may be gone.
                                        if (isAdded()) {
                                            hasMore = model.isHasMore();
                                            // With ids present, the progress layout stays up until
                                            // the detail request returns.
                                            if (model.getUsers() != null && model.getUsers().size() > 0) {
                                                List<Integer> idsNeeded = new ArrayList<>();
                                                for (CommunityUserHashModel userModel : model.getUsers()) {
                                                    idsNeeded.add(userModel.getId());
                                                }
                                                getCommunityUsersData(getUserIdString(idsNeeded));
                                            }
                                            else {
                                                // An empty page still goes through appendResults, so
                                                // the empty state and the loading flag are handled
                                                // in one place.
                                                progressLayout.setVisibility(View.GONE);
                                                appendResults(new ArrayList<>());
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFilteredUsersInTopicFailed(APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }
                                        // loading is cleared even when the fragment is detached,
                                        // so a later scroll can retry.
                                        loading = false;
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
         * Same flow as getBlacklistedUsers but against the whitelist endpoint, returning early
         * when detached.
         */
        private void getWhitelistedUsers(GetUsersInTopicRequest request) {
            V3CommunityService.getInstance(getActivity()).getWhitelistUsersInTopic(request,
                    new V3CommunityService.FilteredUsersInTopicListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onFilteredUsersInTopicSucceeded(CommunityUserListModel model) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) return;
                                        hasMore = model.isHasMore();
                                        if (model.getUsers() != null && model.getUsers().size() > 0) {
                                            List<Integer> idsNeeded = new ArrayList<>();
                                            for (CommunityUserHashModel userModel : model.getUsers()) {
                                                idsNeeded.add(userModel.getId());
                                            }
                                            getCommunityUsersData(getUserIdString(idsNeeded));
                                        }
                                        else {
                                            progressLayout.setVisibility(View.GONE);
                                            appendResults(new ArrayList<>());
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onFilteredUsersInTopicFailed(APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }
                                        loading = false;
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
         * Takes the de-duplicated id string from getUserIdString and limits the request to those
         * users in the community.
         */
        private void getCommunityUsersData(String commaSeparatedIds) {
            GetUsersInCommunityRequest request = new GetUsersInCommunityRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setUserIds(commaSeparatedIds);
            request.setForMyself(false);
            V3CommunityService.getInstance(getActivity()).getSpecificUsersInCommunity(request,
                    new V3CommunityService.CommunityGetUsersListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onGetUsersSucceeded(CommunityUserListModel model) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Unlike the failure path, loading is cleared only inside
                                        // appendResults, which runs only while attached.
                                        if (!isAdded()) return;
                                        progressLayout.setVisibility(View.GONE);
                                        appendResults(model.getUsers());
                                    }
                                });
                            }
                        }

                        @Override
                        public void onGetUsersFailed(APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                        }
                                        loading = false;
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
         * While more pages exist, a loading row stays at the end of the list and limit excludes
         * it. On the last page the loading row is removed and limit counts every row.
         */
        private void appendResults(List<CommunityUserHashModel> results) {
            if (hasMore) {
                adapter.removeLoadingItem();
                adapter.addLineItems(results);
                adapter.addLoadingItem();
                adapter.notifyDataSetChanged();
                limit = adapter.getItemCount() - 1;
            }
            else {
                // The empty state appears only when nothing was loaded before and this page is an
                // empty list; for example, a topic with no matching users on the first load.
                if (adapter.getItemCount() == 0 && results != null && results.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                }
                else {
                    adapter.removeLoadingItem();
                    adapter.addLineItems(results);
                    adapter.notifyDataSetChanged();
                }
                // There is no loading row now, so limit equals the full item count.
                limit = adapter.getItemCount();
            }
            loading = false;
            // Scrolls back to the position recorded by the scroll listener after
            // notifyDataSetChanged.
            listView.scrollToPosition(firstVisiblePosition);
        }

        /**
         * Removes duplicates while keeping first-seen order and joins the ids with commas;
         * [7,3,7,9] becomes "7,3,9".
         */
        private String getUserIdString(List<Integer> list) {
            List<Integer> userIds = new ArrayList<>();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < list.size(); i++) {
                int id = list.get(i);
                if (!userIds.contains(id)) {
                    userIds.add(id);
                }
            }
            for (int i = 0; i < userIds.size(); i++) {
                int id = userIds.get(i);
                sb.append(id);
                if (i + 1 < userIds.size()) {
                    sb.append(",");
                }
            }
            return sb.toString();
        }
    }
}
