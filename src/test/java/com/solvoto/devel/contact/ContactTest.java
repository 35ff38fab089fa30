/*
 * Robolectric tests for contacts: the book's CONTACTS tab, the contact detail pager and its tabs,
 * direct message topics, requests to share private profile fields, search, and recording of list
 * views. The static helpers seed or read the stub server's JSON in AppHost.server under its
 * monitor. The tests drive the screens through SupportTestBase helpers and poll with host.until
 * until text shows or the stored state changes. Tests that change shared server data, such as
 * adding users, turning off direct messaging or removing a book from a shelf, undo the change in a
 * finally block so later tests see the usual data.
 */
package com.solvoto.devel.contact;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.contact.ContactTopicSettingsActivity;
import com.solvoto.devel.activity.contact.ContactsActivity;
import com.solvoto.devel.activity.contact.ContactTopicMessageActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.adapter.BookContactsRecyclerAdapter;
import com.solvoto.devel.preferences.RetrievePref;
import com.solvoto.devel.preferences.RetrievePreferencesManager;
import com.solvoto.devel.support.SupportTestBase;

import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import stubserver.StubServer;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ContactTest extends SupportTestBase {

    /** The user's job title (field 801) in book 1, whatever other tests left there. */
    static void jobTitle(int userId, String title) {
        // Overwrites the value of each matching entry in the user's state for BOOK. If that state
        // has no such field, nothing changes.
        answerProfile(userId);
        synchronized (AppHost.server) {
            for (JsonElement e : AppHost.server.data().getAsJsonArray("bookStates")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("userId").getAsInt() != userId || s.get("bookId").getAsInt() != BOOK) continue;
                for (JsonElement f : s.getAsJsonArray("profileFields")) {
                    if (f.getAsJsonObject().get("fieldId").getAsInt() == 801) f.getAsJsonObject().addProperty("value", title);
                }
            }
        }
    }

    /** A user's value of book 1's private "Team" field (802). */
    static void team(int userId, int optionId) {
        answerProfile(userId);
        synchronized (AppHost.server) {
            for (JsonElement e : AppHost.server.data().getAsJsonArray("bookStates")) {
                JsonObject s = e.getAsJsonObject();
                if (s.get("userId").getAsInt() != userId || s.get("bookId").getAsInt() != BOOK) continue;
                JsonArray fields = s.getAsJsonArray("profileFields");
                // Removes earlier entries for this field from the end backwards so the indexes
                // still to be checked don't shift. For example, fields [801, 802, 802] lose index
                // 2 and then index 1, leaving [801] before the new entry is added. Exactly one
                // entry for the field remains.
                for (int i = fields.size() - 1; i >= 0; i--) if (fields.get(i).getAsJsonObject().get("fieldId").getAsInt() == 802) fields.remove(i);
                JsonObject f = new JsonObject();
                f.addProperty("fieldId", 802);
                f.addProperty("value", optionId);
                fields.add(f);
            }
        }
    }

    /** The stored state of a user's field toward a viewer ("NONE" when never set). */
    static String access(int userId, int viewerUserId, int fieldId) {
        synchronized (AppHost.server) {
            // Returns the first entry that matches the user, the viewer and the field.
            for (JsonElement e : StubServer.arr(book(), "fieldAccess")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("userId").getAsInt() == userId && a.get("viewerUserId").getAsInt() == viewerUserId && a.get("fieldId").getAsInt() == fieldId)
                    return a.get("state").getAsString();
            }
            return "NONE";
        }
    }

    /**
     * Updates the first entry that matches the user, the viewer and the field and returns early.
     * Only when there is none does it add a new entry, so repeated calls never add duplicates.
     */
    static void setAccess(int userId, int viewerUserId, int fieldId, String state) {
        synchronized (AppHost.server) {
            for (JsonElement e : StubServer.arr(book(), "fieldAccess")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("userId").getAsInt() == userId && a.get("viewerUserId").getAsInt() == viewerUserId && a.get("fieldId").getAsInt() == fieldId) {
                    a.addProperty("state", state);
                    return;
                }
            }
            JsonObject a = new JsonObject();
            a.addProperty("userId", userId);
            a.addProperty("viewerUserId", viewerUserId);
            a.addProperty("fieldId", fieldId);
            a.addProperty("state", state);
            StubServer.arr(book(), "fieldAccess").add(a);
        }
    }

    /**
     * Finds the DIRECT community topic whose memberIds hold both the reader and the author.
     * JsonArray.contains compares Gson primitives by value, so any numeric element with the same
     * value matches. It returns null when no such topic exists yet.
     */
    static JsonObject directTopic() {
        synchronized (AppHost.server) {
            for (JsonElement e : StubServer.arr(book(), "topics")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("communityId").getAsInt() == DIRECT && t.has("memberIds")
                        && t.getAsJsonArray("memberIds").contains(new com.google.gson.JsonPrimitive(READER_ID))
                        && t.getAsJsonArray("memberIds").contains(new com.google.gson.JsonPrimitive(AUTHOR_ID))) return t;
            }
            return null;
        }
    }

    /**
     * Signs the reader into the CONTACTS tab, opens the author, then waits up to 60 seconds until
     * the Settings tab title shows. That means the pager has built all its tabs.
     */
    ContactDetailsPagingActivity openAuthor() {
        answerProfile(AUTHOR_ID);
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", "Alex Author");
        tap(book, "Alex Author");
        ContactDetailsPagingActivity contact = host.waitFor(ContactDetailsPagingActivity.class);
        host.until(() -> shows(host.top(), "Settings"), 60000);
        return contact;
    }

    @Test
    public void contactsTabListsRecentConversationsThenTheOtherUsersOfTheBook() {
        jobTitle(AUTHOR_ID, "Trainer");
        JsonObject topic = directTopic();
        // Server data is shared between tests, so the topic is created only when no earlier test
        // left one.
        if (topic == null) topic = newTopic(DIRECT, "Alex Author", AUTHOR_ID, AUTHOR_ID, READER_ID);
        postAs(AUTHOR_ID, DIRECT, topic, "Are you free?");
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", "Alex Author");
        // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one is the exact
        // count of the name. For example, "Alex Author … Alex Author" gives 3 pieces, so 2
        // occurrences: one under recent activity and one under all contacts.
        host.until(() -> shows(book, book.getString(R.string.contacts_recent_activity)) && shows(book, book.getString(R.string.contacts_all))
                && AppHost.text(book).split("Alex Author", -1).length - 1 == 2, 20000);
        assertTrue(shows(book, "Trainer"));
        // The signed-in reader is not listed among their own contacts.
        assertTrue(!shows(book, "Riley"));
    }

    @Test
    public void openingAContactShowsItsTabsAndMakesTheirDirectMessagesTopic() throws Exception {
        ContactDetailsPagingActivity contact = openAuthor();
        for (String tab : new String[]{"Messages", "Details", "Shared", "Attachments", "Settings"}) assertTrue(shows(contact, tab));
        // Opening the contact is enough to make the direct message topic on the server.
        assertTrue(directTopic() != null);

        // Opened again and left as soon as its tabs show, before their answers are handled.
        contact.onBackPressed();
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // Tapping while holding the server monitor keeps the new screen's requests from being
        // answered until it is on top and the block ends.
        synchronized (AppHost.server) {
            tap(book, "Alex Author");
            host.until(() -> host.top() instanceof ContactDetailsPagingActivity && host.top() != contact, 20000);
        }
        Activity again = host.top();
        // The predicate lets the helper press back as soon as the new screen shows its Settings
        // tab.
        backBeforeTheAnswersAreHandled(round -> shows(again, "Settings"));
    }

    @Test
    public void aContactMadeAgainFromItsSavedStateShowsItsTabs() {
        openAuthor();
        // Recreating the top activity rebuilds it from its saved state.
        host.stack.get(host.stack.size() - 1).recreate();
        Activity again = host.top();
        host.until(() -> shows(again, "Settings") && again.findViewById(R.id.toolbar).isShown(), 20000);
    }

    @Test
    public void scrollingToTheEndOfTheContactsListsEachContactOnceBelowTheRecentOnes() {
        JsonObject topic = directTopic();
        if (topic == null) topic = newTopic(DIRECT, "Alex Author", AUTHOR_ID, AUTHOR_ID, READER_ID);
        postAs(AUTHOR_ID, DIRECT, topic, "Are you free?");
        // Adds 55 copies of the reader with fresh ids, emails and last names. This makes the
        // contacts list long enough to need several pages. crew keeps the same objects so the
        // finally block can remove them.
        JsonArray users = AppHost.server.data().getAsJsonArray("users"), crew = new JsonArray();
        synchronized (AppHost.server) {
            for (int i = 0; i < 55; i++) {
                JsonObject user = AppHost.server.user(READER_ID).deepCopy();
                user.addProperty("id", AppHost.server.newId());
                user.addProperty("email", "crew" + i + "@example.com");
                user.addProperty("lastName", "Member " + i);
                users.add(user);
                crew.add(user);
            }
        }
        try {
            BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", "Alex Author");
            RecyclerView list = null;
            for (Fragment f : book.getSupportFragmentManager().getFragments())
                if (f instanceof ContactsActivity.ContactsFragment) list = (RecyclerView) f.getView().findViewById(R.id.list);
            RecyclerView contacts = list;
            BookContactsRecyclerAdapter adapter = (BookContactsRecyclerAdapter) contacts.getAdapter();
            // Each poll scrolls to the last item to make the list load its next page, until more
            // than 53 items are shown.
            host.until(() -> {
                contacts.scrollToPosition(adapter.getItemCount() - 1);
                return adapter.getItemCount() > 53;
            }, 20000);
            Set<Integer> shown = new HashSet<>();
            for (int i = 0; i < adapter.getItemCount(); i++)
                if (adapter.getContactItem(i) != null && !adapter.isPositionRecentActivity(i)) assertTrue(shown.add(adapter.getContactItem(i).getUser().getId()));
            // 56 is the 55 added users plus one further user.
            assertEquals(56, shown.size());
        } finally {
            synchronized (AppHost.server) {
                // JsonArray.remove(JsonElement) removes by equality, and these are the very
                // objects added, so each copy is taken out again.
                for (JsonElement user : crew) users.remove(user);
            }
        }
    }

    @Test
    public void theContactTopicSettingsScreenShowsTheNotificationModeOfThatContactsTopic() {
        JsonObject topic = directTopic();
        if (topic == null) topic = newTopic(DIRECT, "Alex Author", AUTHOR_ID, AUTHOR_ID, READER_ID);
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", "Alex Author");
        // Opens the settings screen directly with the book, the contact, the community and the
        // topic ids.
        Activity settings = host.start(ContactTopicSettingsActivity.makeIntent(book, BOOK, AUTHOR_ID, DIRECT, id(topic)));
        SwitchCompat notifications = (SwitchCompat) settings.findViewById(R.id.switch_notification);
        // The switch becomes checked only after the topic's stored mode has loaded.
        host.until(() -> notifications.isChecked(), 20000);
    }

    @Test
    public void aContactsPrivateFieldIsRequestedFromTheDetailsTab() {
        jobTitle(AUTHOR_ID, "Trainer");
        team(AUTHOR_ID, 2);
        // Sets the author's Team field as not shared with the reader, so its value must stay
        // hidden while the job title shows.
        setAccess(AUTHOR_ID, READER_ID, 802, "NONE");
        ContactDetailsPagingActivity contact = openAuthor();
        selectTab(contact, "Details");
        host.until(() -> shows(host.top(), "Job title"), 60000);
        assertTrue(shows(contact, "Trainer"));
        assertTrue(!shows(contact, "South"));

        tap(contact, "Request");
        // Tapping Request stores REQUESTED for the author's field toward the reader. The screen
        // then shows the requested message.
        host.until(() -> "REQUESTED".equals(access(AUTHOR_ID, READER_ID, 802)), 20000);
        host.until(() -> shows(host.top(), contact.getString(R.string.contacts_field_requested)), 20000);
    }

    /**
     * The Shared tab names the contact from their details as the Details tab stored them, and
     * both tabs load at once: it stays empty when its answer comes first. So the reader has
     * looked at the contact's details before (the first visit), and the request is answered on
     * the next visit.
     */
    ContactDetailsPagingActivity openSharedTab(String waitFor) {
        ContactDetailsPagingActivity first = openAuthor();
        selectTab(first, "Details");
        host.until(() -> shows(host.top(), "Job title"), 60000);
        first.onBackPressed();
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        tap(book, "Alex Author");
        // The finishing first screen can still be on top for a moment, so the wait also checks
        // that a new instance is on top.
        host.until(() -> host.top() instanceof ContactDetailsPagingActivity && host.top() != first, 20000);
        ContactDetailsPagingActivity contact = (ContactDetailsPagingActivity) host.top();
        host.until(() -> shows(contact, "Settings"), 60000);
        selectTab(contact, "Shared");
        host.until(() -> shows(host.top(), waitFor), 60000);
        return contact;
    }

    @Test
    public void aRequestedFieldIsSharedAndUnsharedFromTheSharedTab() {
        team(READER_ID, 1);
        // The author has asked for the reader's Team field, so the reader's Shared tab shows the
        // request with the value "North".
        setAccess(READER_ID, AUTHOR_ID, 802, "REQUESTED");
        ContactDetailsPagingActivity contact = openSharedTab("North");

        // Share stores SHARED and replaces the button with unshare. Unshare stores NONE and brings
        // share back.
        contact.findViewById(R.id.share).performClick();
        host.until(() -> "SHARED".equals(access(READER_ID, AUTHOR_ID, 802)), 20000);
        host.until(() -> contact.findViewById(R.id.unshare) != null && contact.findViewById(R.id.unshare).isShown(), 20000);
        contact.findViewById(R.id.unshare).performClick();
        host.until(() -> "NONE".equals(access(READER_ID, AUTHOR_ID, 802)), 20000);
        host.until(() -> contact.findViewById(R.id.share) != null && contact.findViewById(R.id.share).isShown(), 20000);
    }

    @Test
    public void aRequestedFieldIsDismissedAndListedAsNotShared() {
        team(READER_ID, 1);
        setAccess(READER_ID, AUTHOR_ID, 802, "REQUESTED");
        ContactDetailsPagingActivity contact = openSharedTab("North");
        String requested = contact.getString(R.string.contacts_shared_requested_by, "Alex Author");
        String notShared = contact.getString(R.string.contacts_shared_not_shared, "Alex Author");
        // The header, the field name and its value show on consecutive lines in this order.
        assertTrue(shows(contact, requested + "\nTeam\nNorth"));

        // Dismissing stores NONE. The entry moves under the not-shared header, the dismiss button
        // goes away and share shows instead.
        contact.findViewById(R.id.dismiss).performClick();
        host.until(() -> "NONE".equals(access(READER_ID, AUTHOR_ID, 802)), 20000);
        host.until(() -> shows(contact, notShared + "\nTeam\nNorth"), 20000);
        assertTrue(!shows(contact, requested));
        assertTrue(contact.findViewById(R.id.dismiss) == null && contact.findViewById(R.id.share).isShown());
    }

    @Test
    public void aDirectMessageIsPostedFromTheMessagesTab() {
        ContactDetailsPagingActivity contact = openAuthor();
        selectTab(contact, "Messages");
        AutoCompleteTextView comment = (AutoCompleteTextView) contact.findViewById(R.id.comment);
        comment.setText("See you on site");
        contact.findViewById(R.id.send_layout).performClick();
        host.until(() -> {
            // Polls until the server's last message in the direct topic is the text sent.
            JsonArray m = copy(directTopic()).getAsJsonArray("messages");
            return m.size() > 0 && "See you on site".equals(m.get(m.size() - 1).getAsJsonObject().get("text").getAsString());
        }, 20000);
        host.until(() -> shows(host.top(), "See you on site"), 20000);

        // a second message right after, and the contact's reply after that, show below in the order sent
        AppHost.idle();
        comment.setText("I need six for Friday");
        contact.findViewById(R.id.send_layout).performClick();
        host.until(() -> shows(host.top(), "I need six for Friday"), 30000);
        postAs(AUTHOR_ID, DIRECT, directTopic(), "Six are in the van");
        host.until(() -> shows(host.top(), "Six are in the van"), 30000);
        String text = AppHost.text(host.top());
        // Message positions in the screen text must follow the order sent, ending with the
        // contact's reply.
        assertTrue(text.indexOf("See you on site") < text.indexOf("I need six for Friday"));
        assertTrue(text.indexOf("I need six for Friday") < text.indexOf("Six are in the van"));
    }

    @Test
    public void directMessageNotificationsAreTurnedOffAndOnInSettings() {
        ContactDetailsPagingActivity contact = openAuthor();
        selectTab(contact, "Settings");
        SwitchCompat notifications = (SwitchCompat) contact.findViewById(R.id.switch_notification);
        host.until(() -> notifications.isChecked(), 20000);
        // Each click is preceded by a touch, as in the helper below.
        touch(notifications);
        notifications.performClick();
        host.until(() -> "NONE".equals(mode()), 20000);
        touch(notifications);
        notifications.performClick();
        host.until(() -> "DEFAULT".equals(mode()), 20000);
    }

    /**
     * Sends a down event and then a cancel at (0, 0). The view gets a touch gesture that ends
     * without a click.
     */
    static void touch(android.view.View v) {
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0);
        v.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
        v.dispatchTouchEvent(up);
    }

    static String mode() {
        JsonObject t = copy(directTopic());
        JsonObject s = t.getAsJsonObject("settings").getAsJsonObject(String.valueOf(READER_ID));
        // A missing settings entry for the reader counts as DEFAULT.
        return s == null ? "DEFAULT" : s.get("notificationMode").getAsString();
    }

    @Test
    public void aSearchFromTheContactsTabFindsADirectMessageAndOpensTheConversation() {
        JsonObject topic = directTopic();
        if (topic == null) topic = newTopic(DIRECT, "Alex Author", AUTHOR_ID, AUTHOR_ID, READER_ID);
        postAs(AUTHOR_ID, DIRECT, topic, "The crane is booked for Monday");
        answerProfile(AUTHOR_ID);
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", "Alex Author");
        ((Toolbar) book.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        SearchActivity search = host.waitFor(SearchActivity.class);
        ((SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_action).getActionView()).setQuery("crane", true);
        host.until(() -> shows(search, "The crane is booked for Monday"), 60000);
        tap(search, "The crane is booked for Monday");
        // Tapping a direct message result opens that conversation's message screen.
        host.waitFor(ContactTopicMessageActivity.class);
        host.until(() -> shows(host.top(), "The crane is booked for Monday"), 60000);
    }

    @Test
    public void withDirectMessagingOffAContactOpensWithItsDetailsOnly() {
        // Turns off direct messaging in the book's contacts config. The finally block turns it
        // back on for later tests.
        JsonObject config = StubServer.obj(StubServer.obj(book(), "parts"), "contactsConfig");
        synchronized (AppHost.server) {
            config.addProperty("directMessagingEnabled", false);
        }
        try {
            answerProfile(AUTHOR_ID);
            BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", "Alex Author");
            tap(book, "Alex Author");
            ContactDetailsPagingActivity contact = host.waitFor(ContactDetailsPagingActivity.class);
            host.until(() -> shows(host.top(), "Job title"), 60000);
            assertTrue(shows(contact, "Details") && shows(contact, "Shared"));
            // With messaging off, the pager has only the Details and Shared tabs.
            assertTrue(!shows(contact, "Messages") && !shows(contact, "Settings"));
        } finally {
            synchronized (AppHost.server) {
                config.addProperty("directMessagingEnabled", true);
            }
        }
    }

    @Test
    public void withNoOtherUserInTheBookTheContactsTabSaysSo() {
        // Takes BOOK out of the author's first shelf, so the reader has no other user in the book.
        // The finally block adds it back at the end of the array.
        JsonArray authorsBooks = AppHost.server.user(AUTHOR_ID).getAsJsonArray("shelves").get(0).getAsJsonObject().getAsJsonArray("bookIds");
        synchronized (AppHost.server) {
            authorsBooks.remove(new com.google.gson.JsonPrimitive(BOOK));
        }
        try {
            String empty = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.empty_contacts);
            // The wait succeeds once the empty-contacts text shows on the tab.
            BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", empty);
            assertTrue(!shows(book, "Alex Author"));
        } finally {
            synchronized (AppHost.server) {
                authorsBooks.add(BOOK);
            }
        }
    }

    @Test
    public void aContactsListViewOfThreeSecondsIsRecordedWithItsTime() throws Exception {
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "CONTACTS", "Alex Author");
        // The app records a list view that lasted at least three seconds.
        Thread.sleep(3500);
        // Sleeping covers wall-clock time and advancing Robolectric's clock covers the system
        // clock, so either measure passes three seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(4));
        ViewPager tabs = (ViewPager) book.findViewById(R.id.container);
        // Switching pager pages ends the contacts list view, which makes the app record it.
        tabs.setCurrentItem(tabs.getCurrentItem() == 0 ? 1 : 0);
        JsonObject[] view = new JsonObject[1];
        host.until(() -> {
            synchronized (AppHost.server) {
                // The server keeps no bookEvents array until the first event arrives.
                if (!AppHost.server.data().has("bookEvents")) return false;
                for (JsonElement e : AppHost.server.data().getAsJsonArray("bookEvents")) {
                    JsonObject o = e.getAsJsonObject();
                    // Keeps the last LIST_VIEW event with feature type 8 that the server has
                    // stored.
                    if ("LIST_VIEW".equals(o.get("event").getAsString()) && o.get("featureTypeId").getAsInt() == 8) view[0] = o;
                }
            }
            return view[0] != null;
        }, 10000);
        assertTrue(view[0].has("timestamp") && !view[0].get("timestamp").isJsonNull());
    }

    @Test
    public void theAccountEmailIsStoredInTheAppsOwnFiles() {
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        // Storing the account email has to write the preferences file under the app's files
        // directory.
        RetrievePreferencesManager.getInstance().put(RetrievePref.ACCOUNT_EMAIL, READER, app);
        // The file name comes from the manager for the guide_env string and "114". Its existence
        // in the com.solvoto.gen2 folder is what the test checks.
        String name = RetrievePreferencesManager.getInstance().getFilename(app.getString(R.string.guide_env), "114");
        assertTrue(new java.io.File(new java.io.File(app.getFilesDir(), "com.solvoto.gen2"), name).exists());
    }
}
