/*
 * Drives a book's support-ticket screens end to end against a stub server. Each test seeds tickets
 * or users straight into the server's JSON data, opens the app as the reader or the author, and
 * acts on real views. It then polls both the screen and the server data until they agree. Shared
 * server data is changed only while holding the AppHost.server lock, and every test that adds
 * users removes them again in a finally block. Helpers create and find tickets, send messages,
 * walk view trees and move files over HTTP with OkHttp.
 */
package com.solvoto.devel.support;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.contact.ContactDetailsActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.activity.storage.StorageItemNavigatorActivity;
import com.solvoto.devel.activity.support.SupportAddAgentsActivity;
import com.solvoto.devel.activity.support.SupportCreateTicketActivity;
import com.solvoto.devel.activity.support.SupportTopicDetailPagingActivity;
import com.solvoto.devel.activity.support.SupportTopicMessageActivity;
import com.solvoto.devel.dialog.TextInputDialogFragment;
import com.solvoto.devel.layout.MediaItemImageLayout;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Builds on SupportTestBase, whose helpers (newTopic, postAs, copy, openTab, shows, tap and host)
 * each test uses; every test gives its ticket its own title, and the lookups and list checks find
 * tickets by that title.
 */
public class SupportTicketTest extends SupportTestBase {

    /** A ticket opened by the reader, seen by the book's author (an agent who has not joined). */
    static JsonObject newTicket(String title, String firstMessage, int... agents) {
        // The whitelist flag and agent list below are written while holding the server lock, the
        // same lock the other helpers take before touching server data.
        JsonObject t = newTopic(SUPPORT, title, READER_ID, READER_ID, AUTHOR_ID);
        synchronized (AppHost.server) {
            t.addProperty("postingUsersWhitelisted", true);
            JsonArray ids = new JsonArray();
            // With no agents given the list stays empty, which is how
            // anAgentJoinsATicketBeforePosting gets an author who still has to join; passing
            // AUTHOR_ID makes the author an agent from the start.
            for (int a : agents) ids.add(a);
            t.add("postingUserIds", ids);
        }
        // The reader's first message is posted after the agent list is set; tests that later wait
        // for 2 or 3 messages count this first one.
        postAs(READER_ID, SUPPORT, t, firstMessage);
        // Tests treat the returned object as the server's own ticket:
        // theTicketListIsFetchedAgainWhenANewTicketIsOpened renames it in place under the lock and
        // the app then lists the new name.
        return t;
    }

    static boolean isAgent(JsonObject ticket, int userId) {
        // Reads postingUserIds from copy(ticket) and compares each id as an int; host.until polls
        // this until the app's request has changed the list on the server.
        for (JsonElement e : copy(ticket).getAsJsonArray("postingUserIds")) if (e.getAsInt() == userId) return true;
        return false;
    }

    static JsonObject ticketNamed(String title) {
        synchronized (AppHost.server) {
            // Looks the topic up by name in the book's topics array and gives null when none
            // matches, otherwise a deep copy the caller can read after the lock is released
            // without sharing the server's object.
            JsonObject t = StubServer.find(StubServer.arr(book(), "topics"), "name", title);
            return t == null ? null : t.deepCopy();
        }
    }

    /** Another user of book 1 (a copy of the reader under a new id, login and name). */
    static JsonObject newUser(String email, String password, String firstName, String lastName) {
        synchronized (AppHost.server) {
            // Copying the reader's record gives the new user every field the reader has, except
            // the ones overwritten below.
            JsonObject user = AppHost.server.user(READER_ID).deepCopy();
            // newId supplies a fresh id so the copy does not clash with the reader's.
            user.addProperty("id", AppHost.server.newId());
            user.addProperty("email", email);
            user.addProperty("password", password);
            user.addProperty("firstName", firstName);
            user.addProperty("lastName", lastName);
            // The returned object is the very one added to users, so callers remove it again with
            // users.remove(user), as every test that calls newUser does in its finally block.
            AppHost.server.data().getAsJsonArray("users").add(user);
            return user;
        }
    }

