/*
 * Shows a support topic's messages on one screen, reusing the community topic message activity and
 * fragment. The activity loads the fragment at once when the topic is stored locally; otherwise it
 * shows a progress bar and requests the book data. queryCommunityFolders also ends in loadFragment
 * once the topic list arrives. From the stored topic's user state, the fragment chooses between a
 * message composer and a join-ticket button. Joining adds the current user as a posting user and
 * then posts REFRESH_TOPIC on EventBus, which makes the fragment choose again; a socket
 * members-updated event for this topic refetches its messages.
 */
package com.solvoto.devel.activity.support;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.community.CommunityTopicMessageActivity;
import com.solvoto.devel.adapter.SupportTopicMessagesRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetMessagesInTopicRequest;
import com.solvoto.devel.communication.community.GetUserTopicListRequest;
import com.solvoto.devel.communication.community.PostingUsersInTopicRequest;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.socket.model.SocketTopicModel;
import com.solvoto.devel.utils.LogUtils;

import info.hoang8f.widget.FButton;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SupportTopicMessageActivity extends CommunityTopicMessageActivity {

    private static final String LOG_TAG = SupportTopicMessageActivity.class.getName();

    /**
     * The keys must match the ones loadFragment reads back from the extras.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId, int topicMessageId) {
        Intent intent = new Intent(context, SupportTopicMessageActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("communityTopicMessageId", topicMessageId);
        return intent;
    }

    @Override
    protected void onLoad() {
        // Topics not yet stored locally wait behind a progress bar while the book data is
        // requested; stored ones get the fragment immediately.
        if(!DatabaseService.isSupportTopicStoredInDatabase(this, bookId, communityId, topicId)) {
            showProgressBar();
            getBookAllData(bookId);
        } else {
            loadFragment();
        }
    }

    @Override
    protected void loadFragment() {
        setupToolbar();
        // getExtras() is null for an intent without extras, so this screen must be started with
        // extras such as makeIntent's; absent keys give 0.
        int bookId = getIntent().getExtras().getInt("bookId", 0);
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        int topicId = getIntent().getExtras().getInt("communityTopicId", 0);
        int messageId = getIntent().getExtras().getInt("communityTopicMessageId", 0);
        SupportTopicMessageFragment fragment = SupportTopicMessageFragment.newInstance(bookId, communityId, topicId, messageId);
        // replace swaps out whatever fragment already fills the container, so a repeat
        // loadFragment leaves one message fragment, not two.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    protected void queryCommunityFolders() {
        int communityId = getIntent().getExtras().getInt("communityId", 0);
        final CommunityFoldersDataManager communityFoldersDataManager = new CommunityFoldersDataManager(this);
        CommunityFoldersHashModel communityFoldersHashModel = communityFoldersDataManager.selectById(communityId);

        // As in the detail pager, an empty string is sent when no hash is stored for this
        // community, and the first 200 topics are requested.
        String hashString = "";
        if (communityFoldersHashModel != null) {
            hashString = communityFoldersHashModel.getHash();
        }

        GetUserTopicListRequest listRequest = new GetUserTopicListRequest();
        listRequest.setSessionId(DatabaseService.getSessionId(this));
        listRequest.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
        listRequest.setCommunityId(communityId);
        listRequest.setTopicListHash(hashString);
        listRequest.setOffset(0);
        listRequest.setLimit(200);

        V3CommunityService.getInstance(this).getTopicList(listRequest, new V3CommunityService.CommunityTopicsListener() {
            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }

            @Override
            public void onTopicsReceived(CommunityFoldersModel communityFoldersModel) {
                // The received model is unused; success only reloads the fragment on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadFragment();
                    }
                });
            }

            @Override
            public void onTopicsError(APIError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(error);
                    }
                });
            }
        });
    }

    /**
     * Adds the join-ticket button to the community message fragment and reacts to both EventBus
     * refresh actions and socket commands.
     */
    public static class SupportTopicMessageFragment extends CommunityTopicMessageActivity.CommunityTopicMessageFragment {

        @BindView(R.id.join_ticket)
        FButton joinTicketButton;

        @BindView(R.id.join_ticket_layout)
        LinearLayout joinTicketLayout;

        /**
         * The arguments bundle carries the ids to the fragment; the detail pager passes messageId
         * 0, while any value above 0 later hides both composer and join button.
         */
        public static SupportTopicMessageFragment newInstance(int bookId, int communityId, int topicId, int messageId) {
            SupportTopicMessageFragment supportTopicMessageFragment = new SupportTopicMessageFragment();
            Bundle args = new Bundle();
            args.putInt("bookId", bookId);
            args.putInt("communityId", communityId);
            args.putInt("communityTopicId", topicId);
            args.putInt("communityTopicMessageId", messageId);
            supportTopicMessageFragment.setArguments(args);
            return supportTopicMessageFragment;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // EventBus throws when a subscriber registers twice, hence the check; onDestroy
            // unregisters with the matching check.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EventBusActionType action) {
            // Only REFRESH_TOPIC, which joinTicket posts after success, re-runs the composer and
            // join choice; other actions are ignored.
            if (EventBusActionType.REFRESH_TOPIC == action) {
                setBottomBarVisibility();
            }
        }

        @Subscribe(threadMode = ThreadMode.MAIN)
        @Override
        public void onMessageEvent(SocketCommandModel event) {
            // The parent handles every socket command first; this override only adds the
            // members-updated case.
            super.onMessageEvent(event);
                if ("s/community/topicMembersUpdated".equals(event.getCommand())) {
                    LogUtils.d(LOG_TAG, "received event TOPIC_MEMBERS_UPDATED");
                    // The cast assumes members-updated commands always arrive as SocketTopicModel;
                    // another subclass would throw ClassCastException.
                    SocketTopicModel socketTopicModel = (SocketTopicModel) event;
                    // Events for other topics are ignored; for this one, messages since sinceDate
                    // are fetched again.
                    if(socketTopicModel.getTopicId() == topicId) {
                        GetMessagesInTopicRequest theRequest = new GetMessagesInTopicRequest();
                        theRequest.setSinceDate(sinceDate);
                        fetchMessages(theRequest, 0);
                    }
                }
        }

        @Override
        protected void setAdapter() {
            // The adapter starts empty; the join button takes the book colour and a label with the
            // book's singular topic branding.
            adapter = new SupportTopicMessagesRecyclerAdapter(getContext(), bookId, messageId, new ArrayList<>());
            joinTicketButton.setButtonColor(activity.getBookColor());
            joinTicketButton.setText(BrandingService.replaceSupportTopicBrandingSingular(getContext(), bookId, getString(R.string.support_join_ticket)));
        }

        @Override
        protected void setBottomBarVisibility() {
            // Worked cases, with the topic and its user state stored: messageId 5 hides both;
            // messageId 0 with isUserMayPost true shows the composer and hides join; messageId 0
            // without posting rights hides the composer and shows join. A missing topic or user
            // state changes nothing.
            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(getContext(), communityId, topicId);
            if (topicModel != null && topicModel.getUserState() != null) {
                if (messageId > 0) {
                    setBottomBarVisibility(View.GONE);
                    joinTicketLayout.setVisibility(View.GONE);
                } else if (topicModel.getUserState().isUserMayPost()) {
                    setBottomBarVisibility(View.VISIBLE);
                    joinTicketLayout.setVisibility(View.GONE);
                } else {
                    setBottomBarVisibility(View.GONE);
                    joinTicketLayout.setVisibility(View.VISIBLE);
                }
            }
        }

        @OnClick(R.id.join_ticket)
        public void joinTicketListener() {
            joinTicket();
        }

        @Override
        protected View setView(ViewGroup container) {
            // With attachToRoot false, the returned view is not added to the container here;
            // attaching it is left to the fragment manager.
            return getActivity().getLayoutInflater().inflate(R.layout.support_topic_message_layout, container, false);
        }

        private void joinTicket() {
            // The progress layout stays up until a result callback hides it; with no activity at
            // callback time, it stays.
            progressLayout.setVisibility(View.VISIBLE);

            PostingUsersInTopicRequest request = new PostingUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(getActivity()));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            // Only the current account's user id is sent, as a decimal string, so exactly one
            // posting user is added.
            request.setUserIds(Integer.toString(KnowledgeApp.getInstance().getCurrentAccountUserId()));
            V3CommunityService.getInstance(getActivity()).addPostingUsersForTopic(request, new V3CommunityService.PostingUsersListener() {
                @Override
                public void onPostingUsersSucceeded(final CommunityFoldersHashModel communityFoldersHashModel) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressLayout.setVisibility(View.GONE);
                                // Every registered REFRESH_TOPIC subscriber, this fragment
                                // included, re-runs its refresh, so the bottom bar is chosen
                                // again.
                                EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                            }
                        });
                    }
                }

                @Override
                public void onPostingUsersFailed(final APIError error) {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // isAdded guards the view access; the error dialog goes to the
                                // host only while it still exists.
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
                    if(getActivity() != null) {
                        // The cast requires the host to extend AbstractActivity; this callback
                        // calls performClientCheck without runOnUiThread.
                        AbstractActivity activity = (AbstractActivity) getActivity();
                        activity.performClientCheck();
                    }
                }
            });
        }
    }
}
