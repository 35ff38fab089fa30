/*
 * Shows the home list of a book's community: its folders and topics, with a button to create a
 * topic. The activity reads the book ID from its intent, titles and colors the toolbar from the
 * stored book config, then requests the book data. When that data arrives, it looks up the
 * community ID and adds the fragment. The fragment fills the list from the folders cached in the
 * database, then asks the server for fresh topics, sending the cached hash, and replaces the list
 * with the reply. Socket and EventBus events re-query or reload the list, and taps open a topic
 * detail screen or a system folder's topic list.
 */
package com.solvoto.devel.activity.community;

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
import com.solvoto.devel.adapter.CommunityHomeRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUserTopicsRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookConfigModel;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.socket.model.SocketCommunityModel;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity used to show the home view of a book's community.
 */
public class CommunityHomeActivity extends AbstractActivity {

    private static final String LOG_TAG = CommunityHomeActivity.class.getName();

    /**
     * The book ID is the only extra; each reader in this class falls back to 0 when it is missing.
     */
    public static Intent makeIntent(final Context context, final int bookId) {
        Intent intent = new Intent(context, CommunityHomeActivity.class);
        intent.putExtra("bookId", bookId);
        return intent;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);

        // setup the toolbar
        setupToolbar();

        // The book data is loaded and the fragment is added only while R.id.container holds no
        // fragment. On recreation the fragment manager restores the fragment it already holds, so
        // adding another would stack a duplicate in R.id.container.
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            showProgressBar();
            // Book data is requested only on a fresh start; the fragment is added later, in
            // onGetBookAll.
            int bookId = getIntent().getIntExtra("bookId", 0);

