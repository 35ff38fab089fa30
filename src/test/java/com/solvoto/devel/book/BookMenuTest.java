/*
 * Robolectric tests of the book screen's toolbar actions: search from a book, the messages badge,
 * and the "more" sheet leading to settings, the licence link and technical help. Each test opens
 * the field guide with openFieldGuide and uses the menu and dialogView helpers from BookScreens.
 * Each then checks which screen or outgoing intent follows.
 */
package com.solvoto.devel.book;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.alert.AlertsActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.activity.settings.AccountSettingsActivity;
import com.solvoto.devel.activity.startup.TechnicalAssistanceActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BookMenuTest extends BookScreens {

    @Test
    public void searchingFromABookLooksOnlyInThatBookAndTheFeatureShown() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 0);
        ((TabLayout) book.findViewById(R.id.tab_picker)).getTabAt(1).select();
        AppHost.idle();
        menu(book, R.id.search);
        SearchActivity search = host.waitFor(SearchActivity.class);
        Toolbar toolbar = (Toolbar) search.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView()).setQuery("safety", true);
        // The query is submitted on the action view's SearchView, and the wait covers the results
        // arriving from the server.
        host.until(() -> AppHost.text(search).contains("Safety walk"), 10000);
        assertFalse(AppHost.text(search).contains("Safety Basics"));
    }

    @Test
    public void theMessageBadgeOfABookListsThatBooksMessages() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 0);
        // idle lets the toolbar menu and its action views exist before the badge is looked up
        // inside them.
        AppHost.idle();
        ((Toolbar) book.findViewById(R.id.toolbar)).getMenu().findItem(R.id.messages).getActionView()
                .findViewById(R.id.badge_layout).performClick();
        AlertsActivity alerts = host.waitFor(AlertsActivity.class);
        host.until(() -> AppHost.text(alerts).contains("Alex Author replied in Field Guide"), 10000);
        assertFalse(AppHost.text(alerts).contains("Safety Basics"));
        // The alerts screen must carry the book's id as its "bookId" extra; a missing extra reads
        // as the default 0.
        assertTrue(alerts.getIntent().getIntExtra("bookId", 0) == FIELD_GUIDE);
    }

    @Test
    public void theBookSheetOpensTheLibrarySettingsTheLicenceAndTechnicalHelp() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 0);
        menu(book, R.id.more);
        dialogView().findViewById(R.id.library_settings).performClick();
        // Finishing settings returns to the book, and waiting for it makes sure it is on top again
        // before the sheet is reopened.
        host.waitFor(AccountSettingsActivity.class).finish();
        host.waitFor(BookDetailPagingActivity.class);

        menu(book, R.id.more);
        dialogView().findViewById(R.id.eula).performClick();
        // host.outside collects intents that leave the app; the newest one must be a VIEW of the
        // eula_url string.
        host.until(() -> !host.outside.isEmpty(), 5000);
        Intent licence = host.outside.get(host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, licence.getAction());
        assertEquals(book.getString(R.string.eula_url), licence.getDataString());

        menu(book, R.id.more);
        dialogView().findViewById(R.id.technical_assistance).performClick();
        host.waitFor(TechnicalAssistanceActivity.class);
    }
}
