/*
 * Covers the search screen opened from the home toolbar: queries are typed into the toolbar
 * SearchView and results are read from the rendered screen text. The filter tests go through the
 * add-filter screen, usually refusing the permission screen first. They choose a title, a feature,
 * a date range or a map area, save, and wait for the search screen to drop the hits that filter
 * excludes. Static helpers seed community messages, with an optional location tag, into the stub
 * server, build UTC days, find a calendar day tile, and read the map camera's target. The location
 * tests set the gms.location system property and clear it in finally.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.Manifest;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.solvoto.devel.AppHost;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookPageDetailActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.activity.search.SearchAddFilterPagingActivity;
import com.solvoto.devel.activity.store.StoreDetailsActivity;
import com.solvoto.devel.fragment.StoreFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SearchTest extends AppTest {

    /**
     * setQuery with submit set to true both fills in and submits the query, the same as pressing
     * search on the keyboard.
     */
    static void type(SearchActivity search, String query) {
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView()).setQuery(query, true);
    }

    /** A message of the seeded community topic "Introductions" (book 1), tagged with a location when one is given, made in the server's data. */
    static void message(String text, long date, double... location) {
        // Adds the message to each topic with id 1201 in any book. Pass either no location or
        // exactly latitude then longitude, because location[1] is read whenever one value is
        // given.
        synchronized (AppHost.server) {
            JsonObject db = AppHost.server.data();
            JsonObject m = new JsonObject();
            m.addProperty("id", AppHost.server.newId());
            m.addProperty("userId", 2);
            m.addProperty("text", text);
            m.addProperty("dateCreated", date);
            for (JsonElement b : db.getAsJsonArray("books"))
                if (b.getAsJsonObject().has("topics"))
                    for (JsonElement t : b.getAsJsonObject().getAsJsonArray("topics"))
                        if (t.getAsJsonObject().get("id").getAsInt() == 1201) t.getAsJsonObject().getAsJsonArray("messages").add(m);
            if (location.length == 0) return;
            JsonObject tag = new JsonObject();
            tag.addProperty("entityTypeId", 1);
            // The tag points at the new message's id with entityTypeId 1, so the search can relate
            // the coordinates to that message.
            tag.add("entityId", m.get("id"));
            tag.addProperty("tagId", 1406);
            tag.addProperty("optionId", 1407);
            tag.addProperty("latitude", location[0]);
            tag.addProperty("longitude", location[1]);
            tag.addProperty("userId", 2);
            // entityTags is created on first use because the seeded data may not have it.
            if (!db.has("entityTags")) db.add("entityTags", new JsonArray());
            db.getAsJsonArray("entityTags").add(tag);
        }
    }

    /** Noon (UTC) of the given day of the month `months` from now. */
    static Calendar day(int months, int day) {
        // Moves by whole months first and then sets the day, so for example day(-2, 15) is 12:00
        // UTC on the 15th two months back. Noon UTC falls on the same calendar date in every zone
        // from UTC-12 to UTC+11.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.add(Calendar.MONTH, months);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }

    /** The calendar's tile of that day. */
    static View dayTile(View view, CalendarDay day) {
        // Walks the view tree depth first and skips invisible subtrees. A tile matches by class
        // simple name, enabled state and a reflective getDate equal to day, and null comes back
        // when no tile matches.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view.getClass().getSimpleName().equals("DayView") && view.isEnabled()
                && day.equals(ReflectionHelpers.callInstanceMethod(view, "getDate"))) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = dayTile(((ViewGroup) view).getChildAt(i), day);
                if (found != null) return found;
            }
        return null;
    }

    static LatLng mapTarget(FragmentActivity screen) {
        // getMapAsync reports back later, so the one-slot array lets the callback store the target
        // and idle runs it. The result is null if the map has not delivered yet, which is why
        // callers poll.
        final LatLng[] target = new LatLng[1];
        SupportMapFragment map = (SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map);
        map.getMapAsync(googleMap -> target[0] = googleMap.getCameraPosition().target);
        AppHost.idle();
        return target[0];
    }

    private SearchActivity openSearch(HomePagingActivity home) {
        Ui.menu(home, R.id.search);
        return host.waitFor(SearchActivity.class);
    }

    @Test
    public void searchingTheLibraryListsLabelledResultsThatOpen() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        SearchActivity search = openSearch(home);
        type(search, "safety");
        host.until(() -> Ui.screen(search).contains("Safety walk"), 10000);
        String screen = Ui.screen(search);
        // The book hit may show either its description or the label "Book" under its title, and
        // the page hit must be labelled "Page".
        assertTrue(screen, screen.contains("Safety Basics\nThe rules that keep everyone safe.") || screen.contains("Safety Basics\nBook"));
        assertTrue(screen, screen.contains("Safety walk\nPage"));
        // This reader's library search must not list "Advanced Wiring", which the store search in
        // the next test does find.
        assertFalse(screen, screen.contains("Advanced Wiring"));

        Ui.tap(search, "Safety Basics");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // Tapping the book hit opens book 2's details.
        assertEquals(2, book.getIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void searchingFromTheStoreIncludesBooksForSale() {
        String email = Ui.newReader("seeker", new Object[]{"Mine", 1});
        HomePagingActivity home = signIn(email, "secret123");
        Ui.tap(home, "Store");
        // The store page is brought up before searching, and the test expects a search started
        // from there to include books for sale, which open in StoreDetailsActivity.
        Ui.page(home, StoreFragment.class);
        SearchActivity search = openSearch(home);
        type(search, "wiring");
        host.until(() -> Ui.screen(search).contains("Advanced Wiring"), 10000);
        Ui.tap(search, "Advanced Wiring");
        StoreDetailsActivity details = host.waitFor(StoreDetailsActivity.class);
        assertEquals(3, details.getIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void aChosenTitleFilterNarrowsTheSearch() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        SearchActivity search = openSearch(home);
        type(search, "safety");
        host.until(() -> Ui.screen(search).contains("Safety walk"), 10000);

        search.findViewById(R.id.add_filter_layout).performClick();
        PermissionActivity permission = host.waitFor(PermissionActivity.class);
        // Refusing the permission still leads on to the filter screen.
        permission.findViewById(R.id.deny_button).performClick();
        SearchAddFilterPagingActivity filters = host.waitFor(SearchAddFilterPagingActivity.class);
        host.until(() -> Ui.screen(filters).contains("Safety Basics"), 5000);
        Ui.tap(filters, "Safety Basics");
        Ui.menu(filters, R.id.save);

        // The title filter is in effect once the page hit "Safety walk" is gone, while the chosen
        // book remains.
        host.until(() -> host.top() == search && !Ui.screen(search).contains("Safety walk"), 10000);
        assertTrue(Ui.screen(search).contains("Safety Basics"));
    }

    @Test
    public void nothingFoundShowsTheEmptyText() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        SearchActivity search = openSearch(home);
        type(search, "wiring");
        host.until(() -> Ui.screen(search).contains(search.getString(R.string.search_empty_title)), 10000);
    }

    @Test
    public void aChosenFeatureLeavesOnlyItsResults() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        SearchActivity search = openSearch(home);
        type(search, "safety");
        host.until(() -> Ui.screen(search).contains("Safety walk") && Ui.screen(search).contains("Safety Basics\n"), 10000);

        search.findViewById(R.id.add_filter_layout).performClick();
        host.waitFor(PermissionActivity.class).findViewById(R.id.deny_button).performClick();
        SearchAddFilterPagingActivity filters = host.waitFor(SearchAddFilterPagingActivity.class);
        selectTab(filters, "File Types");
        host.until(() -> Ui.screen(filters).contains("Announcements"), 5000);
        // Choosing "Content" on the File Types tab must remove the book hit but keep "Safety walk"
        // labelled as a page.
        Ui.tap(filters, "Content");
        Ui.menu(filters, R.id.save);

        host.until(() -> host.top() == search && !Ui.screen(search).contains("Safety Basics\n"), 10000);
        assertTrue(Ui.screen(search).contains("Safety walk\nPage"));
    }

    @Test
    public void aChosenDateRangeLeavesTheHitsOfThoseDays() {
        // One message falls on the 15th of this month and the other two months earlier; the range
        // from the 1st to the 28th of this month keeps only the first.
        message("Scaffold tag checked.", day(0, 15).getTimeInMillis());
        message("Scaffold tag missing.", day(-2, 15).getTimeInMillis());
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        SearchActivity search = openSearch(home);
        type(search, "scaffold");
        host.until(() -> Ui.screen(search).contains("Scaffold tag missing."), 10000);

        search.findViewById(R.id.add_filter_layout).performClick();
        host.waitFor(PermissionActivity.class).findViewById(R.id.deny_button).performClick();
        SearchAddFilterPagingActivity filters = host.waitFor(SearchAddFilterPagingActivity.class);
        selectTab(filters, "Date");
        Calendar first = day(0, 1), last = day(0, 28);
        // Calendar.MONTH is zero-based and is passed as is. Tapping the first and then the last
        // tile selects a range, and the screen must show the last day formatted as "MMM d, yyyy"
        // in the default locale.
        dayTile(Ui.shown(filters), CalendarDay.from(first.get(Calendar.YEAR), first.get(Calendar.MONTH), 1)).performClick();
        dayTile(Ui.shown(filters), CalendarDay.from(last.get(Calendar.YEAR), last.get(Calendar.MONTH), 28)).performClick();
        AppHost.idle();
        String chosen = Ui.screen(filters);
        assertTrue(chosen, chosen.contains(new java.text.SimpleDateFormat("MMM d, yyyy").format(last.getTime())));
        Ui.menu(filters, R.id.save);

        host.until(() -> host.top() == search && !Ui.screen(search).contains("Scaffold tag missing."), 10000);
        String screen = Ui.screen(search);
        assertTrue(screen, screen.contains("Scaffold tag checked."));
        assertTrue(screen, screen.contains(search.getString(R.string.search_filter_date)));
    }

    @Test
    public void aChosenMapAreaLeavesTheHitsTaggedInsideIt() {
        // The gate message is 0.001 degrees (about 111 m) north of the device position 51.5,-0.12
        // and the depot 0.03 degrees (about 3.3 km) north; the third message has no tag. The area
        // filter must drop the depot and keep the other two.
        message("Loose railing by the gate.", System.currentTimeMillis(), 51.501, -0.12);
        message("Loose railing at the depot.", System.currentTimeMillis(), 51.53, -0.12);
        message("Loose railing reported.", System.currentTimeMillis());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The map is expected to centre on this value, as the later wait for latitude 51.5 checks.
        System.setProperty("gms.location", "51.5,-0.12");
        try {
            HomePagingActivity home = signIn(READER, READER_PASSWORD);
            SearchActivity search = openSearch(home);
            type(search, "railing");
            host.until(() -> Ui.screen(search).contains("Loose railing at the depot."), 10000);

            // Fine location is already granted here, so no permission screen comes before the
            // filter screen.
            search.findViewById(R.id.add_filter_layout).performClick();
            SearchAddFilterPagingActivity filters = host.waitFor(SearchAddFilterPagingActivity.class);
            selectTab(filters, "Location");
            host.until(() -> mapTarget(filters) != null && mapTarget(filters).latitude == 51.5, 10000);
            filters.findViewById(R.id.search_location).performClick();
            Ui.menu(filters, R.id.save);

            host.until(() -> host.top() == search && !Ui.screen(search).contains("Loose railing at the depot."), 10000);
            String screen = Ui.screen(search);
            assertTrue(screen, screen.contains("Loose railing by the gate.") && screen.contains("Loose railing reported."));
            assertTrue(screen, screen.contains(search.getString(R.string.search_filter_location) + "\n" + search.getString(R.string.search_filter_location_text)));
        } finally {
            System.clearProperty("gms.location");
        }
    }

    @Test
    public void locationServicesTurnedOnInTheSettingsBringTheLocationTab() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The settings screen answers with no result, as the real one does.
        host.otherApps.put(Settings.ACTION_LOCATION_SOURCE_SETTINGS, asked -> {
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            return null;
        });
        System.setProperty("gms.location", "51.5,-0.12");
        try {
            HomePagingActivity home = signIn(READER, READER_PASSWORD);
            SearchActivity search = openSearch(home);
            search.findViewById(R.id.add_filter_layout).performClick();
            SearchAddFilterPagingActivity filters = host.waitFor(SearchAddFilterPagingActivity.class);
            TabLayout tabs = (TabLayout) filters.findViewById(R.id.tab_picker);
            // The tabs are filled in after the screen starts, so the test waits for at least one
            // before choosing "Location".
            host.until(() -> tabs.getTabCount() > 0, 5000);
            selectTab(filters, "Location");
        } finally {
            System.clearProperty("gms.location");
        }
    }
}
