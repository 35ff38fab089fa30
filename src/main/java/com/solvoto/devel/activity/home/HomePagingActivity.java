/*
 * Hosts the signed-in home screen: a ViewPager of library and profile pages, with a store page
 * placed between them when the app singleton reports a store, plus toolbar actions for search,
 * message alerts, event alerts and a bottom-sheet menu. onCreate sets hasTitlesForSale before
 * updateTabs uses it to build the adapter and pick the tab titles. The page-change listener
 * records the selected page, and the search action reads it to decide whether to pre-filter
 * results to titles for sale. Socket commands arrive through EventBus on the main thread: a
 * connect subscribes to alerts, and an unseen-count update fills the two badge views that
 * onCreateOptionsMenu created.
 */
package com.solvoto.devel.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.alert.AlertsActivity;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.profile.YourProfileActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.constants.IntentConstants;
import com.solvoto.devel.dialog.BottomSheetMainDialogFragment;
import com.solvoto.devel.fragment.LibraryFragment;
import com.solvoto.devel.fragment.StoreFragment;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.layout.NotificationBadgeLayout;
import com.solvoto.devel.model.alert.AlertCategoryEnum;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.socket.client.WebSocketClient;
import com.solvoto.devel.socket.model.SocketAlertUpdatedModel;
import com.solvoto.devel.socket.model.SocketCommandModel;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The Class HomePagingActivity is Paging Activity it have a view pager
 * for fragments( Library , Store and Profile)
 */
public class HomePagingActivity extends AbstractActivity {
    private static final String LOG_TAG = HomePagingActivity.class.getName();
    // Selected tab position
    private int selectedTabPosition;

    //has Title for sale
    private boolean hasTitlesForSale;

    /**
     * Both badge views stay null until onCreateOptionsMenu inflates the menu, so onMessageEvent
     * checks them before writing counts.
     */
    private NotificationBadgeLayout eventBadgeLayout;
    private NotificationBadgeLayout messageBadgeLayout;

    /**
     * Built once in updateTabs with pages in the order library, store, profile when a store
     * exists, otherwise library, profile; position 1 is the store only in the first case.
     */
    private ViewPagerAdapter adapter;

    @BindView(R.id.tab_picker)
    TabLayout tabLayout;

    @BindView(R.id.container)
    ViewPager viewPager;

