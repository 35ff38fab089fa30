/*
 * Lets a user invite people to a community topic through two tabs: one for picking members and one
 * for building a user segment. An invite is sent in one of three ways: a launch intent carrying a
 * segment id above 0, an INVITE_EVERYONE event, or a CREATE_SEGMENT event that relaunches this
 * activity with the new segment id. The requestPending flag keeps a second request from starting
 * while one is in flight. Success opens the topic detail screen and finishes this one; failure
 * clears the flag and shows the error.
 */
package com.solvoto.devel.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.CreateSegmentActivity;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.PostInviteUsersToTopicRequest;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusAction;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityTopicInviteMemberPagingActivity extends AbstractActivity {
    private static final String LOG_TAG = CommunityTopicInviteMemberPagingActivity.class.getName();

    protected int communityId;
    protected int topicId;
    protected int segmentId;

    /**
     * True from sending an invite until it fails; it is not cleared on success because the
     * activity finishes then.
     */
    protected boolean requestPending;

    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.container)
    protected ViewPager viewPager;
    @BindView(R.id.tab_picker)
    protected TabLayout tabLayout;
    @BindView(R.id.appBar)
    AppBarLayout appBarLayout;

    protected ArrayList<TabFragment> fragmentsList;
    protected ViewPagerAdapter adapter;

    /**
     * Without a segment id the extra reads as 0, so onCreate sends no invite.
     */
    public static Intent makeIntent(Context context, int communityId, int topicId) {
        Intent intent = new Intent(context, CommunityTopicInviteMemberPagingActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        return intent;
    }

    /**
     * Reached from handleReturnSegmentResult; the segmentId extra is what makes the launched
     * instance send the invite in onCreate.
     */
    public static Intent makeIntent(Context context, int communityId, int topicId, int segmentId) {
        Intent intent = new Intent(context, CommunityTopicInviteMemberPagingActivity.class);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("segmentId", segmentId);

        // clears the activities above an existing instance
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        communityId = getIntent().getIntExtra("communityId", 0);
        topicId = getIntent().getIntExtra("communityTopicId", 0);
        segmentId = getIntent().getIntExtra("segmentId", 0);

        // Views must be bound before setupToolbar and setupTabs touch the pager and the tab bar.
        ButterKnife.bind(this);

        // register with eventbus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        setupToolbar();
        setupTabs();

        // The invite goes out only on a fresh create; a recreation from saved state carries the
        // same intent and would otherwise send it again.
        if (savedInstanceState == null) {
            handleReturnedSegmentId();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.community_invite_tabs_pager_base);
    }

    /**
     * CREATE_SEGMENT carries the new id in its bundle under "segmentId". If the key is missing,
     * getInt gives 0 and the relaunched screen sends nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusAction action) {
        if (EventBusActionType.CREATE_SEGMENT == action.getType()) {
            int segmentId = action.getBundle().getInt("segmentId");
            handleReturnSegmentResult(segmentId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventBusActionType type) {
        // Everyone invite: segment 0 leaves the segment id unset, and only the everyone flag goes
        // into the request.
        if (EventBusActionType.INVITE_EVERYONE == type) {
            inviteMembersToTopic(0, true);
        }
    }

    protected void handleReturnedSegmentId() {
        if (segmentId > 0) {
            inviteMembersToTopic(segmentId, false);
        }
    }

    /**
     * Relaunches this screen through the segment intent instead of inviting directly, so the send
     * happens in the new onCreate.
     */
    protected void handleReturnSegmentResult(int segmentId) {
        Intent intent = makeIntent(this, communityId, topicId, segmentId);
        startActivity(intent);
    }

    private void setupToolbar() {
        CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(this, communityId, topicId);
        if (topicModel != null) {
            setTitle(topicModel.getTitle());
        }
        showBackButton();
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
    }

    protected void setupTabs() {

        fragmentsList = new ArrayList<>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // create invite members to topic fragment and add
        CommunityInviteMembersToTopicActivity.CommunityInviteMembersToTopicFragment inviteMembersFragment = CommunityInviteMembersToTopicActivity.CommunityInviteMembersToTopicFragment.newInstance(communityId, topicId);
        TabFragment tabFragment = new TabFragment(getString(R.string.community_invite_members), inviteMembersFragment);
        fragmentsList.add(tabFragment);

        // create invite segment fragment and add
        CreateSegmentActivity.CreateSegmentFragment segmentFragment = CreateSegmentActivity.CreateSegmentFragment.newInstance(true);
        TabFragment tabFragment1 = new TabFragment(getString(R.string.community_create_segment), segmentFragment);
        fragmentsList.add(tabFragment1);

        for (TabFragment fragment : fragmentsList) {
            adapter.addFragment(fragment.getFragment());
        }

        viewPager.setAdapter(adapter);
        // Tabs are created from the adapter, then their texts are overwritten from fragmentsList,
        // which is in the same order as the pages.
        tabLayout.setupWithViewPager(viewPager, true);
        for (int i = 0; i < fragmentsList.size(); i++) {
            tabLayout.getTabAt(i).setText(fragmentsList.get(i).getTitle());
        }
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }
    }

    public class TabFragment {
        private Fragment fragment;

        private String title;

        public TabFragment(String title, Fragment fragment) {
            this.title = title;
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

        public String getTitle() {
            return title;
        }
    }

    /**
     * Builds the request first, then sends it only if none is pending; a call made while one is in
     * flight is dropped without notice. The segment id and the everyone flag are set only when
     * requested, e.g. (0, true) sends just the everyone flag.
     */
    private void inviteMembersToTopic(int segmentId, boolean inviteEveryone) {
        final PostInviteUsersToTopicRequest request = new PostInviteUsersToTopicRequest();

        request.setSessionId(DatabaseService.getSessionId(this));
        request.setCommunityId(communityId);
        request.setTopicId(topicId);
        if (segmentId > 0) {
            request.setUserSegmentId(segmentId);
        }

        if (inviteEveryone) {
            request.setInviteEveryone(true);
        }

        if (!requestPending) {
            requestPending = true;
            V3CommunityService.getInstance(this).inviteUsersToTopic(request, new V3CommunityService.EmptyReturnListener() {
                @Override
                public void onEndpointDeprecated() {
                    CommunityTopicInviteMemberPagingActivity.this.performClientCheck();
                }

                @Override
                public void onSuccess() {
                    CommunityTopicInviteMemberPagingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressBar();
                            int bookId = KnowledgeApp.getInstance().getLastViewedBookId();
                            // Opens the topic with folder id 0 and the last viewed book, then
                            // closes this screen so back does not return to it.
                            Intent intent = CommunityTopicDetailPagingActivity.makeIntent(CommunityTopicInviteMemberPagingActivity.this, bookId, communityId, topicId, 0);
                            startActivity(intent);

                            CommunityTopicInviteMemberPagingActivity.this.finish();
                        }
                    });
                }

                @Override
                public void onFailure(APIError error) {
                    CommunityTopicInviteMemberPagingActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing the flag here is what allows a retry after an error.
                            requestPending = false;
                            hideProgressBar();
                            showServerErrorDialog(error);
                        }
                    });
                }
            });

        }
    }

}
