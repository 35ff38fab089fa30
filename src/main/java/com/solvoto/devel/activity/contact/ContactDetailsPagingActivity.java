/*
 * Shows a contact as a set of tabs. When no contacts config is cached for the book, the book data
 * is downloaded first and onGetBookAll continues with loadData; otherwise loadData runs at once.
 * loadData either fetches the direct-messaging topic and then calls setupTabs(topic), or calls
 * setupTabs(null). setupTabs builds the tab fragments, pager and titles, selects the requested
 * tab, and then starts a video call when callId is non-zero or else runs
 * checkRegistrationActivityLaunch. A "connected" socket event received through EventBus subscribes
 * the socket to the book.
 */
package com.solvoto.devel.activity.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.DetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicAttachmentActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.apiv3Services.V3BookService;
import com.solvoto.devel.communication.book.GetContactTopicRequest;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.contact.ContactsConfigModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ContactDetailsPagingActivity
 * <p>
 * Parent Activity that contains paging/tabbing layout for viewing a Contact
 */
public class ContactDetailsPagingActivity extends DetailPagingActivity {

    private static final String LOG_TAG = ContactDetailsPagingActivity.class.getName();

    private ArrayList<TabFragment> fragmentsList;
    private ContactsConfigModel contactsConfigModel;
    private int targetUserId;
    private int myUserId;
    private int selectedTab;

    /**
     * FLAG_ACTIVITY_CLEAR_TOP makes an existing instance lower in the task come forward, with the
     * activities above it closed. selectedTab is a pager index, and callId 0 means no call.
     */
    public static Intent makeIntent(Context context, int bookId, int userId, int callId, int selectedTab) {
        Intent intent = new Intent(context, ContactDetailsPagingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("bookId", bookId);
        intent.putExtra("userId", userId);
        intent.putExtra("callId", callId);
        intent.putExtra("selectedTab", selectedTab);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        targetUserId = getIntent().getIntExtra("userId", 0);
        selectedTab = getIntent().getIntExtra("selectedTab", 0);
        // Compared with targetUserId to detect that the account is viewing its own contact, which
        // hides direct messaging and the shared tab.
        myUserId = KnowledgeApp.getInstance().getCurrentAccountUserId();

        // The toolbar stays hidden until setupToolbar shows it once the tabs are ready.
        toolbar.setVisibility(View.GONE);

        // A recreation sets up the tabs again, but the call starts with the first creation only.
        if (savedInstanceState != null) {
            callId = 0;
        }

        // On every creation, as the tabs are set up again after a recreation. Without a cached
        // contacts config, the full book data is downloaded first and onGetBookAll continues with
        // loadData.
        if (!DatabaseService.isContactConfigStoredInDatabase(this, bookId)) {
            showProgressBar();
            getBookAllData(bookId);
        } else {
            loadData();
        }

    }

    /**
     * Finishes with RESULT_OK and returns the viewed user's id under "communityTopicUserId",
     * instead of the default back handling.
     */
    @Override
    public void onBackPressed() {
        Intent i = new Intent();
        i.putExtra("communityTopicUserId", targetUserId);
        setResult(Activity.RESULT_OK, i);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogUtils.d(LOG_TAG, "onDestroy called");

        // Guarded so that destruction works whether or not this activity registered with EventBus.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * MAIN thread mode delivers the event on the UI thread. Any command other than "connected" is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketCommandModel model) {
        if ("connected".equals(model.getCommand())) {
            LogUtils.d(LOG_TAG, "received event CONNECTED");
            WebSocketClient.getInstance().subscribeToBook(bookId);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.tabs_pager_base);
    }

    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        super.onGetBookAll(contentConfig);
        loadData();
    }

    /**
     * Direct messaging needs another user, a non-null config and messaging enabled. For example,
     * target 7 with own id 7 goes straight to setupTabs(null); target 8 with messaging enabled
     * fetches the topic first.
     */
    private void loadData() {
        boolean isMyself = targetUserId == myUserId;
        contactsConfigModel = DatabaseService.getContactsConfig(this, bookId);

        boolean shouldShowDirectMessaging = !isMyself && contactsConfigModel != null && contactsConfigModel.isDirectMessagingEnabled();

        if (shouldShowDirectMessaging) {
            getTopic();
        } else {
            setupTabs(null);
        }
    }

    private void setupToolbar() {
        hideProgressBar();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setVisibility(View.VISIBLE);
        showBackButton();
        setColors(bookId);
    }

