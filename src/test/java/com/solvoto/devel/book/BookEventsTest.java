/*
 * Robolectric tests that tap through a book page and then poll the stub server's stored data until
 * the event for that action appears. The static recorded helper scans the server's "bookEvents"
 * array. Each test action is followed by host.until on it, so the app may post its event at any
 * later moment within the timeout.
 */
package com.solvoto.devel.book;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.activity.book.BookPageDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

public class BookEventsTest extends BookScreens {

    /** Whether the server recorded an event of this kind for the media. */
    static boolean recorded(String event, int mediaId) {
        // A server that has not yet received any event has no "bookEvents" key at all, so this
        // returns false instead of failing on a missing array.
        if (!AppHost.server.data().has("bookEvents")) return false;
        for (JsonElement e : AppHost.server.data().getAsJsonArray("bookEvents")) {
            JsonObject o = e.getAsJsonObject();
            // Entries with an absent or JSON-null entityId are skipped, and both id and event name
            // must match, so a "DOWNLOAD" for media 751 does not satisfy a check for ("DOWNLOAD",
            // 753).
            if (o.has("entityId") && !o.get("entityId").isJsonNull() && o.get("entityId").getAsInt() == mediaId
                    && event.equals(o.get("event").getAsString())) return true;
        }
        return false;
    }

    @Test
    public void watchingAVideoAndDownloadingAnAttachmentRecordTheirEvents() {
        BookPageDetailActivity page = openPage("Welcome to the guide");
        host.until(() -> findText(page.getWindow().getDecorView(), "First walk") != null, 10000);
        tap(page, "First walk");
        host.until(() -> recorded("VIDEO_VIEW", 751), 10000);

        tap(shownPage(page).getView(), "Next");
        host.until(() -> "Your first day".equals(title(page)), 10000);
        // The write permission is granted before the tap so the attachment download can proceed
        // without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(shownPage(page).getView(), "Checklist");
        DownloadManager downloads = (DownloadManager) page.getSystemService(Context.DOWNLOAD_SERVICE);
        // Waits for exactly one request in the shadow download manager; the completion broadcast
        // is sent only once that request exists.
        host.until(() -> shadowOf(downloads).getRequestCount() == 1, 5000);
        // The system's download manager reports the finished download.
        page.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The DOWNLOAD event for media 753 is awaited after the completion broadcast, not after
        // the enqueued request alone.
        host.until(() -> recorded("DOWNLOAD", 753), 10000);
    }
}
