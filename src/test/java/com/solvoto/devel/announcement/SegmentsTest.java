/*
 * Drives the announcement composer's segment screens against the stub server. The tests cover
 * finding a segment, reviewing its members and aiming an announcement at it, renaming and deleting
 * it, building a segment from picked users, and paging long lists. Each test reaches a screen
 * either through the composer's audience picker or by starting the segment details screen for the
 * id that addSegment returns. Screens fill from server answers asynchronously, so each test waits
 * on visible text with host.until before acting. Results are checked on screen and in the server's
 * stored JSON through stored(...), so a test fails when the two disagree.
 */
package com.solvoto.devel.announcement;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.Spinner;

import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.NewAnnouncementActivity;
import com.solvoto.devel.activity.announcement.SegmentDetailsActivity;
import com.solvoto.devel.activity.announcement.SegmentsActivity;
import com.solvoto.devel.activity.announcement.UsersForSegmentsActivity;
import com.solvoto.devel.adapter.SegmentsRecyclerAdapter;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SegmentsTest extends AnnouncementAppTest {

    /**
     * Audience option 1 leads to the segment list. A search for text that matches nothing must
     * hide Technicians and show the empty view, and a search for "tech" must bring it back, so
     * search is checked both ways before the segment is opened.
     */
    @Test
    public void authorFindsASegmentReviewsItAndAimsAnAnnouncementAtIt() {
        NewAnnouncementActivity composer = openComposer();
        pickAudience(composer, 1);
        SegmentsActivity segments = host.waitFor(SegmentsActivity.class);
        host.until(() -> AppHost.text(segments).contains("Technicians"), 10000);
        segments.findViewById(R.id.toggle_created).performClick();
        host.until(() -> AppHost.text(segments).contains("Technicians"), 10000);
        search(segments, "zzz");
        host.until(() -> !AppHost.text(segments).contains("Technicians") && segments.findViewById(R.id.list_empty).isShown(), 10000);
        search(segments, "tech");
        host.until(() -> AppHost.text(segments).contains("Technicians"), 10000);
        tap(withText(segments, "Technicians"));

        // The details list the segment's members: Riley Reader must appear and Alex Author must
        // not, which tells a member list apart from a list of everyone.
        SegmentDetailsActivity details = host.waitFor(SegmentDetailsActivity.class);
        host.until(() -> AppHost.text(details).contains("Riley Reader"), 10000);
        assertTrue(AppHost.text(details).contains("Technicians"));
        assertFalse(AppHost.text(details).contains("Alex Author"));
        details.findViewById(R.id.next).performClick();

        // Next returns to the composer with the segment preselected; the wait compares the
        // spinner's selected item with the plain title.
        NewAnnouncementActivity aimed = host.waitFor(NewAnnouncementActivity.class);
        host.until(() -> "Technicians".equals(((Spinner) aimed.findViewById(R.id.segment_spinner)).getSelectedItem()), 10000);
        aimed.findViewById(R.id.announcement_title_container).performClick();
        input("Crew meeting");
        aimed.findViewById(R.id.announcement_message_container).performClick();
        input("Technicians meet at nine.");
        menu(aimed, R.id.save);
        // Saving reaches the server asynchronously, so the stored announcement is polled for
        // before it is read; the record must carry the segment's id and its name together.
        host.until(() -> stored("announcements", "title", "Crew meeting") != null, 10000);
        JsonObject a = stored("announcements", "title", "Crew meeting");
        assertEquals(951, a.get("userSegmentId").getAsInt());
        assertEquals("Technicians", a.get("segmentName").getAsString());
    }

    /**
     * An empty name must put segment_details_name_error on the dialog's field instead of saving;
     * the same dialog then takes the real name, which has to reach both the screen and the stored
     * segment.
     */
    @Test
    public void authorRenamesASegment() {
        int id = addSegment("Old name", 1);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        SegmentDetailsActivity details = (SegmentDetailsActivity) host.start(SegmentDetailsActivity.makeIntent(book, id));
        host.until(() -> AppHost.text(details).contains("Old name"), 10000);
        near(withText(details, "Old name"), R.id.edit).performClick();
        input("");
        assertEquals(details.getString(R.string.segment_details_name_error), dialog().getInputEditText().getError().toString());
        input("New name");
        host.until(() -> AppHost.text(details).contains("New name"), 10000);
        assertEquals("New name", stored("segments", "id", id).get("title").getAsString());
    }

    /**
     * The confirmation names the segment being deleted; after OK the app goes back to the composer
     * and the segment is gone from the server's data.
     */
    @Test
    public void authorDeletesASegmentAndGetsBackToTheComposer() {
        int id = addSegment("Short lived", 1);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        SegmentDetailsActivity details = (SegmentDetailsActivity) host.start(SegmentDetailsActivity.makeIntent(book, id));
        host.until(() -> AppHost.text(details).contains("Short lived"), 10000);
        near(withText(details, "Short lived"), R.id.delete).performClick();
        assertEquals(details.getString(R.string.segment_details_delete_message, "Short lived"), dialogText());
        ok();
        host.waitFor(NewAnnouncementActivity.class);
        assertNull(stored("segments", "id", id));
    }

    /**
     * Option 2 of the audience picker opens the user list, and Next with nobody chosen must raise
     * segment_no_users_selected. Alex is tapped twice so the second tap undoes the first, and the
     * search in between must not drop the choice: the saved segment holds one user id, and its
     * details show Riley but not Alex.
     */
    @Test
    public void authorMakesASegmentFromPickedUsers() {
        NewAnnouncementActivity composer = openComposer();
        pickAudience(composer, 2);
        UsersForSegmentsActivity users = host.waitFor(UsersForSegmentsActivity.class);
        host.until(() -> AppHost.text(users).contains("Alex Author"), 10000);
        users.findViewById(R.id.next).performClick();
        assertEquals(users.getString(R.string.segment_no_users_selected), dialogText());
        ok();
        tap(withText(users, "Riley Reader"));
        tap(withText(users, "Alex Author"));
        tap(withText(users, "Alex Author"));
        search(users, "e");
        host.until(() -> AppHost.text(users).contains("Alex Author"), 10000);
        users.findViewById(R.id.next).performClick();
        // The name goes into the dialog that Next opens, and the new segment's details screen
        // follows.
        input("Field crew");

        SegmentDetailsActivity details = host.waitFor(SegmentDetailsActivity.class);
        host.until(() -> AppHost.text(details).contains("Riley Reader"), 10000);
        assertTrue(AppHost.text(details).contains("Field crew"));
        assertFalse(AppHost.text(details).contains("Alex Author"));
        assertEquals("[1]", stored("segments", "title", "Field crew").get("userIds").toString());
    }

    @Test
    public void typingOnWhileAUserSearchIsAnsweredSearchesTheLastText() {
        NewAnnouncementActivity composer = openComposer();
        pickAudience(composer, 2);
        UsersForSegmentsActivity users = host.waitFor(UsersForSegmentsActivity.class);
        host.until(() -> AppHost.text(users).contains("Riley Reader"), 10000);
        // Both searches are typed while the test holds the lock the tests take around server data.
        // The list must then settle on the answer for "al", which matches Alex only, and not on
        // the answer for "a", which matches both users.
        synchronized (AppHost.server) {
            search(users, "a");
            search(users, "al");
        }
        host.until(() -> AppHost.text(users).contains("Alex Author") && !AppHost.text(users).contains("Riley Reader"), 10000);
    }

    /**
     * The segment is taken out of the server's data behind the open screen, so rename and delete
     * both reach a server that no longer has it and must show "Segment not found.". Unlike a
     * successful delete, the screen has to stay open.
     */
    @Test
    public void renamingOrDeletingASegmentRemovedMeanwhileShowsTheServersAnswer() {
        int id = addSegment("Removed elsewhere", 1);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        SegmentDetailsActivity details = (SegmentDetailsActivity) host.start(SegmentDetailsActivity.makeIntent(book, id));
        host.until(() -> AppHost.text(details).contains("Removed elsewhere"), 10000);
        stored("segments").remove(stored("segments", "id", id));
        near(withText(details, "Removed elsewhere"), R.id.edit).performClick();
        input("Renamed");
        host.until(() -> "Segment not found.".equals(dialogText()), 10000);
        ok();
        near(withText(details, "Removed elsewhere"), R.id.delete).performClick();
        ok();
        host.until(() -> "Segment not found.".equals(dialogText()), 10000);
        assertFalse(details.isFinishing());
    }

    @Test
    public void segmentsComeAPageAtATimeAsTheListScrolls() {
        // Sixty segments are added so that the oldest ones only arrive as the list scrolls.
        for (int i = 1; i <= 60; i++) addSegment("Batch " + i, 1);
        NewAnnouncementActivity composer = openComposer();
        pickAudience(composer, 1);
        SegmentsActivity segments = host.waitFor(SegmentsActivity.class);
        host.until(() -> AppHost.text(segments).contains("Batch 60"), 10000);
        RecyclerView list = (RecyclerView) segments.findViewById(R.id.list);
        SegmentsRecyclerAdapter adapter = (SegmentsRecyclerAdapter) list.getAdapter();
        // Each poll scrolls to the current last item, which prompts the next page. Polling stops
        // once "Batch 1" shows as a whole line and the last position holds a segment rather than
        // null; the newline keeps "Batch 10" to "Batch 19" from matching.
        host.until(() -> {
            list.scrollToPosition(adapter.getItemCount() - 1);
            return AppHost.text(segments).contains("Batch 1\n") && adapter.getSegment(adapter.getItemCount() - 1) != null;
        }, 10000);
        // Set.add returns false for a title already seen, so a page loaded twice fails here; the
        // second loop checks that none of the 60 titles is missing.
        Set<String> titles = new HashSet<>();
        for (int i = 0; i < adapter.getItemCount(); i++) assertTrue(titles.add(adapter.getSegment(i).getTitle()));
        for (int i = 1; i <= 60; i++) assertTrue(titles.contains("Batch " + i));
    }

    @Test
    public void aSegmentsUsersComeAPageAtATimeAsTheListScrolls() {
        // Fifty-five users get fresh server ids and unique emails, and a single segment holds all
        // of them.
        int[] ids = new int[55];
        for (int i = 0; i < ids.length; i++) {
            JsonObject user = new JsonObject();
            ids[i] = AppHost.server.newId();
            user.addProperty("id", ids[i]);
            user.addProperty("firstName", "Crew");
            user.addProperty("lastName", "Member " + (i + 1));
            user.addProperty("email", "crew" + ids[i] + "@example.com");
            stored("users").add(user);
        }
        int segment = addSegment("Whole crew", ids);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        SegmentDetailsActivity details = (SegmentDetailsActivity) host.start(SegmentDetailsActivity.makeIntent(book, segment));
        // The trailing newline stops "Crew Member 10" and the like from passing for member 1.
        // Member 55 must likewise show as its own line after scrolling to the end fetches the
        // later pages.
        host.until(() -> AppHost.text(details).contains("Crew Member 1\n"), 10000);
        ListView list = (ListView) details.findViewById(R.id.list);
        host.until(() -> {
            list.setSelection(list.getCount() - 1);
            return AppHost.text(details).contains("Crew Member 55\n");
        }, 10000);
    }
}