    /**
     * {@link #onCreate(Bundle)} onCreate method will be call when activity start and  set the fragments to view pager
     *
     * @param savedInstanceState a bundle contains previously saved values
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogUtils.d(LOG_TAG, "onCreate called");
        super.onCreate(savedInstanceState);
        // Bind views to Butter Knife first.
        ButterKnife.bind(this);

        // This is the only place the flag is set, so it must run before updateTabs, which picks
        // both the page set and the title array from it.
        if (KnowledgeApp.getInstance().isStoreAvailable()) {
            hasTitlesForSale = true;
        }

        // Set up the toolbar.
        setupToolbar();

        // Set up the tab bar.
        updateTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not just the first, so alert sockets are loaded again each time
        // the screen comes back to the foreground.
        loadSocketsForAlerts();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The site background color is reused as the unread-count text color on both badges.
        int siteColor = ColorHelper.getColor(this, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();
        // Inflate the library menu.
        getMenuInflater().inflate(R.menu.cab_library, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);
        searchMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // selectedTabPosition starts at 0 (the library) and changes only through
                // pageChangeListener, so this checks the page currently shown; with a store,
                // position 1 gives the StoreFragment.
                Fragment currentFragment = adapter.getItem(selectedTabPosition);
                if (currentFragment instanceof StoreFragment) {
                    ArrayList<SearchFilterModel> preAppliedFilterList = new ArrayList<>();
                    SearchFilterModel preAppliedFilterForStore = new SearchFilterModel();

                    // Search from the store opens with a single pre-applied filter of type
                    // INCLUDE_BOOKS_FOR_SALE set to true, while any other page opens search with
                    // an empty filter list.
                    preAppliedFilterForStore.setFilterTypeId(SearchFilterTypeEnum.INCLUDE_BOOKS_FOR_SALE.getId());
                    preAppliedFilterForStore.setFilterQuery(true);
                    preAppliedFilterList.add(preAppliedFilterForStore);
                    Intent intent = SearchActivity.makeIntent(HomePagingActivity.this, 0, preAppliedFilterList);
                    startActivity(intent);

                } else {
                    Intent intent = SearchActivity.makeIntent(HomePagingActivity.this, 0, new ArrayList<>());
                    startActivity(intent);
                }
                // Returning false leaves the click unconsumed, so Android still passes it on to
                // onOptionsItemSelected.
                return false;
            }
        });

        MenuItem messageMenuItem = menu.findItem(R.id.messages);
        // The menu resource must declare a NotificationBadgeLayout as this item's action view, or
        // the cast fails; the field keeps the view so socket updates can set its count later.
        messageBadgeLayout = (NotificationBadgeLayout) messageMenuItem.getActionView();
        messageBadgeLayout.setAlertBackground(ContextCompat.getDrawable(this, R.mipmap.ic_message_outline_32dp));
        messageBadgeLayout.setUnreadCountTextColor(siteColor);
        messageBadgeLayout.setListener(new NotificationBadgeLayout.NotificationBadgeListener() {
            @Override
            public void onPressed() {
                // Opens the alerts screen for the message category; the events badge below does
                // the same for the event category.
                Intent intent = AlertsActivity.makeIntent(HomePagingActivity.this, 0, AlertCategoryEnum.MESSAGE.getId());
                startActivity(intent);
            }
        });

        MenuItem eventsMenuItem = menu.findItem(R.id.events);
        eventBadgeLayout = (NotificationBadgeLayout) eventsMenuItem.getActionView();
        eventBadgeLayout.setAlertBackground(ContextCompat.getDrawable(this, R.mipmap.ic_bell_outline_32dp));
        eventBadgeLayout.setUnreadCountTextColor(siteColor);
        eventBadgeLayout.setListener(new NotificationBadgeLayout.NotificationBadgeListener() {
            @Override
            public void onPressed() {
                Intent intent = AlertsActivity.makeIntent(HomePagingActivity.this, 0, AlertCategoryEnum.EVENT.getId());
                startActivity(intent);
            }
        });
        MenuItem moreMenuItem = menu.findItem(R.id.more);
        moreMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // A new bottom sheet is created on every tap; onActivityResult below checks for
                // the QR-scan request code that this dialog class defines.
                BottomSheetDialogFragment bottomSheetDialogFragment = new BottomSheetMainDialogFragment();
                bottomSheetDialogFragment.show(getSupportFragmentManager(), bottomSheetDialogFragment.getTag());
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The QR scanner sends back a message when the code opened no book.
        if (requestCode == BottomSheetMainDialogFragment.RC_SCAN_QR_CODE && resultCode == RESULT_OK && data != null) {
            // The toast is shown only for a successful result that carries data, and its text is
            // the string stored under RETURN_INTENT_DATA.
            Toast.makeText(this, data.getStringExtra(IntentConstants.RETURN_INTENT_DATA), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called when setView method is called, Provides the layout for HomePaging Activity
     */
    @Override
    protected void setView() {
        setContentView(R.layout.tabbed_base);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SocketCommandModel commandModel) {
        // Each connected command triggers the alert subscription, so a reconnect subscribes again.
        if ("connected".equals(commandModel.getCommand())) {
            LogUtils.d(LOG_TAG, "received event CONNECTED");
            WebSocketClient.getInstance().subscribeToAlerts(0);
        } else if ("s/alert/unseenCountsUpdated".equals(commandModel.getCommand())) {
            LogUtils.d(LOG_TAG, "received event ALERTS_UPDATED");
            // The cast assumes that every command with this name arrives as a
            // SocketAlertUpdatedModel.
            SocketAlertUpdatedModel alertsUpdatedModel = (SocketAlertUpdatedModel) commandModel;
            // The counts are boxed and may be null. A null count, or a badge that does not exist
            // yet because the menu is not inflated, leaves that badge unchanged, and each badge is
            // updated on its own.
            if (messageBadgeLayout != null && alertsUpdatedModel.getUnseenMessageAlertCount() != null) {
                messageBadgeLayout.setUnreadCount(alertsUpdatedModel.getUnseenMessageAlertCount());
            }

            if (eventBadgeLayout != null && alertsUpdatedModel.getUnseenEventAlertCount() != null) {
                eventBadgeLayout.setUnreadCount(alertsUpdatedModel.getUnseenEventAlertCount());
            }
        }
    }

