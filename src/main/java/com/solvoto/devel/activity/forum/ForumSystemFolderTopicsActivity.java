/*
 * Shows the topics stored locally for one system community folder and lets the user unarchive a
 * topic. The activity reads the community id, the folder id and the title from its launching
 * intent, and on first creation only it records analytics and attaches the fragment. When its view
 * is created, the fragment fills the list from the folder read from the database. Pressing a topic
 * opens a confirm dialog, and confirming sends an unarchive request. On success the app opens that
 * topic's detail screen and finishes this activity; on failure a server error dialog is shown.
 */
package com.solvoto.devel.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.ForumSystemFolderRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.UnArchiveTopicRequest;
import com.solvoto.devel.fragment.AbstractFragment;
import com.solvoto.devel.model.community.CommunityFolderModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.widgets.CustomScrollBarRecyclerView;
import com.solvoto.devel.widgets.DividerItemDecoration;
import com.solvoto.devel.widgets.EmptyDataLayout;

import org.greenrobot.eventbus.EventBus;

/**
 * Display the topics of a system community folder. Pressing a topic offers to unarchive it.
 */
public class ForumSystemFolderTopicsActivity extends AbstractActivity {

    private static final String LOG_TAG = ForumSystemFolderTopicsActivity.class.getSimpleName();

