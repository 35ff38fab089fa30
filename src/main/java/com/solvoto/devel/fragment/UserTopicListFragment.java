/*
 * Lists a community's topics for the current user. onCreate reads the book and community ids,
 * loads the cached folder model and registers on the event bus. onCreateView binds the views,
 * tints them with the book colour, shows any cached rows and then asks the server. queryTopicList
 * sends the cached hash: a new model replaces the rows, and a null one means the stored copy is
 * reloaded and shown. A REFRESH_TOPIC event repeats the query, and an OK result from a topic
 * screen clears that topic's unread count.
 */
package com.solvoto.devel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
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
 * The user's topics of one community (a book's forum, or its support tickets), from the cache first
 * and then from the server's topic list. A subclass says what the empty list shows, what the fab
 * creates and which screen a row opens.
 */
public abstract class UserTopicListFragment extends AbstractFragment {

    private static final String LOG_TAG = UserTopicListFragment.class.getName();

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
    /**
     * Both are read from the arguments in onCreate; a missing key gives 0.
     */
    protected int bookId;
    protected int communityId;

    /**
     * Created in setupView, so it is null until the first onCreateView; addRows and
     * onActivityResult depend on it.
     */
    protected TopicListRecyclerAdapter adapter;
    /**
     * Set in onCreate and re-read when the server reports no change; whether it exists at all
     * decides if the spinner starts hidden.
     */
    private CommunityFoldersHashModel cachedModel;
    private CommunityFoldersDataManager communityFoldersDataManager;

    /**
     * Request code matched in onActivityResult for results from the topic detail screen.
     */
    private final int RC_TOPIC_DETAIL_PAGING = 10;

    /** The arguments of a subclass's newInstance. */
    protected static Bundle arguments(int bookId, int communityId) {
        Bundle bundle = new Bundle();

        bundle.putInt("bookId", bookId);
        bundle.putInt("communityId", communityId);

        return bundle;
    }

    /** Shows the empty list's picture and texts. */
    protected abstract void setupEmptyText(EmptyDataLayout emptyText);

    /** The screen the fab opens to create a topic. */
    protected abstract Intent createTopicIntent();

    /** The screen a topic's row opens. */
    protected abstract Intent topicIntent(int topicId);

    /** The rows of a topic list: its topics; a subclass may add its folders. */
    protected void addRows(CommunityFoldersModel model) {
        adapter.addTopics(model.getTopics());
    }

    /** A system folder's row was tapped; without folder rows there are none. */
    protected void onSystemFolderSelected(int position) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        bookId = bundle.getInt("bookId");
        communityId = bundle.getInt("communityId");

        communityFoldersDataManager = new CommunityFoldersDataManager(getActivity());
        cachedModel = communityFoldersDataManager.selectById(communityId);

        // EventBus throws if an object registers twice, hence the check. The matching unregister
        // is in onDestroy, so events arrive for the fragment's whole life, not only while its view
        // exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreateView called");

        View view = inflater.inflate(R.layout.recycler_view_with_fab_layout, container, false);
        // Binding must come before setupView, which uses the bound views.
        unbinder = ButterKnife.bind(this, view);

        // setupView creates the adapter, so it must run before setupAdapter below.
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
        // Only OK results under this request code count. data is read without a null check, so the
        // topic screen must return an Intent with its OK result.
        if (requestCode == RC_TOPIC_DETAIL_PAGING && resultCode == Activity.RESULT_OK) {
            // A missing extra gives topic id 0; only a position of 0 or more is redrawn.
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
        // Unbinding sets the bound views to null, which the listView != null checks in the
        // callbacks detect once the view is gone.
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
        startActivity(createTopicIntent());
    }

    private void setupView() {
        // SRC_IN keeps the spinner drawable's shape and replaces its colour with the book colour.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

        setupEmptyText(emptyText);
        // Stays hidden until setupAdapter finds no rows.
        emptyText.setVisibility(View.GONE);

        listView.setScrollBarColor(activity.getBookColor());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);

        fab.setColorNormal(activity.getBookColor());
        fab.setColorPressed(activity.getBookColorDarkTint());

        // A cached entry, even one with null data, starts with the spinner hidden. Without one,
        // the spinner shows until the server answers or fails.
        if (cachedModel == null) {
            progressLayout.setVisibility(View.VISIBLE);
        } else {
            progressLayout.setVisibility(View.GONE);
        }

        adapter = new TopicListRecyclerAdapter(getActivity(), bookId);
        adapter.setItemTappedListener(new TopicListRecyclerAdapter.ItemTappedListener() {
            @Override
            public void onTopicSelected(final int position) {
                // Started for a result so the topic screen's answer reaches onActivityResult,
                // which clears that row's unread count.
                startActivityForResult(topicIntent(adapter.getId(position)), RC_TOPIC_DETAIL_PAGING);
            }

            @Override
            public void onSystemFolderSelected(final int position) {
                UserTopicListFragment.this.onSystemFolderSelected(position);
            }
        });
        listView.setAdapter(adapter);
    }

    private void setupAdapter(CommunityFoldersModel model) {
        // The rows are replaced, not appended to.
        adapter.clear();
        addRows(model);
        adapter.notifyDataSetChanged();

        // Counted after addRows, so any folder rows a subclass adds also keep the empty view
        // hidden.
        if (adapter.getItemCount() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the user's topic list of the community, sending the hash of the cached copy. The
     * service stores the answer before the listener runs.
     */
    private void queryTopicList() {
        // Stays empty when nothing is cached for this community.
        String hash = "";
        // Read from the data manager rather than from cachedModel, since the service stores each
        // answer and may have saved a newer copy since onCreate.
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
        // A single page from the start: at most 200 topics are asked for, and no further page is
        // fetched here.
        request.setOffset(0);
        request.setLimit(200);

        V3CommunityService.getInstance(getActivity()).getTopicList(
                request, new V3CommunityService.CommunityTopicsListener() {
                    @Override
                    public void onEndpointDeprecated() {
                        if (getActivity() != null) {
                            AbstractActivity activity = (AbstractActivity) getActivity();
                            // When the server marks this endpoint deprecated, the host activity
                            // runs its client check; this is skipped once the fragment has no
                            // activity.
                            activity.performClientCheck();
                        }
                    }

                    @Override
                    public void onTopicsReceived(final CommunityFoldersModel model) {
                        // Checked before posting and again inside the Runnable, because the
                        // fragment can be removed or its view destroyed between the two.
                        if (getActivity() != null && isAdded() && !isDetached()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded() && listView != null) {
                                        progressLayout.setVisibility(View.GONE);
                                        if (model != null) {
                                            setupAdapter(model);
                                        } else {
                                            // unchanged since the cached hash: show the cached folders
                                            cachedModel = communityFoldersDataManager.selectById(communityId);
                                            if (cachedModel != null && cachedModel.getData() != null) {
                                                setupAdapter(cachedModel.getData());
                                            }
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
                                    // The spinner is only hidden while the view exists, but the
                                    // error dialog still shows whenever an activity is attached.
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
