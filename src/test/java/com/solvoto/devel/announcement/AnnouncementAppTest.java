package com.solvoto.devel.announcement;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.Spinner;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.AnnouncementActivity;
import com.solvoto.devel.activity.announcement.NewAnnouncementActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** What the announcement and segment tests share: finding views by text, menus, dialogs, stored data. */
abstract class AnnouncementAppTest extends AppTest {

    /**
     * The V3 services keep the context of the first test's application in a static instance;
     * each test's application gets its own services.
     */
    @Before
    public void forgetServices() throws Exception {
        for (String name : new String[]{"Global", "Library", "Account", "Call", "Book", "Site", "Community", "Broadcast", "User", "System"}) {
            ReflectionHelpers.setStaticField(Class.forName("com.solvoto.devel.apiv3Services.V3" + name + "Service"), "instance", null);
        }
    }

    /** Signs in and opens book 1 on its announcements tab, once its list has rows. */
    Activity openAnnouncements(String email, String password) {
        return openAnnouncements(BookDetailPagingActivity.makeIntent(signIn(email, password), 1, 2));
    }

    Activity openAnnouncements(Intent intent) {
        final AppCompatActivity book = (AppCompatActivity) host.start(intent);
        host.until(() -> {
            if (book.getSupportFragmentManager().getFragments() == null) return false;
            for (Fragment f : book.getSupportFragmentManager().getFragments()) {
                if (f instanceof AnnouncementActivity.AnnouncementFragment && f.getView() != null) {
                    RecyclerView list = (RecyclerView) f.getView().findViewById(R.id.list);
                    return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
                }
            }
            return false;
        }, 20000);
        return book;
    }

    /** Stores an announcement of book 1 (the newest, so first in the author's list) and returns it. */
    static JsonObject addAnnouncement(String title, String publishState, String sendState, int segmentId) {
        JsonObject a = new JsonObject();
        a.addProperty("id", AppHost.server.newId());
        a.addProperty("bookId", 1);
        a.addProperty("title", title);
        a.addProperty("body", "About " + title + ".");
        a.addProperty("author", "Alex Author");
        a.addProperty("datePosted", System.currentTimeMillis());
        a.add("attachment", null);
        a.addProperty("publishState", publishState);
        a.addProperty("sendState", sendState);
        JsonObject segment = segmentId == 0 ? null : stored("segments", "id", segmentId);
        a.add("userSegmentId", segment == null ? null : segment.get("id"));
        a.add("segmentName", segment == null ? null : segment.get("title"));
        a.add("readBy", new JsonArray());
        stored("announcements").add(a);
        return a;
    }

    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View withText(Activity activity, String text) {
        View found = withText(activity.getWindow().getDecorView(), text);
        if (found == null) throw new AssertionError("no \"" + text + "\" on screen: " + AppHost.text(activity));
        return found;
    }

    /** The first view of the given class under root, or null. */
    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The nearest view holding both the view and one with the given id (e.g. a list row's button). */
    static View near(View view, int id) {
        for (View v = view; v.getParent() instanceof View; v = (View) v.getParent()) {
            View found = v.findViewById(id);
            if (found != null) return found;
        }
        throw new AssertionError("no view " + id + " near " + view);
    }

    /** Taps a view as a user taps a row: the nearest view that listens for clicks gets it. */
    static void tap(View view) {
        View v = view;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        AppHost.idle();
    }

    /** Types into the search field of the screen's toolbar. */
    static void search(Activity activity, String text) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView()).setQuery(text, false);
        AppHost.idle();
    }

    /** Signs in as the author, opens the book's announcements, then the composer from the "more" menu. */
    NewAnnouncementActivity openComposer() {
        return openComposer(openAnnouncements(AUTHOR, AUTHOR_PASSWORD));
    }

    NewAnnouncementActivity openComposer(Activity book) {
        menu(book, R.id.more);
        ShadowDialog.getLatestDialog().findViewById(R.id.create_announcement).performClick();
        return host.waitFor(NewAnnouncementActivity.class);
    }

    /** Picks one of the composer's "To" choices (R.array.segments_options). */
    static void pickAudience(NewAnnouncementActivity composer, int option) {
        ((Spinner) composer.findViewById(R.id.segment_spinner)).setSelection(option);
        AppHost.idle();
    }

    /** Stores a segment of the author's, of the given users, and returns its id. */
    static int addSegment(String title, int... userIds) {
        JsonObject segment = new JsonObject();
        int id = AppHost.server.newId();
        segment.addProperty("id", id);
        segment.addProperty("title", title);
        segment.addProperty("ownerUserId", 2);
        segment.addProperty("bookId", 1);
        JsonArray ids = new JsonArray();
        for (int u : userIds) ids.add(u);
        segment.add("userIds", ids);
        stored("segments").add(segment);
        return id;
    }

    /** Stores a query of the author's: first name is the given name. */
    static int addQuery(String title, String firstName) {
        JsonObject query = new JsonObject();
        int id = AppHost.server.newId();
        query.addProperty("id", id);
        query.addProperty("title", title);
        query.addProperty("ownerUserId", 2);
        query.addProperty("bookId", 1);
        JsonObject criterion = new JsonObject();
        criterion.addProperty("id", 31);
        criterion.addProperty("operatorId", 1);
        JsonArray values = new JsonArray();
        values.add(firstName);
        criterion.add("rightValues", values);
        JsonArray criteria = new JsonArray();
        criteria.add(criterion);
        query.add("criteria", criteria);
        stored("userQueries").add(query);
        return id;
    }

    static void menu(Activity activity, int id) {
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        AppHost.idle();
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return dialog().getContentView() == null ? "" : dialog().getContentView().getText().toString();
    }

    /** Types into the input dialog that a tap opened and presses OK. */
    static void input(String text) {
        AppHost.idle();
        dialog().getInputEditText().setText(text);
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    static void ok() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    static JsonArray stored(String name) {
        return AppHost.server.data().getAsJsonArray(name);
    }

    static JsonObject stored(String name, String key, Object value) {
        return StubServer.find(stored(name), key, value);
    }
}
