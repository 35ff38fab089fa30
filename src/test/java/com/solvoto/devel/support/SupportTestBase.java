/*
 * Helpers for the support and contact tests that read and change the stub server's JSON data
 * directly, post as other users over HTTP, and drive the app by finding visible text.
 * answerProfile and copy hold the server object's lock while they touch its data, and copy hands
 * out deep copies that later server changes cannot alter. openTab ties these together: it seeds
 * the profile answer before signing in, taps the book in the library, then keeps picking the tab
 * until the expected text shows.
 */
package com.solvoto.devel.support;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;

import org.robolectric.annotation.Config;

import stubserver.StubServer;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the support and contact tests share: book 1 (support community 303, direct messages 304), its data and taps. */
@Config(qualifiers = "w480dp-h2400dp")
public abstract class SupportTestBase extends AppTest {
    /**
     * Ids the helpers match against the server's data; BOOK selects the book in book() and the
     * state in answerProfile.
     */
    public static final int BOOK = 1, SUPPORT = 303, DIRECT = 304, READER_ID = 1, AUTHOR_ID = 2;

    /**
     * Scans the books array and returns the live server object, not a copy, so callers see and
     * make later changes.
     */
    public static JsonObject book() {
        for (JsonElement e : AppHost.server.data().getAsJsonArray("books"))
            if (e.getAsJsonObject().get("id").getAsInt() == BOOK) return e.getAsJsonObject();
        // A missing book fails the test at once rather than giving null.
        throw new AssertionError("no book " + BOOK);
    }

    public static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    /**
     * Copying under the server's lock keeps the copy from being taken while another thread changes
     * the object.
     */
    public static JsonObject copy(JsonObject o) {
        synchronized (AppHost.server) {
            return o.deepCopy();
        }
    }

    /** Another user posts through the API, as their own app would. */
    public static void postAs(int userId, int communityId, JsonObject topic, String text) {
        // The session is made on the server for userId, so the message counts as theirs and not
        // the signed-in user's.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sessionId", AppHost.server.newSession(userId))
                .addFormDataPart("text", text).build();
        String url = AppHost.server.url() + "/api/communities/" + communityId + "/topics/" + id(topic) + "/messages/add";
        // Try-with-resources closes the response; any code but 200 fails the test with the
        // server's reply body as the message.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (response.code() != 200) throw new AssertionError(response.body().string());
        } catch (java.io.IOException e) {
            // I/O failures are rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** The user's answer to book 1's required profile field, so the registration gate stays shut. */
    public static void answerProfile(int userId) {
        synchronized (AppHost.server) {
            JsonObject db = AppHost.server.data();
            JsonObject state = null;
            // If several states match, the loop keeps the last one.
            for (JsonElement e : db.getAsJsonArray("bookStates")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("userId").getAsInt() == userId && s.get("bookId").getAsInt() == BOOK) state = s;
            }
            // With no state for this user and book, one is added with default settings so the
            // field has somewhere to go.
            if (state == null) {
                state = new JsonObject();
                state.addProperty("userId", userId);
                state.addProperty("bookId", BOOK);
                state.addProperty("enableLocationTracking", false);
                state.addProperty("contactsNotificationsEnabled", true);
                state.addProperty("dateAssigned", System.currentTimeMillis());
                db.getAsJsonArray("bookStates").add(state);
            }
            // Field 801 is added only when absent, so repeated calls leave a single answer.
            boolean has = false;
            for (JsonElement e : StubServer.arr(state, "profileFields"))
                if (e.getAsJsonObject().get("fieldId").getAsInt() == 801) has = true;
            if (!has) {
                JsonObject field = new JsonObject();
                field.addProperty("fieldId", 801);
                field.addProperty("value", "Technician");
                StubServer.arr(state, "profileFields").add(field);
            }
        }
    }

    public static View findText(View view, String text) {
        // Hidden views and everything under them are skipped; the search is depth-first and
        // returns the first exact match.
        if (view.getVisibility() != View.VISIBLE) return null;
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

    public static boolean shows(Activity activity, String text) {
        // Unlike findText, this matches a substring of all the screen's text, with non-breaking
        // spaces read as plain ones.
        return AppHost.text(activity).replace('\u00a0', ' ').contains(text);
    }

    /** Taps the text as a user would: on the nearest view that takes clicks. */
    public static void tap(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + AppHost.text(activity));
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    public static void selectTabAt(Activity activity, int index) {
        ((TabLayout) activity.findViewById(R.id.tab_picker)).getTabAt(index).select();
    }

    /** Signs in, opens the Field Guide from the library and picks the tab until the text shows. */
    public BookDetailPagingActivity openTab(String email, String password, int userId, String tab, String waitFor) {
        // Seeding the answer before sign-in keeps the registration gate from appearing.
        answerProfile(userId);
        Activity home = signIn(email, password);
        host.until(() -> findText(home.getWindow().getDecorView(), "Field Guide") != null, 20000);
        tap(home, "Field Guide");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // The tab label must exist before picking starts.
        host.until(() -> findText(book.getWindow().getDecorView(), tab) != null, 20000);
        // The tab is picked again on every poll, for up to 60 seconds, and the loop ends only once
        // waitFor is on screen.
        host.until(() -> {
            selectTab(book, tab);
            return shows(book, waitFor);
        }, 60000);
        return book;
    }

}
