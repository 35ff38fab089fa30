/*
 * Lets a user choose who may post in a forum topic, either by picking members or by building a
 * segment, and sends that choice to the server. The screen has two tabs, for member invites and
 * for segment creation. handleReturnSegmentResult relaunches this activity with a segment id, and
 * handleReturnedSegmentId sends any positive id. An INVITE_EVERYONE event instead sends a request
 * for all members. Both paths go through updateTopic, which reads the cached topic to decide
 * between adding and removing posting users, and on success posts REFRESH_TOPIC and closes the
 * screen.
 */
package com.solvoto.devel.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.CreateSegmentActivity;
import com.solvoto.devel.activity.community.CommunityTopicInviteMemberPagingActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.PostingUsersInTopicRequest;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ForumTopicInviteMemberPagingActivity extends CommunityTopicInviteMemberPagingActivity {
    private static final String LOG_TAG = ForumTopicInviteMemberPagingActivity.class.getName();

    /**
     * Plain launch without a segment; its keys match the ones used by the segment overload below.
     */
    public static Intent makeIntent(Context context, int communityId, int topicId) {
        Intent intent = new Intent(context, ForumTopicInviteMemberPagingActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

    /**
     * CLEAR_TOP makes the launch go back to an existing instance of this activity in the task,
     * dropping anything stacked above it, instead of pushing a second copy.
     */
    public static Intent makeIntent(Context context, int communityId, int topicId, int segmentId) {
        Intent intent = new Intent(context, ForumTopicInviteMemberPagingActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("segmentId", segmentId);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void handleReturnedSegmentId(){
        // Only positive ids are sent, so an id of 0 or below makes no request and leaves the
        // screen open.
        if(segmentId > 0) updateForumTopic(segmentId);
    }

    @Override
    protected void handleReturnSegmentResult(int segmentId){
        // Relaunches this activity rather than sending the id here; the segment id travels in the
        // new intent under the segmentId key.
        Intent intent = ForumTopicInviteMemberPagingActivity.makeIntent(this, communityId, topicId, segmentId);
        startActivity(intent);
    }

    // "Everyone" opens posting to all members here; the community's invite does not apply.
    @org.greenrobot.eventbus.Subscribe(threadMode = org.greenrobot.eventbus.ThreadMode.MAIN)
    @Override
    public void onMessageEvent(EventBusActionType type) {
        // Other event types are ignored by this override; the request carries setAll(true) and no
        // segment id, then goes through the same updateTopic path.
        if (EventBusActionType.INVITE_EVERYONE == type) {
            PostingUsersInTopicRequest request = new PostingUsersInTopicRequest();
            request.setSessionId(DatabaseService.getSessionId(this));
            request.setCommunityId(communityId);
            request.setTopicId(topicId);
            request.setAll(true);
            updateTopic(request);
        }
    }

    @Override
    protected void setupTabs(){
        fragmentsList = new ArrayList<>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Each TabFragment carries its own title, so tab text comes from this list rather than
        // from a resource array.
        TabFragment inviteMembersFragment = new TabFragment(this.getString(R.string.community_invite_members), ForumInviteContributorsToTopicActivity.ForumInviteContributorsToTopicFragment.newInstance(communityId, topicId));
        fragmentsList.add(inviteMembersFragment);
        TabFragment segmentFragment = new TabFragment(this.getString(R.string.community_create_segment), CreateSegmentActivity.CreateSegmentFragment.newInstance(true));
        fragmentsList.add(segmentFragment);

        for (TabFragment fragment : fragmentsList) {
            adapter.addFragment(fragment.getFragment());
        }

        viewPager.setAdapter(adapter);

        // The true argument makes the tab strip rebuild its tabs whenever the adapter's data
        // changes.
        tabLayout.setupWithViewPager(viewPager, true);

        // The loop runs over the list size, which matches the tab count because one tab is created
        // per adapter page.
        for (int i = 0; i < fragmentsList.size(); i++) {
            tabLayout.getTabAt(i).setText(fragmentsList.get(i).getTitle());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }
    }

    private void updateForumTopic(int segmentId) {
        PostingUsersInTopicRequest request = new PostingUsersInTopicRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setCommunityId(communityId);
        request.setTopicId(topicId);
        request.setSegmentId(segmentId);
        updateTopic(request);
    }

    private void updateTopic(final PostingUsersInTopicRequest request) {
        // The topic comes from the local database; if it is not stored there, nothing is sent and
        // the screen stays open.
        CommunityTopicModel topic = DatabaseService.getCommunityTopic(this, communityId, topicId);
        if(topic != null) {
            // A restricted topic gets the chosen users added to its posting list, and an
            // unrestricted one has them removed. For example, segment 7 on a restricted topic
            // calls addPostingUsersForTopic with segmentId 7.
            if(topic.isPostingIsRestricted()) {
                whitelistTopic(request);
            } else {
                blacklistTopic(request);
            }
        }
    }

    private void whitelistTopic(final PostingUsersInTopicRequest request) {
        V3CommunityService.getInstance(this).addPostingUsersForTopic(request, new V3CommunityService.PostingUsersListener() {
            @Override
            public void onPostingUsersSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                // The result is moved to the main thread with runOnUiThread before the event is
                // posted and the activity finishes, so the UI work does not depend on which thread
                // the service calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // REFRESH_TOPIC is posted before finish, so subscribers can reload the
                        // topic with its new posting rules.
                        EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                        ForumTopicInviteMemberPagingActivity.this.finish();
                    }
                });
            }

            @Override
            public void onPostingUsersFailed(final APIError apiError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(apiError);
                    }
                });
            }

            @Override
            public void onEndpointDeprecated() {
                // A deprecated endpoint leads to the client check instead of an error dialog;
                // unlike the other callbacks, this call is not wrapped in runOnUiThread.
                performClientCheck();
            }
        });
    }

    private void blacklistTopic(final PostingUsersInTopicRequest request) {
        // Mirrors whitelistTopic but calls removePostingUsersForTopic; success and failure are
        // handled in the same way.
        V3CommunityService.getInstance(this).removePostingUsersForTopic(request, new V3CommunityService.PostingUsersListener() {
            @Override
            public void onPostingUsersSucceeded(CommunityFoldersHashModel communityFoldersHashModel) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(EventBusActionType.REFRESH_TOPIC);
                        ForumTopicInviteMemberPagingActivity.this.finish();
                    }
                });
            }

            @Override
            public void onPostingUsersFailed(final APIError apiError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(apiError);
                    }
                });
            }

            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }
        });
    }
}
