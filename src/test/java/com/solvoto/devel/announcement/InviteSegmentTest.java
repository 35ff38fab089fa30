/*
 * Checks inviting users into a community topic through the topic's invite screen. addTopic stores
 * a topic in book 1 that is owned by user 2, and the author opens its invite screen on the second
 * tab. Spinner row 0 invites everyone at once, while row 1 leads through SegmentsActivity and
 * SegmentDetailsActivity. Both tests end on the topic detail screen and then read the topic's
 * pendingIds.
 */
package com.solvoto.devel.announcement;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.announcement.SegmentDetailsActivity;
import com.solvoto.devel.activity.announcement.SegmentsActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicInviteMemberPagingActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InviteSegmentTest extends AnnouncementAppTest {

    /** Stores a topic of the author's in community 301 that only the author is in. */
    static JsonObject addTopic(String name) {
        // The topic is appended to book 1's topics array and returned as the same object, so the
        // pendingIds the server writes later can be read from it.
        JsonObject topic = new JsonObject();
        topic.addProperty("id", AppHost.server.newId());
        topic.addProperty("communityId", 301);
        topic.addProperty("name", name);
        topic.addProperty("ownerUserId", 2);
        topic.add("messages", new JsonArray());
        JsonArray members = new JsonArray();
        members.add(2);
        topic.add("memberIds", members);
        stored("books", "id", 1).getAsJsonArray("topics").add(topic);
        return topic;
    }

    /** The topic's invite screen on its "create segment" tab, as its owner (the author). */
    Activity openCreateSegmentTab(JsonObject topic) {
        Activity book = openAnnouncements(AUTHOR, AUTHOR_PASSWORD);
        Activity invite = host.start(CommunityTopicInviteMemberPagingActivity.makeIntent(book, 301, topic.get("id").getAsInt()));
        View root = invite.getWindow().getDecorView();
        // Waits for both tabs before selecting index 1, because getTabAt returns null for an index
        // that does not exist yet.
        host.until(() -> find(root, TabLayout.class) != null && find(root, TabLayout.class).getTabCount() == 2, 10000);
        find(root, TabLayout.class).getTabAt(1).select();
        // The spinner must be shown, not merely present, since the first tab's content may still
        // be in front.
        host.until(() -> invite.findViewById(R.id.segment_spinner) != null && invite.findViewById(R.id.segment_spinner).isShown(), 10000);
        return invite;
    }

    @Test
    public void authorInvitesEveryone() {
        JsonObject topic = addTopic("Everyone welcome");
        Activity invite = openCreateSegmentTab(topic);
        ((Spinner) invite.findViewById(R.id.segment_spinner)).setSelection(0);
        invite.findViewById(R.id.next).performClick();
        host.waitFor(CommunityTopicDetailPagingActivity.class);
        String pending = topic.get("pendingIds").toString();
        // The list must begin with user 1 and not contain 2 as a whole number; the word boundaries
        // keep a value such as 12 or 21 from counting as 2. User 2 is the owner and is already a
        // member.
        assertTrue(pending.startsWith("[1") && !pending.matches(".*\\b2\\b.*"));
    }

    @Test
    public void authorInvitesASegment() {
        JsonObject topic = addTopic("Technicians only");
        Activity invite = openCreateSegmentTab(topic);
        ((Spinner) invite.findViewById(R.id.segment_spinner)).setSelection(1);
        invite.findViewById(R.id.next).performClick();
        SegmentsActivity segments = host.waitFor(SegmentsActivity.class);
        host.until(() -> AppHost.text(segments).contains("Technicians"), 10000);
        tap(withText(segments, "Technicians"));
        SegmentDetailsActivity details = host.waitFor(SegmentDetailsActivity.class);
        host.until(() -> AppHost.text(details).contains("Riley Reader"), 10000);
        details.findViewById(R.id.next).performClick();
        host.waitFor(CommunityTopicDetailPagingActivity.class);
        // Only user 1 ends up pending, the one member the Technicians segment lists.
        assertEquals("[1]", topic.get("pendingIds").toString());
    }
}
