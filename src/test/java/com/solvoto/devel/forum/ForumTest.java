/*
 * Robolectric tests that drive the forum screens against the JSON data held in AppHost.server.
 * Each test seeds topics and messages there, signs in as the author or the reader, and taps, types
 * or sends touch events. It then polls with host.until until the screen text or the server JSON
 * shows the result. The static helpers read that JSON while holding the AppHost.server lock, the
 * same lock the tests take when they edit a seeded topic. The tests named "leaving … keeps the app
 * running" press back before queued answers are handled and check that the app's state stays
 * consistent.
 */
package com.solvoto.devel.forum;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.forum.ForumCreateTopicActivity;
import com.solvoto.devel.activity.forum.ForumEditTopicActivity;
import com.solvoto.devel.activity.forum.ForumInviteContributorsToTopicActivity;
import com.solvoto.devel.activity.forum.ForumSystemFolderTopicsActivity;
import com.solvoto.devel.activity.forum.ForumTopicContributorsActivity;
import com.solvoto.devel.activity.forum.ForumTopicInviteMemberPagingActivity;
import com.solvoto.devel.activity.forum.ForumTopicDetailPagingActivity;
import com.solvoto.devel.activity.forum.ForumTopicMessageActivity;
import com.solvoto.devel.activity.search.SearchActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Jobs 6.20-6.26: the forum tab, creating a topic, reading and posting, contributors, posting users, settings. */
public class ForumTest extends ForumTestBase {

