/*
 * Robolectric test of an author adding a page with an attached file. The test drives the add-page
 * screen, an answered file-picker request and the completion dialog. It then checks the result in
 * two places: storedPage reads the page from the stub server's book JSON, and the new page screen
 * must show the file.
 */
package com.solvoto.devel.book;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.AddBookPageActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookPageDetailActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

public class BookPageAddTest extends BookScreens {

    static JsonObject storedPage(String title) {
        // Walks every chapter's pages in order and returns the first whose title matches exactly,
        // or null when none does, which the test asserts against.
        for (JsonElement c : AppHost.server.book(FIELD_GUIDE).getAsJsonObject("parts").getAsJsonObject("content").getAsJsonArray("chapters"))
            for (JsonElement p : c.getAsJsonObject().getAsJsonArray("pages"))
                if (title.equals(p.getAsJsonObject().get("title").getAsString())) return p.getAsJsonObject();
        return null;
    }

    @Test
    public void anAuthorAddsAPageWithAFileWhichIsUploadedAndShownOnThePage() {
        BookDetailPagingActivity book = openFieldGuide(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, 1);
        host.settle(4000);
        menu(book, R.id.more);
        dialogView().findViewById(R.id.create_page).performClick();
        AddBookPageActivity add = host.waitFor(AddBookPageActivity.class);
        AppHost.idle();
        ((TextView) add.findViewById(R.id.page_title)).setText("Ladder rules");

        // The bytes start like a PDF header and are offered as application/pdf; the later checks
        // use only the file name.
        byte[] rules = "%PDF-1.4 ladder rules".getBytes();
        // Storage permissions are granted before the tap so picking the file is not stopped by a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // When the app asks another app for content, the host answers with an intent whose data is
        // the offered file's URI.
        host.otherApps.put(Intent.ACTION_GET_CONTENT, asked -> new Intent().setData(AppHost.offeredFile("ladder-rules.pdf", "application/pdf", rules)));
        add.findViewById(R.id.add_files).performClick();
        host.until(() -> findText(add.getWindow().getDecorView(), "ladder-rules.pdf") != null, 10000);

        menu(add, R.id.save);
        String done = add.getString(R.string.add_book_page_media_complete);
        // The long timeout covers saving the page and uploading its file before the dialog with
        // add_book_page_media_complete shows; its positive button leads to the new page.
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(dialogView(), done) != null, 20000);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        host.until(() -> "Ladder rules".equals(title(page)), 20000);
        JsonObject stored = storedPage("Ladder rules");
        assertNotNull(stored);
        // The stored page's first attachment must be titled with the file name.
        assertEquals("ladder-rules.pdf", stored.getAsJsonArray("attachments").get(0).getAsJsonObject().get("title").getAsString());
        host.until(() -> findText(shownPage(page).getView(), "ladder-rules.pdf") != null, 10000);
    }
}
