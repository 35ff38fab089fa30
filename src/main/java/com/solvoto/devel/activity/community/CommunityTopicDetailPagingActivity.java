/*
 * Shows one community topic as four swipeable tabs: messages, members, attachments and settings.
 * onCreate reads the community, topic and folder ids from the launch intent. If the topic is
 * already in the local database, the toolbar and tabs are built at once. Otherwise a chain runs
 * first: book data is fetched, onGetBookAll asks for the community config, its success asks for
 * the topic folders, and that success builds the toolbar and tabs on the UI thread. EventBus
 * messages keep the socket subscription, the title and the members tab current, and leaving by
 * back or home returns the topic id to the caller.
 */
package com.solvoto.devel.activity.community;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.DetailPagingActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetCommunityConfigRequest;
import com.solvoto.devel.communication.community.GetUserTopicsRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.model.book.BookAllModel;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.community.CommunityConfigHashModel;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.community.CommunityTopicModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.event.EventBusActionType;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.KeyboardUtils;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CommunityTopicDetailPagingActivity extends DetailPagingActivity {

    private static final String LOG_TAG = CommunityTopicDetailPagingActivity.class.getName();

    protected CommunityFoldersDataManager communityFoldersDataManager;

    protected BookAllModelDataManager bookAllModelDataManager;

    /**
     * Each id is 0 when the launch intent lacks it; makeIntent lists the extra keys onCreate
     * reads.
     */
    protected int communityId;
    protected int topicId;
    protected int folderId;

    /**
     * Rebuilt by setupTabs; a tab's position in this list is also its page index and its title
     * index.
     */
    protected ArrayList<TabFragment> fragmentsList;

    /**
     * onCreate reads these keys back, so renaming one side alone makes that value fall back to 0.
     * This class never reads "bookId" itself; it relies on the inherited bookId field.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId, int folderId) {
        Intent intent = new Intent(context, CommunityTopicDetailPagingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("folderId", folderId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        communityId = getIntent().getIntExtra("communityId", 0);
        topicId = getIntent().getIntExtra("communityTopicId", 0);
        folderId = getIntent().getIntExtra("folderId", 0);

        bookAllModelDataManager = new BookAllModelDataManager(this);
        communityFoldersDataManager = new CommunityFoldersDataManager(this);

        // Analytics fires only on a fresh launch, not when the activity is recreated from saved
        // state (for example after rotation), so one visit is recorded once.
        if (savedInstanceState == null) {
            sendRecordTopicEvent();
        }

        // if needed, we will query the server for updated book/community data
        if (!DatabaseService.isCommunityTopicStoredInDatabase(this, bookId, communityId, topicId)) {
            // The topic is missing, so a spinner stays up while getBookAllData starts the book,
            // config and folders chain; setupToolbar hides it at the end.
            showProgressBar();
            getBookAllData(bookId);
        } else {
            // The topic is cached, so the toolbar and tabs are built straight from the database
            // with no network round trip.
            setupToolbar();
            setupTabs();
        }



    }

    /**
     * When the socket reports the "connected" command, the book subscription is sent again so
     * updates for bookId are requested on the new connection.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketCommandModel model){
        if("connected".equals(model.getCommand())) {
            LogUtils.d(LOG_TAG, "received event CONNECTED");
            WebSocketClient.getInstance().subscribeToBook(bookId);
        }
    }

    @Override
    protected void setView() {
        setContentView(R.layout.tabs_pager_base);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_search, menu);
        MenuItem searchMenuItem = menu.findItem(R.id.search_action);
        // Opens search narrowed to this book, the community feature and this topic; all three
        // filters go to SearchActivity together.
        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ArrayList<SearchFilterModel> filters = new ArrayList<>();

                SearchFilterModel searchFilterModel1 = new SearchFilterModel();
                searchFilterModel1.setFilterTypeId(SearchFilterTypeEnum.BOOK_ID.getId());
                searchFilterModel1.setFilterQuery(bookId);
                filters.add(searchFilterModel1);

                SearchFilterModel searchFilterModel2 = new SearchFilterModel();
                searchFilterModel2.setFilterTypeId(SearchFilterTypeEnum.FEATURE_ID.getId());
                searchFilterModel2.setFilterQuery(BookFeatureTypeEnum.COMMUNITY.getId());
                filters.add(searchFilterModel2);

                SearchFilterModel searchFilterModel3 = new SearchFilterModel();
                searchFilterModel3.setFilterTypeId(SearchFilterTypeEnum.COMMUNITY_TOPIC_ID.getId());
                searchFilterModel3.setFilterQuery(topicId);
                filters.add(searchFilterModel3);

                Intent intent = SearchActivity.makeIntent(CommunityTopicDetailPagingActivity.this, bookId, filters);
                startActivity(intent);

                return true;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }


    /**
     * Second link of the load chain: the fetched book data is not read here, it only triggers the
     * community config request.
     */
    @Override
    protected void onGetBookAll(BookAllModel contentConfig) {
        queryCommunityConfig();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * On REFRESH_TOPIC the title is reloaded from the database, and if the visible page is the
     * members tab its list is refreshed; other tabs are left as they are.
     */
    @Subscribe(threadMode= ThreadMode.MAIN)
    public void onMessageEvent(EventBusActionType actionType)
    {
        if(EventBusActionType.REFRESH_TOPIC == actionType)
        {
            CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(this, communityId,topicId);
            if (topicModel != null) {
                setTitle(topicModel.getTitle());
            }

            Fragment fragment = getCurrentFragment();
            if (fragment instanceof CommunityTopicMembersActivity.CommunityTopicMembersFragment) {
                CommunityTopicMembersActivity.CommunityTopicMembersFragment membersFragment = (CommunityTopicMembersActivity.CommunityTopicMembersFragment) fragment;
                membersFragment.updateMembersList();
            }

        }

    }

    /**
     * Back and the toolbar home button both finish with RESULT_OK and the topic id, so the caller
     * can tell which topic was open.
     */
    @Override
    public void onBackPressed() {
        returnResult();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // super still runs after returnResult has already called finish.
        if (item.getItemId() == android.R.id.home) {
            returnResult();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Records both the start and the completion of a topic view at once, keyed by the last viewed
     * book id rather than this screen's bookId.
     */
    protected void sendRecordTopicEvent() {

        KnowledgeApp.getInstance().getAnalyticsTracker().communityTopicViewInit(KnowledgeApp.getInstance().getLastViewedBookId(), topicId);
        KnowledgeApp.getInstance().getAnalyticsTracker().communityTopicViewComplete(KnowledgeApp.getInstance().getLastViewedBookId(), topicId);

    }

    /**
     * Last link of the load chain. The stored folder hash for the last viewed book goes into the
     * request, or an empty string when nothing is stored. Success builds the toolbar and tabs,
     * which read the topic from the database rather than from the received model.
     */
    protected void queryCommunityFolders()
    {
        String hash = "";
        CommunityFoldersHashModel hashModel = communityFoldersDataManager.selectById(KnowledgeApp.getInstance().getLastViewedBookId());
        if (hashModel != null) {
            hash = hashModel.getHash();
        }

        // make request
        GetUserTopicsRequest request = new GetUserTopicsRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setUserId(KnowledgeApp.getInstance().getCurrentAccountUserId());
        request.setCommunityId(communityId);
        request.setHash(hash);

        // Each UI step in these callbacks is posted with runOnUiThread, so it runs on the main
        // thread whichever thread delivers the callback.
        V3CommunityService.getInstance(this).getTopics(request, new V3CommunityService.CommunityTopicsListener() {
            @Override
            public void onEndpointDeprecated() {
                CommunityTopicDetailPagingActivity.this.performClientCheck();
            }

            @Override
            public void onTopicsReceived(CommunityFoldersModel model) {
                CommunityTopicDetailPagingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupToolbar();
                        setupTabs();
                    }
                });

            }

            @Override
            public void onTopicsError(APIError apiError) {
                CommunityTopicDetailPagingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(apiError);
                    }
                });
            }
        });
    }

    /**
     * Puts the topic id under the same "communityTopicId" key that makeIntent uses, then closes
     * the screen.
     */
    private void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("communityTopicId", topicId);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sends the config request for this community with the stored config hash of the last viewed
     * book, or an empty string. Success moves on to queryCommunityFolders; failure shows the
     * server error dialog.
     */
    private void queryCommunityConfig() {
        String hash = "";
        CommunityConfigHashModel hashModel = bookAllModelDataManager.selectCommunityConfig(KnowledgeApp.getInstance().getLastViewedBookId());
        if (hashModel != null) {
            hash = hashModel.getHash();
        }

        // make request
        GetCommunityConfigRequest request = new GetCommunityConfigRequest();
        request.setSessionId(DatabaseService.getSessionId(this));
        request.setCommunityId(communityId);
        request.setConfigHash(hash);

        V3CommunityService.getInstance(this).getCommunityConfig(request, new V3CommunityService.CommunityConfigListener() {
            @Override
            public void onEndpointDeprecated() {
                CommunityTopicDetailPagingActivity.this.performClientCheck();
            }

            @Override
            public void onConfigReceived(CommunityConfigHashModel model) {
                CommunityTopicDetailPagingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        queryCommunityFolders();
                    }
                });
            }

            @Override
            public void onConfigFailed(APIError apiError) {
                CommunityTopicDetailPagingActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showServerErrorDialog(apiError);
                    }
                });
            }
        });
    }

    /**
     * Applies this book's colors first, then tints the tab bar with bookColor and hides the
     * loading spinner. The title is set only if the topic row exists.
     */
    protected void setupToolbar() {
        setColors(bookId);
        hideProgressBar();
        tabLayout.setBackgroundColor(bookColor);
        CommunityTopicModel topicModel = DatabaseService.getCommunityTopic(this, communityId, topicId);
        if (topicModel != null) {
            getSupportActionBar().setTitle(topicModel.getTitle());
        }
        showBackButton();
    }

    protected void setupTabs() {
        // titles is indexed by tab position below, so the array must hold at least as many entries
        // as there are tabs (four), or the loop throws ArrayIndexOutOfBoundsException.
        String[] titles = getResources().getStringArray(R.array.community_tab_titles);

        fragmentsList = new ArrayList<>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // create topic message fragment and add
        CommunityTopicMessageActivity.CommunityTopicMessageFragment messageFragment = CommunityTopicMessageActivity.CommunityTopicMessageFragment.newInstance(bookId, communityId, topicId, 0, 0);
        TabFragment tabFragment = new TabFragment(messageFragment);
        fragmentsList.add(tabFragment);

        // create topic members fragment and add
        CommunityTopicMembersActivity.CommunityTopicMembersFragment memberFragment = CommunityTopicMembersActivity.CommunityTopicMembersFragment.newInstance(communityId, topicId);
        TabFragment tabFragment1 = new TabFragment(memberFragment);
        fragmentsList.add(tabFragment1);

        // create topic attachment fragment and add
        CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment attachmentFragment = CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment.newInstance(communityId, topicId, BookFeatureModel.COMMUNITY);
        TabFragment tabFragment2 = new TabFragment(attachmentFragment);
        fragmentsList.add(tabFragment2);

        // create topic settings fragment and add
        CommunityTopicSettingsActivity.CommunityTopicSettingsFragment settingsFragment = CommunityTopicSettingsActivity.CommunityTopicSettingsFragment.newInstance(bookId, communityId, topicId, folderId);
        TabFragment tabFragment3 = new TabFragment(settingsFragment);
        fragmentsList.add(tabFragment3);

        // add fragments to adapter
        for (TabFragment fragment : fragmentsList) {
            adapter.addFragment(fragment.getFragment());
        }

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // The limit equals the page count, so swiping never destroys any of the four tab fragments
        // or their state.
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }

        // With four tabs this check passes, so the bar always scrolls here; it would stop
        // scrolling only if the list dropped to three tabs.
        if (fragmentsList.size() > 3) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }
        // API 23 added the theme-taking overload; older versions use the single-argument call.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }
        tabLayout.setVisibility(View.VISIBLE);

        // Runs only once the tabs exist, on both the cached path and the network path.
        checkRegistrationActivityLaunch();

    }

    /**
     * Hides the soft keyboard whenever another page is selected, so a keyboard opened on one tab
     * does not cover the next.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            KeyboardUtils.hideKeyboard(CommunityTopicDetailPagingActivity.this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Looks the visible position up in the adapter; setupTabs must have run first, because the
     * adapter and pager are set up there.
     */
    private Fragment getCurrentFragment() {
        return adapter.getItem(viewPager.getCurrentItem());
    }

    /**
     * Inner, non-static holder pairing a tab with its fragment; tab titles come from the resource
     * array instead.
     */
    public class TabFragment {
        private Fragment fragment;

        public TabFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return fragment;
        }

    }
}
