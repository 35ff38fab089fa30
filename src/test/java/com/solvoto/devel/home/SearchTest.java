package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SearchTest extends AppTest {

    static void type(SearchActivity search, String query) {
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView()).setQuery(query, true);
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
        assertTrue(screen, screen.contains("Safety Basics\nThe rules that keep everyone safe.") || screen.contains("Safety Basics\nBook"));
        assertTrue(screen, screen.contains("Safety walk\nPage"));
        assertFalse(screen, screen.contains("Advanced Wiring"));

        Ui.tap(search, "Safety Basics");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        assertEquals(2, book.getIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void searchingFromTheStoreIncludesBooksForSale() {
        String email = Ui.newReader("seeker", new Object[]{"Mine", 1});
        HomePagingActivity home = signIn(email, "secret123");
        Ui.tap(home, "Store");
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
        permission.findViewById(R.id.deny_button).performClick();
        SearchAddFilterPagingActivity filters = host.waitFor(SearchAddFilterPagingActivity.class);
        host.until(() -> Ui.screen(filters).contains("Safety Basics"), 5000);
        Ui.tap(filters, "Safety Basics");
        Ui.menu(filters, R.id.save);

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
        Ui.tap(filters, "Content");
        Ui.menu(filters, R.id.save);

        host.until(() -> host.top() == search && !Ui.screen(search).contains("Safety Basics\n"), 10000);
        assertTrue(Ui.screen(search).contains("Safety walk\nPage"));
    }
}
