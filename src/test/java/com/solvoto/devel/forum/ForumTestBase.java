package com.solvoto.devel.forum;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;

import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** What the forum, topic-settings and tag tests share: book 1, its community (301) and forum (302). */
@Config(qualifiers = "w480dp-h2400dp")
abstract class ForumTestBase extends AppTest {
    static final int BOOK = 1, COMMUNITY = 301, FORUM = 302, READER_ID = 1, AUTHOR_ID = 2;

    static JsonObject book() {
        for (JsonElement e : AppHost.server.data().getAsJsonArray("books"))
            if (e.getAsJsonObject().get("id").getAsInt() == BOOK) return e.getAsJsonObject();
        throw new AssertionError("no book " + BOOK);
    }

    /** A message of userId in the topic, made straight in the server's data. */
    static JsonObject newMessage(JsonObject topic, int userId, String text) {
        synchronized (AppHost.server) {
            JsonObject m = new JsonObject();
            m.addProperty("id", AppHost.server.newId());
            m.addProperty("userId", userId);
            m.addProperty("text", text);
            m.addProperty("dateCreated", System.currentTimeMillis());
            topic.getAsJsonArray("messages").add(m);
            return m;
        }
    }

    /** The user's settings record of a topic on the server (made as the server makes it). */
    static JsonObject settingsOf(JsonObject topic, int userId) {
        synchronized (AppHost.server) {
            if (!topic.has("settings")) topic.add("settings", new JsonObject());
            JsonObject all = topic.getAsJsonObject("settings");
            if (!all.has(String.valueOf(userId))) {
                JsonObject st = new JsonObject();
                st.addProperty("notificationMode", "DEFAULT");
                st.addProperty("archived", false);
                st.addProperty("lastReadDate", 0);
                all.add(String.valueOf(userId), st);
            }
            return all.getAsJsonObject(String.valueOf(userId));
        }
    }

    static String field(JsonObject o, String key) {
        synchronized (AppHost.server) {
            return o.has(key) ? o.get(key).getAsString() : null;
        }
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    /** The reader's answer to book 1's required profile field, so the registration gate stays shut. */
    static void answerProfile(int userId) {
        synchronized (AppHost.server) {
            JsonObject db = AppHost.server.data();
            if (!db.has("bookStates")) db.add("bookStates", new JsonArray());
            JsonObject state = null;
            for (JsonElement e : db.getAsJsonArray("bookStates")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("userId").getAsInt() == userId && s.get("bookId").getAsInt() == BOOK) state = s;
            }
            if (state == null) {
                state = new JsonObject();
                state.addProperty("userId", userId);
                state.addProperty("bookId", BOOK);
                state.addProperty("enableLocationTracking", false);
                state.addProperty("contactsNotificationsEnabled", true);
                state.addProperty("dateAssigned", System.currentTimeMillis());
                db.getAsJsonArray("bookStates").add(state);
            }
            JsonArray fields = new JsonArray();
            JsonObject field = new JsonObject();
            field.addProperty("fieldId", 801);
            field.addProperty("value", "Technician");
            fields.add(field);
            state.add("profileFields", fields);
        }
    }

    static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()).replace('\u00a0', ' '))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static boolean shows(Activity activity, String text) {
        return AppHost.text(activity).replace('\u00a0', ' ').contains(text);
    }

    /** Taps the text as a user would: on the nearest view that takes clicks. */
    static void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + AppHost.text(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** The dialog on screen (a MaterialDialog). */
    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Taps the positive button of the dialog on screen. */
    static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    /** Signs in and opens the Field Guide from the library, then the tab of that title. */
    BookDetailPagingActivity openTab(String email, String password, int userId, String tab, String waitFor) {
        answerProfile(userId);
        Activity home = signIn(email, password);
        host.until(() -> findText(home.getWindow().getDecorView(), "Field Guide") != null, 20000);
        tap(home, "Field Guide");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> findText(book.getWindow().getDecorView(), tab) != null, 20000);
        // The tabs are built again when the book's data arrives, so the tab is chosen until it shows.
        host.until(() -> {
            TabLayout tabs = (TabLayout) book.findViewById(R.id.tab_picker);
            if (!shows(book, waitFor) && findText(tabs, tab) != null) selectTab(book, tab);
            return shows(book, waitFor);
        }, 60000);
        return book;
    }
}