    /**
     * Sets up the Activity toolbar with the correct settings and the color theme
     * of the currently persisted Knowledge app.
     **/
    private void setupToolbar() {
        // The tabs stay hidden until updateTabsContents has set their titles, so they never appear
        // without text.
        tabLayout.setVisibility(View.GONE);

        // Show the Activity title.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(true);
        }
        setTitle(KnowledgeApp.getInstance().getSiteName());
        // Update the top bar's color.
        setColors(0);
    }

    /**
     * Updates the available adapter with up-to-date instances of the Fragments
     * to be rendered.
     **/
    private void updateTabs() {
        // Update the instances managed by the Adapter with the latest.
        Fragment library = LibraryFragment.newInstance();
        // New fragment instances are created each time this runs; the profile page is the fragment
        // nested in YourProfileActivity.
        Fragment yourProfile = YourProfileActivity.YourProfileFragment.newInstance();

        // if has book for sale then set library, store and profile tab
        if (hasTitlesForSale) {
            Fragment store = StoreFragment.newInstance();
            adapter = new ViewPagerAdapter(getSupportFragmentManager(), library, store, yourProfile);
        } else {
            adapter = new ViewPagerAdapter(getSupportFragmentManager(), library, yourProfile);
        }
        // Setting the offscreen limit to the page count keeps every page attached while swiping.
        // With 3 pages, up to 3 neighbours on each side are retained, so no page is destroyed and
        // rebuilt.
        viewPager.setOffscreenPageLimit(adapter.getCount());
        viewPager.setAdapter(adapter);
        // This listener keeps selectedTabPosition in step with the pager for the search action.
        viewPager.addOnPageChangeListener(pageChangeListener);
        // setupWithViewPager creates one tab per adapter page, and updateTabsContents relies on
        // this when it indexes the title array.
        tabLayout.setupWithViewPager(viewPager);

        // Update the UI.
        // Fix the text color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            //for Android 6.0
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        }else
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        // Must run after setupWithViewPager so the tabs exist before they are labelled.
        updateTabsContents();
    }

    /**
     * Sets the text contents on the associated TabLayout items.
     */
    private void updateTabsContents() {
        // The tab strip background uses the same site color as the badges.
        int siteColor = ColorHelper.getColor(this, KnowledgeApp.getInstance().getSiteId(), RetrieveColor.RetrieveColorType.SITE).getBackgroundColor();
        // set tab layout texts.
        String[] tabTitles = getResources().getStringArray(R.array.library_tabs_with_store);
        // Titles are indexed by tab position, so the chosen array must follow the page order and
        // hold at least as many entries as there are tabs: 3 with a store, 2 without.
        if (!hasTitlesForSale) {
            tabTitles = getResources().getStringArray(R.array.library_tabs_no_store);
        }
        tabLayout.setBackgroundColor(siteColor);
        for (int position = 0; position < tabLayout.getTabCount(); position++) {
            tabLayout.getTabAt(position).setText(tabTitles[position]);
        }
        tabLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The TabLayout page change listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        // Only page selection matters here; the scrolling callbacks are left empty.
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Remember the selected tab.
            selectedTabPosition = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Creates the intent for the Activity using the given Context.
     *
     * @param context The context that will launch the intent.
     * @return The new intent to be launched.
     */
    public static Intent makeIntent(Context context) {
        Intent intent = new Intent(context, HomePagingActivity.class);
        // CLEAR_TOP returns to an existing home instance in the task by finishing the activities
        // above it, instead of stacking a second copy.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

}