            // update book data
            getBookAllData(bookId);
        }
    }

    /**
     * Receives the book data requested in onCreate and only then builds the fragment, because the
     * community ID is read from the stored book data.
     */
    @Override
    protected void onGetBookAll(final BookAllModel contentConfig) {
        hideProgressBar();
        int bookId = getIntent().getIntExtra("bookId", 0);
        // Stays 0 when no community config is stored for the book or it has no data, and the
        // fragment then works with community 0.
        int communityId = 0;

        // get the community ID for this book
        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        CommunityConfigHashModel communityConfigHashModel = dataManager.selectCommunityConfig(bookId);

        if (communityConfigHashModel != null && communityConfigHashModel.getData() != null) {
            communityId = communityConfigHashModel.getData().getCommunityId();
        }

        // instantiate the CommunityHomeFragment
        Fragment fragment = CommunityHomeFragment.newInstance(bookId, communityId);
        // commitAllowingStateLoss does not throw if this callback arrives after the activity saved
        // its state, as a plain commit would; the added fragment may then be missing after a
        // restore.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.container, fragment)
                .commitAllowingStateLoss();
    }

    private void setupToolbar() {
        // get the bookId from the intent
        int bookId = getIntent().getIntExtra("bookId", 0);

        BookAllModelDataManager dataManager = new BookAllModelDataManager(this);
        // The title is set only when a stored config with data exists; the back button and colors
        // are set either way.
        BookConfigModel model = dataManager.selectBookConfigById(bookId).getData();

        if (model != null) {
            setTitle(model.getTitle());
        }

        // enable the back button
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // set the colors
        setColors(bookId);
    }

    /**
     * Lists the community's folders and topics in a recycler view, keeps unread counts current
     * from socket events, and opens topic, folder and create-topic screens.
     */
    public static class CommunityHomeFragment extends AbstractFragment {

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

        /**
         * Set by ButterKnife.bind in onCreateView and used in onDestroyView to clear the bound
         * views.
         */
        private Unbinder unbinder;
        private int bookId;
        private int communityId;

        private LinearLayoutManager layoutManager;
        private CommunityHomeRecyclerAdapter adapter;
        /**
         * Read once in onCreate; whether it is null decides if the progress layout starts visible
         * and if the list is filled before the server replies.
         */
        private CommunityFoldersHashModel cachedModel;
        private CommunityFoldersDataManager communityFoldersDataManager;

        /**
         * Marks the topic detail launch so onActivityResult can tell its result apart from others.
         */
        private final int RC_TOPIC_DETAIL_PAGING = 10;

        /**
         * The IDs go into the arguments bundle, which the fragment manager restores on recreation,
         * so onCreate can always read them back.
         */
        public static CommunityHomeFragment newInstance(int bookId, int communityId) {

            CommunityHomeFragment fragment = new CommunityHomeFragment();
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

            // EventBus rejects a second registration of the same subscriber, so registration is
            // checked first and undone in onDestroy.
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

            // setupView must run before setupAdapter, since it creates the adapter that
            // setupAdapter clears and fills.
            setupView();

            if (cachedModel != null && cachedModel.getData() != null) {
                setupAdapter(cachedModel.getData());
            }

            // The server is queried every time the view is created, even when cached folders are
            // already shown.
            queryCommunityFolders();

            return view;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only a successful return from the topic detail screen clears the topic's unread
            // count in the adapter; the returned position is then used to redraw only that row.
            if (requestCode == RC_TOPIC_DETAIL_PAGING && resultCode == Activity.RESULT_OK) {
                int topicId = data.getIntExtra("communityTopicId", 0);
                int position = adapter.clearUnreadCountForTopicId(topicId);
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Sets the bound view fields to null; the callbacks below check isAdded before
            // touching them.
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
        public void onMessageEvent(SocketCommandModel commandModel) {

            // The cast below relies on this command always arriving as a SocketCommunityModel.
            if ("s/community/topicContentUpdated".equals(commandModel.getCommand())) {

                LogUtils.d(LOG_TAG, "received event TOPIC_UPDATED");

                SocketCommunityModel updatedModel = (SocketCommunityModel) commandModel;

                // Updates for other communities are ignored; for this one, the stored unread count
                // is updated first, so the re-query and any later cache reload see it.
                if (updatedModel.getCommunityId() == communityId) {

                    // update the unread messages in the database for the given topic
                    DatabaseService.updateCommunityUnreadMessagesForTopic(getActivity(),
                            communityId, updatedModel.getTopicId());

                    // refresh the topics displayed in the view
                    queryCommunityFolders();
                }
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType actionRefresh) {
            // Reloads from the database only, with no server request.
            if (EventBusActionType.REFRESH_TOPIC == actionRefresh) {
                updateView();
            }
        }

        @OnClick(R.id.fab)
        public void fabClickListener() {
            Intent intent = CommunityCreateTopicActivity.makeIntent(getContext(), communityId, bookId);
            startActivity(intent);
        }

        /**
         * Uses a fresh data manager and leaves the list unchanged when nothing is stored for the
         * community.
         */
        public void updateView() {
            CommunityFoldersDataManager dataManager = new CommunityFoldersDataManager(
                    getActivity());
            CommunityFoldersHashModel model = dataManager.selectById(communityId);
            if (model != null && model.getData() != null) {
                setupAdapter(model.getData());
            }
        }

        private void setupView() {
            // setup the progress bar
            progressBar.getIndeterminateDrawable()
                    .setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            // setup the empty text
            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_community_topics_title,
                    R.string.empty_community_topics);
            emptyText.setVisibility(View.GONE);

            // style the list
            listView.setScrollBarColor(activity.getBookColor());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);

            // style the fab
            fab.setColorNormal(activity.getBookColor());
            fab.setColorPressed(activity.getBookColorDarkTint());

            // The progress layout is hidden later, when the server replies or fails.
            if (cachedModel == null) {
                // make the progress bar visible if we have no data to show
                progressLayout.setVisibility(View.VISIBLE);
            } else {
                progressLayout.setVisibility(View.GONE);
            }

            // setup the adapter
            adapter = new CommunityHomeRecyclerAdapter(getActivity(), bookId);
            // Both callbacks turn the adapter position into an ID before acting on it.
            adapter.setItemTappedListener(new CommunityHomeRecyclerAdapter.ItemTappedListener() {
                @Override
                public void onTopicSelected(final int position) {
                    int topicId = adapter.getId(position);
                    goToTopic(topicId);
                }

                @Override
                public void onSystemFolderSelected(final int position) {
                    // A folder missing from the database makes the tap do nothing.
                    final int folderId = adapter.getId(position);

                    // query the given folder from the database
                    CommunityFolderModel folderModel = DatabaseService.getCommunityFolder(
                            getActivity(), communityId, folderId);

                    // the selected folder was found
                    if (folderModel != null) {
                        // create intent for this system folder's topics
                        Intent intent = CommunitySystemFolderTopicsActivity.makeIntent(
                                getActivity(), communityId, folderId,
                                folderModel.getTitle());
                        startActivity(intent);
                    }
                }
            });
            listView.setAdapter(adapter);
        }

        /**
         * Replaces all rows instead of merging them; for example, a reply with zero folders clears
         * the list and shows the empty view.
         */
        private void setupAdapter(CommunityFoldersModel model) {
            adapter.clear();
            adapter.addItems(model.getFolders());
            adapter.notifyDataSetChanged();

            if (adapter.getItemCount() == 0) {
                emptyText.setVisibility(View.VISIBLE);
            } else {
                emptyText.setVisibility(View.GONE);
            }
        }

        private void queryCommunityFolders() {
            // send the cached hash with the request
            CommunityFoldersHashModel communityFoldersHashModel =
                    communityFoldersDataManager.selectById(communityId);
            String hash = "";
            if (communityFoldersHashModel != null) {
                hash = communityFoldersHashModel.getHash();
            }

            GetUserTopicsRequest request = new GetUserTopicsRequest();
            request.setSessionId(
                    DatabaseService.getSessionId(getActivity()));
            request.setUserId(
                    KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setCommunityId(communityId);
            request.setHash(hash);

            // Every callback that changes the screen first checks that the fragment still has an
            // activity; the views are changed only in runnables posted to the UI thread.
            V3CommunityService.getInstance(getActivity()).getTopics(
                    request, new V3CommunityService.CommunityTopicsListener() {
                        @Override
                        public void onEndpointDeprecated() {
                            // An outdated endpoint makes the host activity run its client check;
                            // this is skipped once the fragment is detached.
                            if (getActivity() != null) {
                                AbstractActivity activity = (AbstractActivity) getActivity();
                                activity.performClientCheck();
                            }
                        }

                        @Override
                        public void onTopicsReceived(
                                final CommunityFoldersModel model) {

                            // Attachment is checked again inside the runnable, because the
                            // fragment can be removed between posting and running, and its bound
                            // views are null by then.
                            if (getActivity() != null && isAdded() && !isDetached()) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                            setupAdapter(model);
                                        }
                                    }
                                });
                            }
                        }

                        @Override
                        public void onTopicsError(final APIError error) {
                            // failed, so display an error to the user
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The progress bar and the error dialog are only touched
                                        // while attached.
                                        if (isAdded()) {
                                            progressLayout.setVisibility(View.GONE);
                                            AbstractActivity activity = (AbstractActivity) getActivity();
                                            activity.showServerErrorDialog(error);
                                        }
                                    }
                                });
                            }
                        }
                    });
        }

        /**
         * Launches the {@link CommunityTopicDetailPagingActivity} for the given topic.
         */
        private void goToTopic(final int topicId) {
            // Only topics whose folder is stored open; the database unread count is cleared before
            // launch, while the adapter's count is cleared on return in onActivityResult.
            CommunityFolderModel folderModel =
                    DatabaseService.getCommunityFolderModelForTopic(
                            getActivity(), communityId, topicId);
            if (folderModel != null) {
                // clear the unread messages count from the database
                DatabaseService.clearCommunityUnreadMessagesForTopic(
                        getActivity(), communityId, topicId);

                // create intent to launch community topic detail paging activity
                Intent intent = CommunityTopicDetailPagingActivity.makeIntent(
                        getActivity(), bookId, communityId, topicId, folderModel.getId());
                // Started for a result so the returning screen can report which topic to mark as
                // read.
                startActivityForResult(intent, RC_TOPIC_DETAIL_PAGING);
            }
        }
    }
}
