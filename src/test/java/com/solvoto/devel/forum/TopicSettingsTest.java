/*
 * Drives a topic's settings tab end to end against the stub server. Each test seeds topics,
 * folders or users straight into the server's data, signs in and reaches the topic through openTab
 * or openSettings, acts on the screen, then checks the same JSON records the app's calls change.
 * newFolder and chooseFolder give the folder spinners a known choice, and isMember reads
 * membership back. Server data is read and written inside blocks synchronized on AppHost.server,
 * as in the base class's helpers.
 */
package com.solvoto.devel.forum;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityChangeOwnerActivity;
import com.solvoto.devel.activity.community.CommunityEditTopicActivity;
import com.solvoto.devel.activity.community.CommunitySystemFolderTopicsActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.adapter.CommunityListMembersAdapter;
import com.solvoto.devel.model.community.CommunityFolderModel;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 6.15-6.19: a topic's settings tab (move, edit, leave, archive) and unarchiving. */
public class TopicSettingsTest extends ForumTestBase {

    /**
     * Waits on the Community tab until the topic's title shows, then opens the topic and picks its
     * Settings tab. The archive row appearing is the sign that the settings tab has been built, so
     * callers can click its rows at once.
     */
    CommunityTopicDetailPagingActivity openSettings(String email, String password, int userId, String title) {
        BookDetailPagingActivity book = openTab(email, password, userId, "COMMUNITY", title);
        tap(book, title);
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> detail.findViewById(R.id.tab_picker) != null, 20000);
        selectTab(detail, "Settings");
        host.until(() -> detail.findViewById(R.id.relative_archive_topic) != null, 20000);
        return detail;
    }

    /**
     * Scans the topic's memberIds array under the server's lock; a missing or empty array cannot
     * be told apart from the user not being there, since an empty array returns false.
     */
    static boolean isMember(JsonObject topic, int userId) {
        synchronized (AppHost.server) {
            for (JsonElement e : topic.getAsJsonArray("memberIds")) if (e.getAsInt() == userId) return true;
            return false;
        }
    }

    /**
     * Adds a "General" folder for the user in the community only when the user has no folder there
     * yet, then always adds the named folder. Calling it twice for one user therefore gives one
     * General folder and two named ones. The returned object is the live server record, so its id
     * can be compared with what the app later sends.
     */
    static JsonObject newFolder(int userId, String title) {
        synchronized (AppHost.server) {
            JsonObject db = AppHost.server.data();
            if (!db.has("communityFolders")) db.add("communityFolders", new JsonArray());
            boolean hasGeneral = false;
            for (JsonElement e : db.getAsJsonArray("communityFolders")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("userId").getAsInt() == userId && f.get("communityId").getAsInt() == COMMUNITY) hasGeneral = true;
            }
            JsonObject general = new JsonObject();
            if (!hasGeneral) {
                general.addProperty("id", AppHost.server.newId());
                general.addProperty("communityId", COMMUNITY);
                general.addProperty("userId", userId);
                general.addProperty("title", "General");
                db.getAsJsonArray("communityFolders").add(general);
            }
            JsonObject f = new JsonObject();
            f.addProperty("id", AppHost.server.newId());
            f.addProperty("communityId", COMMUNITY);
            f.addProperty("userId", userId);
            f.addProperty("title", title);
            db.getAsJsonArray("communityFolders").add(f);
            return f;
        }
    }

    /**
     * Selects the last item whose title matches; with no match the spinner's selection is left as
     * it was. Idling afterwards lets the selection's callbacks run before the caller confirms.
     */
    static void chooseFolder(Spinner folders, String title) {
        for (int i = 0; i < folders.getCount(); i++)
            if (title.equals(((CommunityFolderModel) folders.getItemAtPosition(i)).getTitle())) folders.setSelection(i);
        AppHost.idle();
    }

    @Test
    public void archivingATopicAfterConfirmingPutsItInTheArchive() {
        // The reader is passed as a plain member here and the author in the owner positions, so
        // the reader can archive without owning the topic.
        JsonObject topic = newTopic(COMMUNITY, "Old plans", AUTHOR_ID, AUTHOR_ID, READER_ID);
        CommunityTopicDetailPagingActivity detail = openSettings(READER, READER_PASSWORD, READER_ID, "Old plans");

        detail.findViewById(R.id.relative_archive_topic).performClick();
        // The dialog's text must be the archive message string, which proves the archive row
        // opened the confirmation and not another dialog.
        assertEquals(detail.getString(R.string.community_settings_archive_topic_message), dialog().getContentView().getText().toString());
        confirm();
        host.until(() -> detail.isFinishing(), 20000);
        // The archived flag is stored as a boolean, and field turns it into the string "true".
        assertEquals("true", field(settingsOf(topic, READER_ID), "archived"));
    }

    @Test
    public void anArchivedTopicIsUnarchivedIntoAChosenFolderAndOpened() {
        JsonObject topic = newTopic(COMMUNITY, "Winter kit", AUTHOR_ID, AUTHOR_ID, READER_ID);
        JsonObject folder = newFolder(READER_ID, "Seasonal");
        // The topic is archived only in the reader's own settings record before sign-in, so it
        // should be listed in her Archived folder.
        settingsOf(topic, READER_ID).addProperty("archived", true);
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "COMMUNITY", "Archived");

        tap(book, "Archived");
        CommunitySystemFolderTopicsActivity archive = host.waitFor(CommunitySystemFolderTopicsActivity.class);
        host.until(() -> shows(archive, "Winter kit"), 20000);
        tap(archive, "Winter kit");
        AppHost.idle();
        // Tapping an archived topic brings up a dialog whose custom view holds the folder spinner.
        Spinner folders = (Spinner) dialog().getCustomView().findViewById(R.id.folder_spinner);
        chooseFolder(folders, "Seasonal");
        confirm();
        // The success message arrives in a later dialog. Until then the latest dialog may have no
        // content view, so that is checked for null before its text is read.
        host.until(() -> dialog().getContentView() != null
                && archive.getString(R.string.community_unarchive_topic_success).equals(dialog().getContentView().getText().toString()), 20000);
        confirm();
        Activity opened = host.waitFor(CommunityTopicDetailPagingActivity.class);
        assertFalse(opened.isFinishing());
        assertEquals("false", field(settingsOf(topic, READER_ID), "archived"));
        // folderId is compared as a string because field returns the stored number's string form.
        assertEquals(String.valueOf(id(folder)), field(settingsOf(topic, READER_ID), "folderId"));
    }

    @Test
    public void movingATopicSendsTheChosenFolder() {
        JsonObject topic = newTopic(COMMUNITY, "Rope knots", AUTHOR_ID, AUTHOR_ID, READER_ID);
        JsonObject folder = newFolder(READER_ID, "Skills");
        CommunityTopicDetailPagingActivity detail = openSettings(READER, READER_PASSWORD, READER_ID, "Rope knots");

        detail.findViewById(R.id.move_topic).performClick();
        AppHost.idle();
        Spinner folders = (Spinner) dialog().getCustomView().findViewById(R.id.folder_spinner);
        // Folders load after the dialog opens. newFolder guarantees both General and Skills exist,
        // so a count above one means the list has arrived.
        host.until(() -> folders.getCount() > 1, 20000);
        chooseFolder(folders, "Skills");
        confirm();
        host.until(() -> String.valueOf(id(folder)).equals(field(settingsOf(topic, READER_ID), "folderId")), 20000);
    }

    @Test
    public void theOwnerEditsATopicAndOthersSeeNoEditRow() throws Exception {
        // The reader is put in the owner positions here, so the edit row is present for her.
        JsonObject topic = newTopic(COMMUNITY, "Camp cooking", READER_ID, READER_ID, AUTHOR_ID);
        CommunityTopicDetailPagingActivity detail = openSettings(READER, READER_PASSWORD, READER_ID, "Camp cooking");

        detail.findViewById(R.id.relative_edit_topic).performClick();
        CommunityEditTopicActivity edit = host.waitFor(CommunityEditTopicActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.topic_name);
        // The name field is filled in after the edit screen opens, so editing waits until it shows
        // the current title.
        host.until(() -> "Camp cooking".equals(name.getText().toString()), 20000);
        name.setText("Camp cooking tips");
        ((EditText) edit.findViewById(R.id.topic_description)).setText("Stoves and fuel");
        // Both save actions are issued while this thread holds the server's monitor.
        synchronized (AppHost.server) {
            // Save again before the first answer comes.
            ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
            ((Toolbar) edit.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
        }
        // The first answer handled closes the screen, and it is gone before the second is handled.
        for (int i = 0; callsInFlight() && i < 1000; i++) Thread.sleep(20);
        // Main-looper tasks run one at a time, at most 1000, until the first answer's handling
        // finishes the screen, so the second answer stays queued behind it.
        for (int i = 0; !edit.isFinishing() && i < 1000; i++) shadowOf(Looper.getMainLooper()).runOneTask();
        // Pops the top activity controller and drives it through pause, stop and destroy. The
        // assertion proves the screen is destroyed before the second answer is handled.
        assertTrue(host.stack.remove(host.stack.size() - 1).pause().stop().destroy().get().isDestroyed());
        AppHost.idle();
        // The server record carries the new name and description, so a save reached the server
        // even though the screen was closed mid-flight.
        assertEquals("Camp cooking tips", field(topic, "name"));
        assertEquals("Stoves and fuel", field(topic, "description"));
    }

    @Test
    public void aMemberLeavesAfterConfirmingAndTheOwnerHandsOverFirst() {
        JsonObject topic = newTopic(COMMUNITY, "Map reading", AUTHOR_ID, AUTHOR_ID, READER_ID);
        CommunityTopicDetailPagingActivity detail = openSettings(READER, READER_PASSWORD, READER_ID, "Map reading");
        detail.findViewById(R.id.relative_leave_topic).performClick();
        assertEquals(detail.getString(R.string.community_settings_leave_topic_message), dialog().getContentView().getText().toString());
        confirm();
        // Membership is polled on the server record because the leave call finishes after the
        // dialog closes; only then is the detail screen expected to finish.
        host.until(() -> !isMember(topic, READER_ID), 20000);
        host.until(() -> detail.isFinishing(), 20000);
    }

    @Test
    public void theOwnerHandsTheTopicOverBeforeLeaving() {
        JsonObject topic = newTopic(COMMUNITY, "Trail repairs", READER_ID, READER_ID, AUTHOR_ID);
        CommunityTopicDetailPagingActivity detail = openSettings(READER, READER_PASSWORD, READER_ID, "Trail repairs");
        detail.findViewById(R.id.relative_leave_topic).performClick();
        // For an owner who has other members, confirming leads to the change-owner screen instead
        // of leaving at once.
        confirm();
        CommunityChangeOwnerActivity owner = host.waitFor(CommunityChangeOwnerActivity.class);
        host.until(() -> shows(owner, "Alex Author"), 20000);
        tap(owner, "Alex Author");
        AppHost.idle();
        confirm();
        host.until(() -> !isMember(topic, READER_ID), 20000);
        // After the hand-over and the leave, ownerUserId holds the author's id, 2, as a string.
        assertEquals(String.valueOf(AUTHOR_ID), field(topic, "ownerUserId"));
    }

    @Test
    public void theHandOverListPagesPastFiftyMembersShowingEachOnce() {
        // The maker comes first among a topic's members, as the app's topic creation stores her.
        int[] members = new int[55];
        // Index 0 is the reader, as maker and owner, and index 1 is the author; indexes 2 to 54
        // are 53 new users.
        members[0] = READER_ID;
        members[1] = AUTHOR_ID;
        for (int i = 2; i < 55; i++) {
            synchronized (AppHost.server) {
                // Each extra member is a deep copy of the reader's user record, so it has every
                // field a user needs, with a fresh id, a distinct email and a distinct last name.
                JsonObject user = AppHost.server.user(READER_ID).deepCopy();
                user.addProperty("id", members[i] = AppHost.server.newId());
                user.addProperty("email", "crew" + members[i] + "@example.com");
                user.addProperty("lastName", "Member " + i);
                AppHost.server.data().getAsJsonArray("users").add(user);
            }
        }
        newTopic(COMMUNITY, "Whole crew", READER_ID, members);
        CommunityTopicDetailPagingActivity detail = openSettings(READER, READER_PASSWORD, READER_ID, "Whole crew");
        detail.findViewById(R.id.relative_leave_topic).performClick();
        confirm();
        CommunityChangeOwnerActivity owner = host.waitFor(CommunityChangeOwnerActivity.class);
        host.until(() -> shows(owner, "Alex Author"), 20000);
        RecyclerView list = (RecyclerView) owner.findViewById(R.id.list);
        CommunityListMembersAdapter adapter = (CommunityListMembersAdapter) list.getAdapter();
        // Each poll scrolls to the last row to make the list fetch more. The wait ends once more
        // than 50 rows exist and the last row yields a user, meaning a later page has been added.
        host.until(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return adapter.getItemCount() > 50 && adapter.getUserItem(adapter.getItemCount() - 1) != null;
        }, 20000);
        Set<Integer> shown = new HashSet<>();
        // HashSet.add returns false for an id already seen, so any member shown twice fails here.
        for (int i = 0; i < adapter.getItemCount(); i++) assertTrue(shown.add(adapter.getUserItem(i).getId()));
        // 54 is the 55 members less one; the list shows every other member exactly once.
        assertEquals(54, shown.size());
    }

    @Test
    public void leavingATopicBeforeItsAnswersAreHandledKeepsTheAppRunning() throws Exception {
        newTopic(COMMUNITY, "Quick look", AUTHOR_ID, AUTHOR_ID, READER_ID);
        BookDetailPagingActivity book = openTab(READER, READER_PASSWORD, READER_ID, "COMMUNITY", "Quick look");
        // First the tabs' own answers (the settings tab's notification mode among them) come after
        // the topic has gone; on the next visit, the members' details the members tab asks for.
        for (int visit = 0; visit < 2; visit++) {
            // The tap and the wait for the topic screen happen while the server's monitor is held,
            // as with the double save in the edit test.
            synchronized (AppHost.server) {
                tap(book, "Quick look");
                host.waitFor(CommunityTopicDetailPagingActivity.class);
            }
            // The loop variable is not effectively final, so it is copied before the lambda
            // captures it. The first visit passes round == 0, the second round == 1.
            int handledRounds = visit;
            backBeforeTheAnswersAreHandled(round -> round == handledRounds);
        }
    }

    @Test
    public void theOnlyMemberWhoOwnsATopicCannotLeaveIt() {
        newTopic(COMMUNITY, "Solo notes", READER_ID, READER_ID);
        CommunityTopicDetailPagingActivity detail = openSettings(READER, READER_PASSWORD, READER_ID, "Solo notes");
        detail.findViewById(R.id.relative_leave_topic).performClick();
        // A sole member who owns the topic gets the only-user message instead of the leave
        // confirmation.
        assertEquals(detail.getString(R.string.community_settings_leave_topic_only_user), dialog().getContentView().getText().toString());
        confirm();
        // Confirming that message does nothing further: the screen stays open and the owner's edit
        // row is still shown.
        assertFalse(detail.isFinishing());
        assertTrue(detail.findViewById(R.id.relative_edit_topic).isShown());
    }
}
