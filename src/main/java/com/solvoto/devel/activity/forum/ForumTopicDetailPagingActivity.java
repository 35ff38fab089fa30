/*
 * Shows one forum topic as four swipeable tabs (messages, contributors, attachments and settings)
 * and adds a search action limited to that topic. Callers build the launch intent with makeIntent.
 * onCreate reads the community, topic and folder ids from it and records an analytics view on a
 * fresh launch. It then either builds the tabs at once from data already in the local database, or
 * first shows a progress bar and requests the book data. setupTabs wires the fragments into the
 * pager and the tab strip, and the page listener hides the keyboard whenever another tab is
 * selected.
 */
package com.solvoto.devel.activity.forum;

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
import com.solvoto.devel.dataManagers.book.BookAllModelDataManager;
import com.solvoto.devel.dataManagers.community.CommunityFoldersDataManager;
import com.solvoto.devel.model.book.BookFeatureModel;
import com.solvoto.devel.model.book.BookFeatureTypeEnum;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.KeyboardUtils;

import java.util.ArrayList;

public class ForumTopicDetailPagingActivity extends CommunityTopicDetailPagingActivity {
    /**
     * The extra keys here must match the ones onCreate reads; any id the caller leaves out reads
     * back as 0 there.
     */
    public static Intent makeIntent(Context context, int bookId, int communityId, int communityTopicId, int folderId){
        Intent intent = new Intent(context, ForumTopicDetailPagingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("communityId", communityId);
        intent.putExtra("communityTopicId", communityTopicId);
        intent.putExtra("folderId", folderId);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        // getting intent data
        communityId = getIntent().getIntExtra("communityId", 0);
        // An absent extra yields 0, and that 0 is then used as the id in the database lookup
        // below.
        topicId = getIntent().getIntExtra("communityTopicId", 0);
        folderId = getIntent().getIntExtra("folderId", 0);

        bookAllModelDataManager = new BookAllModelDataManager(this);
        communityFoldersDataManager = new CommunityFoldersDataManager(this);

        // A null bundle means a fresh launch rather than a recreation after a configuration
        // change, so the view is recorded once per visit and not again on rotation.
        if(savedInstanceState == null){
            sendRecordTopicEvent();
        }

        // The tabs are built right away only when the topic is already stored locally; otherwise
        // the progress bar is shown and the book's data is requested first.
        if(!DatabaseService.isForumTopicStoredInDatabase(this, bookId, communityId, topicId)){
            showProgressBar();
            getBookAllData(bookId);
        } else {
            setupToolbar();
            setupTabs();
        }
    }

    // analytics event
    @Override
    protected void sendRecordTopicEvent(){
        // Both the init and complete events use the app's last viewed book id, not this activity's
        // bookId, together with the current topic id.
        KnowledgeApp.getInstance().getAnalyticsTracker().forumTopicViewInit(KnowledgeApp.getInstance().getLastViewedBookId(), this.topicId);
        KnowledgeApp.getInstance().getAnalyticsTracker().forumTopicViewComplete(KnowledgeApp.getInstance().getLastViewedBookId(), this.topicId);
    }

    @Override
    protected void setupTabs(){
        // The title array is indexed by tab position below, so it needs at least four entries, in
        // the same order as the fragments added here.
        String tabTitles[] = getResources().getStringArray(R.array.forum_tab_titles);

        tabLayout.setVisibility(View.VISIBLE);
        fragmentsList = new ArrayList<>();
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        // Message id 0 opens the full message list rather than one message; in
        // ForumTopicMessageFragment it is also the condition that lets the reply bar show.
        TabFragment messageFragment = new TabFragment(ForumTopicMessageActivity.ForumTopicMessageFragment.newInstance(bookId, communityId, topicId, 0));
        fragmentsList.add(messageFragment);

        TabFragment contributorsFragment = new TabFragment(ForumTopicContributorsActivity.ForumTopicContributorsFragment.newInstance(communityId, topicId));
        fragmentsList.add(contributorsFragment);

        TabFragment attachmentFragment = new TabFragment(CommunityTopicAttachmentActivity.CommunityTopicAttachmentFragment.newInstance(communityId, topicId, BookFeatureModel.FORUM));
        fragmentsList.add(attachmentFragment);

        TabFragment settingsFragment = new TabFragment(ForumTopicSettingsActivity.ForumTopicSettingsFragment.newInstance(bookId, communityId, topicId));
        fragmentsList.add(settingsFragment);

        // Fragments go into the adapter in list order, which fixes each tab's position and so
        // which title from the array it gets.
        for (TabFragment fragment : fragmentsList) {
            adapter.addFragment(fragment.getFragment());
        }

        viewPager.setAdapter(adapter);
        // A limit equal to the tab count keeps every page alive while swiping, so no tab's
        // fragment is torn down and rebuilt when the user returns to it.
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabLayout.setupWithViewPager(viewPager);

        // Titles are set after setupWithViewPager because that call creates the tabs from the
        // adapter's pages; getTabAt has nothing to return before it.
        for (int i=0; i<tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(tabTitles[i]);
        }

        // Four fragments are added above, so this always switches to scrollable mode, letting the
        // strip scroll instead of squeezing four titles into the width.
        if(fragmentsList.size() > 3) {
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        // The getColorStateList overload that takes a theme exists from API 23 (M); older versions
        // fall back to the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }
        tabLayout.setVisibility(View.VISIBLE);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            // Hides the soft keyboard each time a different page becomes selected, so text input
            // begun on one tab does not stay open over the next.
            KeyboardUtils.hideKeyboard(ForumTopicDetailPagingActivity.this);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    /**
     * This is used for menu creation
     * @param menu the options menu
     * @return boolean
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // inflate the search menu
        getMenuInflater().inflate(R.menu.cab_search, menu);

        // Tapping search opens SearchActivity with three filters that narrow results to this book,
        // the forum feature and this topic.
        final MenuItem searchMenuItem = menu.findItem(R.id.search_action);
        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ArrayList<SearchFilterModel> filters = new ArrayList<>();

                SearchFilterModel searchFilterModel = new SearchFilterModel();
                // Each filter pairs a type id from SearchFilterTypeEnum with its query value; this
                // first one carries the book id.
                searchFilterModel.setFilterTypeId(SearchFilterTypeEnum.BOOK_ID.getId());
                searchFilterModel.setFilterQuery(bookId);
                filters.add(searchFilterModel);

                SearchFilterModel searchFilterModel2 = new SearchFilterModel();
                searchFilterModel2.setFilterTypeId(SearchFilterTypeEnum.FEATURE_ID.getId());
                searchFilterModel2.setFilterQuery(BookFeatureTypeEnum.FORUM.getId());
                filters.add(searchFilterModel2);

                SearchFilterModel searchFilterModel3 = new SearchFilterModel();
                searchFilterModel3.setFilterTypeId(SearchFilterTypeEnum.COMMUNITY_TOPIC_ID.getId());
                searchFilterModel3.setFilterQuery(topicId);
                filters.add(searchFilterModel3);

                Intent intent = SearchActivity.makeIntent(ForumTopicDetailPagingActivity.this, bookId, filters);
                startActivity(intent);
                // Returning false leaves the click unconsumed, so the menu's default handling of
                // the item still runs after the search screen starts.
                return false;
            }
        });

        // Returning true lets the inflated search menu be displayed.
        return true;
    }
}
