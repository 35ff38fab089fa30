package com.solvoto.devel.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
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
import com.solvoto.devel.adapter.TopicListRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUserTopicListRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity used to show the home view of a book's forum.
 */
public class ForumHomeActivity extends AbstractActivity {

    private static final String LOG_TAG = ForumHomeActivity.class.getName();

    public static Intent makeIntent(final Context context, final int bookId) {
        Intent intent = new Intent(context, ForumHomeActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        setupToolbar();

        // On recreation the fragment manager restores the fragment it already holds.
        if (savedInstanceState == null) {
            showProgressBar();
            int bookId = getIntent().getIntExtra("bookId", 0);
            getBookAllData(bookId);
        }
    }

    /**
     * The forum id comes from the local store and stays 0 when no forum config is stored.
     */
    @Override
    protected void onGetBookAll(final BookAllModel contentConfig) {
        hideProgressBar();
        int bookId = getIntent().getIntExtra("bookId", 0);
        int forumId = 0;

        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        CommunityConfigHashModel forumConfigHashModel = dataManager.selectForumConfig(bookId);

        if (forumConfigHashModel != null && forumConfigHashModel.getData() != null) {
            forumId = forumConfigHashModel.getData().getCommunityId();
        }

        Fragment fragment = ForumHomeFragment.newInstance(bookId, forumId);
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void setupToolbar() {
        int bookId = getIntent().getIntExtra("bookId", 0);

        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        BookConfigModel model = dataManager.selectBookConfigById(bookId).getData();

        if (model != null) {
            setTitle(model.getTitle());
        }

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setColors(bookId);
    }

    /**
     * Shows the topics of one forum and its system folders (the archive), from the cache first and
     * then from the server's topic list.
     */
    public static class ForumHomeFragment extends AbstractFragment {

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
        private int bookId;
        private int communityId;

        private TopicListRecyclerAdapter adapter;
        private CommunityFoldersHashModel cachedModel;
        private CommunityFoldersDataManager communityFoldersDataManager;

        /**
         * Request code matched in onActivityResult for results from the topic detail screen.
         */
        private final int RC_TOPIC_DETAIL_PAGING = 10;

        public static ForumHomeFragment newInstance(int bookId, int communityId) {
            ForumHomeFragment fragment = new ForumHomeFragment();
            Bundle bundle = new Bundle();

            bundle.putInt("bookId", bookId);
            bundle.putInt("communityId", communityId);
            fragment.setArguments(bundle);

            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Bundle bundle = getArguments();

            bookId = bundle.getInt("bookId");
            communityId = bundle.getInt("communityId");

            communityFoldersDataManager = new CommunityFoldersDataManager(getActivity());
            cachedModel = communityFoldersDataManager.selectById(communityId);

            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                @Nullable Bundle savedInstanceState) {
            LogUtils.d(LOG_TAG, "onCreateView called");

            View view = inflater.inflate(R.layout.recycler_view_with_fab_layout, container, false);
            unbinder = ButterKnife.bind(this, view);

            setupView();

            if (cachedModel != null && cachedModel.getData() != null) {
                setupAdapter(cachedModel.getData());
            }

            // The server is always queried, even when cached topics are already shown.
            queryTopicList();

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == RC_TOPIC_DETAIL_PAGING && resultCode == Activity.RESULT_OK) {
                int topicId = data.getIntExtra("communityTopicId", 0);
                int position = adapter.clearUnreadCountForTopicId(topicId);
                if (position >= 0) {
                    adapter.notifyItemChanged(position);
                }
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            LogUtils.d(LOG_TAG, "onDestroy called");
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType actionRefresh) {
            // A created, edited, left or unarchived topic changes the list, so it is fetched again.
            // The view may be gone while the fragment lives on.
            if (EventBusActionType.REFRESH_TOPIC == actionRefresh && listView != null) {
                queryTopicList();
            }
        }

        @OnClick(R.id.fab)
        public void fabClickListener() {
            Intent intent = ForumCreateTopicActivity.makeIntent(getContext(), communityId, bookId);
            startActivity(intent);
        }

        private void setupView() {
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_community_topics_title,
                    R.string.empty_forum_topics);
            emptyText.setVisibility(View.GONE);

            listView.setScrollBarColor(activity.getBookColor());
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);

            fab.setColorNormal(activity.getBookColor());
            fab.setColorPressed(activity.getBookColorDarkTint());

            if (cachedModel == null) {
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }

            adapter = new TopicListRecyclerAdapter(getActivity(), bookId);
            adapter.setItemTappedListener(new TopicListRecyclerAdapter.ItemTappedListener() {
                @Override
                public void onTopicSelected(final int position) {
                    // Topics of the flat list are in no folder, so folder id 0 is passed.
                    Intent intent = ForumTopicDetailPagingActivity.makeIntent(
                            getActivity(), bookId, communityId, adapter.getId(position), 0);
                    startActivityForResult(intent, RC_TOPIC_DETAIL_PAGING);
                }

                @Override
                public void onSystemFolderSelected(final int position) {
                    Intent intent = ForumSystemFolderTopicsActivity.makeIntent(
                            getActivity(), communityId, adapter.getId(position),
                            adapter.getTitle(position));
                    startActivity(intent);
                }
            });
            listView.setAdapter(adapter);
        }

        private void setupAdapter(CommunityFoldersModel model) {
            // The rows are replaced, not appended to.
            adapter.clear();
            adapter.addTopics(model.getTopics());
            adapter.addSystemFolders(model.getFolders());
            adapter.notifyDataSetChanged();

            if (adapter.getItemCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }

        /**
         * Requests the user's topic list of the forum, sending the hash of the cached copy. The
         * service stores the answer before the listener runs.
         */
        private void queryTopicList() {
            String hash = "";
            CommunityFoldersHashModel communityFoldersHashModel =
                    communityFoldersDataManager.selectById(communityId);
            if (communityFoldersHashModel != null) {
                hash = communityFoldersHashModel.getHash();
            }

            GetUserTopicListRequest request = new GetUserTopicListRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setCommunityId(communityId);
            request.setTopicListHash(hash);
            request.setOffset(0);
            request.setLimit(200);

            V3CommunityService.getInstance(getActivity()).getTopicList(
                    request, new V3CommunityService.CommunityTopicsListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onTopicsReceived(final CommunityFoldersModel model) {
                            if (getActivity() != null && isAdded() && !isDetached()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && listView != null) {
                                            progressLayout.setVisibility(View.GONE);
                                            if (model != null) {
                                                setupAdapter(model);
                                            }
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onTopicsError(final APIError error) {
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded() && listView != null) {
                                            progressLayout.setVisibility(View.GONE);
                                        }
                                        AbstractActivity activity = (AbstractActivity) getActivity();
                                        if (activity != null) activity.showServerErrorDialog(error);
                                    }
                                });
                            }
                        }
                    });
        }
    }
}