    /**
     * Tab i takes titles[i], so each title array must have at least as many entries as tabs are
     * added. With a topic the tabs are message, details, optionally shared, attachments and
     * settings (4 or 5). Without one they are details and optionally shared (1 or 2).
     */
    private void setupTabs(CommunityTopicModel topic) {
        setupToolbar();

        fragmentsList = new ArrayList<>();

        boolean hasPrivateFields = DatabaseService.hasPrivateProfileFields(this, bookId);
        String[] titles;

        boolean isMyself = targetUserId == myUserId;

        // This branch is reached only through getTopic, which loadData calls only for another
        // user, so the shared tab here depends on hasPrivateFields alone.
        if (topic != null) {

            //If user service settings has direct messaging enabled, show direct messaging tabs
            if (hasPrivateFields) {
                titles = getResources().getStringArray(R.array.contact_tab_titles_with_direct_messaging);
            } else {
                titles = getResources().getStringArray(R.array.contact_tab_titles_with_direct_messaging_no_shared);
            }

            // contactsConfigModel is non-null here because loadData checked it before requesting
            // the topic.
            ContactTopicMessageActivity.ContactTopicMessageFragment topicMessageFragment = ContactTopicMessageActivity.ContactTopicMessageFragment.newInstance(bookId, contactsConfigModel.getCommunityConfig().getCommunityId(), topic.getId(), 0, targetUserId);
            TabFragment tabFragment = new TabFragment(topicMessageFragment);
            fragmentsList.add(tabFragment);

            ContactDetailsActivity.ContactDetailsFragment contactDetailsFragment = ContactDetailsActivity.ContactDetailsFragment.newInstance(bookId, targetUserId);
            TabFragment tabFragment1 = new TabFragment(contactDetailsFragment);
            fragmentsList.add(tabFragment1);

            if (hasPrivateFields) {
                ContactShowSharedDetailsActivity.ContactShowSharedDetailsFragment sharedDetailsFragment = ContactShowSharedDetailsActivity.ContactShowSharedDetailsFragment.newInstance(bookId, targetUserId);
                TabFragment tabFragment2 = new TabFragment(sharedDetailsFragment);
                fragmentsList.add(tabFragment2);
            }

            CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment attachmentFragment = CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment.newInstance(contactsConfigModel.getCommunityConfig().getCommunityId(), topic.getId(), BookFeatureModel.CONTACTS);
            TabFragment tabFragment2 = new TabFragment(attachmentFragment);
            fragmentsList.add(tabFragment2);

            ContactTopicSettingsActivity.ContactTopicSettingsFragment contactTopicSettingsFragment = ContactTopicSettingsActivity.ContactTopicSettingsFragment.newInstance(bookId,targetUserId, contactsConfigModel.getCommunityConfig().getCommunityId(), topic.getId());
            TabFragment tabFragment3 = new TabFragment(contactTopicSettingsFragment);
            fragmentsList.add(tabFragment3);

        } else {
            // The title choice and the shared-tab check use the same condition, so the title count
            // matches the tab count.
            if (hasPrivateFields && !isMyself) {
                titles = getResources().getStringArray(R.array.contact_tab_titles_without_direct_messaging);
            } else {
                titles = getResources().getStringArray(R.array.contact_tab_titles_without_direct_messaging_no_shared);
            }

            ContactDetailsActivity.ContactDetailsFragment contactDetailsFragment = ContactDetailsActivity.ContactDetailsFragment.newInstance(bookId, targetUserId);
            TabFragment tabFragment1 = new TabFragment(contactDetailsFragment);
            fragmentsList.add(tabFragment1);

            if (hasPrivateFields && !isMyself) {
                ContactShowSharedDetailsActivity.ContactShowSharedDetailsFragment sharedDetailsFragment = ContactShowSharedDetailsActivity.ContactShowSharedDetailsFragment.newInstance(bookId, targetUserId);
                TabFragment tabFragment2 = new TabFragment(sharedDetailsFragment);
                fragmentsList.add(tabFragment2);
            }
        }

        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        for (TabFragment f : fragmentsList) {
            adapter.addFragment(f.getFragment());
        }

        viewPager.setAdapter(adapter);
        // The offscreen limit equals the tab count, so every tab fragment is kept alive while the
        // user switches tabs.
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setVisibility(View.VISIBLE);

        // Titles are set after setupWithViewPager, because that call rebuilds the tabs from the
        // adapter.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }

        // Only the direct-messaging layout has more than 3 tabs; its 4 or 5 tabs scroll instead of
        // squeezing into the width.
        if(fragmentsList.size() > 3){
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The overload that takes a Theme exists from API 23 onward; older versions use the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }

        viewPager.setCurrentItem(selectedTab);

        // callId was set to 0 on recreation, so a call starts only from the first creation and
        // never again after a rotation.
        if (callId != 0) {
            startVideoCall(callId);
        } else {
            checkRegistrationActivityLaunch();
        }

        hideProgressBar();

    }

    /**
     * Callbacks are posted to the UI thread before touching views. On failure only the error
     * dialog appears and no tabs are built.
     */
    private void getTopic() {
        GetContactTopicRequest request = new GetContactTopicRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setUserId(targetUserId);
        request.setBookId(bookId);
        V3BookService.getInstance(this).getContactTopic(request, new V3BookService.ContactTopicListener() {
            @Override
            public void onContactTopic(final CommunityTopicModel topic) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupTabs(topic);
                    }
                });
            }

            @Override
            public void onContactTopicFailed(final APIError error) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(error);
                    }
                });
            }

            @Override
            public void onEndpointDeprecated() {
                // Calls performClientCheck directly, without posting to the UI thread.
                performClientCheck();
            }
        });
    }

    /**
     * Wraps one tab's fragment. setupTabs collects these and passes each wrapped fragment to the
     * pager adapter in order.
     */
    public class TabFragment {

        private Fragment fragment;

        TabFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }


}
