package com.solvoto.devel.community;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicDetailPagingActivity;
import com.solvoto.devel.activity.community.CommunityTopicMessageActivity;
import com.solvoto.devel.activity.contact.ContactDetailsPagingActivity;
import com.solvoto.devel.activity.search.SearchActivity;
import com.solvoto.devel.activity.storage.StorageItemNavigatorActivity;
import com.solvoto.devel.activity.tags.AddTagActivity;
import com.solvoto.devel.adapter.CommunityTopicMessagesRecyclerAdapter;
import com.solvoto.devel.model.search.SearchFilterModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityActionsTest extends CommunityTestBase {

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    CommunityTopicDetailPagingActivity openTopic(String title, String waitFor) {
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, title);
        tap(book, title);
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), waitFor), 60000);
        return detail;
    }

    @Test
    public void aMessagesMenuCopiesItsTextAndTagsItAndItsAuthorOpensTheirContact() {
        JsonObject topic = newTopic("Tools", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Bring the torque wrench");
        int messageId = id(messages(topic).get(0).getAsJsonObject());
        CommunityTopicDetailPagingActivity detail = openTopic("Tools", "Bring the torque wrench");
        RecyclerView list = listOf(detail, CommunityTopicMessagesRecyclerAdapter.class);

        findText(list, "Bring the torque wrench").performLongClick();
        assertEquals("Add Tag\nCopy Text\n", popupItems());
        tapPopupItem("Copy Text");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bring the torque wrench", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        nextStarted();
        findText(list, "Bring the torque wrench").performLongClick();
        tapPopupItem("Add Tag");
        Intent tag = nextStarted();
        assertEquals(AddTagActivity.class.getName(), tag.getComponent().getClassName());
        assertEquals(messageId, tag.getIntExtra("entityId", 0));

        tapIn(list, "Alex Author");
        Intent contact = nextStarted();
        assertEquals(ContactDetailsPagingActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(AUTHOR_ID, contact.getIntExtra("userId", 0));
    }

    @Test
    public void aStoredItemIsPostedAsTheMessagesAttachment() {
        JsonObject topic = newTopic("Checklists", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Please share the checklist");
        int itemId;
        JsonObject item;
        synchronized (AppHost.server) {
            itemId = AppHost.server.newId();
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", itemId);
            attachment.addProperty("type", "FILE");
            attachment.addProperty("title", "checklist.pdf");
            attachment.addProperty("url", AppHost.server.url() + "/files/seed/logo.png");
            JsonObject thumbnail = new JsonObject();
            thumbnail.add("url", attachment.get("url"));
            attachment.add("thumbnail", thumbnail);
            item = new JsonObject();
            item.addProperty("id", itemId);
            item.addProperty("userId", READER_ID);
            item.addProperty("type", "FILE");
            item.addProperty("name", "checklist.pdf");
            item.addProperty("folderId", 0);
            item.add("attachment", attachment);
            book().getAsJsonArray("storage").add(item);
        }
        CommunityTopicDetailPagingActivity detail = openTopic("Checklists", "Please share the checklist");

        detail.findViewById(R.id.attach_item).performClick();
        tapPopupItem("Choose from Storage");
        Intent picker = nextStarted();
        assertEquals(StorageItemNavigatorActivity.class.getName(), picker.getComponent().getClassName());
        // The storage picker (its own area) hands back the chosen item as it finishes.
        Fragment messages = null;
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof CommunityTopicMessageActivity.CommunityTopicMessageFragment) messages = f;
        messages.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("bookId", BOOK).putExtra("attachmentId", itemId));

        host.until(() -> messages(topic).size() == 2, 60000);
        JsonObject stored = messages(topic).get(1).getAsJsonObject();
        assertEquals(itemId, stored.getAsJsonObject("attachment").get("id").getAsInt());
        host.until(() -> shows(host.top(), "checklist.pdf"), 60000);
        synchronized (AppHost.server) {
            book().getAsJsonArray("storage").remove(item);
        }
    }

    @Test
    public void searchOpensWithTheTopicsFiltersAndAHitOpensAmongItsNeighboursHighlighted() {
        JsonObject topic = newTopic("Inspections", AUTHOR_ID, READER_ID, AUTHOR_ID);
        for (int i = 1; i <= 5; i++) postAs(AUTHOR_ID, topic, "Inspection " + i);
        JsonArray all = messages(topic);
        int hitId = id(all.get(2).getAsJsonObject());
        CommunityTopicDetailPagingActivity detail = openTopic("Inspections", "Inspection 5");

        nextStarted();
        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_action, 0);
        Intent search = nextStarted();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<SearchFilterModel> filters = (ArrayList<SearchFilterModel>) search.getSerializableExtra("searchFilters");
        assertEquals(3, filters.size());

        host.start(CommunityTopicMessageActivity.makeIntent(detail, BOOK, COMMUNITY, id(topic), hitId, 0));
        Activity hit = host.waitFor(CommunityTopicMessageActivity.class);
        host.until(() -> shows(hit, "Inspection 3") && shows(hit, "Inspection 1") && shows(hit, "Inspection 5"), 60000);
        assertEquals("Search in Inspections", String.valueOf(((android.support.v7.app.AppCompatActivity) hit).getSupportActionBar().getTitle()));
        assertFalse(hit.findViewById(R.id.bottom_bar_layout).isShown());
        View row = findText(hit.getWindow().getDecorView(), "Inspection 3");
        while (row.getId() != R.id.root_layout) row = (View) row.getParent();
        assertNotEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
        View other = findText(hit.getWindow().getDecorView(), "Inspection 1");
        while (other.getId() != R.id.root_layout) other = (View) other.getParent();
        assertEquals(Color.WHITE, ((ColorDrawable) other.getBackground()).getColor());
    }
}
