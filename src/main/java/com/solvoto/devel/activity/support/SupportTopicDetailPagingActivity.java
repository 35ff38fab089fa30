/*
 * Shows one support topic as four swipeable tabs: messages, agents, attachments and settings. It
 * builds them on top of the community topic pager it extends. On a fresh create it records a
 * topic-view analytics event. It then builds the toolbar and tabs at once if the topic is already
 * in the local database; otherwise it shows a progress bar and requests the book's data.
 * queryCommunityFolders is a second path into setupToolbar and setupTabs, which it runs on the UI
 * thread after the topic list request succeeds. Once the tabs exist, setupTabs either starts the
 * video call given by callId or runs the registration check.
 */
package com.solvoto.devel.activity.support;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.community.CommunityTopicAttachmentActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.communication.community.GetUserTopicListRequest;
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.community.CommunityFoldersHashModel;
import com.solvoto.devel.model.community.CommunityFoldersModel;
import com.solvoto.devel.model.error.APIError;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.service.BrandingService;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.KeyboardUtils;

import java.util.ArrayList;

public class SupportTopicDetailPagingActivity extends CommunityTopicDetailPagingActivity {

    /**
     * onCreate reads the community and topic ids back under these same keys, so the key strings
     * must stay in step with it.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int topicId, int callId) {
        Intent intent = new Intent(context, SupportTopicDetailPagingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", topicId);
        intent.putExtra("callId", callId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra reads as 0; makeIntent never puts folderId, so intents built there leave
        // it at 0.
        communityId = getIntent().getIntExtra("communityId", 0);
        topicId = getIntent().getIntExtra("communityTopicId", 0);
        folderId = getIntent().getIntExtra("folderId", 0);

        bookAllModelDataManager = new BookAllModelDataManager(this);
        communityFoldersDataManager = new CommunityFoldersDataManager(this);

        // Only send record view if activity was launched. When phone is rotated it's activity is recreated
        if (savedInstanceState == null) {
            sendRecordTopicEvent();
        }

        // Only a topic already stored locally gets its toolbar and tabs here. Otherwise the
        // progress bar stays up while the book data is requested.
        if (!DatabaseService.isSupportTopicStoredInDatabase(this, bookId, communityId, topicId)) {
            showProgressBar();
            getBookAllData(bookId);
        } else {
            setupToolbar();
            setupTabs();
        }
    }

    @Override
    protected void setupTabs() {
        // Titles are indexed by tab position, so the array needs at least four entries or the
        // title loop below throws. Entry 1, the agents tab, is replaced by the book's branded
        // plural member name in upper case.
        final String[] tabTitles = getResources().getStringArray(R.array.support_tab_titles);
        tabTitles[1] = BrandingService.replaceSupportMemberBrandingPlural(this, bookId, tabTitles[1]).toUpperCase();

        tabLayout.setVisibility(View.VISIBLE);

        fragmentsList = new ArrayList<>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Tab order fixes which title each page gets. messageId 0 keeps the fragment's messageId >
        // 0 branch, which hides both composer and join button, from applying.
        SupportTopicMessageActivity.SupportTopicMessageFragment messageFragment = SupportTopicMessageActivity.SupportTopicMessageFragment.newInstance(bookId, communityId, topicId, 0);
        TabFragment tmpFragment = new TabFragment(messageFragment);
        fragmentsList.add(tmpFragment);

        SupportAgentsActivity.SupportAgentsFragment agentsFragment = SupportAgentsActivity.SupportAgentsFragment.newInstance(bookId, communityId, topicId);
        tmpFragment = new TabFragment(agentsFragment);
        fragmentsList.add(tmpFragment);

        CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment attachmentFragment = CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment.newInstance(communityId, topicId, BookFeatureModel.SUPPORT);
        tmpFragment = new TabFragment(attachmentFragment);
        fragmentsList.add(tmpFragment);

        SupportTopicSettingsActivity.SupportTopicSettingsFragment settingsFragment = SupportTopicSettingsActivity.SupportTopicSettingsFragment.newInstance(bookId, communityId, topicId);
        tmpFragment = new TabFragment(settingsFragment);
        fragmentsList.add(tmpFragment);

        for (TabFragment item : fragmentsList) {
            adapter.addFragment(item.getFragment());
        }

        viewPager.setAdapter(adapter);
        // A limit equal to the page count (4) keeps every tab alive off screen, so swiping back
        // does not recreate the message or settings fragments.
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        viewPager.addOnPageChangeListener(pageChangeListener);
        // This call rebuilds the tabs from the adapter's pages, so the titles can only be set
        // after it.
        tabLayout.setupWithViewPager(viewPager);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(tabTitles[i]);
        }

        // With four tabs always added, this branch always runs, and the titles scroll horizontally
        // instead of sharing the fixed width.
        if (fragmentsList.size() > 3) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // From API 23 the two-argument overload resolves the list against the theme; below that
        // only the one-argument form exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }

        // A non-zero callId starts that video call once the pager exists; otherwise the
        // registration check runs.
        if (callId != 0) {
            startVideoCall(callId);
        } else {
            checkRegistrationActivityLaunch();
        }
        tabLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.cab_search, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search_action);
        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The three filters narrow the search to this book, the support feature and this
                // topic.
                ArrayList<SearchFilterModel> filters = new ArrayList<>();

                SearchFilterModel searchFilterModel = new SearchFilterModel();
                searchFilterModel.setFilterTypeId(SearchFilterTypeEnum.BOOK_ID.getId());
                searchFilterModel.setFilterQuery(bookId);
                filters.add(searchFilterModel);

                searchFilterModel = new SearchFilterModel();
                searchFilterModel.setFilterTypeId(SearchFilterTypeEnum.FEATURE_ID.getId());
                searchFilterModel.setFilterQuery(BookFeatureTypeEnum.SUPPORT.getId());
                filters.add(searchFilterModel);

                searchFilterModel = new SearchFilterModel();
                searchFilterModel.setFilterTypeId(SearchFilterTypeEnum.COMMUNITY_TOPIC_ID.getId());
                searchFilterModel.setFilterQuery(topicId);
                filters.add(searchFilterModel);

                Intent searchActivityIntent = SearchActivity.makeIntent(SupportTopicDetailPagingActivity.this, bookId, filters);

                startActivity(searchActivityIntent);
                // Returning false leaves the click unconsumed, so normal onOptionsItemSelected
                // handling still follows after the search screen starts.
                return false;
            }
        });
        return true;
    }

    @Override
    protected void queryCommunityFolders() {
        final CommunityFoldersDataManager communityFoldersDataManager = new CommunityFoldersDataManager(this);
        CommunityFoldersHashModel communityFoldersHashModel = communityFoldersDataManager.selectById(communityId);

        // With no stored hash for this community, an empty string is sent as the topic list hash.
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
        // Only the first 200 topics, from offset 0, are requested.
        listRequest.setLimit(200);

        V3CommunityService.getInstance(this).getTopicList(listRequest, new V3CommunityService.CommunityTopicsListener() {
            @Override
            public void onEndpointDeprecated() {
                performClientCheck();
            }

            @Override
            public void onTopicsReceived(CommunityFoldersModel communityFoldersModel) {
                // The received model is not read; success only builds the toolbar and tabs on the
                // main thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setupToolbar();
                        setupTabs();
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

    @Override
    protected void sendRecordTopicEvent() {
        // The local copy comes straight from the launching intent (0 if absent) and shadows the
        // field.
        int bookId = getIntent().getIntExtra("bookId", 0);
        // Init and complete are reported back to back, once per fresh create, since onCreate skips
        // this on recreation.
        KnowledgeApp.getInstance().getAnalyticsTracker().supportTopicViewInit(bookId, topicId);
        KnowledgeApp.getInstance().getAnalyticsTracker().supportTopicViewComplete(bookId, topicId);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Hiding the keyboard on every page switch keeps a keyboard opened in the message tab
            // from staying up over the other tabs.
            KeyboardUtils.hideKeyboard(SupportTopicDetailPagingActivity.this);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };
}