    /**
     * Scans the book's "topics" array in order and returns the first topic whose "name" equals the
     * title, so with duplicate names the earliest wins; returns null when none match. The scan
     * runs under the AppHost.server lock so it does not read the array while another lock holder
     * changes it.
     */
    static JsonObject topicNamed(String title) {
        synchronized (AppHost.server) {
            for (JsonElement e : book().getAsJsonArray("topics"))
                if (title.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject();
            return null;
        }
    }

    /**
     * Returns a deep copy taken under the lock, so callers can call size() or get(i) on a stable
     * snapshot after the lock is released, even while new messages are being appended.
     */
    static JsonArray messagesOf(JsonObject topic) {
        synchronized (AppHost.server) {
            return topic.getAsJsonArray("messages").deepCopy();
        }
    }

    /**
     * String.valueOf on a JsonElement gives its JSON text: a one-element id array reads "[1]", and
     * a missing key gives a null element, which reads "null". The tests compare these strings
     * directly.
     */
    static String json(JsonObject o, String key) {
        synchronized (AppHost.server) {
            return String.valueOf(o.get(key));
        }
    }

    /**
     * Signs in and opens the FORUM tab until the topic title shows, taps the title, and waits for
     * the detail screen. It then waits up to 60 seconds for waitFor, so callers get a screen whose
     * content has loaded.
     */
    ForumTopicDetailPagingActivity openForumTopic(String email, String password, int userId, String title, String waitFor) {
        BookDetailPagingActivity book = openTab(email, password, userId, "FORUM", title);
        tap(book, title);
        ForumTopicDetailPagingActivity detail = host.waitFor(ForumTopicDetailPagingActivity.class);
        host.until(() -> shows(detail, waitFor), 60000);
        return detail;
    }

    @Test
    public void theForumTabListsTopicsAndATopicIsReadAndPostedIn() {
        // Each seeded topic is changed inside a synchronized block on AppHost.server, so the app
        // never reads it half-edited.
        JsonObject topic = newTopic(FORUM, "Boots and socks", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
        }
        newMessage(topic, AUTHOR_ID, "Wool keeps warm when wet.");
        // The reader opens a topic the author wrote in, so the reader's reply is the second
        // message by a different user.
        ForumTopicDetailPagingActivity detail = openForumTopic(READER, READER_PASSWORD, READER_ID, "Boots and socks", "Wool keeps warm when wet.");

        AutoCompleteTextView comment = (AutoCompleteTextView) detail.findViewById(R.id.comment);
        comment.setText("Two pairs at least.");
        detail.findViewById(R.id.send_layout).performClick();
        // The seeded message sits at index 0, so the server holding two messages means the reply
        // was stored, at index 1.
        host.until(() -> messagesOf(topic).size() == 2, 60000);
        assertEquals("Two pairs at least.", messagesOf(topic).get(1).getAsJsonObject().get("text").getAsString());
        host.until(() -> shows(detail, "Two pairs at least."), 60000);

        // a second message right after, and another user's after that, show below in the order sent
        AppHost.idle();
        comment.setText("Muffs for the breaker work.");
        detail.findViewById(R.id.send_layout).performClick();
        host.until(() -> shows(detail, "Muffs for the breaker work."), 30000);
        // two of the other user's messages come in one refresh
        newMessage(topic, AUTHOR_ID, "Plugs are fine in the office.");
        // This second message of the author's is posted through SupportTestBase.postAs, so both
        // author messages reach the open screen in the same refresh.
        com.solvoto.devel.support.SupportTestBase.postAs(AUTHOR_ID, FORUM, topic, "Spare batteries are in the van.");
        host.until(() -> shows(detail, "Spare batteries are in the van."), 30000);
        // The four messages are ordered by their position in the screen's whole text. indexOf
        // returns -1 for a missing message, which breaks the chain of comparisons.
        String text = AppHost.text(detail);
        assertTrue(text.indexOf("Two pairs at least.") < text.indexOf("Muffs for the breaker work."));
        assertTrue(text.indexOf("Muffs for the breaker work.") < text.indexOf("Plugs are fine in the office."));
        assertTrue(text.indexOf("Plugs are fine in the office.") < text.indexOf("Spare batteries are in the van."));
    }

    @Test
    public void aReaderWhoMayNotPostInARestrictedTopicGetsNoComposer() {
        JsonObject topic = newTopic(FORUM, "Trail reports", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
            // Setting postingUsersWhitelisted to true with no postingUserIds leaves the reader
            // without posting rights.
            topic.addProperty("postingUsersWhitelisted", true);
        }
        newMessage(topic, AUTHOR_ID, "The north trail is closed.");
        ForumTopicDetailPagingActivity detail = openForumTopic(READER, READER_PASSWORD, READER_ID, "Trail reports", "The north trail is closed.");
        // A reader without posting rights gets the topic with its bottom bar, which holds the
        // composer, hidden.
        assertFalse(detail.findViewById(R.id.bottom_bar_layout).isShown());
    }

    @Test
    public void creatingAForumTopicNeedsANameAndOpensTheNewTopic() {
        BookDetailPagingActivity book = openTab(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "FORUM", "Tips from the field");
        book.findViewById(R.id.fab).performClick();
        ForumCreateTopicActivity create = host.waitFor(ForumCreateTopicActivity.class);
        Toolbar toolbar = (Toolbar) create.findViewById(R.id.toolbar);
        EditText name = (EditText) create.findViewById(R.id.topic_name);
        // A name of spaces only counts as empty: save shows the name error on the field and
        // creates no topic.
        name.setText("   ");
        toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        assertEquals(create.getString(R.string.community_create_topic_name_error), String.valueOf(name.getError()));
        assertNull(topicNamed("   "));

        name.setText("Water filters");
        ((EditText) create.findViewById(R.id.topic_description)).setText("Which one works best?");
        // The whitelist switch starts checked, yet the saved topic has postingUsersWhitelisted
        // false. A checked switch therefore means the topic is open to all, and the settings test
        // reads it the same way.
        assertTrue(((SwitchCompat) create.findViewById(R.id.whitelist)).isChecked());
        toolbar.getMenu().performIdentifierAction(R.id.save, 0);
        ForumTopicDetailPagingActivity detail = host.waitFor(ForumTopicDetailPagingActivity.class);
        JsonObject topic = topicNamed("Water filters");
        assertEquals("false", field(topic, "postingUsersWhitelisted"));
        assertEquals(String.valueOf(AUTHOR_ID), field(topic, "ownerUserId"));
        assertFalse(detail.isFinishing());
    }

    @Test
    public void leavingTheNewTopicScreenBeforeItsAnswerIsHandledKeepsTheAppRunning() throws Exception {
        BookDetailPagingActivity book = openTab(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "FORUM", "Tips from the field");
        book.findViewById(R.id.fab).performClick();
        ForumCreateTopicActivity create = host.waitFor(ForumCreateTopicActivity.class);
        ((EditText) create.findViewById(R.id.topic_name)).setText("Ladder checks");
        ((Toolbar) create.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        // Back is pressed before the save's answer is handled. The topic must still reach the
        // server, and the book screen must end up on top.
        backBeforeTheAnswersAreHandled(round -> round == 0);
        assertTrue(topicNamed("Ladder checks") != null);
        assertTrue(host.top() == book);
    }

    @Test
    public void contributorsOfARestrictedTopicAreThoseWhoMayPost() {
        JsonObject topic = newTopic(FORUM, "Radio checks", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
            topic.addProperty("postingUsersWhitelisted", true);
            JsonArray posting = new JsonArray();
            // Only the reader's id is in postingUserIds, so the Contributors tab of this
            // restricted topic should list Riley Reader.
            posting.add(READER_ID);
            topic.add("postingUserIds", posting);
        }
        ForumTopicDetailPagingActivity detail = openForumTopic(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Radio checks", "Radio checks");
        selectTab(detail, "Contributors");
        host.until(() -> shows(detail, "Riley Reader"), 60000);
    }

    @Test
    public void theOwnerAddsAPostingUserToARestrictedTopicAndMustChooseSomeone() {
        JsonObject topic = newTopic(FORUM, "Night hikes", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
            topic.addProperty("postingUsersWhitelisted", true);
        }
        ForumTopicDetailPagingActivity detail = openForumTopic(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Night hikes", "Night hikes");
        selectTab(detail, "Contributors");
        AppHost.idle();
        View contributors = null;
        // The contributors view comes from the fragment manager, not the activity. If no such
        // fragment exists, contributors stays null and the click below throws.
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof ForumTopicContributorsActivity.ForumTopicContributorsFragment) contributors = f.getView();
        contributors.findViewById(R.id.fab).performClick();
        ForumTopicInviteMemberPagingActivity invite = host.waitFor(ForumTopicInviteMemberPagingActivity.class);
        host.until(() -> shows(invite, "Riley Reader"), 60000);

        invite.findViewById(R.id.add_members).performClick();
        // Pressing add with nobody selected only shows this dialog. The dialog is dismissed and
        // the UI settled before the real selection.
        assertEquals(invite.getString(R.string.forum_invite_members_none_selected), dialog().getContentView().getText().toString());
        dialog().dismiss();
        AppHost.idle();
        tap(invite, "Riley Reader");
        invite.findViewById(R.id.add_members).performClick();
        // After the reader is picked and added, postingUserIds holds just the reader's id, which
        // is 1 in this data. The invite screen then finishes.
        host.until(() -> "[1]".equals(json(topic, "postingUserIds")), 20000);
        host.until(() -> invite.isFinishing(), 20000);
    }

    @Test
    public void theOwnerOpensARestrictedTopicToAllThenArchivesAndUnarchivesIt() {
        JsonObject topic = newTopic(FORUM, "Gear swaps", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
            topic.addProperty("postingUsersWhitelisted", true);
        }
        ForumTopicDetailPagingActivity detail = openForumTopic(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Gear swaps", "Gear swaps");
        selectTab(detail, "Settings");
        AppHost.idle();
        SwitchCompat openToAll = (SwitchCompat) detail.findViewById(R.id.whitelist);
        // The topic is whitelisted, so the "open to all" switch starts unchecked.
        assertFalse(openToAll.isChecked());
        // A down at time 0 and an up at time 10, both at (1,1), tap the switch through its own
        // touch handling instead of setting its state directly.
        openToAll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        openToAll.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle();
        assertTrue(openToAll.isChecked());
        host.until(() -> "false".equals(field(topic, "postingUsersWhitelisted")), 20000);

        detail.findViewById(R.id.archive_topic_layout).performClick();
        confirm();
        // Archiving is stored in the owner's per-user settings for the topic, not on the topic
        // itself. Once it is archived, the detail screen closes.
        host.until(() -> "true".equals(field(settingsOf(topic, AUTHOR_ID), "archived")), 20000);
        host.until(() -> detail.isFinishing(), 20000);

        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // The archived topic leaves the list and is reached through the "Archived" entry on the
        // book screen.
        host.until(() -> findText(book.getWindow().getDecorView(), "Archived") != null, 60000);
        tap(book, "Archived");
        ForumSystemFolderTopicsActivity archive = host.waitFor(ForumSystemFolderTopicsActivity.class);
        host.until(() -> shows(archive, "Gear swaps"), 20000);
        tap(archive, "Gear swaps");
        AppHost.idle();
        // Tapping an archived topic asks to unarchive it, and confirming clears "archived" in the
        // owner's settings.
        assertEquals(archive.getString(R.string.community_unarchive_topic_header), dialog().getContentView().getText().toString());
        confirm();
        host.until(() -> "false".equals(field(settingsOf(topic, AUTHOR_ID), "archived")), 20000);
    }

    @Test
    public void everyoneFromTheSegmentTabOpensPostingToAllRatherThanInviting() {
        JsonObject topic = newTopic(FORUM, "Ice axes", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
            topic.addProperty("postingUsersWhitelisted", true);
        }
        openTab(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "FORUM", "Ice axes");
        ForumTopicInviteMemberPagingActivity invite = (ForumTopicInviteMemberPagingActivity) host.start(
                ForumTopicInviteMemberPagingActivity.makeIntent(host.top(), FORUM, id(topic)));
        host.until(() -> shows(invite, "Riley Reader"), 20000);
        selectTab(invite, "Segment");
        // The next button exists and shows only after the Segment tab has loaded.
        host.until(() -> invite.findViewById(R.id.next) != null && invite.findViewById(R.id.next).isShown(), 20000);
        invite.findViewById(R.id.next).performClick();
        host.until(() -> "false".equals(field(topic, "postingUsersWhitelisted")), 20000);
        host.until(() -> invite.isFinishing(), 20000);
        // Choosing everyone turns off the whitelist instead of sending invitations. pendingIds
        // must be absent, which reads "null", or empty, which reads "[]".
        assertTrue(java.util.Arrays.asList("null", "[]").contains(json(topic, "pendingIds")));
    }

    @Test
    public void searchingTheContributorsToInviteShowsOnlyTheMatchingUsers() {
        JsonObject topic = newTopic(FORUM, "Tide tables", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
        }
        openTab(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "FORUM", "Tide tables");
        Activity invite = host.start(ForumInviteContributorsToTopicActivity.makeIntent(host.top(), FORUM, id(topic)));
        host.until(() -> shows(invite, "Riley Reader") && shows(invite, "Alex Author"), 20000);
        SearchView query = (SearchView) ((Toolbar) invite.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_action).getActionView();
        // The query "riley" is lower case but still matches "Riley Reader", and "Alex Author"
        // drops out of the list.
        query.setQuery("riley", true);
        host.until(() -> shows(invite, "Riley Reader") && !shows(invite, "Alex Author"), 20000);
    }

    @Test
    public void leavingTheContributorsToInviteBeforeTheirListIsHandledKeepsTheAppRunning() throws Exception {
        JsonObject topic = newTopic(FORUM, "Compasses", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
        }
        openTab(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "FORUM", "Compasses");
        // The screen starts while this thread holds the AppHost.server lock, the lock every helper
        // here also takes.
        synchronized (AppHost.server) {
            host.start(ForumInviteContributorsToTopicActivity.makeIntent(host.top(), FORUM, id(topic)));
        }
        // The users' details are asked for once their ids have come.
        backBeforeTheAnswersAreHandled(round -> round == 1);
    }

    /**
     * Taps a view with the same down-at-0, up-at-10 touch pair at (1,1) used for the archive
     * switch, then lets queued work run so the change is sent.
     */
    static void touch(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
        AppHost.idle();
    }

    @Test
    public void theOwnerTurnsATopicsNotificationsOffAndEditsItAndAnEmptyNameKeepsTheOldOne() {
        JsonObject topic = newTopic(FORUM, "Stoves", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
        }
        ForumTopicDetailPagingActivity detail = openForumTopic(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Stoves", "Stoves");
        selectTab(detail, "Settings");
        AppHost.idle();
        SwitchCompat notifications = (SwitchCompat) detail.findViewById(R.id.switch_notification);
        // Notifications start on. Each tap flips the owner's notificationMode, first to NONE and
        // then back to DEFAULT.
        assertTrue(notifications.isChecked());
        touch(notifications);
        host.until(() -> "NONE".equals(field(settingsOf(topic, AUTHOR_ID), "notificationMode")), 20000);
        touch(notifications);
        host.until(() -> "DEFAULT".equals(field(settingsOf(topic, AUTHOR_ID), "notificationMode")), 20000);

        detail.findViewById(R.id.edit_topic_layout).performClick();
        ForumEditTopicActivity cleared = host.waitFor(ForumEditTopicActivity.class);
        // Waiting for the loaded name before clearing it ensures that the field is cleared after
        // the loaded name has arrived, and that save sends the empty value.
        host.until(() -> "Stoves".equals(((EditText) cleared.findViewById(R.id.topic_name)).getText().toString()), 20000);
        ((EditText) cleared.findViewById(R.id.topic_name)).setText("");
        ((Toolbar) cleared.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        host.until(() -> host.top() == detail, 20000);
        // Saving with an empty name returns to the detail screen and leaves the stored name
        // unchanged.
        assertEquals("Stoves", field(topic, "name"));

        detail.findViewById(R.id.edit_topic_layout).performClick();
        ForumEditTopicActivity edit = host.waitFor(ForumEditTopicActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.topic_name);
        host.until(() -> "Stoves".equals(name.getText().toString()), 20000);
        name.setText("Camp stoves");
        ((EditText) edit.findViewById(R.id.topic_description)).setText("Gas or wood?");
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        host.until(() -> host.top() == detail, 20000);
        assertEquals("Camp stoves", field(topic, "name"));
        // The book screen below the detail screen is found by walking host.stack, with the last
        // match winning. It is copied into a final variable so the lambda can use it.
        BookDetailPagingActivity book = null;
        for (ActivityController<? extends Activity> c : host.stack) if (c.get() instanceof BookDetailPagingActivity) book = (BookDetailPagingActivity) c.get();
        final BookDetailPagingActivity forum = book;
        // The renamed topic also shows in the book's topic list, and the new description is
        // stored.
        host.until(() -> shows(forum, "Camp stoves"), 20000);
        assertEquals("Gas or wood?", field(topic, "description"));
    }

    @Test
    public void leavingTheEditScreenBeforeItsSavedAnswerIsHandledKeepsTheAppRunning() throws Exception {
        JsonObject topic = newTopic(FORUM, "Knots", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
        }
        ForumTopicDetailPagingActivity detail = openForumTopic(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Knots", "Knots");
        selectTab(detail, "Settings");
        AppHost.idle();
        detail.findViewById(R.id.edit_topic_layout).performClick();
        ForumEditTopicActivity edit = host.waitFor(ForumEditTopicActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.topic_name);
        host.until(() -> "Knots".equals(name.getText().toString()), 20000);
        name.setText("Knots and hitches");
        ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        // Back is pressed before the save's answer is handled. The rename must still be stored and
        // the detail screen left on top.
        backBeforeTheAnswersAreHandled(round -> round == 0);
        assertEquals("Knots and hitches", field(topic, "name"));
        assertTrue(host.top() == detail);
    }

    @Test
    public void onAnOpenTopicTheOwnerBlocksAUserWhoThenShowsAmongTheBlocked() {
        JsonObject topic = newTopic(FORUM, "Rain gear", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
        }
        ForumTopicDetailPagingActivity detail = openForumTopic(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Rain gear", "Rain gear");
        selectTab(detail, "Contributors");
        AppHost.idle();
        View contributors = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof ForumTopicContributorsActivity.ForumTopicContributorsFragment) contributors = f.getView();
        // On an open topic the reader is not listed among contributors at first. Here the same fab
        // and picker block the chosen user instead of granting posting rights.
        assertFalse(shows(detail, "Riley Reader"));
        contributors.findViewById(R.id.fab).performClick();
        ForumTopicInviteMemberPagingActivity invite = host.waitFor(ForumTopicInviteMemberPagingActivity.class);
        host.until(() -> shows(invite, "Riley Reader"), 60000);
        tap(invite, "Riley Reader");
        invite.findViewById(R.id.add_members).performClick();
        // The reader's id, 1, is the only entry in blockedUserIds. The reader then shows on the
        // contributors tab as blocked.
        host.until(() -> "[1]".equals(json(topic, "blockedUserIds")), 20000);
        host.until(() -> invite.isFinishing(), 20000);
        host.until(() -> host.top() == detail && shows(detail, "Riley Reader"), 60000);
    }

    @Test
    public void searchInAForumTopicFindsAMessageAndItOpensInSearchMode() {
        JsonObject topic = newTopic(FORUM, "Maps", AUTHOR_ID);
        synchronized (AppHost.server) {
            topic.remove("memberIds");
        }
        newMessage(topic, AUTHOR_ID, "Contour lines every ten metres.");
        newMessage(topic, AUTHOR_ID, "Laminate the sheets.");
        // Waiting for the later message means both seeded messages have loaded before searching.
        ForumTopicDetailPagingActivity detail = openForumTopic(READER, READER_PASSWORD, READER_ID, "Maps", "Laminate the sheets.");

        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_action, 0);
        SearchActivity search = host.waitFor(SearchActivity.class);
        SearchView query = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_action).getActionView();
        query.setQuery("contour", true);
        host.until(() -> shows(search, "Contour lines every ten metres."), 60000);
        // Only the message containing "contour" matches. The match ignores case, since the text
        // has a capital C.
        assertFalse(shows(search, "Laminate the sheets."));

        tap(search, "Contour lines every ten metres.");
        ForumTopicMessageActivity hit = host.waitFor(ForumTopicMessageActivity.class);
        // The hit opens in a message screen that shows the surrounding messages too, with a
        // "Search in" title and no composer.
        host.until(() -> shows(hit, "Contour lines every ten metres.") && shows(hit, "Laminate the sheets."), 60000);
        assertEquals("Search in Maps", String.valueOf(hit.getSupportActionBar().getTitle()));
        assertFalse(hit.findViewById(R.id.bottom_bar_layout).isShown());
        // Climbs from the matched text to its enclosing root_layout row, whose background colour
        // marks the hit as highlighted rather than white.
        View row = findText(hit.getWindow().getDecorView(), "Contour lines every ten metres.");
        while (row.getId() != R.id.root_layout) row = (View) row.getParent();
        assertNotEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
    }
}
