package com.solvoto.devel.storage;

import android.app.Activity;
import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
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
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.adapter.StorageRecyclerAdapter;
import com.solvoto.devel.model.storage.StorageItemModel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/** What the storage tests share: the reader's storage in book 1, and taps on its screens. */
abstract class StorageTestBase extends AppTest {
    static final int BOOK = 1, READER_ID = 1;

    static JsonObject book() {
        for (JsonElement e : AppHost.server.data().getAsJsonArray("books"))
            if (e.getAsJsonObject().get("id").getAsInt() == BOOK) return e.getAsJsonObject();
        throw new AssertionError("no book " + BOOK);
    }

    static JsonArray storage() {
        return StubServer.arr(book(), "storage");
    }

    /** The stored item of that id, or null once removed. */
    static JsonObject stored(int id) {
        synchronized (AppHost.server) {
            JsonObject item = StubServer.find(storage(), "id", id);
            return item == null ? null : item.deepCopy();
        }
    }

    static JsonObject storedByName(String name) {
        synchronized (AppHost.server) {
            JsonObject item = StubServer.find(storage(), "name", name);
            return item == null ? null : item.deepCopy();
        }
    }

    /** An item of the reader's put straight into the server's data; a file gets the seeded logo. */
    static int put(String type, String name, int folderId) {
        synchronized (AppHost.server) {
            JsonObject item = new JsonObject();
            int id = AppHost.server.newId();
            item.addProperty("id", id);
            item.addProperty("userId", READER_ID);
            item.addProperty("type", type);
            item.addProperty("name", name);
            item.addProperty("folderId", folderId);
            item.addProperty("archived", false);
            if ("FILE".equals(type)) {
                JsonObject attachment = new JsonObject();
                attachment.addProperty("id", id);
                attachment.addProperty("type", "FILE");
                attachment.addProperty("title", name);
                attachment.addProperty("url", AppHost.server.url() + "/files/seed/logo.png");
                JsonObject thumbnail = new JsonObject();
                thumbnail.addProperty("url", AppHost.server.url() + "/files/seed/logo.png");
                attachment.add("thumbnail", thumbnail);
                item.add("attachment", attachment);
            }
            storage().add(item);
            return id;
        }
    }

    static void archive(int id) {
        synchronized (AppHost.server) {
            StubServer.find(storage(), "id", id).addProperty("archived", true);
        }
    }

    /** The reader's answer to book 1's required profile field, so the registration gate stays shut. */
    static void answerProfile() {
        synchronized (AppHost.server) {
            JsonObject db = AppHost.server.data();
            JsonArray states = StubServer.arr(db, "bookStates");
            JsonObject state = null;
            for (JsonElement e : states) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("userId").getAsInt() == READER_ID && s.get("bookId").getAsInt() == BOOK) state = s;
            }
            if (state == null) {
                state = new JsonObject();
                state.addProperty("userId", READER_ID);
                state.addProperty("bookId", BOOK);
                state.addProperty("enableLocationTracking", false);
                state.addProperty("contactsNotificationsEnabled", true);
                state.addProperty("dateAssigned", System.currentTimeMillis());
                states.add(state);
            }
            JsonArray fields = new JsonArray();
            JsonObject field = new JsonObject();
            field.addProperty("fieldId", 801);
            field.addProperty("value", "Technician");
            fields.add(field);
            state.add("profileFields", fields);
        }
    }

    /** Signs in as the reader, opens the Field Guide from the library and picks its Storage tab. */
    BookDetailPagingActivity openStorage() {
        answerProfile();
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        waitForText(home, "Field Guide");
        tap(home, "Field Guide");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // The tabs are built again once the book's data is stored, so the tab is picked until it shows.
        host.until(() -> {
            TabLayout tabs = (TabLayout) book.findViewById(R.id.tab_picker);
            for (int i = 0; i < tabs.getTabCount(); i++)
                if ("STORAGE".equals(String.valueOf(tabs.getTabAt(i).getText())) && !tabs.getTabAt(i).isSelected()) tabs.getTabAt(i).select();
            return shows(book, "Notes");
        }, 20000);
        return book;
    }

    /**
     * The app's service singletons keep the first Application they were given; each test gets a
     * new one, so they are made again (test-side only, as a new process would).
     */
    /** Waits for the server's error, as the app shows it in a dialog. */
    void waitForError(String message) {
        host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.contentEquals(dialog().getContentView().getText()), 20000);
    }

    /** Waits until the text shows, scrolling a storage list to the item of that name as a user would. */
    void waitForText(Activity activity, String text) {
        host.until(() -> {
            scrollTo(activity.getWindow().getDecorView(), text);
            return findText(activity.getWindow().getDecorView(), text) != null;
        }, 20000);
    }

    static void scrollTo(View view, String name) {
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() instanceof StorageRecyclerAdapter) {
            StorageRecyclerAdapter adapter = (StorageRecyclerAdapter) ((RecyclerView) view).getAdapter();
            for (int i = 0; i < adapter.getItemCount(); i++) {
                StorageItemModel item = adapter.getStorageItem(i);
                if (item != null && name.equals(item.getName())) ((RecyclerView) view).scrollToPosition(i);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) scrollTo(((ViewGroup) view).getChildAt(i), name);
        }
    }

    static boolean shows(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    static View findText(View view, String text) {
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

    static View need(Activity activity, String text) {
        View view = findText(activity.getWindow().getDecorView(), text);
        if (view == null) throw new AssertionError("no \"" + text + "\" on " + AppHost.text(activity));
        return view;
    }

    /** Taps the text as a user would: on the nearest view that takes clicks. */
    static void tap(Activity activity, String text) {
        View view = need(activity, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    /** Opens the options of the listed item with that name, and picks one of them. */
    void itemOption(Activity activity, String name, String option) {
        waitForText(activity, name);
        View view = need(activity, name);
        while (view.findViewById(R.id.attachment_settings_layout) == null) view = (View) view.getParent();
        view.findViewById(R.id.attachment_settings_layout).performClick();
        AppHost.idle();
        menuOption(option);
    }

    /** Picks an entry of the popup menu on screen. */
    static void menuOption(String title) {
        Application app = RuntimeEnvironment.getApplication();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView list = findList(popup.getContentView());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                AppHost.idle();
                return;
            }
        }
        throw new AssertionError("no menu entry " + title);
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }

    static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Types into the input dialog on screen and presses OK. */
    static void enter(String text) {
        MaterialDialog dialog = dialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }

    static void confirm() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();
    }
}
