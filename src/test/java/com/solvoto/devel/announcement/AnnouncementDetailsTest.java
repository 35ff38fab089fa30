package com.solvoto.devel.announcement;

import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.AnnouncementDetailsActivity;
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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
        int segment = addSegment("Authors only", 2);
        JsonObject a = addAnnouncement("Not for readers", "PUBLISHED", "SENT", segment);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        AnnouncementDetailsActivity details = (AnnouncementDetailsActivity) host.start(AnnouncementDetailsActivity.makeIntent(home, 1, a.get("id").getAsInt()));
        host.until(() -> dialog() != null && dialog().isShowing(), 10000);
        assertEquals("Announcement not found.", dialogText());
        assertFalse(AppHost.text(details).contains("Not for readers"));
    }
}
