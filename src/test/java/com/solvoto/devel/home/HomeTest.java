/*
 * Checks the home screen after sign-in: its tabs, the alert badges fed by a pushed server event,
 * the search screen, a site without a store, the library's shelf filter, and how a book opens the
 * first time and afterwards. Tests read and change the stub server's shared data, and any change
 * to it is put back in a finally block so later tests see the usual site.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.app.Dialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.search.SearchActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HomeTest extends AppTest {

    /**
     * Reads the count text in the action view of the given toolbar menu item.
     */
    private static String badge(HomePagingActivity home, int itemId) {
        Toolbar toolbar = (Toolbar) home.findViewById(R.id.toolbar);
        return ((TextView) toolbar.getMenu().findItem(itemId).getActionView().findViewById(R.id.unread_count)).getText().toString();
    }

    @Test
    public void homeShowsTheTabsTheAlertBadgesAndOpensSearch() {
        final HomePagingActivity home = signIn(READER, READER_PASSWORD);
        String screen = Ui.screen(home);
        assertTrue(screen, screen.contains("Library") && screen.contains("Store") && screen.contains("Profile"));
        assertTrue(screen, screen.contains("Solvoto Academy"));

        final JsonObject counts = new JsonObject();
        counts.addProperty("unseenMessageAlertCount", 3);
        counts.addProperty("unseenEventAlertCount", 12);
        // The counts are pushed again on each poll until the messages badge reads 3, so one push
        // arriving before the screen handles it does not fail the test.
        host.until(() -> {
            AppHost.server.pushToUser(1, "s/alert/unseenCountsUpdated", counts);
            return "3".equals(badge(home, R.id.messages));
        }, 10000);
        // An event count of 12, being above ten, is shown as the notifications_badge_gt_ten text
        // instead of the number.
        assertEquals(home.getString(R.string.notifications_badge_gt_ten), badge(home, R.id.events));

        Ui.menu(home, R.id.search);
        SearchActivity search = host.waitFor(SearchActivity.class);
        assertTrue(search.getIntent().getSerializableExtra("searchFilters") != null);
    }

    @Test
    public void withoutAStoreHomeHasNoStoreTab() {
        // Finds site 114's summary in the server data and turns its store off under the server's
        // lock. The finally block turns it back on, because later tests share this data.
        JsonObject summary = stubserver.StubServer.obj(stubserver.StubServer.get(AppHost.server.data().getAsJsonArray("sites"), "id", 114, "Site"), "summary");
        synchronized (AppHost.server) {
            summary.addProperty("storeAvailable", false);
        }
        try {
            HomePagingActivity home = signIn(READER, READER_PASSWORD);
            android.support.design.widget.TabLayout tabs = (android.support.design.widget.TabLayout) home.findViewById(R.id.tab_picker);
            // Without a store only two tabs remain, with Profile second.
            assertEquals(2, tabs.getTabCount());
            assertEquals("Profile", String.valueOf(tabs.getTabAt(1).getText()));
            Ui.menu(home, R.id.search);
            // The search filters are passed as a list, and without a store that list is empty.
            assertEquals(0, ((java.util.List<?>) host.waitFor(SearchActivity.class).getIntent().getSerializableExtra("searchFilters")).size());
        } finally {
            synchronized (AppHost.server) {
                summary.addProperty("storeAvailable", true);
            }
        }
    }

    @Test
    public void aBookOfTheLibraryOpens() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        Ui.tap(home, "Safety Basics");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> Ui.screen(book).contains("Safety Basics"), 10000);
    }

    @Test
    public void theLibraryShowsOnlyTheShelfChosen() {
        // Two shelves are set up, and the checks below show Beta holds Safety Basics but not Field
        // Guide.
        String email = Ui.newReader("shelves", new Object[]{"Alpha", 1}, new Object[]{"Beta", 2});
        HomePagingActivity home = signIn(email, "secret123");
        host.until(() -> Ui.screen(home).contains("Safety Basics"), 10000);
        assertTrue(Ui.screen(home).contains("Field Guide"));

        Ui.tap(home, "All Shelves");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The shelf dialog lists "All" first and then each shelf in order.
        assertEquals("All\nAlpha\nBeta\n", Ui.text(dialog));
        Ui.tapRow(dialog, "Beta");
        host.until(() -> !Ui.screen(home).contains("Field Guide"), 5000);
        assertTrue(Ui.screen(home).contains("Safety Basics"));

        Ui.tap(home, "Filter");
        Ui.tapRow(ShadowDialog.getLatestDialog(), "All");
        host.until(() -> Ui.screen(home).contains("Field Guide"), 5000);
        assertTrue(Ui.screen(home).contains("Safety Basics"));
    }

    @Test
    public void oneShelfOffersNoAll() {
        // With a single shelf holding both books, the dialog offers that shelf alone and no "All"
        // row.
        String email = Ui.newReader("oneshelf", new Object[]{"Only", 1, 2});
        HomePagingActivity home = signIn(email, "secret123");
        Ui.tap(home, "Filter");
        assertEquals("Only\n", Ui.text(ShadowDialog.getLatestDialog()));
        assertFalse(Ui.screen(home).isEmpty());
    }

    @Test
    public void aBookLoadsTheFirstTimeAndThenOpensFromTheDevice() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Ui.tap(home, "Safety Basics");
        // The first open of a book starts the loading screen, which then leads on to the book's
        // detail screen.
        assertEquals(BookLoadingActivity.class.getName(), org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        host.waitFor(BookDetailPagingActivity.class).onBackPressed();
        host.until(() -> host.top() == home, 10000);

        Ui.tap(home, "Safety Basics");
        // After the first load, the same tap starts the detail screen directly, with no loading
        // screen in between.
        assertEquals(BookDetailPagingActivity.class.getName(), org.robolectric.Shadows.shadowOf(app).peekNextStartedActivity().getComponent().getClassName());
        host.waitFor(BookDetailPagingActivity.class);
    }
}