    /**
     * The three extra keys set here are read back in onCreate and setupToolbar, so the keys on
     * both sides must match.
     */
    public static Intent makeIntent(Context context, int communityId, int communityFolderId, String communityTopicName) {
        Intent intent = new Intent(context, ForumSystemFolderTopicsActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityFolderId", communityFolderId);
        intent.putExtra("communityTopicName", communityTopicName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate() called");

        // A missing extra gives -1, which is passed on to the analytics call and the fragment
        // without any check.
        int communityId = getIntent().getIntExtra("communityId", -1);
        int folderId = getIntent().getIntExtra("communityFolderId", -1);
        setupToolbar();
        // After recreation the fragment manager restores the existing fragment, so skipping this
        // block avoids a second fragment and a repeat of the analytics events.
        if (savedInstanceState == null) {
            sendRecordTopicEvent(folderId);
            ForumSystemFolderTopicsFragment fragment = ForumSystemFolderTopicsFragment.newInstance(communityId, folderId);
            getSupportFragmentManager().beginTransaction().replace(R.id.container,
                    fragment).commit();
        }
    }

    protected void sendRecordTopicEvent(int communityFolderId) {
        // The init and complete events are sent one after the other with the same last viewed book
        // id and folder id, with no work done between them.
        KnowledgeApp.getInstance().getAnalyticsTracker().forumTopicViewInit(KnowledgeApp.getInstance().getLastViewedBookId(), communityFolderId);
        KnowledgeApp.getInstance().getAnalyticsTracker().forumTopicViewComplete(KnowledgeApp.getInstance().getLastViewedBookId(), communityFolderId);
    }

    private void setupToolbar() {
        // The title comes from the same extra that makeIntent fills with the folder name argument.
        String communityFolderName = getIntent().getExtras().getString("communityTopicName");
        setTitle(communityFolderName);
        showBackButton();
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    /**
     * Lists one folder's topics. Its views are bound in onCreateView and released in
     * onDestroyView, so view fields are usable only between those two calls.
     */
    public static class ForumSystemFolderTopicsFragment extends AbstractFragment {
        @BindView(R.id.progress_bar_layout)
        RelativeLayout progressLayout;

        @BindView(R.id.progress_bar)
        ProgressBar progressBar;

        @BindView(R.id.list)
        CustomScrollBarRecyclerView listView;

        @BindView(R.id.list_empty)
        EmptyDataLayout emptyText;

        /**
         * folderId and communityId come from the arguments bundle. bookId is captured once in
         * onCreate and used later to open the topic detail screen.
         */
        private int folderId;
        private int bookId;
        private int communityId;

        private ForumSystemFolderRecyclerAdapter adapter;
        private LinearLayoutManager layoutManager;
        private Unbinder unbinder;

        /**
         * The ids go into the arguments bundle rather than constructor parameters, so they are
         * still there when the system recreates the fragment.
         */
        public static ForumSystemFolderTopicsFragment newInstance(int communityId, int communityFolderId) {
            ForumSystemFolderTopicsFragment fragment = new ForumSystemFolderTopicsFragment();
            Bundle args = new Bundle();
            args.putInt("communityId", communityId);
            args.putInt("communityFolderId", communityFolderId);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            communityId = getArguments().getInt("communityId");
            folderId = getArguments().getInt("communityFolderId");
            bookId = KnowledgeApp.getInstance().getLastViewedBookId();
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {
            // Binding has to come before setupView and loadDataFromDB, because both use the bound
            // view fields.
            View view = inflater.inflate(R.layout.recycler_view_layout, container, false);
            unbinder = ButterKnife.bind(this, view);
            setupView();
            loadDataFromDB();
            return view;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Clearing the view fields means the fragment, which can outlive its view, keeps no
            // references to a destroyed layout.
            unbinder.unbind();
        }

        private void setupView() {
            // Tints the loading spinner with the host's book color, the same color used for the
            // list scroll bar below.
            progressBar.getIndeterminateDrawable().setColorFilter(activity.getBookColor(), PorterDuff.Mode.SRC_IN);

            emptyText.setWidgetIds(R.mipmap.clipboard_256dp, R.string.empty_community_topics_title,
                    R.string.community_system_folder_empty);
            // Hidden at first; loadDataFromDB decides whether it is shown.
            emptyText.setVisibility(View.GONE);
            listView.setScrollBarColor(activity.getBookColor());
            layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            listView.setLayoutManager(layoutManager);
            listView.addItemDecoration(new DividerItemDecoration(getActivity()));
        }

        private void loadDataFromDB() {
            // A null folder, a null topic list and an empty topic list all end in the empty
            // layout, and in that case no adapter is ever set on the list.
            CommunityFolderModel folder = DatabaseService.getCommunityFolder(this.getContext(), communityId, folderId);
            if (folder != null && folder.getTopics() != null && folder.getTopics().size() > 0) {
                emptyText.setVisibility(View.GONE);
                adapter = new ForumSystemFolderRecyclerAdapter(folder.getTopics());

                adapter.setListener(new ForumSystemFolderRecyclerAdapter.SystemFolderListener() {
                    @Override
                    public void onTopicPressed(int position) {
                        // The model is looked up when the topic is pressed and held as final, so
                        // the confirm callback acts on the topic that was pressed.
                        final CommunityTopicModel model = adapter.getItem(position);
                        MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                .title(R.string.community_unarchive_topic)
                                .content(R.string.community_unarchive_topic_header)
                                .positiveText(android.R.string.ok)
                                .negativeText(android.R.string.cancel)
                                .negativeColor(ContextCompat.getColor(getContext(), R.color.color_black_alpha_55))
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, @NonNull DialogAction which) {
                                        // Only the positive button sends the request; cancel just
                                        // closes the dialog.
                                        processUnarchiveRequest(model.getId());
                                    }
                                })
                                .build();
                            dialog.show();
                    }
                });
                listView.setAdapter(adapter);
            } else {
                emptyText.setVisibility(View.VISIBLE);
            }
        }

        private void processUnarchiveRequest(final int topicId) {
            // Covers the screen while the request runs; both the success and the failure callbacks
            // hide it again.
            progressLayout.setVisibility(View.VISIBLE);

            UnArchiveTopicRequest request = new UnArchiveTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getContext()));
            request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
            request.setCommunityId(communityId);
            request.setTopicId(topicId);

            V3CommunityService service = V3CommunityService.getInstance(getContext());
            // The results are moved to the UI thread with runOnUiThread. The getActivity null
            // checks skip all work once the fragment is detached from its host.
            service.unArchiveTopic(request, new V3CommunityService.UnArchiveTopicListener() {
                @Override
                public void onUnArchiveTopicSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                                        .content(getString(R.string.community_unarchive_topic_success))
                                        .positiveText(android.R.string.ok)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                // Posted on the default bus before the detail screen
                                                // starts, so subscribers can reload their topic
                                                // data.
                                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                                                // Opens the detail screen of the topic just
                                                // unarchived, using the bookId and communityId held
                                                // by this fragment.
                                                Intent intent = ForumTopicDetailPagingActivity.makeIntent(getContext(),
                                                        bookId, communityId, topicId, 0);
                                                startActivity(intent);
                                                // Finishing takes this list off the back stack, so
                                                // pressing back from the detail screen does not
                                                // return to it.
                                                getActivity().finish();
                                            }
                                        })
                                        .show();
                            }
                        });
                    }
                }

                @Override
                public void onUnArchiveTopicFailed(final APIError error) {
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The isAdded check guards only the overlay. The error dialog is
                                // shown through the host activity while it is there.
                                if (isAdded()) {
                                    progressLayout.setVisibility(View.GONE);
                                }
                                // The host is always ForumSystemFolderTopicsActivity, which
                                // extends AbstractActivity, so this cast holds while the fragment
                                // is attached.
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
    }
}
