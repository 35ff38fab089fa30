package com.solvoto.devel.community;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.adapter.CommunityHomeRecyclerAdapter;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the community tests share (on a tall screen, so that lists show many rows): book 1's community (301), its data and a second user's posts. */
@Config(qualifiers = "w480dp-h2400dp")
abstract class CommunityTestBase extends AppTest {
    static final int BOOK = 1, COMMUNITY = 301, READER_ID = 1, AUTHOR_ID = 2;

    static JsonObject book() {
        for (JsonElement e : AppHost.server.data().getAsJsonArray("books"))
            if (e.getAsJsonObject().get("id").getAsInt() == BOOK) return e.getAsJsonObject();
        throw new AssertionError("no book " + BOOK);
    }

    /** A topic of the community made straight in the server's data, owned by owner, with these members. */
    static JsonObject newTopic(String title, int owner, int... members) {
        return newTopic(COMMUNITY, title, owner, members);
    }

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    static JsonArray messages(JsonObject topic) {
        synchronized (AppHost.server) {
            return topic.getAsJsonArray("messages").deepCopy();
        }
    }

    /** Another user posts through the API, as their own app would. */
    static void postAs(int userId, JsonObject topic, String text) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sessionId", AppHost.server.newSession(userId))
                .addFormDataPart("text", text).build();
        String url = AppHost.server.url() + "/api/communities/" + COMMUNITY + "/topics/" + id(topic) + "/messages/add";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (response.code() != 200) throw new AssertionError(response.body().string());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Another user posts a small file through the API. */
    static void postFileAs(int userId, JsonObject topic, String filename, String type) {
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("sessionId", AppHost.server.newSession(userId))
                .addFormDataPart("text", "")
                .addFormDataPart("attachment", filename, RequestBody.create(MediaType.parse(type), new byte[]{1, 2, 3})).build();
        String url = AppHost.server.url() + "/api/communities/" + COMMUNITY + "/topics/" + id(topic) + "/messages/add";
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            if (response.code() != 200) throw new AssertionError(response.body().string());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The author tags a message through the API, as their own app would. */
    static void tagAsAuthor(int messageId, int tagId, int optionId) {
        FormBody body = new FormBody.Builder().add("sessionId", AppHost.server.newSession(AUTHOR_ID))
                .add("tagId", String.valueOf(tagId)).add("tagOptionIds", String.valueOf(optionId)).build();
        String url = AppHost.server.url() + "/api/tags/entities/1/" + messageId;
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).put(body).build()).execute()) {
            if (response.code() != 200) throw new AssertionError(response.body().string());
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The shown list whose adapter is of the given class. */
    static RecyclerView listOf(Activity activity, Class<?> adapterClass) {
        RecyclerView found = findList(activity.getWindow().getDecorView(), adapterClass);
        if (found == null) throw new AssertionError("no list of " + adapterClass.getSimpleName());
        return found;
    }

    private static RecyclerView findList(View view, Class<?> adapterClass) {
        if (view instanceof RecyclerView && adapterClass.isInstance(((RecyclerView) view).getAdapter())) return (RecyclerView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                RecyclerView found = findList(group.getChildAt(i), adapterClass);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void tapIn(View root, String text) {
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\"");
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
    }

    /** Waits for a dialog whose content is that text (the server's error message, say). */
    void waitForDialog(String content) {
        host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && content.equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())), 60000);
    }

    /** The titles the popup menu on screen shows. */
    static String popupItems() {
        ListView list = findListView(org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) out.append(((MenuItem) list.getAdapter().getItem(i)).getTitle()).append('\n');
        return out.toString();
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

    /** Whether the screen shows the text (no-break spaces read as spaces, as a person reads them). */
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

    /** The unread count shown on a topic's row of the community home ("" when none). */
    static String unreadOn(Activity activity, String topicTitle) {
        View view = findText(activity.getWindow().getDecorView(), topicTitle);
        if (view == null) return null;
        while (view.getId() != R.id.container_layout) view = (View) view.getParent();
        TextView count = (TextView) view.findViewById(R.id.unread_count);
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** Signs in and opens the Field Guide from the library, then its community tab. */
    BookDetailPagingActivity openCommunity(String email, String password, int userId, String waitForTopic) {
        answerProfile(userId);
        Activity home = signIn(email, password);
        host.until(() -> findText(home.getWindow().getDecorView(), "Field Guide") != null, 20000);
        tap(home, "Field Guide");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> findText(book.getWindow().getDecorView(), "COMMUNITY") != null, 20000);
        // The book may build its tabs again as its parts arrive; the tab is chosen again until the list shows.
        host.until(() -> {
            selectTab(book, "COMMUNITY");
            return reveal(book, waitForTopic);
        }, 60000);
        return book;
    }

    /** Scrolls the community home's list (as a person would) until the text is on screen. */
    static boolean reveal(Activity activity, String text) {
        RecyclerView list = findList(activity.getWindow().getDecorView(), CommunityHomeRecyclerAdapter.class);
        if (list == null) return false;
        for (int i = 0; i < list.getAdapter().getItemCount() && findText(list, text) == null; i++) {
            list.scrollToPosition(i);
            AppHost.idle();
        }
        return findText(list, text) != null;
    }
}
