/*
 * Shared base for the book tests: it seeds the per-user book records in the test server's JSON,
 * drives the book screens the way a user reaches them, and finds views by their text. state and
 * profileAnswered edit the object returned by AppHost.server.data() in place rather than going
 * through the app. openPage builds on openFieldGuide. openFieldGuide first answers the required
 * profile field so the book opens without the profile gate, then signs in, starts the loading
 * screen and returns the book screen once its pager has an adapter. tap and menu call AppHost.idle
 * after acting, before the caller checks anything.
 */
package com.solvoto.devel.book;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.book.BookPageDetailActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertNotNull;

/** The book screens as a user reaches them, and what the book tests check them with. */
public abstract class BookScreens extends AppTest {
    /**
     * READER_ID and AUTHOR_ID are the user ids the tests pair with the READER and AUTHOR sign-ins.
     * FIELD_GUIDE is the id of the book passed to BookLoadingActivity and state.
     */
    static final int READER_ID = 1, AUTHOR_ID = 2, FIELD_GUIDE = 1;

    @Before
    public void mediaPlays() {
        // The host's media framework: every video is two minutes long and prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(120000, 0));
        // A call the player's state does not allow is an error of the player, as on a device, not a crash.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
    }

    /** The user's stored state in a book, made as the server makes it on first use. */
    static JsonObject state(int userId, int bookId) {
        JsonObject db = AppHost.server.data();
        // Creates the array on first use so the search below always has an array to walk.
        if (!db.has("bookStates")) db.add("bookStates", new JsonArray());
        // Linear search on userId and bookId that returns the first match, so any later duplicate
        // entry for the same pair is ignored.
        for (JsonElement e : db.getAsJsonArray("bookStates")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("userId").getAsInt() == userId && s.get("bookId").getAsInt() == bookId) return s;
        }
        // No match: builds a record with tracking off and contact notifications on, and stamps
        // dateAssigned with the current wall-clock millis. Appending it means the next call for
        // the same pair returns this same object.
        JsonObject s = new JsonObject();
        s.addProperty("userId", userId);
        s.addProperty("bookId", bookId);
        s.addProperty("enableLocationTracking", false);
        s.addProperty("contactsNotificationsEnabled", true);
        s.addProperty("dateAssigned", System.currentTimeMillis());
        s.add("profileFields", new JsonArray());
        db.getAsJsonArray("bookStates").add(s);
        return s;
    }

    /** The user's answer to book 1's required profile field, or none, and no location sharing. */
    static void profileAnswered(int userId, boolean answered) {
        // Going through state means a user with no record yet gets one first.
        JsonObject s = state(userId, FIELD_GUIDE);
        // The list is replaced wholesale, so with answered false the user is left with no profile
        // fields at all.
        JsonArray fields = new JsonArray();
        if (answered) {
            JsonObject field = new JsonObject();
            field.addProperty("fieldId", 801);
            field.addProperty("value", "Technician");
            fields.add(field);
        }
        s.add("profileFields", fields);
        // Turns tracking off and drops locationAnswered, so a call at the end of a test puts the
        // location fields back to their defaults.
        s.addProperty("enableLocationTracking", false);
        s.remove("locationAnswered");
    }

    /**
     * Depth-first search for a visible TextView whose text equals the string exactly; the first
     * match in child order wins, and null means none. A view that is not VISIBLE cuts off its
     * whole subtree, so text under a hidden parent is never found.
     */
    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares against the CharSequence itself, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the text as a user would: on the nearest view that takes clicks. */
    void tap(View root, String text) {
        // The result of the waiting lambda is not kept, so the view is looked up again below.
        host.until(() -> findText(root, text) != null, 10000);
        View view = findText(root, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps an action of the screen's options menu, built as the system builds it. */
    static void menu(Activity activity, int itemId) {
        // Lets pending work run before the menu is built from the activity's current state.
        AppHost.idle();
        // Runs the activity's create and prepare callbacks on a fresh menu, so items that the
        // prepare step hides or removes are handled as on a device.
        android.support.v7.view.menu.MenuBuilder menu = new android.support.v7.view.menu.MenuBuilder(activity);
        activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
        // Fails the test when the action is missing from this screen's menu.
        assertNotNull(menu.findItem(itemId));
        menu.performIdentifierAction(itemId, 0);
        AppHost.idle();
    }

    /**
     * Maps a null toolbar title to "", so callers can compare with equals directly.
     */
    static String title(Activity activity) {
        CharSequence title = ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle();
        return title == null ? "" : title.toString();
    }

    static View dialogView() {
        // The latest dialog is the last one created, which may already be dismissed. Callers check
        // isShowing when that matters.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        return dialog.getWindow().getDecorView();
    }

    /**
     * featureId picks the tab the book opens on; aBookOpensOnTheTabOfTheFeatureAsked expects
     * feature 2 to open at pager position 2.
     */
    BookDetailPagingActivity openFieldGuide(String email, String password, int userId, int featureId) {
        profileAnswered(userId, true);
        HomePagingActivity home = signIn(email, password);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE, featureId));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // The pager gets its adapter only after the book has loaded, so returning earlier would
        // hand callers an empty pager.
        host.until(() -> ((ViewPager) book.findViewById(R.id.container)).getAdapter() != null, 10000);
        return book;
    }

    BookPageDetailActivity openPage(String title) {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 1);
        tap(book, title);
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        // The page screen can exist before its page loads, so the toolbar title is what shows the
        // right page is up.
        host.until(() -> title.equals(title(page)), 10000);
        return page;
    }

    /**
     * The fragment the app's adapter gives for the pager's current position. Callers search its
     * view to stay within the page on screen.
     */
    static android.support.v4.app.Fragment shownPage(BookPageDetailActivity page) {
        ViewPager pager = (ViewPager) page.findViewById(R.id.container);
        return ((com.solvoto.devel.adapter.ViewPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem());
    }

    /**
     * Depth-first, returning the first WebView found. Unlike findText, it ignores visibility.
     */
    static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
