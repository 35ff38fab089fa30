/*
 * Robolectric tests of what the reader sees of a community: unread counts on the home list,
 * opening topics, paging through a long thread, live changes and deletions, posting with mentions,
 * posts the server refuses, and tags. Each test creates a topic in the server's data and has the
 * author post through the API. It then signs in as the reader with openCommunity and waits with
 * host.until for the screen or for the server's stored messages.
 */
package com.solvoto.devel.community;

import android.support.v7.widget.RecyclerView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.activity.tags.ViewTagsActivity;
import com.solvoto.devel.model.community.CommunityUserModel;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CommunityMessagesTest extends CommunityTestBase {

    @Test
    public void communityHomeListsFoldersAndTopicsWithUnreadCountsAndUpdatesLive() {
        JsonObject topic = newTopic("Shift handover", AUTHOR_ID, READER_ID, AUTHOR_ID);
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Shift handover");
        assertTrue(shows(book, "General"));
        assertEquals("", unreadOn(book, "Shift handover"));

        postAs(AUTHOR_ID, topic, "Handover is at six");
        host.until(() -> "1".equals(unreadOn(book, "Shift handover")), 60000);
    }

    @Test
    public void openingATopicShowsItsTabsAndMessagesAndClearsItsUnreadCount() {
        JsonObject topic = newTopic("Crane safety", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Check the outriggers");
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Crane safety");
        // The author's post counts as unread before the reader opens the topic.
        assertEquals("1", unreadOn(book, "Crane safety"));

        tap(book, "Crane safety");
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), "Check the outriggers"), 60000);
        assertEquals("Crane safety", detail.getSupportActionBar().getTitle());
        // The topic screen shows all four tab labels.
        for (String tab : new String[]{"Messages", "Members", "Attachments", "Settings"}) assertTrue(shows(host.top(), tab));

        // Going back returns to the book screen, where the count is cleared.
        detail.onBackPressed();
        host.until(() -> host.top() == book, 60000);
        assertEquals("", unreadOn(book, "Crane safety"));
    }

    @Test
    public void aTopicNotYetStoredIsLoadedBeforeItOpens() {
        // The community opens before the topic exists, so the app cannot know the topic until it
        // loads it.
        openCommunity(READER, READER_PASSWORD, READER_ID, "Introductions");
        JsonObject topic = newTopic("Night shift", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Lights on at nine");

        // Starts the topic screen straight from an intent built from the book, community and topic
        // ids.
        host.start(CommunityTopicDetailPagingActivity.makeIntent(host.top(), BOOK, COMMUNITY, id(topic), 0));
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), "Lights on at nine"), 60000);
        assertEquals("Night shift", detail.getSupportActionBar().getTitle());
    }

    @Test
    public void messagesShowTheirAuthorsPageUpAndArriveLive() {
        JsonObject topic = newTopic("Long thread", AUTHOR_ID, READER_ID, AUTHOR_ID);
        // Posts 55 messages: odd numbers by the author and even numbers by the reader.
        for (int i = 1; i <= 55; i++) postAs(i % 2 == 0 ? READER_ID : AUTHOR_ID, topic, "Note " + i);
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Long thread");
        tap(book, "Long thread");
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), "Note 55"), 60000);
        assertTrue(shows(host.top(), "Alex Author"));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.list);
        // The trailing newline keeps "Note 1" from matching Note 10 to 19. Note 1 is missing at
        // first, so it has to come from an older page.
        assertEquals(false, shows(host.top(), "Note 1\n"));

        host.until(() -> {
            // Each round scrolls far up, which brings older messages in, until Note 1 shows.
            list.scrollBy(0, -100000);
            return shows(host.top(), "Note 1\n");
        }, 60000);

        postAs(AUTHOR_ID, topic, "Fresh news");
        // The new post arrives through the push; scrolling down brings it into view.
        host.until(() -> {
            list.scrollBy(0, 100000);
            return shows(host.top(), "Fresh news");
        }, 60000);
    }

    @Test
    public void aMessageChangedOrRemovedOnTheServerChangesOrLeavesTheOpenTopic() {
        JsonObject topic = newTopic("Tool list", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Bring a hammer");
        postAs(AUTHOR_ID, topic, "Bring a saw");
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Tool list");
        tap(book, "Tool list");
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(detail, "Bring a hammer") && shows(detail, "Bring a saw"), 60000);

        synchronized (AppHost.server) {
            // Under the lock, the test changes the first message's text and marks the second
            // deleted, bumping the update time of both. The push names only the community and
            // topic, so the app has to take the changes from the stored messages.
            JsonObject changed = topic.getAsJsonArray("messages").get(0).getAsJsonObject();
            changed.addProperty("text", "Bring two hammers");
            changed.addProperty("dateLastUpdated", System.currentTimeMillis());
            JsonObject removed = topic.getAsJsonArray("messages").get(1).getAsJsonObject();
            removed.addProperty("deleted", true);
            removed.addProperty("dateLastUpdated", System.currentTimeMillis());
            JsonObject push = new JsonObject();
            push.addProperty("communityId", COMMUNITY);
            push.addProperty("topicId", id(topic));
            AppHost.server.pushToBook(BOOK, "s/community/topicContentUpdated", push);
        }
        host.until(() -> shows(detail, "Bring two hammers") && !shows(detail, "Bring a saw"), 60000);
        // The old text no longer shows; the new text "Bring two hammers" does not contain it.
        assertFalse(shows(detail, "Bring a hammer"));
    }

    @Test
    public void postingATextWithAMentionStoresItAndItArrivesThroughThePush() {
        // Here the reader owns the topic.
        JsonObject topic = newTopic("Site visit", READER_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Who is coming?");
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Site visit");
        tap(book, "Site visit");
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), "Who is coming?"), 60000);

        // Sending an empty comment shows the empty-text dialog, which is dismissed before typing.
        detail.findViewById(R.id.send_layout).performClick();
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000);
        assertEquals(detail.getString(R.string.media_chooser_text_empty),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        AutoCompleteTextView comment = (AutoCompleteTextView) detail.findViewById(R.id.comment);
        // Typing "@" at the cursor asks for suggestions; the test waits until more than one user
        // is offered.
        comment.getText().insert(comment.getSelectionStart(), "@");
        host.until(() -> comment.getAdapter() != null && comment.getAdapter().getCount() > 1, 60000);
        // Finds the author's position among the suggestions and fires the click listener with it.
        // author stays -1 if the author is not offered.
        int author = -1;
        for (int i = 0; i < comment.getAdapter().getCount(); i++)
            if (((CommunityUserModel) comment.getAdapter().getItem(i)).getId() == AUTHOR_ID) author = i;
        comment.getOnItemClickListener().onItemClick(null, null, author, AUTHOR_ID);
        // Picking the suggestion replaces the "@" with the author's handle.
        assertEquals("@alexauthor", comment.getText().toString());
        comment.append(" I am");
        detail.findViewById(R.id.send_layout).performClick();

        host.until(() -> messages(topic).size() == 2, 60000);
        JsonObject stored = messages(topic).get(1).getAsJsonObject();
        // The server stores the text as sent, with the author as the first mention.
        assertEquals("@alexauthor I am", stored.get("text").getAsString());
        JsonArray mentions = stored.getAsJsonArray("mentions");
        assertEquals(AUTHOR_ID, mentions.get(0).getAsJsonObject().getAsJsonObject("user").get("id").getAsInt());
        // The post reaches the screen through the push.
        host.until(() -> shows(host.top(), "I am"), 60000);
    }

    @Test
    public void aSuggestionPickedAfterASecondAtSignLeavesTheTextAsTyped() {
        JsonObject topic = newTopic("Lunch order", READER_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Pizza again?");
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Lunch order");
        tap(book, "Lunch order");
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), "Pizza again?"), 60000);

        // The second '@' closes the mention the first one opened, while its suggestions are still
        // offered.
        AutoCompleteTextView comment = (AutoCompleteTextView) detail.findViewById(R.id.comment);
        comment.getText().insert(comment.getSelectionStart(), "@");
        host.until(() -> comment.getAdapter() != null && comment.getAdapter().getCount() > 1, 60000);
        comment.getText().insert(comment.getSelectionStart(), "@");
        // Picking the first suggestion after the second '@' inserts no name, and the text stays
        // "@@".
        comment.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("@@", comment.getText().toString());
    }

    @Test
    public void aPostTheServerRefusesShowsItsErrorAndIsNotStored() {
        JsonObject topic = newTopic("Announcements only", AUTHOR_ID, READER_ID, AUTHOR_ID);
        synchronized (AppHost.server) {
            // The flag is set on the topic under the lock; the author's post below is still
            // accepted, because postAs fails on any answer other than 200.
            topic.addProperty("postingUsersWhitelisted", true);
        }
        postAs(AUTHOR_ID, topic, "Read only please");
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Announcements only");
        tap(book, "Announcements only");
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), "Read only please"), 60000);

        ((AutoCompleteTextView) detail.findViewById(R.id.comment)).setText("May I?");
        detail.findViewById(R.id.send_layout).performClick();
        // The server's refusal message is shown in a dialog, and the topic still holds only the
        // author's message.
        waitForDialog("You may not post in this topic.");
        assertEquals(1, messages(topic).size());
    }

    @Test
    public void aTagPutOnAMessageShowsOnItLiveAndOpensTheMessagesTags() {
        JsonObject topic = newTopic("Rigging", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "The rope is frayed");
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, "Rigging");
        tap(book, "Rigging");
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), "The rope is frayed"), 60000);
        // The message shows no tag heading before it is tagged.
        assertFalse(shows(detail, "#Topic area"));

        // The author tags the message through the API; the tag then shows live under the "#Topic
        // area" heading as Safety.
        tagAsAuthor(id(messages(topic).get(0).getAsJsonObject()), 1401, 1402);
        host.until(() -> shows(detail, "#Topic area\nSafety"), 60000);
        // Tapping the tag opens the tags screen.
        tap(detail, "Safety");
        host.waitFor(ViewTagsActivity.class);
    }
}
