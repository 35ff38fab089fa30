/*
 * Covers saved user queries. Tests browse and search them from composer audience option 3, rename
 * and delete one on SegmentQueryDetailsActivity, and turn one into a segment with or without a
 * name. Queries added with addQuery live in the same store that stored(...) reads, so every test
 * checks the stored record after the UI action.
 */
package com.solvoto.devel.announcement;

import android.app.Activity;

import com.afollestad.materialdialogs.DialogAction;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.NewAnnouncementActivity;
import com.solvoto.devel.activity.announcement.SegmentDetailsActivity;
import com.solvoto.devel.activity.announcement.SegmentQueriesActivity;
import com.solvoto.devel.activity.announcement.SegmentQueryDetailsActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class QueriesTest extends AnnouncementAppTest {

    @Test
    public void authorBrowsesQueriesReviewsOneAndMakesASegmentFromIt() {
        NewAnnouncementActivity composer = openComposer();
        // Audience option 3 opens the list of saved queries.
        pickAudience(composer, 3);
        SegmentQueriesActivity queries = host.waitFor(SegmentQueriesActivity.class);
        host.until(() -> AppHost.text(queries).contains("Named Riley"), 10000);
        search(queries, "zzz");
        host.until(() -> !AppHost.text(queries).contains("Named Riley"), 10000);
        // Searching "riley" in lower case finds "Named Riley", so the search ignores case.
        search(queries, "riley");
        host.until(() -> AppHost.text(queries).contains("Named Riley"), 10000);
        tap(withText(queries, "Named Riley"));

        SegmentQueryDetailsActivity details = host.waitFor(SegmentQueryDetailsActivity.class);
        host.until(() -> AppHost.text(details).contains("Profile - is Riley"), 10000);
        details.findViewById(R.id.next).performClick();
        // Next prompts for a segment name, and input fills that prompt.
        input("Rileys");

        SegmentDetailsActivity segment = host.waitFor(SegmentDetailsActivity.class);
        host.until(() -> AppHost.text(segment).contains("Riley Reader"), 10000);
        assertFalse(AppHost.text(segment).contains("Alex Author"));
        JsonObject stored = stored("segments", "title", "Rileys");
        // The stored segment must point at query 961, the query picked from the list.
        assertEquals(961, stored.get("userQueryId").getAsInt());
    }

    @Test
    public void authorRenamesAQuery() {
        // The second argument decides which users the query matches; the later segment test shows
        // it matches the author but not the reader.
        int id = addQuery("Old query", "Alex");
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        SegmentQueryDetailsActivity details = (SegmentQueryDetailsActivity) host.start(SegmentQueryDetailsActivity.makeIntent(book, id));
        host.until(() -> AppHost.text(details).contains("Old query"), 10000);
        near(withText(details, "Old query"), R.id.edit).performClick();
        input("");
        // An empty name leaves the rename dialog open with an error on its input field, so the
        // next input goes into the same dialog.
        assertEquals(details.getString(R.string.segment_details_query_name_error), dialog().getInputEditText().getError().toString());
        input("New query");
        host.until(() -> AppHost.text(details).contains("New query"), 10000);
        assertEquals("New query", stored("userQueries", "id", id).get("title").getAsString());
    }

    @Test
    public void authorDeletesAQuery() {
        int id = addQuery("Doomed query", "Alex");
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        SegmentQueryDetailsActivity details = (SegmentQueryDetailsActivity) host.start(SegmentQueryDetailsActivity.makeIntent(book, id));
        host.until(() -> AppHost.text(details).contains("Doomed query"), 10000);
        near(withText(details, "Doomed query"), R.id.delete).performClick();
        ok();
        // After a confirmed delete the app returns to the composer, and the query's record is gone
        // from the store.
        host.waitFor(NewAnnouncementActivity.class);
        assertNull(stored("userQueries", "id", id));
    }

    @Test
    public void aSegmentFromAQueryMayGoWithoutAName() {
        int id = addQuery("Alex query", "Alex");
        int before = stored("segments").size();
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        SegmentQueryDetailsActivity details = (SegmentQueryDetailsActivity) host.start(SegmentQueryDetailsActivity.makeIntent(book, id));
        host.until(() -> AppHost.text(details).contains("Alex query"), 10000);
        details.findViewById(R.id.next).performClick();
        AppHost.idle();
        // The negative button skips naming; a segment is still stored and linked to the query by
        // its userQueryId.
        dialog().getActionButton(DialogAction.NEGATIVE).performClick();
        SegmentDetailsActivity segment = host.waitFor(SegmentDetailsActivity.class);
        host.until(() -> AppHost.text(segment).contains("Alex Author"), 10000);
        // The segment lists the author but not the reader, matching the query's criterion.
        assertFalse(AppHost.text(segment).contains("Riley Reader"));
        assertEquals(before + 1, stored("segments").size());
        assertEquals(id, stored("segments", "userQueryId", id).get("userQueryId").getAsInt());
    }
}
