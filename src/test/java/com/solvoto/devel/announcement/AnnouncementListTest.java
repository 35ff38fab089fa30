/*
 * Drives the announcement list and composer screens end to end against the shared server store,
 * signed in as either the reader or the author. Each test clicks views, types through input(...)
 * into whatever the previous tap opened, and presses menu items. Because loading and saving are
 * asynchronous, it polls with host.until before checking both the on-screen text and the
 * JsonObject records that stored(...) reads. Records seeded with addAnnouncement or addSegment
 * before a screen opens are what that screen loads. Records removed from the store while a screen
 * is open make the server answer with its not-found errors.
 */
package com.solvoto.devel.announcement;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.support.v7.widget.SwitchCompat;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.EditAnnouncementActivity;
import com.solvoto.devel.activity.announcement.NewAnnouncementActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementListTest extends AnnouncementAppTest {

    @Test
    public void readerSeesPublishedAnnouncementsAndTheGivenOneIsMarkedRead() {
        // The third intent argument, 901, is the announcement later looked up by id, so the screen
        // opens on that announcement and is expected to mark it read for the reader.
        Activity book = openAnnouncements(BookDetailPagingActivity.makeIntent(signIn(READER, READER_PASSWORD), 1, 901, 2));
        host.until(() -> AppHost.text(book).contains("Welcome aboard"), 10000);
        assertTrue(AppHost.text(book).contains("The spring session starts Monday."));
        // The reader's list leaves this announcement out, so visibility is filtered per role and
        // state.
        assertFalse(AppHost.text(book).contains("Site visit plan"));
        // Marking read happens in the background, so the stored record is polled until its readBy
        // array holds 1 instead of being asserted once.
        host.until(() -> stored("announcements", "id", 901).getAsJsonArray("readBy").contains(new JsonPrimitive(1)), 10000);
    }

    @Test
    public void authorSeesEveryAnnouncementWithItsState() {
        addAnnouncement("Draft for the crew", "DRAFT", "UNSENT", 951);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        String text = AppHost.text(book);
        assertTrue(text.contains("Draft for the crew"));
        assertTrue(text.contains("Technicians"));
        // State labels are compared through getString rather than literal text, so the check
        // follows whatever the resources say in the test locale.
        assertTrue(text.contains(book.getString(R.string.announcement_published_no)));
        assertTrue(text.contains(book.getString(R.string.announcement_push_status_unsent)));
    }

    @Test
    public void authorPostsAnAnnouncementAndTheListReloads() {
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        NewAnnouncementActivity composer = openComposer(book);
        composer.findViewById(R.id.announcement_title_container).performClick();
        input("Safety week");
        composer.findViewById(R.id.announcement_message_container).performClick();
        input("Wear your helmets.");
        // Save is pressed only after both the title and the message are filled; either one missing
        // produces a validation dialog instead, as composerAsksForATitleAndAMessage shows.
        menu(composer, R.id.save);
        host.until(() -> AppHost.text(book).contains("Safety week"), 20000);
        assertEquals(book.getString(R.string.announcement_added), ShadowToast.getTextOfLatestToast());
        JsonObject a = stored("announcements", "title", "Safety week");
        assertEquals("Wear your helmets.", a.get("body").getAsString());
        // Without touching the switches a new announcement is saved published and sent, and with
        // no audience picked userSegmentId stays JSON null.
        assertEquals("PUBLISHED", a.get("publishState").getAsString());
        assertEquals("SENT", a.get("sendState").getAsString());
        assertTrue(a.get("userSegmentId").isJsonNull());
    }

    @Test
    public void authorPostsAnAnnouncementWithAFileAndItIsShownWithIt() throws Exception {
        // The same bytes are later compared with what the stored attachment URL serves, so the
        // upload must pass the content through unchanged.
        byte[] plan = "%PDF-1.4 lift plan".getBytes("UTF-8");
        // Granted through Robolectric's application shadow before any screen opens, so the attach
        // and download steps find the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Answers the composer's ACTION_GET_CONTENT request with an Intent whose data is an
        // offered file named lift-plan.pdf, of type application/pdf, carrying the plan bytes.
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("lift-plan.pdf", "application/pdf", plan)));
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        NewAnnouncementActivity composer = openComposer(book);
        composer.findViewById(R.id.attach_item_layout).performClick();
        host.until(() -> AppHost.text(composer).contains("lift-plan.pdf"), 10000);
        // Checked only after the file name appears, so the attach has finished and the add-media
        // row has been hidden.
        assertEquals(View.GONE, composer.findViewById(R.id.add_media_layout).getVisibility());
        composer.findViewById(R.id.announcement_title_container).performClick();
        input("Crane lift");
        composer.findViewById(R.id.announcement_message_container).performClick();
        input("Read the lift plan first.");
        menu(composer, R.id.save);
        host.until(() -> AppHost.text(book).contains("Crane lift"), 20000);
        JsonObject attachment = stored("announcements", "title", "Crane lift").getAsJsonObject("attachment");
        assertEquals("FILE", attachment.get("type").getAsString());
        // Fetches the attachment URL with a real OkHttp call and compares the body byte for byte
        // with the offered file.
        assertTrue(Arrays.equals(plan, new OkHttpClient().newCall(new Request.Builder().url(attachment.get("url").getAsString()).build()).execute().body().bytes()));

        tap(withText(book, "lift-plan.pdf"));
        DownloadManager downloads = (DownloadManager) book.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        // The download id is not known, so ids 0 through 9 are probed on the shadow
        // DownloadManager and the loop stops at the first recorded request; if none is found
        // request stays null and the next line fails.
        for (long id = 0; request == null && id < 10; id++) request = shadowOf(downloads).getRequest(id);
        assertEquals(attachment.get("url").getAsString(), shadowOf(request).getUri().toString());
    }

    @Test
    public void composerAsksForATitleAndAMessage() {
        NewAnnouncementActivity composer = openComposer();
        // The count is taken first so the final assertion proves that none of the rejected saves
        // reached the store.
        int before = stored("announcements").size();
        menu(composer, R.id.save);
        assertEquals(composer.getString(R.string.announcement_title_error), dialogText());
        ok();
        composer.findViewById(R.id.announcement_title_container).performClick();
        // A title of only spaces is rejected with the same error as an empty one.
        input("   ");
        menu(composer, R.id.save);
        assertEquals(composer.getString(R.string.announcement_title_error), dialogText());
        ok();
        composer.findViewById(R.id.announcement_title_container).performClick();
        input("Only a title");
        menu(composer, R.id.save);
        // Once a title exists the message is reported next, so the title is validated before the
        // message.
        assertEquals(composer.getString(R.string.announcement_message_error), dialogText());
        assertEquals(before, stored("announcements").size());
    }

    @Test
    public void authorEditsAnAnnouncementAndPublishesItWithAPush() {
        // The returned record is read again after each save, so the server must update this same
        // stored object in place.
        JsonObject draft = addAnnouncement("Edit me", "DRAFT", "UNSENT", 0);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        near(withText(book, "Edit me"), R.id.edit).performClick();
        EditAnnouncementActivity editor = host.waitFor(EditAnnouncementActivity.class);
        host.until(() -> AppHost.text(editor).contains("Edit me"), 10000);
        SwitchCompat status = (SwitchCompat) editor.findViewById(R.id.announcement_status);
        assertFalse(status.isChecked());
        editor.findViewById(R.id.announcement_title_container).performClick();
        input("Edited once");
        status.setChecked(true);
        menu(editor, R.id.save);
        host.until(() -> AppHost.text(book).contains("Edited once"), 20000);
        // Publishing alone leaves sendState UNSENT; a push is only sent once the push switch is
        // turned on in the second edit.
        assertEquals("PUBLISHED", draft.get("publishState").getAsString());
        assertEquals("UNSENT", draft.get("sendState").getAsString());

        near(withText(book, "Edited once"), R.id.edit).performClick();
        EditAnnouncementActivity again = host.waitFor(EditAnnouncementActivity.class);
        host.until(() -> AppHost.text(again).contains("Edited once"), 10000);
        again.findViewById(R.id.announcement_message_container).performClick();
        input("Now with a push.");
        ((SwitchCompat) again.findViewById(R.id.announcement_push_notification)).setChecked(true);
        menu(again, R.id.save);
        // With push on, saving first asks for confirmation naming the audience, which is the
        // everyone string because the draft has no segment.
        assertEquals(again.getString(R.string.announcement_send_push_message, again.getString(R.string.announcement_everyone)), dialogText());
        ok();
        host.until(() -> AppHost.text(book).contains("Now with a push."), 20000);
        assertEquals("SENT", draft.get("sendState").getAsString());
        // The second edit changed only the message, so the title from the first edit must survive
        // it.
        assertEquals("Edited once", draft.get("title").getAsString());
    }

    @Test
    public void composerShowsTheServersAnswerWhenItsSegmentIsGone() {
        int segment = addSegment("Gone soon", 1);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        // Starts the composer directly with the segment id and waits until the spinner shows that
        // segment, since segments load asynchronously.
        NewAnnouncementActivity composer = (NewAnnouncementActivity) host.start(NewAnnouncementActivity.makeIntent(book, segment));
        host.until(() -> "Gone soon".equals(((Spinner) composer.findViewById(R.id.segment_spinner)).getSelectedItem()), 10000);
        // The segment is removed only after the composer has loaded it, so the save is sent with
        // an id the server no longer has.
        stored("segments").remove(stored("segments", "id", segment));
        composer.findViewById(R.id.announcement_title_container).performClick();
        input("Too late");
        composer.findViewById(R.id.announcement_message_container).performClick();
        input("Nobody gets this.");
        menu(composer, R.id.save);
        host.until(() -> "Segment not found.".equals(dialogText()), 10000);
        // On the server's error the composer stays open and nothing is stored.
        assertFalse(composer.isFinishing());
        assertNull(stored("announcements", "title", "Too late"));
    }

    @Test
    public void readerExpandsOneAnnouncementAtATimeAndOpeningOneMarksItRead() {
        JsonObject first = addAnnouncement("Gate codes", "PUBLISHED", "SENT", 0);
        JsonObject second = addAnnouncement("Parking lot", "PUBLISHED", "SENT", 0);
        Activity book = openAnnouncements(READER, READER_PASSWORD);
        host.until(() -> AppHost.text(book).contains("Parking lot"), 10000);
        tap(withText(book, "Gate codes"));
        // An expanded item has maxLines set to Integer.MAX_VALUE, meaning unlimited lines.
        assertEquals(Integer.MAX_VALUE, ((TextView) withText(book, "About Gate codes.")).getMaxLines());
        host.until(() -> first.getAsJsonArray("readBy").contains(new JsonPrimitive(1)), 10000);
        // The list may be rebuilt meanwhile (the server's refresh).
        host.until(() -> AppHost.text(book).contains("Parking lot"), 30000);
        tap(withText(book, "Parking lot"));
        assertEquals(Integer.MAX_VALUE, ((TextView) withText(book, "About Parking lot.")).getMaxLines());
        // Expanding the second item collapses the first back to a finite line limit, so only one
        // item is open at a time; both views are looked up again because the list may have been
        // rebuilt.
        assertTrue(((TextView) withText(book, "About Gate codes.")).getMaxLines() < Integer.MAX_VALUE);
        host.until(() -> second.getAsJsonArray("readBy").contains(new JsonPrimitive(1)), 10000);
    }

    @Test
    public void anEditOfAnAnnouncementRemovedMeanwhileShowsTheServersAnswer() {
        JsonObject gone = addAnnouncement("Removed soon", "DRAFT", "UNSENT", 0);
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        near(withText(book, "Removed soon"), R.id.edit).performClick();
        EditAnnouncementActivity editor = host.waitFor(EditAnnouncementActivity.class);
        host.until(() -> AppHost.text(editor).contains("Removed soon"), 10000);
        // Removed while the editor is open, so the save refers to an announcement the server no
        // longer holds.
        stored("announcements").remove(gone);
        editor.findViewById(R.id.announcement_title_container).performClick();
        input("Too late to edit");
        menu(editor, R.id.save);
        host.until(() -> "Announcement not found.".equals(dialogText()), 10000);
        // After the server's not-found answer the editor is not finishing, so the user can still
        // see and act on the dialog.
        assertFalse(editor.isFinishing());
    }

    @Test
    public void aPushNeedsPublishingAndAnUnpublishedPostIsADraft() {
        NewAnnouncementActivity composer = openComposer();
        SwitchCompat publish = (SwitchCompat) composer.findViewById(R.id.announcement_status);
        SwitchCompat push = (SwitchCompat) composer.findViewById(R.id.announcement_push_notification);
        publish.setChecked(false);
        // Turning publish off clears push.
        assertFalse(push.isChecked());
        push.setChecked(true);
        // Turning push on turns publish back on, so a push never goes out for an unpublished
        // announcement.
        assertTrue(publish.isChecked());
        publish.setChecked(false);
        composer.findViewById(R.id.announcement_title_container).performClick();
        input("Held back");
        composer.findViewById(R.id.announcement_message_container).performClick();
        input("Not yet.");
        menu(composer, R.id.save);
        host.until(() -> stored("announcements", "title", "Held back") != null, 10000);
        // Saved with publish off, the announcement is stored as a DRAFT and left UNSENT.
        assertEquals("DRAFT", stored("announcements", "title", "Held back").get("publishState").getAsString());
        assertEquals("UNSENT", stored("announcements", "title", "Held back").get("sendState").getAsString());
    }

    @Test
    public void theGivenAnnouncementIsScrolledToBelowNewerOnes() {
        // Four newer announcements are added, so announcement 901 is no longer at the top of the
        // list.
        for (int i = 1; i <= 4; i++) addAnnouncement("Newer " + i, "PUBLISHED", "SENT", 0);
        Activity book = openAnnouncements(BookDetailPagingActivity.makeIntent(signIn(READER, READER_PASSWORD), 1, 901, 2));
        // A fixed settle is used instead of host.until because the check includes an absence,
        // which polling could accept before scrolling has happened.
        host.settle(5000);
        assertTrue(AppHost.text(book).contains("The spring session starts Monday."));
        // The newest item is not among the text read from the screen, which shows the list was
        // scrolled down to the given announcement.
        assertFalse(AppHost.text(book).contains("Newer 4"));
    }
}
