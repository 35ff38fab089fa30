/*
 * Shows a tabbed screen where the user picks search filters for a book and returns the merged list
 * to the caller. onCreate reads bookId and the previous filters, styles the toolbar, then settles
 * location access: with the permission granted and location services on it builds the tabs,
 * otherwise it opens the permission screen or the location settings and builds the tabs when
 * onActivityResult returns. The tabs hold an optional location fragment, a date picker, a titles
 * list and an extensions list. Tapping save gathers every tab's selected filters, merges them with
 * the previous ones in combineSearchFilters and finishes with them under the searchFilters extra.
 */
package com.solvoto.devel.activity.search;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.activity.tags.TagLocationActivity;
import com.solvoto.devel.adapter.ViewPagerAdapter;
import com.solvoto.devel.contract.SearchFilterFragmentListener;
import com.solvoto.devel.fragment.DatePickerFragment;
import com.solvoto.devel.fragment.SearchExtensionsFragment;
import com.solvoto.devel.fragment.SearchTitlesFragment;
import com.solvoto.devel.helper.AppHelper;
import com.solvoto.devel.model.search.SearchFilterModel;
import com.solvoto.devel.model.search.SearchFilterTypeEnum;
import com.solvoto.devel.utils.AppUtils;
import com.solvoto.devel.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchAddFilterPagingActivity extends AbstractActivity {
    private static final String LOG_TAG = SearchAddFilterPagingActivity.class.getName();
    /**
     * Distinct request codes let onActivityResult tell the permission screen apart from the
     * location settings screen.
     */
    private final int RC_LOCATION = 50;
    private final int RC_LOCATION_SETTINGS = 51;
    private ViewPagerAdapter adapter;
    /**
     * Decides whether setupTabs adds the location tab and which title array it uses.
     */
    private boolean mLocationPermissionGranted;
    private int bookId;
    /**
     * Filters passed in by the caller; handed to the titles and extensions tabs and partly kept by
     * combineSearchFilters.
     */
    private ArrayList<SearchFilterModel> searchFilters;

    /**
     * Built by setupTabs in tab order; the save handler reads every entry and casts it, so each
     * fragment must implement SearchFilterFragmentListener.
     */
    private ArrayList<TabFragment> fragmentsList;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.container)
    ViewPager viewPager;

    @BindView(R.id.tab_picker)
    TabLayout tabLayout;

    /**
     * Builds the launch intent; the filters travel as a Serializable extra, which onCreate casts
     * back to an ArrayList of SearchFilterModel.
     */
    public static Intent makeIntent(Context ctx, int bookId, ArrayList<SearchFilterModel> filters) {
        Intent intent = new Intent(ctx, SearchAddFilterPagingActivity.class);
        intent.putExtra("bookId", bookId);
        intent.putExtra("searchFilters", filters);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.d(LOG_TAG, "onCreate called");
        // ButterKnife looks up the bound views in the current content view, so the layout must
        // already be set at this point.
        ButterKnife.bind(this);

        bookId = getIntent().getIntExtra("bookId", 0);
        searchFilters = (ArrayList<SearchFilterModel>) getIntent().getSerializableExtra("searchFilters");
        setupToolbar();
        // Tabs are built only once the location question is settled, possibly after another
        // activity returns.
        setLocationPermissions();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // A denial, or location services left off, still builds the tabs, just without the location
        // tab, so the screen stays usable.
        if (requestCode == RC_LOCATION) {
            // Device's location data has been requested.
            if (resultCode == RESULT_OK) {
                // An OK from the permission screen still goes through processPermissions, which
                // checks location services and may open the settings screen next.
                mLocationPermissionGranted = true;
                processPermissions();
            } else {
                mLocationPermissionGranted = false;
                setupTabs();
            }
        } else if (requestCode == RC_LOCATION_SETTINGS) {

            // Device's location services has been requested to be enabled. The settings screen
            // does not report a useful result code, so the services are checked directly.
            if (AppUtils.isLocationServicesEnabled(this)) {
                mLocationPermissionGranted = true;
                processPermissions();
            } else {
                mLocationPermissionGranted = false;
                setupTabs();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d(LOG_TAG, "onDestroy called");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.cab_save, menu);
        MenuItem saveMenuItem = menu.findItem(R.id.save);
        saveMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                ArrayList<SearchFilterModel> selectedResults = new ArrayList<>();
                // Collects selections from every tab, including off-screen ones, which stay alive
                // because setupTabs sets the offscreen limit to the tab count.
                for (TabFragment tabFragment : fragmentsList) {
                    SearchFilterFragmentListener fragment =
                            (SearchFilterFragmentListener) tabFragment.getFragment();
                    selectedResults.addAll(fragment.getSelectedSearchFilters());
                }
                // Results from the selected tabs combined with the previous filters
                selectedResults = combineSearchFilters(searchFilters, selectedResults);
                Intent intent = new Intent();
                intent.putExtra("searchFilters", selectedResults);
                setResult(RESULT_OK, intent);
                // The result is RESULT_OK with the merged list even when nothing was selected; the
                // list then holds only the kept topic and text filters.
                finish();
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.tabs_pager_base);
    }

    private void setupToolbar() {

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // setColors runs before bookColor is read for the toolbar and tab strip.
        setColors(bookId);
        toolbar.setBackgroundColor(bookColor);
        tabLayout.setBackgroundColor(bookColor);
        // The tab strip stays hidden until setupTabs fills it, so no empty strip shows while a
        // permission or settings screen is pending.
        tabLayout.setVisibility(View.GONE);

        setTitle(getString(R.string.search_filters_title));
        showBackButton();
    }

    private void setupTabs() {
        fragmentsList = new ArrayList<>();
        String[] titles;
        // The location tab, when present, comes first, so the with-location title array must start
        // with its title.
        if (mLocationPermissionGranted) {
            titles = getResources().getStringArray(R.array.search_filter_tabs_with_location);
            TagLocationActivity.TagLocationFragment locationFragment =
                    TagLocationActivity.TagLocationFragment.newInstance(bookId, 0.0, 0.0, true);
            TabFragment tabFragment = new TabFragment(locationFragment);
            fragmentsList.add(tabFragment);
        } else {
            titles = getResources().getStringArray(R.array.search_filter_tabs_without_location);
        }
        DatePickerFragment datePickerFragment = DatePickerFragment.newInstance(bookId);
        TabFragment tabFragment = new TabFragment(datePickerFragment);
        fragmentsList.add(tabFragment);

        SearchTitlesFragment titlesFragment = SearchTitlesFragment.newInstance(bookId, searchFilters);
        TabFragment tabFragment1 = new TabFragment(titlesFragment);
        fragmentsList.add(tabFragment1);

        SearchExtensionsFragment extensionsFragment = SearchExtensionsFragment.newInstance(bookId, searchFilters);
        TabFragment tabFragment2 = new TabFragment(extensionsFragment);
        fragmentsList.add(tabFragment2);

        adapter = new ViewPagerAdapter(getSupportFragmentManager());
        for (TabFragment fragment : fragmentsList) {
            adapter.addFragment(fragment.getFragment());
        }

        viewPager.setAdapter(adapter);
        // Keeping all pages in memory lets the save handler read selections from tabs the user has
        // not revisited.
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setVisibility(View.VISIBLE);

        // Titles are matched by index, so each title array needs at least as many entries as tabs:
        // four with location, three without.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setText(titles[i]);
        }

        // The getColorStateList overload that takes a theme exists only from API 23, so older
        // devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector, null));
        } else {
            tabLayout.setTabTextColors(getResources().getColorStateList(R.color.tab_selector));
        }
    }

    /**
     * This method sub categorizes the search filters by its type and returns the combined list
     *
     * @param filters         - all previous search filters
     * @param selectedFilters - newly selected search filters
     */
    private ArrayList<SearchFilterModel> combineSearchFilters(List<SearchFilterModel> filters,
                                                              List<SearchFilterModel> selectedFilters) {
        // Only community topic and text filters are kept from the previous list; every other type
        // comes from the new selections, so earlier titles, dates or locations not reselected are
        // dropped. Example: selected [include all books, book 5, start date] with previous [text
        // x, book 3] gives [include all books, text x, start date].
        ArrayList<SearchFilterModel> results = new ArrayList<>();
        List<SearchFilterModel> selectedTitleFilters,
                selectedFeatureFilters,
                selectedTopicFilters,
                selectedTextFilters,
                includeAllBooksSearchFilter,
                includeStoreSearchFilter,
                latitudeFilters,
                longitudeFilters,
                latitudeDistanceFilters,
                longitudeDistanceFilters,
                startDateFilters,
                endDateFilters;

        selectedTitleFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.BOOK_ID);
        selectedFeatureFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.FEATURE_ID);
        includeAllBooksSearchFilter = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.INCLUDE_BOOKS_IN_USER_LIBRARY);
        includeStoreSearchFilter = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.INCLUDE_BOOKS_FOR_SALE);
        latitudeFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.LOCATION_LATITUDE);
        longitudeFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.LOCATION_LONGITUDE);
        latitudeDistanceFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.LOCATION_DISTANCE_LAT);
        longitudeDistanceFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.LOCATION_DISTANCE_LON);
        startDateFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.DATE_START);
        endDateFilters = AppHelper.getSearchFiltersByType(selectedFilters,
                SearchFilterTypeEnum.DATE_END);

        // Add the include-all-books filter, or else the title filters
        if (includeAllBooksSearchFilter.size() > 0) {
            results.addAll(includeAllBooksSearchFilter);
        } else {
            results.addAll(selectedTitleFilters);
        }
        // Add Feature filters
        results.addAll(selectedFeatureFilters);
        // Add Store Filters
        results.addAll(includeStoreSearchFilter);

        selectedTopicFilters = AppHelper.getSearchFiltersByType(filters,
                SearchFilterTypeEnum.COMMUNITY_TOPIC_ID);
        selectedTextFilters = AppHelper.getSearchFiltersByType(filters,
                SearchFilterTypeEnum.TEXT);
        // Add Community Topic Filters
        results.addAll(selectedTopicFilters);
        // Add extra filters from search bar ie. text filters (recent searches)
        results.addAll(selectedTextFilters);
        // Add Location Filters
        results.addAll(latitudeFilters);
        results.addAll(longitudeFilters);
        results.addAll(latitudeDistanceFilters);
        results.addAll(longitudeDistanceFilters);
        // Add Date Filters
        results.addAll(startDateFilters);
        results.addAll(endDateFilters);

        return results;
    }

    /**
     * Sets the flag from the current grant and always goes on to processPermissions.
     */
    private void setLocationPermissions() {
        List<String> permissionsList = new ArrayList<>();
        addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
        if (permissionsList.size() > 0) {
            mLocationPermissionGranted = false;
        } else {
            mLocationPermissionGranted = true;
        }
        processPermissions();
    }

    private void addPermission(List<String> permissionsList, String permission) {
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED)
            permissionsList.add(permission);
    }

    /**
     * Takes one of three paths: build the tabs now, open the location settings with
     * RC_LOCATION_SETTINGS, or open the permission screen with RC_LOCATION; the last two continue
     * in onActivityResult.
     */
    private void processPermissions() {

        if (mLocationPermissionGranted) {
            if (AppUtils.isLocationServicesEnabled(this)) {
                setupTabs();
            } else {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, RC_LOCATION_SETTINGS);
            }
        } else {
            // This branch runs only when the permission is not granted, so the rebuilt list holds
            // ACCESS_FINE_LOCATION.
            ArrayList<String> permissionsList = new ArrayList<String>();
            addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION);
            Intent intent = PermissionActivity.makeIntent(this, permissionsList, R.string.permissions_message_location, RC_LOCATION);
            startActivityForResult(intent, RC_LOCATION);
        }
    }

    /**
     * Wraps a fragment for the tab list; setupTabs adds them to the adapter in list order, which
     * is also the tab order.
     */
    private class TabFragment {
        private Fragment fragment;

        TabFragment(Fragment fragment) {
            this.fragment = fragment;
        }

        public Fragment getFragment() {
            return this.fragment;
        }

    }
}
