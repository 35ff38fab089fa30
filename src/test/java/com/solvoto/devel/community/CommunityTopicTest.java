/*
 * Robolectric tests that drive the community topic screens against the stub server kept in
 * AppHost.server. Each test seeds or finds JSON records, opens a screen through the
 * CommunityTestBase helpers, taps views, then polls with host.until until text shows or the
 * server's JSON changes, and asserts on that JSON. Every read or edit of server data here happens
 * inside synchronized (AppHost.server), so it takes the same monitor as the server's stored JSON.
 * Helpers like folderNamed and topicNamed hand back the live stored objects, so later reads of
 * them see the server's updates.
 */
package com.solvoto.devel.community;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.widget.EditText;
import android.widget.Spinner;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.SegmentDetailsActivity;
import com.solvoto.devel.activity.announcement.SegmentsActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityCreateTopicActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicInviteMemberPagingActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.adapter.CommunityListMembersAdapter;
import com.solvoto.devel.adapter.CommunityTopicAttachmentAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityTopicTest extends CommunityTestBase {

    /**
     * Scans every community folder and returns the first one that matches both the owner's id and
     * the exact title, or null if none does. Tests poll it in host.until until the folder appears.
     */
    static JsonObject folderNamed(int userId, String title) {
        synchronized (AppHost.server) {
            for (JsonElement e : AppHost.server.data().getAsJsonArray("communityFolders")) {
                JsonObject f = e.getAsJsonObject();
                if (f.get("userId").getAsInt() == userId && title.equals(f.get("title").getAsString())) return f;
            }
            return null;
        }
    }

    /**
     * Matches a topic by its exact name in the topics array of book(). It returns the first match,
     * or null when no topic has that name yet.
     */
    static JsonObject topicNamed(String title) {
        synchronized (AppHost.server) {
            for (JsonElement e : book().getAsJsonArray("topics"))
                if (title.equals(e.getAsJsonObject().get("name").getAsString())) return e.getAsJsonObject();
            return null;
        }
    }

    /** The next screen the app asked for, taken from the host so it is not started. */
    static Intent nextStarted() {
        // Robolectric removes the intent it returns from the queue of started activities, or
        // returns null when the queue is empty. Calling it once before a tap drains older intents,
        // so the next call returns only what that tap started.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the toolbar's save action. */
    static void save(Activity activity) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.save, 0);
    }

    /**
     * Opens the community, taps the topic by its title and waits for the detail pager. It then
     * waits up to 60 seconds until the top screen shows waitFor, such as a posted message, so the
     * topic's content has loaded before the test continues.
     */
    CommunityTopicDetailPagingActivity openTopic(String email, String password, int userId, String title, String waitFor) {
        BookDetailPagingActivity book = openCommunity(email, password, userId, title);
        tap(book, title);
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), waitFor), 60000);
        return detail;
    }

    @Test
    public void creatingATopicNeedsANameAndAFolderAndLeadsToTheInviteScreen() {
        BookDetailPagingActivity book = openCommunity(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Introductions");
        book.findViewById(R.id.fab).performClick();
        CommunityCreateTopicActivity create = host.waitFor(CommunityCreateTopicActivity.class);
        // "General" appears once the folder list has loaded, so saving before then would not test
        // the folder choice.
        host.until(() -> shows(create, "General"), 20000);

        // Saving with an empty name keeps the screen open and puts the name error on the field
        // instead of creating a topic.
        save(create);
        EditText name = (EditText) create.findViewById(R.id.topic_name);
        assertEquals(create.getString(R.string.community_create_topic_name_error), String.valueOf(name.getError()));

        name.setText("Toolbox talks");
        ((EditText) create.findViewById(R.id.topic_description)).setText("Weekly safety chat");
        // Clicking this view turns on members' inviting; the assertion on usersCanInvite below
        // checks that it reached the server.
        create.findViewById(R.id.invitable).performClick();
        save(create);
        // A successful save moves on to the invite screen, so the topic must already be stored
        // when this wait returns.
        CommunityTopicInviteMemberPagingActivity invite = host.waitFor(CommunityTopicInviteMemberPagingActivity.class);
        JsonObject topic = topicNamed("Toolbox talks");
        assertNotNull(topic);
        assertEquals("Weekly safety chat", topic.get("description").getAsString());
        assertTrue(topic.get("usersCanInvite").getAsBoolean());
        assertEquals(AUTHOR_ID, topic.get("ownerUserId").getAsInt());
        host.until(() -> shows(invite, "Riley Reader"), 20000);
    }

    @Test
    public void theNewTopicScreenFetchesTheFoldersWhenNoneAreKeptYet() {
        answerProfile(AUTHOR_ID);
        Activity home = signIn(AUTHOR, AUTHOR_PASSWORD);
        // Starts the create screen straight from the home screen rather than from a community, so
        // no folders are held in the app yet and the screen has to fetch them.
        CommunityCreateTopicActivity create = (CommunityCreateTopicActivity) host.start(CommunityCreateTopicActivity.makeIntent(home, COMMUNITY, BOOK));
        ((EditText) create.findViewById(R.id.topic_name)).setText("Shift swaps");
        host.until(() -> shows(create, "General"), 20000);
        save(create);
        host.waitFor(CommunityTopicInviteMemberPagingActivity.class);
        assertNotNull(topicNamed("Shift swaps"));
    }

    @Test
    public void leavingTheNewTopicScreenBeforeItsFoldersAreHandledKeepsTheAppRunning() throws Exception {
        BookDetailPagingActivity book = openCommunity(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Introductions");
        // Holding the server monitor while the screen opens keeps its folder answer from being
        // handled until the block ends.
        synchronized (AppHost.server) {
            book.findViewById(R.id.fab).performClick();
            host.waitFor(CommunityCreateTopicActivity.class);
        }
        // The predicate is true only for round 0, so back is pressed at the first chance, while
        // the folder answer is still outstanding.
        backBeforeTheAnswersAreHandled(round -> round == 0);
        // Back returns to the book screen and the app keeps running.
        assertTrue(host.top() == book);
    }

    @Test
    public void creatingAFolderNeedsANameAndSelectsTheNewFolder() {
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Introductions");
        book.findViewById(R.id.fab).performClick();
        CommunityCreateTopicActivity create = host.waitFor(CommunityCreateTopicActivity.class);
        host.until(() -> shows(create, "General"), 20000);

        create.findViewById(R.id.create_new_folder).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog, 5000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // An empty folder name leaves the dialog open with the folder error on its input.
        assertEquals(create.getString(R.string.folder_error), String.valueOf(dialog.getInputEditText().getError()));

        // The nanoTime suffix keeps the title unique within the shared server data, so folderNamed
        // finds this folder and not one left by another run.
        String title = "Site B " + System.nanoTime();
        dialog.getInputEditText().setText(title);
        dialog.getActionButton(com.afollestad.materialdialogs.DialogAction.POSITIVE).performClick();
        // Waits for both the server record and the spinner text. The spinner showing the new title
        // means the new folder was selected.
        host.until(() -> folderNamed(READER_ID, title) != null, 20000);
        host.until(() -> shows(create, title), 20000);

        ((EditText) create.findViewById(R.id.topic_name)).setText("Site B plans");
        save(create);
        host.waitFor(CommunityTopicInviteMemberPagingActivity.class);
        // A topic's settings are keyed by user id as a string. The reader's folderId must equal
        // the new folder's id.
        JsonObject settings = topicNamed("Site B plans").getAsJsonObject("settings").getAsJsonObject(String.valueOf(READER_ID));
        assertEquals(id(folderNamed(READER_ID, title)), settings.get("folderId").getAsInt());
    }

    @Test
    public void invitingChosenMembersSendsThemAndOpensTheTopic() {
        JsonObject topic = newTopic("Crew planning", AUTHOR_ID, AUTHOR_ID);
        openCommunity(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Crew planning");
        // Opens the invite screen directly for the seeded topic, on top of the community screen.
        host.start(CommunityTopicInviteMemberPagingActivity.makeIntent(host.top(), COMMUNITY, id(topic)));
        Activity invite = host.waitFor(CommunityTopicInviteMemberPagingActivity.class);
        host.until(() -> shows(invite, "Riley Reader"), 20000);

        tap(invite, "Riley Reader");
        // The action label counts the chosen members, so one tap gives "Invite 1 Member".
        assertTrue(shows(invite, "Invite 1 Member"));
        invite.findViewById(R.id.add_members).performClick();
        host.waitFor(CommunityTopicDetailPagingActivity.class);
        synchronized (AppHost.server) {
            // The chosen reader ends up as a pending invitee of the topic, not as a member.
            assertEquals(READER_ID, topic.getAsJsonArray("pendingIds").get(0).getAsInt());
        }
    }

    @Test
    public void invitingEveryoneFromTheSegmentTabInvitesAllUsersOfTheBook() {
        JsonObject topic = newTopic("All hands", AUTHOR_ID, AUTHOR_ID);
        openCommunity(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "All hands");
        host.start(CommunityTopicInviteMemberPagingActivity.makeIntent(host.top(), COMMUNITY, id(topic)));
        Activity invite = host.waitFor(CommunityTopicInviteMemberPagingActivity.class);
        selectTab(invite, "Segment");
        // The next button is looked up on each poll because it is null or hidden until the Segment
        // tab has loaded.
        host.until(() -> invite.findViewById(R.id.next) != null && invite.findViewById(R.id.next).isShown(), 20000);
        invite.findViewById(R.id.next).performClick();
        host.waitFor(CommunityTopicDetailPagingActivity.class);
        synchronized (AppHost.server) {
            // Inviting with the tab's default choice leaves exactly one pending id, the reader's.
            assertEquals(1, topic.getAsJsonArray("pendingIds").size());
            assertEquals(READER_ID, topic.getAsJsonArray("pendingIds").get(0).getAsInt());
        }
    }

    @Test
    public void invitingASegmentMadeFromAQueryInvitesTheUsersTheQueryFinds() {
        JsonObject topic = newTopic("Riley's crew", AUTHOR_ID, AUTHOR_ID);
        synchronized (AppHost.server) {
            // Adds a segment owned by the author in BOOK that refers to a user query. The test
            // then expects the invite to go through that query.
            JsonObject segment = new JsonObject();
            segment.addProperty("id", AppHost.server.newId());
            segment.addProperty("title", "Everyone named Riley");
            segment.addProperty("ownerUserId", AUTHOR_ID);
            segment.addProperty("bookId", BOOK);
            segment.addProperty("userQueryId", 961);
            AppHost.server.data().getAsJsonArray("segments").add(segment);
        }
        openCommunity(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, "Riley's crew");
        host.start(CommunityTopicInviteMemberPagingActivity.makeIntent(host.top(), COMMUNITY, id(topic)));
        Activity invite = host.waitFor(CommunityTopicInviteMemberPagingActivity.class);
        selectTab(invite, "Segment");
        host.until(() -> invite.findViewById(R.id.next) != null && invite.findViewById(R.id.next).isShown(), 20000);
        ((Spinner) invite.findViewById(R.id.segment_spinner)).setSelection(1);
        invite.findViewById(R.id.next).performClick();

        SegmentsActivity segments = host.waitFor(SegmentsActivity.class);
        host.until(() -> shows(segments, "Everyone named Riley"), 20000);
        tap(segments, "Everyone named Riley");
        SegmentDetailsActivity details = host.waitFor(SegmentDetailsActivity.class);
        host.until(() -> shows(details, "Riley Reader"), 20000);
        details.findViewById(R.id.next).performClick();
        host.waitFor(CommunityTopicDetailPagingActivity.class);
        synchronized (AppHost.server) {
            // Comparing the whole array as a string checks that the reader is the only pending id.
            assertEquals("[" + READER_ID + "]", String.valueOf(topic.getAsJsonArray("pendingIds")));
        }
    }

    @Test
    public void membersTabListsMembersAndInviteesAndOpensAContact() {
        JsonObject topic = newTopic("Survey crew", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Survey starts Monday");
        CommunityTopicDetailPagingActivity detail = openTopic(READER, READER_PASSWORD, READER_ID, "Survey crew", "Survey starts Monday");
        selectTab(detail, "Members");
        // The Members tab loads its list from the server, so the test waits for the owner's row
        // before checking the reader's row.
        host.until(() -> findText(listOf(detail, CommunityListMembersAdapter.class), "Alex Author") != null, 20000);
        assertTrue(findText(listOf(detail, CommunityListMembersAdapter.class), "Riley Reader") != null);
        // Drains intents started while the topic opened, so the next call returns only the one
        // started by the tap.
        nextStarted();
        tapIn(listOf(detail, CommunityListMembersAdapter.class), "Alex Author");
        Intent contact = nextStarted();
        assertEquals(ContactDetailsPagingActivity.class.getName(), contact.getComponent().getClassName());
    }

    @Test
    public void attachmentsTabListsTheTopicsFilesAndOpensAnImage() {
        JsonObject topic = newTopic("Photos", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postFileAs(AUTHOR_ID, topic, "crack.png", "image/png");
        CommunityTopicDetailPagingActivity detail = openTopic(READER, READER_PASSWORD, READER_ID, "Photos", "crack.png");
        selectTab(detail, "Attachments");
        // Clears earlier intents so the intent read after the tap is the viewer's.
        nextStarted();
        tap(detail, "crack.png");
        Intent viewer = nextStarted();
        assertEquals(MediaViewerActivity.class.getName(), viewer.getComponent().getClassName());
    }

    @Test
    public void attachmentsTabDownloadsAFileAndOpensALinkInTheBrowser() {
        JsonObject topic = newTopic("Manuals", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postFileAs(AUTHOR_ID, topic, "manual.pdf", "application/pdf");
        // Adds a message by hand whose attachment is a LINK with empty text. It is added after the
        // PDF post, so the PDF stays at index 0.
        synchronized (AppHost.server) {
            JsonObject link = new JsonObject();
            link.addProperty("id", AppHost.server.newId());
            link.addProperty("type", "LINK");
            link.addProperty("link", "https://example.com/manual");
            JsonObject m = new JsonObject();
            m.addProperty("id", AppHost.server.newId());
            m.addProperty("userId", AUTHOR_ID);
            m.addProperty("text", "");
            m.addProperty("dateCreated", System.currentTimeMillis());
            m.add("attachment", link);
            topic.getAsJsonArray("messages").add(m);
        }
        // Grants storage permission before the screen opens, so the download tap is not held up by
        // a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        CommunityTopicDetailPagingActivity detail = openTopic(READER, READER_PASSWORD, READER_ID, "Manuals", "manual.pdf");
        selectTab(detail, "Attachments");
        host.until(() -> findText(listOf(detail, CommunityTopicAttachmentAdapter.class), "https://example.com/manual") != null, 20000);

        nextStarted();
        tapIn(listOf(detail, CommunityTopicAttachmentAdapter.class), "https://example.com/manual");
        Intent browser = nextStarted();
        // A link opens as an ACTION_VIEW intent whose data is the link URL itself.
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/manual", browser.getDataString());

        tapIn(listOf(detail, CommunityTopicAttachmentAdapter.class), "manual.pdf");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) detail.getSystemService(Context.DOWNLOAD_SERVICE));
        // The shadow DownloadManager counts requests. Exactly one means the tap on the PDF
        // enqueued a single download.
        assertEquals(1, downloads.getRequestCount());
        String url;
        synchronized (AppHost.server) {
            // The PDF message is the first in the topic, and its stored attachment url must match
            // the enqueued request's URI.
            url = messages(topic).get(0).getAsJsonObject().getAsJsonObject("attachment").get("url").getAsString();
        }
        assertEquals(url, shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    @Test
    public void theSettingsSwitchTurnsTheTopicsNotificationsOffAndOn() {
        JsonObject topic = newTopic("Quiet topic", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Nothing urgent here");
        CommunityTopicDetailPagingActivity detail = openTopic(READER, READER_PASSWORD, READER_ID, "Quiet topic", "Nothing urgent here");
        selectTab(detail, "Settings");
        SwitchCompat notifications = (SwitchCompat) detail.findViewById(R.id.switch_notification);
        // Notifications start switched on for a new member.
        assertTrue(notifications.isChecked());

        notifications.performClick();
        // Turning the switch off stores NONE in the reader's settings for this topic. Turning it
        // back on stores DEFAULT.
        host.until(() -> "NONE".equals(mode(topic)), 20000);
        notifications.performClick();
        host.until(() -> "DEFAULT".equals(mode(topic)), 20000);
        assertFalse(detail.isFinishing());
    }

    @Test
    public void aMemberMayNotInviteWhereOnlyTheOwnerInvites() {
        // The topic was made without usersCanInvite, so only its owner may invite.
        JsonObject topic = newTopic("Owners only", AUTHOR_ID, AUTHOR_ID, READER_ID);
        openCommunity(READER, READER_PASSWORD, READER_ID, "Owners only");
        host.start(CommunityTopicInviteMemberPagingActivity.makeIntent(host.top(), COMMUNITY, id(topic)));
        Activity invite = host.waitFor(CommunityTopicInviteMemberPagingActivity.class);
        selectTab(invite, "Segment");
        host.until(() -> invite.findViewById(R.id.next) != null && invite.findViewById(R.id.next).isShown(), 20000);
        invite.findViewById(R.id.next).performClick();
        waitForDialog("Only the owner may invite to this topic.");
        // After the dialog the invite screen is still on top, so nobody was invited.
        assertTrue(host.top() == invite);
    }

    /**
     * Reads the reader's notification mode from the live topic record. It expects the reader's
     * settings entry to exist.
     */
    static String mode(JsonObject topic) {
        synchronized (AppHost.server) {
            JsonObject s = topic.getAsJsonObject("settings").getAsJsonObject(String.valueOf(READER_ID));
            return s.get("notificationMode").getAsString();
        }
    }
}
