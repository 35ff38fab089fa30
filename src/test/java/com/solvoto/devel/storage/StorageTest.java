/*
 * Drives the book's storage screens against the stub server: browsing folders with breadcrumbs and
 * back navigation, paging past fifty items, creating, uploading, renaming, moving, archiving,
 * removing, downloading and picking items. Each test seeds its items on the server, mostly through
 * put with a tag so names do not clash with other tests, then opens storage and works through the
 * screens with the inherited helpers and those defined here. Results are checked on screen, in
 * toasts and in the stored server data. Direct edits of the server's data are made while holding
 * the server's lock.
 */
package com.solvoto.devel.storage;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.storage.ArchivedStorageActivity;
import com.solvoto.devel.activity.storage.MyStorageActivity;
import com.solvoto.devel.activity.storage.StorageItemNavigatorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StorageTest extends StorageTestBase {

    /**
     * The last six digits of the nanosecond clock, for example "789012" from 123456789012. Tests
     * add it to item names so that items from different tests can be told apart.
     */
    private static String tag() {
        return String.valueOf(System.nanoTime() % 1000000);
    }

    /** The view of the folder MyStorageActivity shows on top of its stack. */
    private static View top(FragmentActivity activity) {
        // The top folder is the fragment in R.id.container. The method returns null while no
        // fragment is there or its view is not created yet.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment == null ? null : fragment.getView();
    }

    private static boolean topShows(FragmentActivity activity, String text) {
        View view = top(activity);
        return view != null && findText(view, text) != null;
    }

    private static void tapIn(View root, String text) {
        // Fails with the missing text in the message, then clicks the nearest ancestor that has a
        // click listener and runs pending main-thread work.
        View view = findText(root, text);
        if (view == null) throw new AssertionError("no \"" + text + "\"");
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performClick();
        AppHost.idle();
    }

    /** The ancestor of a view that holds a view of that id, and that view. */
    private static View near(View view, int id) {
        while (view.findViewById(id) == null) view = (View) view.getParent();
        // Walks up the parents until an ancestor contains a view with that id, then returns that
        // view. It is used to reach the add button next to a known label.
        return view.findViewById(id);
    }

    private static void pressMenu(Activity activity, int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        AppHost.idle();
    }

    @Test
    public void browseStorageOpensFoldersWithBreadcrumbsAndBackStepsUp() {
        String t = tag();
        // Builds a two-level tree: Trip at the root, holding the Photos folder and a PDF.
        int trip = put("FOLDER", "Trip " + t, 0);
        put("FOLDER", "Photos " + t, trip);
        put("FILE", "plan-" + t + ".pdf", trip);
        BookDetailPagingActivity book = openStorage();
        waitForText(book, "Trip " + t);
        assertTrue(shows(book, "Folders"));

        tap(book, "Trip " + t);
        MyStorageActivity folder = host.waitFor(MyStorageActivity.class);
        host.until(() -> topShows(folder, "plan-" + t + ".pdf"), 20000);
        assertTrue(topShows(folder, "Photos " + t));
        assertTrue(topShows(folder, "Files"));
        // Inside a folder, the breadcrumb shows "My Storage > " and then the current folder's name
        // followed by " ▼".
        assertTrue(shows(folder, "My Storage > "));
        assertTrue(shows(folder, "Trip " + t + " ▼"));

        tapIn(top(folder), "Photos " + t);
        host.until(() -> topShows(folder, "This folder is empty."), 20000);
        assertTrue(shows(folder, "Photos " + t + " ▼"));

        // The first back step returns from Photos to Trip, and the breadcrumb follows.
        folder.onBackPressed();
        host.until(() -> topShows(folder, "plan-" + t + ".pdf"), 20000);
        assertTrue(shows(folder, "Trip " + t + " ▼"));

        // The second back step returns to the root list, which shows Notes and Trip, and the
        // activity stays open.
        folder.onBackPressed();
        host.until(() -> topShows(folder, "Notes"), 20000);
        assertFalse(folder.isFinishing());
        assertTrue(topShows(folder, "Trip " + t));

        // A back step at the root finishes the activity.
        folder.onBackPressed();
        assertTrue(folder.isFinishing());
    }

    @Test
    public void anOpenedFolderShowsNoSpinnerOnceListed() {
        String t = tag();
        // Named to sort after the other tests' folders, whose places in the list it leaves as they were.
        put("FOLDER", "Vault " + t, 0);
        BookDetailPagingActivity book = openStorage();
        waitForText(book, "Vault " + t);
        tap(book, "Vault " + t);
        MyStorageActivity folder = host.waitFor(MyStorageActivity.class);
        host.until(() -> topShows(folder, "This folder is empty."), 20000);
        // Once the empty folder's message is shown, the progress bar must be GONE, not merely
        // INVISIBLE.
        assertEquals(View.GONE, folder.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void pagesPastTheFirstFiftyItemsLoadOnScrolling() {
        String t = tag();
        int big = put("FOLDER", "Archive box " + t, 0);
        // 55 files is more than one page of 50, so a second page is needed.
        for (int i = 0; i < 55; i++) put("FILE", String.format("scan-%02d.pdf", i), big);
        BookDetailPagingActivity book = openStorage();
        waitForText(book, "Archive box " + t);
        tap(book, "Archive box " + t);
        MyStorageActivity folder = host.waitFor(MyStorageActivity.class);
        host.until(() -> topShows(folder, "scan-00.pdf"), 20000);
        RecyclerView list = (RecyclerView) top(folder).findViewById(R.id.list);
        // the files header, 50 files and the loading row
        assertEquals(52, list.getAdapter().getItemCount());

        // Scrolling to the last row, the loading row, requests the next page. Afterwards the count
        // is 56: the files header plus all 55 files, with no loading row left.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.until(() -> list.getAdapter().getItemCount() == 56, 20000);
    }

    @Test
    public void anArchivedFolderLoadsItsItemsPastTheFirstFiftyOnScrolling() {
        String t = tag();
        int zone = put("FOLDER", "Zone " + t, 0);
        for (int i = 0; i < 55; i++) put("FILE", String.format("page-%02d.pdf", i), zone);
        // The same paging must work for an archived folder, which is opened from the Archived tab
        // in a different activity.
        archive(zone);
        BookDetailPagingActivity book = openStorage();
        tap(book, "Archived");
        waitForText(book, "Zone " + t);
        tap(book, "Zone " + t);
        ArchivedStorageActivity folder = host.waitFor(ArchivedStorageActivity.class);
        host.until(() -> topShows(folder, "page-00.pdf"), 20000);
        RecyclerView list = (RecyclerView) top(folder).findViewById(R.id.list);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        host.until(() -> list.getAdapter().getItemCount() == 56, 20000);
    }

    @Test
    public void createFolderFromTheAddSheet() {
        String name = "Receipts " + tag();
        BookDetailPagingActivity book = openStorage();
        int before = storage().size();
        // The add button sits beside the Notes label. Its sheet offers a new folder, and the name
        // is entered in a dialog.
        near(need(book, "Notes"), R.id.fab).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.new_folder).performClick();
        AppHost.idle();
        // An empty name must not create anything, so the stored item count stays where it was.
        enter("");
        host.until(() -> true, 1000);
        assertEquals(before, storage().size());

        near(need(book, "Notes"), R.id.fab).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.new_folder).performClick();
        AppHost.idle();
        enter(name);
        waitForText(book, name);
        JsonObject stored = storedByName(name);
        assertEquals("FOLDER", stored.get("type").getAsString());
        // A folder created at the root is stored as type FOLDER with folderId 0.
        assertEquals(0, stored.get("folderId").getAsInt());
    }

    /** Plays the file picker's part: names a picked file (its content is registered with the resolver). */
    public static class PickedFiles extends ContentProvider {
        @Override public boolean onCreate() { return true; }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row holding only the display name, taken from the URI's last path segment, so
            // the upload is named after the picked file.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }

        @Override public String getType(Uri uri) { return "text/plain"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /** Opens storage and picks the file of that name to upload, its content read from the stream. */
    private BookDetailPagingActivity upload(String name, InputStream content) {
        // Registers the provider under the URI's authority, gives the shadow resolver the stream
        // to return for that URI, and grants the storage permission before opening storage.
        Uri uri = Uri.parse("content://com.solvoto.devel.test.files/" + name);
        Robolectric.setupContentProvider(PickedFiles.class, "com.solvoto.devel.test.files");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, content);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookDetailPagingActivity book = openStorage();

        near(need(book, "Notes"), R.id.fab).performClick();
        AppHost.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.upload).performClick();
        AppHost.idle();
        // The upload option starts a chooser for a result. The test takes the chooser from the
        // activity's queue, also takes the next activity started on the application, and checks
        // that the intent is ACTION_CHOOSER.
        ShadowActivity.IntentForResult chooser = shadowOf(book).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());

        Intent picked = new Intent().setData(uri);
        // Delivers the picked URI as the chooser's result, as if the user had chosen that file.
        shadowOf(book).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
        return book;
    }

    @Test
    public void uploadFileFromTheAddSheet() throws Exception {
        String name = "notes-" + tag() + ".txt";
        BookDetailPagingActivity book = upload(name, new ByteArrayInputStream("Bring gloves.".getBytes("UTF-8")));
        waitForText(book, name);
        JsonObject stored = storedByName(name);
        assertEquals("FILE", stored.get("type").getAsString());
        String url = stored.getAsJsonObject("attachment").get("url").getAsString();
        // Fetching the stored attachment's URL must return exactly the uploaded text, so the
        // content reached the server unchanged.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals("Bring gloves.", response.body().string());
        }
    }

    @Test
    public void aFileWhoseReadingFailsMidwayIsNotUploaded() {
        String name = "torn-" + tag() + ".txt";
        BookDetailPagingActivity book = upload(name, new InputStream() {
            private int left = 3000;

            @Override public int read() throws IOException {
                // Returns 3000 'x' bytes, one per read, while left counts down from 3000 to 1. The
                // next read throws, so the failure comes partway through the file.
                if (left-- <= 0) throw new IOException("The card was removed.");
                return 'x';
            }
        });
        // A failed read shows the attachment-not-supported toast, and no item with that name
        // reaches the server.
        assertEquals(book.getString(R.string.media_footer_attachment_not_supported), ShadowToast.getTextOfLatestToast());
        host.until(() -> true, 1000);
        assertNull(storedByName(name));
    }

    @Test
    public void aStoredFileWithoutAttachmentLeavesTheGridShowing() {
        String t = tag();
        // Two files in the root. The first loses its attachment on the server, and the second
        // appearing shows that the list still renders past the bare item.
        int bare = put("FILE", "zinc-" + t + "-a.txt", 0);
        put("FILE", "zinc-" + t + "-b.txt", 0);
        synchronized (AppHost.server) {
            StubServer.find(storage(), "id", bare).remove("attachment");
        }
        BookDetailPagingActivity book = openStorage();
        waitForText(book, "zinc-" + t + "-b.txt");
    }

    /** Whether every row listed whose name starts so shows a picture, or, when not shown, none does. */
    private static boolean pictures(RecyclerView list, String prefix, boolean shown) {
        // Only rows currently attached to the list are checked. A row with no name view is
        // skipped, and a row counts against the result when having a drawable does not match
        // shown.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.name);
            ImageView picture = (ImageView) list.getChildAt(i).findViewById(R.id.media_thumbnail);
            if (name != null && name.getText().toString().startsWith(prefix) && (picture.getDrawable() != null) != shown) return false;
        }
        return true;
    }

    @Test
    public void aPickerRowReusedForAPlainFileShowsNoPicture() {
        String t = tag();
        // Twelve images marked IMAGE on the server and twelve plain PDFs in one folder, so PDF
        // rows appear below the images and reuse rows that showed pictures.
        int album = put("FOLDER", "Yard " + t, 0);
        for (int i = 0; i < 12; i++) {
            int photo = put("FILE", String.format("a-%02d.png", i), album);
            synchronized (AppHost.server) {
                StubServer.find(storage(), "id", photo).getAsJsonObject("attachment").addProperty("type", "IMAGE");
            }
        }
        for (int i = 0; i < 12; i++) put("FILE", String.format("b-%02d.pdf", i), album);
        answerProfile();
        Activity home = signIn(READER, READER_PASSWORD);
        // The picker is opened directly in attach mode for the book, starting at the root.
        Intent intent = StorageItemNavigatorActivity.makeIntent(home, BOOK, 0, 0, home.getString(R.string.storage_attach_item_title), false, false);
        StorageItemNavigatorActivity picker = (StorageItemNavigatorActivity) host.start(intent);
        waitForText(picker, "Yard " + t);
        tap(picker, "Yard " + t);
        waitForText(picker, "a-00.png");
        View view = need(picker, "a-00.png");
        while (!(view instanceof RecyclerView)) view = (View) view.getParent();
        RecyclerView list = (RecyclerView) view;
        // The images must show their thumbnails before scrolling starts, so that reused rows carry
        // a picture with them.
        host.until(() -> pictures(list, "a-", true), 20000);

        // Scrolled a little at a time, as a finger does, so rows leaving the top are reused below.
        host.until(() -> {
            list.scrollBy(0, 40);
            return findText(list, "b-11.pdf") != null;
        }, 20000);
        assertTrue(pictures(list, "b-", false));
    }

    @Test
    public void renameAnItemAndTheFolderShown() {
        String t = tag();
        int id = put("FOLDER", "Draft " + t, 0);
        BookDetailPagingActivity book = openStorage();
        waitForText(book, "Draft " + t);
        itemOption(book, "Draft " + t, "Rename");
        // The rename dialog opens filled with the current name.
        assertEquals("Draft " + t, dialog().getInputEditText().getText().toString());
        enter("Final " + t);
        waitForText(book, "Final " + t);
        assertEquals("Final " + t, stored(id).get("name").getAsString());

        tap(book, "Final " + t);
        MyStorageActivity folder = host.waitFor(MyStorageActivity.class);
        host.until(() -> topShows(folder, "This folder is empty."), 20000);
        // The folder can also be renamed from its breadcrumb: the " ▼" entry opens a sheet with a
        // rename option, and the breadcrumb then shows the new name.
        tap(folder, "Final " + t + " ▼");
        ShadowDialog.getLatestDialog().findViewById(R.id.rename).performClick();
        AppHost.idle();
        enter("Signed " + t);
        waitForText(folder, "Signed " + t + " ▼");
        assertEquals("Signed " + t, stored(id).get("name").getAsString());
    }

    @Test
    public void moveAnItemIntoAFolder() {
        String t = tag();
        int dest = put("FOLDER", "Dest " + t, 0);
        int memo = put("FILE", "memo-" + t + ".txt", 0);
        BookDetailPagingActivity book = openStorage();
        waitForText(book, "memo-" + t + ".txt");

        itemOption(book, "memo-" + t + ".txt", "Move");
        StorageItemNavigatorActivity picker = host.waitFor(StorageItemNavigatorActivity.class);
        waitForText(picker, "Dest " + t);
        // The picker does not list the item being moved, only places it could go. Inside Dest it
        // shows that there are no folders.
        assertFalse(shows(picker, "memo-" + t + ".txt"));
        tap(picker, "Dest " + t);
        waitForText(picker, "There are no folders here.");
        assertTrue(shows(picker, "Dest " + t + " ▼"));
        pressMenu(picker, R.id.move);
        host.until(() -> picker.isDestroyed(), 20000);
        assertEquals("The item has been moved.", ShadowToast.getTextOfLatestToast());
        // After the move the file's folderId is Dest's id, and the storage list drops the file
        // while still showing Dest.
        assertEquals(dest, stored(memo).get("folderId").getAsInt());
        host.until(() -> !shows(book, "memo-" + t + ".txt") && shows(book, "Dest " + t), 20000);

        itemOption(book, "Dest " + t, "Move");
        StorageItemNavigatorActivity again = host.waitFor(StorageItemNavigatorActivity.class);
        waitForText(again, "Dest " + t);
        tap(again, "Dest " + t);
        waitForText(again, "Dest " + t + " ▼");
        pressMenu(again, R.id.move);
        // Moving a folder into itself is refused with an error, and its folderId stays 0.
        waitForError("A folder can't be moved into itself.");
        assertEquals(0, stored(dest).get("folderId").getAsInt());
    }

    @Test
    public void archiveAnItemAfterConfirming() {
        String name = "old-" + tag() + ".txt";
        int id = put("FILE", name, 0);
        BookDetailPagingActivity book = openStorage();
        waitForText(book, name);
        itemOption(book, name, "Archive");
        // Archiving asks for confirmation in a dialog titled "Archive Item". Once confirmed, the
        // item leaves the list and is stored with archived true.
        assertEquals("Archive Item", dialog().getTitleView().getText().toString());
        confirm();
        host.until(() -> !shows(book, name), 20000);
        assertEquals("The item has been archived.", ShadowToast.getTextOfLatestToast());
        assertTrue(stored(id).get("archived").getAsBoolean());
    }

    @Test
    public void archivedItemsCanBeUnarchivedOrRemoved() {
        String t = tag();
        int box = put("FOLDER", "Box " + t, 0);
        int inside = put("FILE", "inside-" + t + ".txt", box);
        int letter = put("FILE", "letter-" + t + ".txt", 0);
        archive(box);
        archive(letter);
        BookDetailPagingActivity book = openStorage();
        // Archived items are not listed under My Storage until the Archived tab is chosen.
        assertFalse(shows(book, "Box " + t));
        tap(book, "Archived");
        waitForText(book, "letter-" + t + ".txt");
        assertTrue(shows(book, "Box " + t));

        itemOption(book, "letter-" + t + ".txt", "Unarchive");
        confirm();
        host.until(() -> !shows(book, "letter-" + t + ".txt"), 20000);
        assertFalse(stored(letter).get("archived").getAsBoolean());

        itemOption(book, "Box " + t, "Remove");
        assertEquals("Remove Item", dialog().getTitleView().getText().toString());
        confirm();
        host.until(() -> !shows(book, "Box " + t), 20000);
        // Removing an archived folder also deletes the file inside it from the server.
        assertNull(stored(box));
        assertNull(stored(inside));

        // The unarchived letter shows up again under My Storage.
        tap(book, "My Storage");
        waitForText(book, "letter-" + t + ".txt");
    }

    @Test
    public void downloadAStoredFile() throws Exception {
        String name = "guide-" + tag() + ".pdf";
        put("FILE", name, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BookDetailPagingActivity book = openStorage();
        waitForText(book, name);
        itemOption(book, name, "Download");
        DownloadManager downloads = (DownloadManager) book.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        DownloadManager.Request request = null;
        // The request id is not known to the test, so it tries ids 0 to 9 and takes the first
        // request found.
        for (long id = 0; request == null && id < 10; id++) request = shadowOf(downloads).getRequest(id);
        Uri uri = shadowOf(request).getUri();
        // The download must point at the seed logo on the stub server. Fetching it confirms that
        // it answers 200 with a PNG content type.
        assertEquals(AppHost.server.url() + "/files/seed/logo.png", uri.toString());
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(uri.toString()).build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("image/png", response.header("Content-Type"));
        }
    }

    @Test
    public void attachAStoredFileHandsBackItsAttachmentId() {
        String t = tag();
        int folder = put("FOLDER", "Pick " + t, 0);
        int file = put("FILE", "pick-" + t + ".txt", folder);
        answerProfile();
        Activity home = signIn(READER, READER_PASSWORD);
        Intent intent = StorageItemNavigatorActivity.makeIntent(home, BOOK, 0, 0, home.getString(R.string.storage_attach_item_title), false, false);
        StorageItemNavigatorActivity picker = (StorageItemNavigatorActivity) host.start(intent);
        waitForText(picker, "Pick " + t);
        // In attach mode the picker has no move item in its menu. Tapping a file finishes it with
        // RESULT_OK.
        assertNull(((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.move));
        tap(picker, "Pick " + t);
        waitForText(picker, "pick-" + t + ".txt");
        tap(picker, "pick-" + t + ".txt");
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The attachment id handed back equals the stored item's id, and the book id comes back
        // with it.
        assertEquals(file, shadowOf(picker).getResultIntent().getIntExtra("attachmentId", 0));
        assertEquals(BOOK, shadowOf(picker).getResultIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void saveAMessageAttachmentToAFolder() {
        String t = tag();
        int folder = put("FOLDER", "Saved " + t, 0);
        int attachmentId;
        // Adds a message carrying an IMAGE attachment to the book's first topic while holding the
        // server's lock. The attachment id comes from the server's id counter.
        synchronized (AppHost.server) {
            attachmentId = AppHost.server.newId();
            JsonObject attachment = new JsonObject();
            attachment.addProperty("id", attachmentId);
            attachment.addProperty("type", "IMAGE");
            attachment.addProperty("title", "site-" + t + ".png");
            attachment.addProperty("url", AppHost.server.url() + "/files/seed/logo.png");
            JsonObject message = new JsonObject();
            message.addProperty("id", AppHost.server.newId());
            message.addProperty("userId", 2);
            message.addProperty("text", "The site plan");
            message.add("attachment", attachment);
            book().getAsJsonArray("topics").get(0).getAsJsonObject().getAsJsonArray("messages").add(message);
        }
        answerProfile();
        Activity home = signIn(READER, READER_PASSWORD);
        // The picker gets the attachment id and true as its last flag, so moving into the chosen
        // folder saves a copy of the attachment there.
        Intent intent = StorageItemNavigatorActivity.makeIntent(home, BOOK, attachmentId, 0, home.getString(R.string.storage_move_folder_title), false, true);
        StorageItemNavigatorActivity picker = (StorageItemNavigatorActivity) host.start(intent);
        waitForText(picker, "Saved " + t);
        tap(picker, "Saved " + t);
        waitForText(picker, "Saved " + t + " ▼");
        pressMenu(picker, R.id.move);
        host.until(() -> picker.isDestroyed(), 20000);
        assertEquals("The attachment has been saved to Storage.", ShadowToast.getTextOfLatestToast());
        // The saved item takes the attachment's title and type and is stored in the chosen folder.
        JsonObject saved = storedByName("site-" + t + ".png");
        assertNotNull(saved);
        assertEquals(folder, saved.get("folderId").getAsInt());
        assertEquals("IMAGE", saved.getAsJsonObject("attachment").get("type").getAsString());

        // An attachment id that does not exist gives "Attachment not found.", and the picker stays
        // open.
        Intent unknown = StorageItemNavigatorActivity.makeIntent(home, BOOK, 999999, 0, home.getString(R.string.storage_move_folder_title), false, true);
        StorageItemNavigatorActivity second = (StorageItemNavigatorActivity) host.start(unknown);
        waitForText(second, "Saved " + t);
        pressMenu(second, R.id.move);
        waitForError("Attachment not found.");
        assertFalse(second.isFinishing());
    }
}
