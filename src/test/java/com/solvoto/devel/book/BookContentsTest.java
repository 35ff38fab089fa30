/*
 * Checks how book SAFETY_BASICS shows its contents. It covers a grid with the configured column
 * count, a tree of chapters that fold and unfold, and an empty list with different messages for a
 * reader and for an author. Tests change the book's stored parts on the stub server before opening
 * it: layout sets the layout and emptyContents drops pages. seedContents resets the server before
 * each test so these changes do not leak between tests. openContents returns only once the book
 * screen is on top with no calls outstanding and the main looper idle.
 */
package com.solvoto.devel.book;

import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;

import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookContentsTest extends BookScreens {
    static final int SAFETY_BASICS = 2;

    static JsonObject parts() {
        return AppHost.server.book(SAFETY_BASICS).getAsJsonObject("parts");
    }

    /**
     * Writes the same value to both type and displayType, together with the column count.
     */
    static void layout(String type, int columns) {
        JsonObject layout = parts().getAsJsonObject("contentConfig").getAsJsonObject("layout");
        layout.addProperty("type", type);
        layout.addProperty("displayType", type);
        layout.addProperty("columnCount", columns);
    }

    BookDetailPagingActivity openContents(HomePagingActivity from) {
        // The book is opened through BookLoadingActivity, so the wait below also covers its
        // hand-off to BookDetailPagingActivity before host.top() is cast.
        host.start(BookLoadingActivity.makeIntent(from, SAFETY_BASICS, 1));
        // The book screen's own book answer may rebuild its tabs: it is handled before the contents are used.
        host.until(() -> host.top() instanceof BookDetailPagingActivity && host.top().findViewById(R.id.list_empty) != null
                && !callsInFlight() && shadowOf(Looper.getMainLooper()).isIdle(), 10000);
        return (BookDetailPagingActivity) host.top();
    }

    /** The tests change book 2's stored contents: each starts from the seed. */
    @Before
    public void seedContents() throws java.io.IOException {
        AppHost.server.reset();
    }

    /**
     * The grid must hide chapter names and use the configured 2 columns as its span count. It is
     * then finished and the home screen awaited before TREE is set and the book reopened. In the
     * tree, tapping "− BASICS" hides the chapter's pages and changes the label to "+ BASICS", and
     * tapping that label shows the pages again.
     */
    @Test
    public void contentsShowAsTilesInAGridOrAsChaptersThatFoldInATree() {
        layout("GRID", 2);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        BookDetailPagingActivity grid = openContents(home);
        View root = grid.getWindow().getDecorView();
        host.until(() -> findText(root, "Protective gear") != null, 10000);
        assertFalse(AppHost.text(grid).contains("BASICS"));
        RecyclerView list = (RecyclerView) grid.findViewById(R.id.list);
        assertEquals(2, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        grid.finish();
        host.waitFor(HomePagingActivity.class);

        layout("TREE", 1);
        BookDetailPagingActivity tree = openContents(home);
        View treeRoot = tree.getWindow().getDecorView();
        host.until(() -> findText(treeRoot, "\u2212 BASICS") != null && findText(treeRoot, "Protective gear") != null, 10000);
        tap(treeRoot, "\u2212 BASICS");
        host.until(() -> findText(treeRoot, "Protective gear") == null && findText(treeRoot, "+ BASICS") != null, 5000);
        tap(treeRoot, "+ BASICS");
        host.until(() -> findText(treeRoot, "Protective gear") != null, 5000);
    }

    void emptyContents() {
        // Both content and contentSummary lose the first chapter's pages, so neither part still
        // lists a page.
        for (String part : new String[]{"content", "contentSummary"}) {
            JsonArray chapters = parts().getAsJsonObject(part).getAsJsonArray("chapters");
            chapters.get(0).getAsJsonObject().add("pages", new JsonArray());
        }
    }

    /**
     * For the same empty book, a reader must be shown empty_content_user.
     */
    @Test
    public void aBookWithoutPagesTellsAReaderThereIsNothingYet() {
        emptyContents();
        BookDetailPagingActivity book = openContents(signIn(READER, READER_PASSWORD));
        host.until(() -> book.findViewById(R.id.list_empty).isShown(), 10000);
        assertTrue(AppHost.text(book).contains(book.getString(R.string.empty_content_user)));
    }

    /**
     * An author must be shown empty_content_author instead of the reader's message.
     */
    @Test
    public void aBookWithoutPagesAsksItsAuthorToAddTheFirst() {
        emptyContents();
        BookDetailPagingActivity book = openContents(signIn(AUTHOR, AUTHOR_PASSWORD));
        host.until(() -> book.findViewById(R.id.list_empty).isShown(), 10000);
        assertTrue(AppHost.text(book).contains(book.getString(R.string.empty_content_author)));
    }
}
