/*
 * Robolectric tests that drive the reader's view of a community topic against the in-process
 * server held by AppHost: message long-press menus, photo, video and file uploads, attachments
 * taken from storage, video encoding updates and search inside a topic. Each test creates a topic
 * straight in the server's data, has the author post through the API, and then opens the topic as
 * the reader with openTopic, which goes through the book's community tab. Activities the app
 * starts are read from Robolectric's queue with nextStarted. The server's data is read or changed
 * inside synchronized(AppHost.server), and messages() hands back deep copies taken under that
 * lock.
 */
package com.solvoto.devel.community;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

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
import com.solvoto.devel.activity.tags.ViewTagsActivity;
import com.solvoto.devel.adapter.CommunityTopicMessagesRecyclerAdapter;
import com.solvoto.devel.apiv3Services.V3CommunityService;
import com.solvoto.devel.model.search.SearchFilterModel;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommunityActionsTest extends CommunityTestBase {

    /**
     * Removes and returns the next intent Robolectric recorded as started, or null when none is
     * queued. Calling it once before an action drains an older intent, so the following call
     * returns the intent that action started.
     */
    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Signs in as the reader and opens the book's community tab until the topic's row shows. It
     * then taps the row and waits up to 60 s for the top activity to show waitFor. It returns the
     * paging activity, while the text check runs on whatever activity is on top.
     */
    CommunityTopicDetailPagingActivity openTopic(String title, String waitFor) {
        BookDetailPagingActivity book = openCommunity(READER, READER_PASSWORD, READER_ID, title);
        tap(book, title);
        CommunityTopicDetailPagingActivity detail = host.waitFor(CommunityTopicDetailPagingActivity.class);
        host.until(() -> shows(host.top(), waitFor), 60000);
        return detail;
    }

    @Test
    public void aMessagesMenuCopiesItsTextAndTagsItAndItsAuthorOpensTheirContact() {
        // The author owns the topic and both users are members.
        JsonObject topic = newTopic("Tools", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Bring the torque wrench");
        // The text post is the only message, so index 0 holds its id; the array is a copy, so
        // reading it needs no lock.
        int messageId = id(messages(topic).get(0).getAsJsonObject());
        CommunityTopicDetailPagingActivity detail = openTopic("Tools", "Bring the torque wrench");
        RecyclerView list = listOf(detail, CommunityTopicMessagesRecyclerAdapter.class);

        // popupItems ends every title with a newline, so the string fixes both the items and their
        // order.
        findText(list, "Bring the torque wrench").performLongClick();
        assertEquals("Add Tag\nCopy Text\n", popupItems());
        tapPopupItem("Copy Text");
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Bring the torque wrench", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Drains any intent started earlier, so that the intent read after Add Tag is the one it
        // started.
        nextStarted();
        findText(list, "Bring the torque wrench").performLongClick();
        tapPopupItem("Add Tag");
        Intent tag = nextStarted();
        assertEquals(AddTagActivity.class.getName(), tag.getComponent().getClassName());
        // The tag screen receives the message id as entityId; the 0 default would show up as a
        // mismatch if the extra were missing.
        assertEquals(messageId, tag.getIntExtra("entityId", 0));

        // tapIn climbs from the author's name to the nearest ancestor with a click listener and
        // clicks that ancestor.
        tapIn(list, "Alex Author");
        Intent contact = nextStarted();
        assertEquals(ContactDetailsPagingActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(AUTHOR_ID, contact.getIntExtra("userId", 0));
    }

    /**
     * Depth-first search for the first TextView whose text contains part. Unlike findText, it
     * needs no exact match and does not skip hidden views. It returns null when nothing matches.
     */
    static TextView textContaining(View view, String part) {
        if (view instanceof TextView && String.valueOf(((TextView) view).getText()).contains(part)) return (TextView) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = textContaining(((android.view.ViewGroup) view).getChildAt(i), part);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Under the server lock, scans book 1's storage array for the item with this owner and name.
     * It returns a deep copy, so the caller can read it after the lock is released, or null when
     * no item matches.
     */
    static JsonObject storedItemOf(int userId, String name) {
        synchronized (AppHost.server) {
            for (com.google.gson.JsonElement e : book().getAsJsonArray("storage")) {
                JsonObject item = e.getAsJsonObject();
                if (item.get("userId").getAsInt() == userId && name.equals(item.get("name").getAsString())) return item.deepCopy();
            }
            return null;
        }
    }

    @Test
    public void aMessagesMenuShowsItsTagsSavesItsFileToStorageAndAMentionOpensTheContact() {
        JsonObject topic = newTopic("Drawings", AUTHOR_ID, READER_ID, AUTHOR_ID);
        // The file post has empty text and a 3-byte body, so message 0 is the file and message 1
        // is the text with the mention.
        postFileAs(AUTHOR_ID, topic, "plan.pdf", "application/pdf");
        postAs(AUTHOR_ID, topic, "@rileyreader please check the plan");
        int fileMessage = id(messages(topic).get(0).getAsJsonObject());
        // Tags the file message through the API as the author, which is what brings View Tags into
        // its menu below.
        tagAsAuthor(fileMessage, 1401, 1403);
        CommunityTopicDetailPagingActivity detail = openTopic("Drawings", "plan.pdf");
        RecyclerView list = listOf(detail, CommunityTopicMessagesRecyclerAdapter.class);
        // The file's row may be bound after the topic's first text shows, so the test waits for it
        // separately.
        host.until(() -> textContaining(list, "plan.pdf") != null, 20000);

        // Climbs from the filename to the row's root_layout, since the long press is taken by the
        // row's message_container rather than by the text.
        View row = textContaining(list, "plan.pdf");
        while (row.getId() != R.id.root_layout) row = (View) row.getParent();
        row.findViewById(R.id.message_container).performLongClick();
        // A tagged file message offers three items in this order, where the plain text message
        // offered two.
        assertEquals("Add Tag\nView Tags\nSave to Storage\n", popupItems());
        tapPopupItem("View Tags");
        ViewTagsActivity tags = host.waitFor(ViewTagsActivity.class);
        host.until(() -> shows(tags, "Tools") && shows(tags, "Alex Author"), 20000);
        tags.finish();
        // Finishing the tags screen must bring the topic screen back to the top before its list is
        // used again.
        host.until(() -> host.top() == detail, 20000);

        // The row is looked up again from the list instead of reusing the view found before the
        // tags screen opened.
        row = textContaining(list, "plan.pdf");
        while (row.getId() != R.id.root_layout) row = (View) row.getParent();
        row.findViewById(R.id.message_container).performLongClick();
        tapPopupItem("Save to Storage");
        StorageItemNavigatorActivity storage = host.waitFor(StorageItemNavigatorActivity.class);
        // The storage screen's fragment must be in its container before the toolbar's move action
        // is performed. The wait that follows shows that this action stores the file for the
        // reader.
        host.until(() -> storage.getSupportFragmentManager().findFragmentById(R.id.container) != null, 20000);
        ((Toolbar) storage.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.move, 0);
        host.until(() -> storedItemOf(READER_ID, "plan.pdf") != null, 20000);
        // The saved item keeps the attachment's kind: a PDF message becomes a FILE item.
        assertEquals("FILE", storedItemOf(READER_ID, "plan.pdf").get("type").getAsString());
        host.until(() -> host.top() == detail, 20000);
        // After saving, the app returns to the topic and shows the success toast.
        assertEquals(detail.getString(R.string.storage_save_attachment_successful), ShadowToast.getTextOfLatestToast());

        TextView mention = textContaining(list, "please check the plan");
        nextStarted();
        // The mention is a Spanned text; its first ClickableSpan is clicked directly with the
        // mention's view.
        Spanned text = (Spanned) mention.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(mention);
        Intent contact = nextStarted();
        assertEquals(ContactDetailsPagingActivity.class.getName(), contact.getComponent().getClassName());
        // The @rileyreader mention opens the reader's own contact.
        assertEquals(READER_ID, contact.getIntExtra("userId", 0));
    }

    @Test
    public void aPickedPhotoUploadsWithItsProgressAndAFilePickedMeanwhileWaits() {
        JsonObject topic = newTopic("Site photos", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Send pictures of the damage");
        // The storage permission is granted up front, before any picker is asked for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        byte[] photo = new byte[5000];
        // otherApps answers an intent action with a result intent. ACTION_PICK returns a 5000-byte
        // JPEG, and ACTION_GET_CONTENT returns a 3-byte PDF.
        host.otherApps.put(Intent.ACTION_PICK, asked -> new Intent().setData(AppHost.offeredFile("damage.jpg", "image/jpeg", photo)));
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("report.pdf", "application/pdf", new byte[]{1, 2, 3})));
        CommunityTopicDetailPagingActivity detail = openTopic("Site photos", "Send pictures of the damage");
        View uploading = detail.findViewById(R.id.media_loading_layout);
        TextView progress = (TextView) detail.findViewById(R.id.upload_name);

        // The photo's answer leaves the server only once the topic's update, pushed before it,
        // has brought the photo to the list.
        MockWebServer web = ReflectionHelpers.getField(AppHost.server, "server");
        // Reflection takes the MockWebServer and its current dispatcher, so the wrapper below can
        // delegate to it and be swapped back later.
        Dispatcher stub = ReflectionHelpers.getField(web, "dispatcher");
        CountDownLatch shown = new CountDownLatch(1);
        web.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                // The stub handles the request first, so the message is stored before the answer
                // is held on the latch. Only the /messages/add answer is held; every other request
                // is answered at once.
                MockResponse answer = stub.dispatch(request);
                if (request.getPath().contains("/messages/add")) shown.await();
                return answer;
            }
        });
        try {
            // The server holds its answer to the photo back, so the upload is still running.
            synchronized (AppHost.server) {
                detail.findViewById(R.id.select_media).performClick();
                tapPopupItem("Photo");
                // The progress reaches 100% once the bytes are sent, yet the upload counts as
                // running because its answer is being held.
                host.until(() -> "Uploading damage.jpg (100%)".equals(String.valueOf(progress.getText())), 20000);
                assertTrue(uploading.isShown());
                // Picking a file while the upload runs must bring up the upload-in-progress
                // dialog; the count of 2 checked later shows the file was not sent.
                detail.findViewById(R.id.attach_item).performClick();
                tapPopupItem("File");
                waitForDialog(detail.getString(R.string.community_upload_in_progress));
            }
            // Outside the lock, the stored photo makes the topic's second message.
            host.until(() -> messages(topic).size() == 2, 20000);
            int photoId = id(messages(topic).get(1).getAsJsonObject());
            CommunityTopicMessagesRecyclerAdapter adapter = (CommunityTopicMessagesRecyclerAdapter) listOf(detail, CommunityTopicMessagesRecyclerAdapter.class).getAdapter();
            // The photo reaching the list through the push, at a position after the first message,
            // is the condition the held answer waits for.
            host.until(() -> adapter.getMessagePosition(photoId) > 0, 20000);
        } finally {
            // Releases the held answer and restores the original dispatcher even when a wait
            // fails, so later requests are not blocked.
            shown.countDown();
            web.setDispatcher(stub);
        }
        JsonObject attachment = messages(topic).get(1).getAsJsonObject().getAsJsonObject("attachment");
        assertEquals("IMAGE", attachment.get("type").getAsString());
        assertEquals("damage.jpg", attachment.get("title").getAsString());
        // The stored size matches the 5000 picked bytes.
        assertEquals(5000, attachment.get("fileSize").getAsInt());
        host.until(() -> !uploading.isShown(), 20000);
        // The file picked during the upload was neither queued nor sent afterwards.
        assertEquals(2, messages(topic).size());

        // Once the upload has finished, the same pick sends the file as the third message.
        detail.findViewById(R.id.attach_item).performClick();
        tapPopupItem("File");
        host.until(() -> messages(topic).size() == 3, 20000);
        attachment = messages(topic).get(2).getAsJsonObject().getAsJsonObject("attachment");
        assertEquals("FILE", attachment.get("type").getAsString());
        assertEquals("report.pdf", attachment.get("title").getAsString());
    }

    @Test
    public void aFileIsSentOnceAPhotosUploadIsAnsweredBeforeItsProgressIsShown() throws Exception {
        JsonObject topic = newTopic("Site plans", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Send the plans");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.otherApps.put(Intent.ACTION_PICK, asked -> new Intent().setData(AppHost.offeredFile("plan.jpg", "image/jpeg", new byte[5000])));
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("notes.pdf", "application/pdf", new byte[]{1, 2, 3})));
        CommunityTopicDetailPagingActivity detail = openTopic("Site plans", "Send the plans");
        // Reflection reads the community service's OkHttp client, so the test can watch its
        // running calls.
        okhttp3.Dispatcher calls = ((okhttp3.OkHttpClient) ReflectionHelpers.getField(V3CommunityService.getInstance(detail), "client")).dispatcher();
        // True while any running call's path ends in /messages/add, which is the upload.
        Callable<Boolean> uploading = () -> {
            for (okhttp3.Call call : calls.runningCalls())
                if (call.request().url().encodedPath().endsWith("/messages/add")) return true;
            return false;
        };

        // The looper stays still while the photo goes up, so its answer is handled before the
        // progress the upload reported.
        detail.findViewById(R.id.select_media).performClick();
        tapPopupItem("Photo");
        host.until(uploading, 20000);
        // Polls in 20 ms steps, at most 1000 times (about 20 s), until the upload call has
        // finished, without calling host.until in between.
        for (int i = 0; uploading.call() && i < 1000; i++) Thread.sleep(20);
        // host.until then lets the queued work run and waits for the photo to be stored.
        host.until(() -> messages(topic).size() == 2, 20000);

        // The file must still be sent, which shows that an answer handled before its progress does
        // not leave the upload counted as running.
        detail.findViewById(R.id.attach_item).performClick();
        tapPopupItem("File");
        host.until(() -> messages(topic).size() == 3, 20000);
        assertEquals("notes.pdf", messages(topic).get(2).getAsJsonObject().getAsJsonObject("attachment").get("title").getAsString());
    }

    @Test
    public void aPickedVideoIsSentAsAVideo() {
        JsonObject topic = newTopic("Site videos", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Film the crane test");
        // Camera and audio are granted along with storage for the video path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        host.otherApps.put(Intent.ACTION_PICK, asked -> new Intent().setData(AppHost.offeredFile("crane.mp4", "video/mp4", new byte[]{0, 0, 0, 24})));
        CommunityTopicDetailPagingActivity detail = openTopic("Site videos", "Film the crane test");

        detail.findViewById(R.id.select_media).performClick();
        tapPopupItem("Video");
        // The picked video is stored as message 1 with type VIDEO.
        host.until(() -> messages(topic).size() == 2, 20000);
        JsonObject attachment = messages(topic).get(1).getAsJsonObject().getAsJsonObject("attachment");
        assertEquals("VIDEO", attachment.get("type").getAsString());
        assertEquals("crane.mp4", attachment.get("title").getAsString());
    }

    @Test
    public void aSentVideoPlaysItsEncodedVersionOnceTheServerReportsTheMediaUpdated() {
        JsonObject topic = newTopic("Hoist clips", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Film the hoist");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        host.otherApps.put(Intent.ACTION_PICK, asked -> new Intent().setData(AppHost.offeredFile("hoist.mp4", "video/mp4", new byte[]{0, 0, 0, 24})));
        CommunityTopicDetailPagingActivity detail = openTopic("Hoist clips", "Film the hoist");
        detail.findViewById(R.id.select_media).performClick();
        tapPopupItem("Video");
        // The test waits for both the stored message and the video's container in the topic view.
        host.until(() -> messages(topic).size() == 2 && detail.findViewById(R.id.video_container_layout) != null, 20000);
        JsonObject video = messages(topic).get(1).getAsJsonObject().getAsJsonObject("attachment");
        nextStarted();
        // Before any encoding, tapping the video plays the attachment's own url, passed as
        // attachmentPath.
        detail.findViewById(R.id.video_container_layout).performClick();
        assertEquals(video.get("url").getAsString(), nextStarted().getStringExtra("attachmentPath"));

        String encoded = AppHost.server.url() + "/files/seed/hoist-720.mp4";
        synchronized (AppHost.server) {
            // Edits the server's stored attachment rather than the copy in video: it adds one
            // variation with the encoded url and marks transcoding COMPLETE.
            JsonObject stored = topic.getAsJsonArray("messages").get(1).getAsJsonObject().getAsJsonObject("attachment");
            JsonObject variation = new JsonObject();
            variation.addProperty("url", encoded);
            JsonArray variations = new JsonArray();
            variations.add(variation);
            stored.add("variations", variations);
            stored.addProperty("transcodingState", "COMPLETE");
        }
        // The push body carries only the media id; the new url has to come from the stored
        // attachment.
        JsonObject update = new JsonObject();
        update.add("mediaId", video.get("id"));
        // The app subscribes to the video's encoding as its post is answered; the push waits for that.
        host.until(() -> {
            // Each round pushes the update again, idles, taps the video and reads the viewer
            // intent. It stops once the intent carries the encoded url, so a push sent before the
            // app listens is simply repeated.
            AppHost.server.pushToMedia(video.get("id").getAsInt(), "s/media/updated", update);
            AppHost.idle();
            detail.findViewById(R.id.video_container_layout).performClick();
            Intent viewer = nextStarted();
            return viewer != null && encoded.equals(viewer.getStringExtra("attachmentPath"));
        }, 20000);
    }

    @Test
    public void aStoredItemIsPostedAsTheMessagesAttachment() {
        JsonObject topic = newTopic("Checklists", AUTHOR_ID, READER_ID, AUTHOR_ID);
        postAs(AUTHOR_ID, topic, "Please share the checklist");
        int itemId;
        JsonObject item;
        synchronized (AppHost.server) {
            // Under the lock, the test seeds a FILE storage item for the reader. The item and its
            // attachment share one fresh id, and the attachment's url and thumbnail point to a
            // seed file.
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
        // Only the picker's class is checked; its result is fed in by hand below.
        Intent picker = nextStarted();
        assertEquals(StorageItemNavigatorActivity.class.getName(), picker.getComponent().getClassName());
        // The storage picker (its own area) hands back the chosen item as it finishes.
        Fragment messages = null;
        // Finds the topic's message fragment among the screen's fragments, then calls
        // onActivityResult on it with request code 6 and the book and item ids, as the picker
        // would return them.
        for (Fragment f : detail.getSupportFragmentManager().getFragments())
            if (f instanceof CommunityTopicMessageActivity.CommunityTopicMessageFragment) messages = f;
        messages.onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("bookId", BOOK).putExtra("attachmentId", itemId));

        host.until(() -> messages(topic).size() == 2, 60000);
        JsonObject stored = messages(topic).get(1).getAsJsonObject();
        // The posted message's attachment id is the storage item's id.
        assertEquals(itemId, stored.getAsJsonObject("attachment").get("id").getAsInt());
        host.until(() -> shows(host.top(), "checklist.pdf"), 60000);
        // Removes the seeded item from the shared server data; this runs only when every step
        // above has passed.
        synchronized (AppHost.server) {
            book().getAsJsonArray("storage").remove(item);
        }
    }

    @Test
    public void searchInTheTopicFindsAMessageAndItOpensAmongItsNeighboursHighlighted() {
        JsonObject topic = newTopic("Inspections", AUTHOR_ID, READER_ID, AUTHOR_ID);
        // Posts five messages, Inspection 1 to 5.
        for (int i = 1; i <= 5; i++) postAs(AUTHOR_ID, topic, "Inspection " + i);
        JsonObject elsewhere = newTopic("Other inspections", AUTHOR_ID, READER_ID, AUTHOR_ID);
        // Another topic also holds a match for "inspection 3"; it must not appear in the results.
        postAs(AUTHOR_ID, elsewhere, "Inspection 3 of the crane");
        CommunityTopicDetailPagingActivity detail = openTopic("Inspections", "Inspection 5");

        ((Toolbar) detail.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search_action, 0);
        SearchActivity search = host.waitFor(SearchActivity.class);
        @SuppressWarnings("unchecked")
        ArrayList<SearchFilterModel> filters = (ArrayList<SearchFilterModel>) search.getIntent().getSerializableExtra("searchFilters");
        assertEquals(3, filters.size());
        SearchView query = (SearchView) ((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_action).getActionView();
        // The second argument submits the query at once.
        query.setQuery("inspection 3", true);
        host.until(() -> shows(search, "Community Message"), 60000);
        // The hit shows its text above the Community Message label, and the other topic's match is
        // absent, so the search is limited to this topic.
        assertTrue(shows(search, "Inspection 3\nCommunity Message"));
        assertFalse(shows(search, "of the crane"));

        tap(search, "Inspection 3");
        Activity hit = host.waitFor(CommunityTopicMessageActivity.class);
        // The hit opens with its neighbours loaded around it: both Inspection 1 and Inspection 5
        // show.
        host.until(() -> shows(hit, "Inspection 3") && shows(hit, "Inspection 1") && shows(hit, "Inspection 5"), 60000);
        assertEquals("Search in Inspections", String.valueOf(((android.support.v7.app.AppCompatActivity) hit).getSupportActionBar().getTitle()));
        // The search view of the topic hides the bottom bar.
        assertFalse(hit.findViewById(R.id.bottom_bar_layout).isShown());
        // The hit's row has a background other than white, while a neighbour's row stays white.
        // Both casts expect a ColorDrawable background.
        View row = findText(hit.getWindow().getDecorView(), "Inspection 3");
        while (row.getId() != R.id.root_layout) row = (View) row.getParent();
        assertNotEquals(Color.WHITE, ((ColorDrawable) row.getBackground()).getColor());
        View other = findText(hit.getWindow().getDecorView(), "Inspection 1");
        while (other.getId() != R.id.root_layout) other = (View) other.getParent();
        assertEquals(Color.WHITE, ((ColorDrawable) other.getBackground()).getColor());
    }
}