    /**
     * Logs in through openTab and waits for the SUPPORT tab to list the title, taps that row and
     * waits for the ticket screen; it returns only once the message shows on the top activity,
     * with a limit of 60000 for the messages to load.
     */
    SupportTopicDetailPagingActivity openTicket(String email, String password, int userId, String title, String message) {
        BookDetailPagingActivity book = openTab(email, password, userId, "SUPPORT", title);
        tap(book, title);
        SupportTopicDetailPagingActivity detail = host.waitFor(SupportTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), message), 60000);
        return detail;
    }

    /**
     * Fills the comment field and clicks its send area; the tests use it on both the create screen
     * and the ticket screen, which share these ids.
     */
    static void send(android.app.Activity activity, String text) {
        ((AutoCompleteTextView) activity.findViewById(R.id.comment)).setText(text);
        activity.findViewById(R.id.send_layout).performClick();
    }

    /**
     * Delivers a down and then a cancel at (0,0), so the view has been touched but no tap
     * completes; the notifications test calls this right before performClick on the switch.
     */
    static void touch(View v) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    static View rowOf(android.app.Activity activity, String text) {
        // Searches from the window's decor view, so any text anywhere in the activity's window can
        // match.
        return rowOf(activity.getWindow().getDecorView(), text);
    }

    static View rowOf(View root, String text) {
        // findText gives null when the text is not on screen, which fails the test here with the
        // missing text in the message.
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\" in the list");
        while (!(view.getParent() instanceof android.support.v7.widget.RecyclerView)) view = (View) view.getParent();
        // The result is the direct child of the RecyclerView, the whole row, so a click on it or
        // findViewById for a button such as R.id.remove acts on that row.
        return view;
    }

    static JsonObject lastMessage(JsonObject ticket) {
        // Expects at least one message; the last element is the newest post, which the tests read
        // right after waiting for the message count to grow.
        JsonArray messages = copy(ticket).getAsJsonArray("messages");
        return messages.get(messages.size() - 1).getAsJsonObject();
    }

    /** The Messages tab's view of the ticket screen. */
    static View messagesTab(SupportTopicDetailPagingActivity detail) {
        // Scans the ticket screen's attached fragments for the messages fragment and returns its
        // root view, so searches stay inside that tab; the test fails if the fragment is not in
        // the manager.
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof SupportTopicMessageActivity.SupportTopicMessageFragment) return f.getView();
        throw new AssertionError("no messages tab");
    }

    static boolean has(View view, Class<? extends View> type) {
        // Depth-first: a match on the view itself ends the search, otherwise each child of a
        // ViewGroup is searched in turn; a non-matching leaf gives false.
        if (type.isInstance(view)) return true;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (has(((android.view.ViewGroup) view).getChildAt(i), type)) return true;
        return false;
    }

    static byte[] download(String url) {
        // Plain GET with a fresh client; try-with-resources closes the response once the body is
        // read.
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // Any status other than 200 fails the test before the body is read.
            assertEquals(200, response.code());
            return response.body().bytes();
        } catch (java.io.IOException e) {
            // IOException is rethrown unchecked so callers need no throws clause.
            throw new IllegalStateException(e);
        }
    }

    /** A file the user keeps in storage, uploaded through the API as their own app would; its item id. */
    static int storeFile(int userId, String name, String type, byte[] data) {
        // Builds the multipart form the storage endpoint takes: a session created for userId,
        // typeId "2", and the file as the attachment part with the given name and media type.
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("sessionId", AppHost.server.newSession(userId))
                .addFormDataPart("typeId", "2")
                .addFormDataPart("attachment", name, okhttp3.RequestBody.create(okhttp3.MediaType.parse(type), data)).build();
        // The item goes into userId's storage of book BOOK, where the Storage picker later finds
        // it.
        String url = AppHost.server.url() + "/api/books/" + BOOK + "/storage/" + userId + "/items/add";
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).post(body).build()).execute()) {
            String json = response.body().string();
            // A non-200 answer fails with the server's body as the message, so the server's error
            // text shows in the test report.
            if (response.code() != 200) throw new AssertionError(json);
            // Reads item.id from the JSON answer;
            // aStoredItemAndAFileAreAttachedToATicketAndShowInIt compares it with the attachment
            // id of the posted message.
            return com.google.gson.JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("item").get("id").getAsInt();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The reader, as opener, finds a seeded ticket in the SUPPORT tab, and its screen shows the
     * three tab titles.
     */
    @Test
    public void supportTabListsMyTicketsAndOpensOne() {
        newTicket("Printer jams", "It jams on page two");
        openTicket(READER, READER_PASSWORD, READER_ID, "Printer jams", "It jams on page two");
        for (String tab : new String[]{"Messages", "Attachments", "Settings"}) assertTrue(shows(host.top(), tab));
    }

    @Test
    public void aTicketIsOpenedWithAMessageAndAnEmptyOneIsRefused() {
        // The last argument is a text in the list to wait for, here a ticket other than the one
        // created below.
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "SUPPORT", "Cannot open the video");
        book.findViewById(R.id.fab).performClick();
        SupportCreateTicketActivity create = host.waitFor(SupportCreateTicketActivity.class);
        host.until(() -> create.findViewById(R.id.send_layout) != null, 20000);

        // Sending with the field still empty must not create a ticket; a dialog shows the
        // media_chooser_text_empty string instead, and it is dismissed before the real send.
        create.findViewById(R.id.send_layout).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(create.getString(R.string.media_chooser_text_empty),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        send(create, "My badge does not scan");
        host.waitFor(SupportTopicDetailPagingActivity.class);
        // The ticket is found by the message text, since a ticket opened this way takes its first
        // message as its name; the opener and first message are then checked on the server copy.
        JsonObject ticket = ticketNamed("My badge does not scan");
        assertEquals(READER_ID, ticket.get("ownerUserId").getAsInt());
        assertEquals("My badge does not scan", ticket.getAsJsonArray("messages").get(0).getAsJsonObject().get("text").getAsString());
        host.until(() -> shows(host.top(), "My badge does not scan"), 60000);
    }

    @Test
    public void aTicketIsOpenedWithAPhotoAndTakesItsName() {
        // The photo bytes come from the stub server's seed logo, so the upload carries real PNG
        // data.
        byte[] photo = download(AppHost.server.url() + "/files/seed/logo.png");
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "SUPPORT", "Cannot open the video");
        book.findViewById(R.id.fab).performClick();
        SupportCreateTicketActivity create = host.waitFor(SupportCreateTicketActivity.class);
        host.until(() -> create.findViewById(R.id.select_media) != null, 20000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // host.otherApps answers the ACTION_PICK intent the app sends with a file offered under
        // the name broken-hinge.png.
        host.otherApps.put(Intent.ACTION_PICK, asked -> new Intent().setData(AppHost.offeredFile("broken-hinge.png", "image/png", photo)));

        create.findViewById(R.id.select_media).performClick();
        tapPopupItem("Photo");
        SupportTopicDetailPagingActivity detail = host.waitFor(SupportTopicDetailPagingActivity.class);
        // A ticket opened with only a photo is named after the picked file, its last message
        // carries an IMAGE attachment, and an image layout must then appear in the messages tab.
        JsonObject ticket = ticketNamed("broken-hinge.png");
        assertEquals(READER_ID, ticket.get("ownerUserId").getAsInt());
        assertEquals("IMAGE", lastMessage(ticket).getAsJsonObject("attachment").get("type").getAsString());
        host.until(() -> has(messagesTab(detail), MediaItemImageLayout.class), 60000);
    }

    @Test
    public void theOpenerReadsAndPostsInATicket() {
        // The author is an agent from the start and replies, so the reader's screen has two
        // messages before the reader posts a third.
        JsonObject ticket = newTicket("Login loops", "It keeps asking again", AUTHOR_ID);
        postAs(AUTHOR_ID, SUPPORT, ticket, "Which browser?");
        SupportTopicDetailPagingActivity detail = openTicket(READER, READER_PASSWORD, READER_ID, "Login loops", "Which browser?");
        assertTrue(shows(detail, "It keeps asking again"));
        send(detail, "The app, not a browser");
        // 3 = the first message, the author's reply and the reader's new one.
        host.until(() -> copy(ticket).getAsJsonArray("messages").size() == 3, 20000);
        host.until(() -> shows(host.top(), "The app, not a browser"), 20000);
    }

    @Test
    public void anAgentJoinsATicketBeforePosting() {
        // No agents given, so the author sees the join bar and, per the check below, no "Text
        // message" text until joining.
        JsonObject ticket = newTicket("Tablet is slow", "Takes a minute to open");
        SupportTopicDetailPagingActivity detail = openTicket(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Tablet is slow", "Takes a minute to open");
        host.until(() -> detail.findViewById(R.id.join_ticket_layout).isShown(), 20000);
        assertTrue(!shows(detail, "Text message"));

        detail.findViewById(R.id.join_ticket).performClick();
        // Joining must add the author to postingUserIds; the screen then shows "Text message" and
        // hides the join bar.
        host.until(() -> isAgent(ticket, AUTHOR_ID), 20000);
        host.until(() -> shows(detail, "Text message") && !detail.findViewById(R.id.join_ticket_layout).isShown(), 20000);
    }

    @Test
    public void theAgentsTabShowsTheOpenerAndTheAgentsAndAnAgentIsRemoved() {
        JsonObject ticket = newTicket("Scanner offline", "No light on it", AUTHOR_ID);
        SupportTopicDetailPagingActivity detail = openTicket(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Scanner offline", "No light on it");
        // Tab 1 is the agents list; "Owner" and "Remove" show once it has loaded.
        selectTabAt(detail, 1);
        host.until(() -> shows(host.top(), "Owner") && shows(host.top(), "Remove"), 20000);
        // The reader is listed first and marked Owner, with the author after.
        assertTrue(shows(detail, "Riley Reader\nOwner\nAlex Author"));

        // Searched in fragment 1's view only, so the row found is the one in the agents list.
        rowOf(detail.getSupportFragmentManager().getFragments().get(1).getView(), "Riley Reader").performClick();
        ContactDetailsActivity contact = host.waitFor(ContactDetailsActivity.class);
        host.until(() -> shows(contact, "Technician"), 20000);
        // Finishing the contact screen returns to the ticket screen before the removal step.
        contact.finish();
        host.until(() -> host.top() == detail, 5000);

        // The Remove button in the author's row must take the author off the ticket on the server.
        rowOf(detail, "Alex Author").findViewById(R.id.remove).performClick();
        host.until(() -> !isAgent(ticket, AUTHOR_ID), 20000);
    }

    @Test
    public void leavingTheTicketRightAfterAnAgentIsRemovedKeepsTheAppRunning() throws Exception {
        JsonObject ticket = newTicket("Fax offline", "No dial tone", AUTHOR_ID);
        SupportTopicDetailPagingActivity detail = openTicket(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Fax offline", "No dial tone");
        selectTabAt(detail, 1);
        host.until(() -> shows(host.top(), "Owner") && shows(host.top(), "Remove"), 20000);
        rowOf(detail, "Alex Author").findViewById(R.id.remove).performClick();
        // Leaves the screen right after the remove click, before the answers are handled, with a
        // predicate true only for round 0; the server must already show the author gone.
        backBeforeTheAnswersAreHandled(round -> round == 0);
        assertTrue(!isAgent(ticket, AUTHOR_ID));
    }

    @Test
    public void agentsAreAddedFromTheAddAgentsScreenAndNoneSelectedIsRefused() {
        // Lee is a new user made an author of the book, so the add-agents screen lists a second
        // candidate besides the author.
        JsonObject lee = newUser("lee@example.com", "lee123", "Lee", "Lane");
        JsonArray authors = book().getAsJsonArray("authors");
        synchronized (AppHost.server) {
            authors.add(id(lee));
        }
        try {
            JsonObject ticket = newTicket("Door code lost", "Locked out of the depot");
            SupportTopicDetailPagingActivity detail = openTicket(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Door code lost", "Locked out of the depot");
            selectTabAt(detail, 1);
            host.until(() -> shows(host.top(), "Riley"), 20000);
            View fab = detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fab);
            fab.performClick();
            SupportAddAgentsActivity add = host.waitFor(SupportAddAgentsActivity.class);
            host.until(() -> shows(add, "Alex Author") && shows(add, "Lee Lane"), 20000);

            // Clicking add with nobody selected gives a dialog with some text and adds no one.
            add.findViewById(R.id.add_members).performClick();
            host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
            assertTrue(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().length() > 0);
            ShadowDialog.getLatestDialog().dismiss();

            // two agents added at once are both listed
            tap(add, "Alex Author");
            tap(add, "Lee Lane");
            add.findViewById(R.id.add_members).performClick();
            // Both picked users must reach postingUserIds before the screen returns to the ticket
            // and lists them.
            host.until(() -> isAgent(ticket, AUTHOR_ID) && isAgent(ticket, id(lee)), 20000);
            host.until(() -> host.top() == detail && shows(detail, "Alex Author") && shows(detail, "Lee Lane"), 20000);
        } finally {
            synchronized (AppHost.server) {
                // Authors hold plain ids, so a JsonPrimitive of lee's id matches the entry added
                // above; the user object itself is removed from users.
                authors.remove(new com.google.gson.JsonPrimitive(id(lee)));
                AppHost.server.data().getAsJsonArray("users").remove(lee);
            }
        }
    }

    @Test
    public void searchingTheAddAgentsScreenNarrowsItToTheMatchingAuthorWhoIsAdded() {
        JsonObject sam = newUser("sam@example.com", "sam123", "Sam", "Sutton");
        JsonObject dana = newUser("dana@example.com", "dana123", "Dana", "Dunn");
        JsonArray authors = book().getAsJsonArray("authors");
        synchronized (AppHost.server) {
            authors.add(id(sam));
            authors.add(id(dana));
        }
        try {
            JsonObject ticket = newTicket("Gate sensor stuck", "The gate stays shut", AUTHOR_ID);
            SupportTopicDetailPagingActivity detail = openTicket(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Gate sensor stuck", "The gate stays shut");
            selectTabAt(detail, 1);
            host.until(() -> shows(host.top(), "Remove"), 20000);
            detail.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fab).performClick();
            SupportAddAgentsActivity add = host.waitFor(SupportAddAgentsActivity.class);
            host.until(() -> shows(add, "Sam Sutton") && shows(add, "Dana Dunn"), 20000);

            Toolbar toolbar = (Toolbar) add.findViewById(R.id.toolbar);
            // Opens the toolbar's search action, then submits "sam" through its SearchView.
            toolbar.getMenu().performIdentifierAction(R.id.search_action, 0);
            ((SearchView) toolbar.getMenu().findItem(R.id.search_action).getActionView()).setQuery("sam", true);
            // Only Sam Sutton stays listed once the query applies.
            host.until(() -> shows(add, "Sam Sutton") && !shows(add, "Dana Dunn"), 20000);

            tap(add, "Sam Sutton");
            add.findViewById(R.id.add_members).performClick();
            host.until(() -> isAgent(ticket, id(sam)), 20000);
            // Dana was never selected, so she must not be an agent.
            assertTrue(!isAgent(ticket, id(dana)));
            host.until(() -> host.top() == detail && shows(detail, "Sam Sutton"), 20000);
        } finally {
            synchronized (AppHost.server) {
                authors.remove(new com.google.gson.JsonPrimitive(id(sam)));
                authors.remove(new com.google.gson.JsonPrimitive(id(dana)));
                AppHost.server.data().getAsJsonArray("users").remove(sam);
                AppHost.server.data().getAsJsonArray("users").remove(dana);
            }
        }
    }

    @Test
    public void theTicketListIsFetchedAgainWhenANewTicketIsOpened() {
        JsonObject ticket = newTicket("Fan is noisy", "It hums all day");
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "SUPPORT", "Fan is noisy");
        // Renames the ticket on the server only; after AppHost.idle the list still shows the old
        // name, so the list is not fetched again on its own.
        synchronized (AppHost.server) {
            ticket.addProperty("name", "Fan rattles");
        }
        AppHost.idle();
        assertTrue(!shows(book, "Fan rattles"));

        book.findViewById(R.id.fab).performClick();
        SupportCreateTicketActivity create = host.waitFor(SupportCreateTicketActivity.class);
        host.until(() -> create.findViewById(R.id.send_layout) != null, 20000);
        // Creating a ticket and going Back makes the list fetch again: it then shows the renamed
        // ticket and the new one, and the old name is gone.
        send(create, "Window cracked");
        SupportTopicDetailPagingActivity detail = host.waitFor(SupportTopicDetailPagingActivity.class);
        detail.onBackPressed();
        host.until(() -> host.top() == book, 20000);
        host.until(() -> shows(book, "Fan rattles") && shows(book, "Window cracked"), 20000);
        assertTrue(!shows(book, "Fan is noisy"));
    }

    @Test
    public void theOpenerEditsTheDescriptionAndTurnsNotificationsOff() {
        JsonObject ticket = newTicket("Charger broken", "Cable is frayed");
        SupportTopicDetailPagingActivity detail = openTicket(READER, READER_PASSWORD, READER_ID, "Charger broken", "Cable is frayed");
        // The description saved through the Settings tab must appear on the server ticket.
        editDescription(detail, "Left bay, second shelf");
        host.until(() -> copy(ticket).has("description") && "Left bay, second shelf".equals(copy(ticket).get("description").getAsString()), 20000);

        SwitchCompat notifications = (SwitchCompat) detail.findViewById(R.id.switch_notification);
        // Notifications start on for the opener; after the touch and click, the server stores mode
        // NONE under the reader's id in settings.
        host.until(() -> notifications.isChecked(), 20000);
        touch(notifications);
        notifications.performClick();
        host.until(() -> "NONE".equals(copy(ticket).getAsJsonObject("settings").getAsJsonObject(String.valueOf(READER_ID)).get("notificationMode").getAsString()), 20000);
    }

    void editDescription(SupportTopicDetailPagingActivity detail, String text) {
        // Goes to Settings, opens the description dialog by clicking its row, and waits for
        // TextInputDialogFragment by its tag before taking its MaterialDialog.
        selectTab(detail, "Settings");
        host.until(() -> detail.findViewById(R.id.ticket_description_layout).isShown(), 20000);
        detail.findViewById(R.id.ticket_description_layout).performClick();
        host.until(() -> detail.getSupportFragmentManager().findFragmentByTag(TextInputDialogFragment.DIALOG_TAG) != null, 5000);
        MaterialDialog dialog = (MaterialDialog) ((DialogFragment) detail.getSupportFragmentManager()
                .findFragmentByTag(TextInputDialogFragment.DIALOG_TAG)).getDialog();
        // Sets the text and confirms with the positive button; callers poll the server for the
        // saved value.
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    @Test
    public void aBookAuthorEditsATicketsDescriptionAndTheNewOneShows() {
        // The same edit made by the book's author rather than the opener; afterwards both the
        // server and the ticket_description view hold the new text.
        JsonObject ticket = newTicket("Forklift beeps", "It beeps when parked");
        SupportTopicDetailPagingActivity detail = openTicket(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Forklift beeps", "It beeps when parked");
        editDescription(detail, "Reverse alarm stuck on");
        host.until(() -> copy(ticket).has("description") && "Reverse alarm stuck on".equals(copy(ticket).get("description").getAsString()), 20000);
        host.until(() -> "Reverse alarm stuck on".contentEquals(((android.widget.TextView) detail.findViewById(R.id.ticket_description)).getText()), 20000);
    }

    @Test
    public void aSearchFromTheTicketFindsItsMessageAndOpensItWithoutAComposer() {
        JsonObject ticket = newTicket("Van tyre flat", "Front left tyre", AUTHOR_ID);
        // The author's reply holds the word the search below looks for.
        postAs(AUTHOR_ID, SUPPORT, ticket, "Use the glossy spare for now");
        SupportTopicDetailPagingActivity detail = openTicket(READER, READER_PASSWORD, READER_ID, "Van tyre flat", "Use the glossy spare for now");
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_action, 0);
        // The toolbar's search action opens SearchActivity, where "glossy" is submitted through
        // its SearchView.
        SearchActivity search = host.waitFor(SearchActivity.class);
        ((SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_action).getActionView()).setQuery("glossy", true);
        host.until(() -> shows(search, "Use the glossy spare for now"), 60000);
        tap(search, "Use the glossy spare for now");
        SupportTopicMessageActivity hit = host.waitFor(SupportTopicMessageActivity.class);
        // The hit opens a message screen that shows the ticket's messages but neither the "Text
        // message" text nor the join bar.
        host.until(() -> shows(hit, "Use the glossy spare for now") && shows(hit, "Front left tyre"), 60000);
        assertTrue(!shows(hit, "Text message"));
        assertTrue(!hit.findViewById(R.id.join_ticket_layout).isShown());
    }

    @Test
    public void joiningATicketOneWasTakenOffShowsTheServersError() {
        // A ticket without agents, so the author sees the join bar.
        JsonObject ticket = newTicket("Radio static", "Channel two hisses");
        SupportTopicDetailPagingActivity detail = openTicket(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Radio static", "Channel two hisses");
        host.until(() -> detail.findViewById(R.id.join_ticket_layout).isShown(), 20000);
        // memberIds is set to only the reader on the server before the join click; the server then
        // answers with "Topic not found.", which the app shows in a dialog.
        synchronized (AppHost.server) {
            JsonArray members = new JsonArray();
            members.add(READER_ID);
            ticket.add("memberIds", members);
        }
        // The latest dialog before the click is kept so the wait passes only on a new one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.join_ticket).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing(), 20000);
        assertEquals("Topic not found.", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // The failed join leaves the author off the agent list.
        assertTrue(!isAgent(ticket, AUTHOR_ID));
    }

    @Test
    public void aUserWithNoTicketsSeesTheEmptyText() {
        JsonObject user = newUser("nora@example.com", "nora123", "Nora", "Newman");
        try {
            // The empty-list title is read from resources, and openTab waits for it in the new
            // user's SUPPORT tab.
            String empty = RuntimeEnvironment.getApplication().getString(R.string.empty_support_topics_title);
            BookDetailPagingActivity book = openTab("nora@example.com", "nora123", id(user), "SUPPORT", empty);
            // The reader's seed ticket must not show for this user.
            assertTrue(!shows(book, "Cannot open the video"));

            // her first ticket shows in the list on Back
            book.findViewById(R.id.fab).performClick();
            SupportCreateTicketActivity create = host.waitFor(SupportCreateTicketActivity.class);
            host.until(() -> create.findViewById(R.id.send_layout) != null, 20000);
            send(create, "Locker key missing");
            SupportTopicDetailPagingActivity detail = host.waitFor(SupportTopicDetailPagingActivity.class);
            host.until(() -> shows(detail, "Locker key missing"), 20000);
            detail.onBackPressed();
            host.until(() -> host.top() == book, 20000);
            // After Back the new ticket is listed and the empty text is gone.
            host.until(() -> shows(book, "Locker key missing") && !shows(book, empty), 20000);
        } finally {
            synchronized (AppHost.server) {
                AppHost.server.data().getAsJsonArray("users").remove(user);
                // The ticket created during the test is found by name and removed along with the
                // user.
                StubServer.arr(book(), "topics").remove(StubServer.find(StubServer.arr(book(), "topics"), "name", "Locker key missing"));
            }
        }
    }

    @Test
    public void aPhotoFromTheGalleryIsPostedInATicketAndShowsInIt() {
        JsonObject ticket = newTicket("Meter reads zero", "The display stays blank");
        byte[] photo = download(AppHost.server.url() + "/files/seed/logo.png");
        SupportTopicDetailPagingActivity detail = openTicket(READER, READER_PASSWORD, READER_ID, "Meter reads zero", "The display stays blank");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.otherApps.put(Intent.ACTION_PICK, asked -> "image/*".equals(asked.getType())
                ? new Intent().setData(AppHost.offeredFile("meter.png", "image/png", photo)) : null);

        detail.findViewById(R.id.select_media).performClick();
        tapPopupItem("Photo");
        // 2 = the first message plus the photo message.
        host.until(() -> copy(ticket).getAsJsonArray("messages").size() == 2, 20000);
        JsonObject attachment = lastMessage(ticket).getAsJsonObject("attachment");
        assertEquals(READER_ID, lastMessage(ticket).get("userId").getAsInt());
        assertEquals("IMAGE", attachment.get("type").getAsString());
        assertEquals("meter.png", attachment.get("title").getAsString());
        // The uploaded bytes, fetched again from the attachment url, must equal the photo.
        assertArrayEquals(photo, download(attachment.get("url").getAsString()));
        host.until(() -> has(messagesTab(detail), MediaItemImageLayout.class), 20000);
    }

    @Test
    public void aStoredItemAndAFileAreAttachedToATicketAndShowInIt() {
        JsonObject ticket = newTicket("Wiring question", "Which diagram applies?");
        // Puts a PDF in the reader's storage through the API before the ticket is opened.
        int stored = storeFile(READER_ID, "panel-manual.pdf", "application/pdf", "%PDF-1.4 manual".getBytes());
        SupportTopicDetailPagingActivity detail = openTicket(READER, READER_PASSWORD, READER_ID, "Wiring question", "Which diagram applies?");

        detail.findViewById(R.id.attach_item).performClick();
        tapPopupItem("Choose from Storage");
        StorageItemNavigatorActivity picker = host.waitFor(StorageItemNavigatorActivity.class);
        host.until(() -> findText(picker.getWindow().getDecorView(), "panel-manual.pdf") != null, 20000);
        tap(picker, "panel-manual.pdf");
        host.until(() -> copy(ticket).getAsJsonArray("messages").size() == 2, 20000);
        // The attachment id equals the storage item id that storeFile returned.
        assertEquals(stored, lastMessage(ticket).getAsJsonObject("attachment").get("id").getAsInt());
        host.until(() -> host.top() == detail && findText(messagesTab(detail), "panel-manual.pdf") != null, 20000);

        byte[] diagram = "%PDF-1.4 diagram".getBytes();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // ACTION_GET_CONTENT answers with diagram.pdf for the File choice.
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("diagram.pdf", "application/pdf", diagram)));
        detail.findViewById(R.id.attach_item).performClick();
        tapPopupItem("File");
        host.until(() -> copy(ticket).getAsJsonArray("messages").size() == 3, 20000);
        JsonObject attachment = lastMessage(ticket).getAsJsonObject("attachment");
        // Files come back as FILE attachments with their name as title and their bytes unchanged.
        assertEquals("FILE", attachment.get("type").getAsString());
        assertEquals("diagram.pdf", attachment.get("title").getAsString());
        assertArrayEquals(diagram, download(attachment.get("url").getAsString()));
        host.until(() -> findText(messagesTab(detail), "diagram.pdf") != null, 20000);
    }
}
