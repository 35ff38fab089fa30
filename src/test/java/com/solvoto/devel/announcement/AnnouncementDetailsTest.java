/*
 * Opens AnnouncementDetailsActivity by intent for book 1 and checks what a signed-in reader sees.
 * Announcements, with hand-built attachment objects, are added to the stored data before signing
 * in. One test opens an image attachment in the image viewer. Another shows that an announcement
 * aimed at a segment without the reader yields a not-found dialog. A third shows that a listed
 * announcement is displayed from the copy loaded with the list rather than from the changed server
 * record. The last shows a video inline and hands a file to DownloadManager.
 */
package com.solvoto.devel.announcement;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.view.View;

import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.AnnouncementDetailsActivity;
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AnnouncementDetailsTest extends AnnouncementAppTest {

    @Test
    public void readerOpensOneAnnouncementAndItsImage() {
        JsonObject a = addAnnouncement("Site photo", "PUBLISHED", "SENT", 951);
        JsonObject image = new JsonObject();
        image.addProperty("id", AppHost.server.newId());
        image.addProperty("type", "IMAGE");
        image.addProperty("title", "logo.png");
        image.addProperty("url", AppHost.server.url() + "/files/seed/logo.png");
        JsonObject thumbnail = new JsonObject();
        thumbnail.add("url", image.get("url"));
        // The thumbnail reuses the image's own url.
        image.add("thumbnail", thumbnail);
        a.add("attachment", image);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        AnnouncementDetailsActivity details = (AnnouncementDetailsActivity) host.start(AnnouncementDetailsActivity.makeIntent(home, 1, a.get("id").getAsInt()));
        host.until(() -> AppHost.text(details).contains("Site photo"), 10000);
        assertTrue(AppHost.text(details).contains("About Site photo."));
        assertTrue(AppHost.text(details).contains(details.getString(R.string.announcement_author, "Alex Author")));
        details.findViewById(R.id.attachment_image_layout).performClick();
        host.waitFor(ImageViewerActivity.class);
    }

    @Test
    public void anAnnouncementAimedAtOthersIsNotShown() {
        // A segment holding only user 2, so the reader is outside it.
        int segment = addSegment("Authors only", 2);
        JsonObject a = addAnnouncement("Not for readers", "PUBLISHED", "SENT", segment);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        AnnouncementDetailsActivity details = (AnnouncementDetailsActivity) host.start(AnnouncementDetailsActivity.makeIntent(home, 1, a.get("id").getAsInt()));
        // dialog() can be null until a dialog has opened, hence the null check before isShowing.
        host.until(() -> dialog() != null && dialog().isShowing(), 10000);
        assertEquals("Announcement not found.", dialogText());
        assertFalse(AppHost.text(details).contains("Not for readers"));
    }

    @Test
    public void aListedAnnouncementOpensFromTheStoredCopy() {
        Activity book = openAnnouncements(READER, READER_PASSWORD);
        // Lets the list load first; the server title changes only afterwards, so the details must
        // still show the listed title.
        host.settle(5000);
        stored("announcements", "id", 901).addProperty("title", "Changed on the server");
        AnnouncementDetailsActivity details = (AnnouncementDetailsActivity) host.start(AnnouncementDetailsActivity.makeIntent(book, 1, 901));
        assertTrue(AppHost.text(details).contains("Welcome aboard"));
        assertFalse(AppHost.text(details).contains("Changed on the server"));
    }

    @Test
    public void aVideoPlaysInlineAndAFileIsDownloaded() {
        JsonObject clip = addAnnouncement("Site tour", "PUBLISHED", "SENT", 0);
        clip.add("attachment", attachment("VIDEO", "tour.mp4"));
        JsonObject plan = addAnnouncement("Floor plan", "PUBLISHED", "SENT", 0);
        plan.add("attachment", attachment("FILE", "plan.pdf"));
        // Grants storage write permission before either announcement is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        AnnouncementDetailsActivity video = (AnnouncementDetailsActivity) host.start(AnnouncementDetailsActivity.makeIntent(home, 1, clip.get("id").getAsInt()));
        host.until(() -> AppHost.text(video).contains("Site tour"), 10000);
        assertTrue(video.findViewById(R.id.video_view).isShown());
        // A video attachment shows the video view, and the image layout is GONE.
        assertEquals(View.GONE, video.findViewById(R.id.attachment_image_layout).getVisibility());

        AnnouncementDetailsActivity file = (AnnouncementDetailsActivity) host.start(AnnouncementDetailsActivity.makeIntent(home, 1, plan.get("id").getAsInt()));
        host.until(() -> AppHost.text(file).contains("plan.pdf"), 10000);
        // Tapping the file's title is expected to queue a DownloadManager request for the file's
        // url.
        withText(file, "plan.pdf").performClick();
        DownloadManager downloads = (DownloadManager) file.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        // Request ids are not known here, so ids 0 to 9 are scanned for the first recorded
        // request.
        for (long id = 0; request == null && id < 10; id++) request = shadowOf(downloads).getRequest(id);
        assertEquals(AppHost.server.url() + "/files/seed/plan.pdf", shadowOf(request).getUri().toString());
    }

    /**
     * Builds an attachment whose url is the named file under /files/seed/. Its thumbnail always
     * points at the seed logo image, whatever the type.
     */
    static JsonObject attachment(String type, String title) {
        JsonObject file = new JsonObject();
        file.addProperty("id", AppHost.server.newId());
        file.addProperty("type", type);
        file.addProperty("title", title);
        file.addProperty("url", AppHost.server.url() + "/files/seed/" + title);
        JsonObject thumbnail = new JsonObject();
        thumbnail.addProperty("url", AppHost.server.url() + "/files/seed/logo.png");
        file.add("thumbnail", thumbnail);
        return file;
    }
}
