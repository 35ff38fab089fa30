/*
 * Exercises the organize-library screen that is reached from the home menu. Each test creates a
 * reader with seeded shelves, edits them through the screen's add button, shelf popup menu and
 * dialogs, saves, and reads the server's stored user record to check shelf order, titles and book
 * ids. organize opens the screen and waits for a known book title, and shelfMenu finds a shelf
 * header row by its text. The cases are a new shelf filled by a drag, name validation with a
 * rename, removal, and where a removed shelf's books go when a general shelf with a null id and
 * title exists.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.library.OrganizeLibraryActivity;
import com.solvoto.devel.dialog.RenameShelfDialogFragment;
import com.solvoto.devel.fragment.LibraryFragment;
import com.solvoto.devel.fragment.OrganizeLibraryFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrganizeTest extends AppTest {

    private OrganizeLibraryActivity organize(HomePagingActivity home) {
        Ui.menu(home, R.id.more);
        // The wait's lambda both searches and clicks. It polls until some dialog fragment (the
        // menu sheet) has a dialog, clicks its organize item, and returns true to end the wait, so
        // the click happens exactly once.
        host.until(() -> {
            for (Fragment f : home.getSupportFragmentManager().getFragments())
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    ((DialogFragment) f).getDialog().findViewById(R.id.organize_library).performClick();
                    return true;
                }
            return false;
        }, 5000);
        OrganizeLibraryActivity organize = host.waitFor(OrganizeLibraryActivity.class);
        // A seeded book title being drawn shows that the library contents have loaded before any
        // test touches the list.
        host.until(() -> Ui.screen(organize).contains("Safety Basics"), 5000);
        return organize;
    }

    /** Opens the shelf menu of the shelf header with that title. */
    private static void shelfMenu(OrganizeLibraryActivity organize, String title) {
        // Only rows currently attached to the RecyclerView are checked, so a header scrolled off
        // screen is not found. Titles match ignoring case, e.g. "beta" matches a header reading
        // "BETA".
        RecyclerView list = (RecyclerView) Ui.shown(organize).findViewById(R.id.list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView header = (android.widget.TextView) list.getChildAt(i).findViewById(R.id.title);
            if (header != null && title.equalsIgnoreCase(header.getText().toString())) {
                list.getChildAt(i).findViewById(R.id.more).performClick();
                AppHost.idle();
                return;
            }
        }
        // A missing shelf fails the test with its title instead of ending with a null dereference.
        throw new AssertionError("no shelf " + title);
    }

    @Test
    public void aNewShelfWithADraggedBookIsSavedAndShownInTheLibrary() {
        // The later asserts read this spec as a shelf "Mine" holding books 1 and 2; the test signs
        // in with the password "secret123".
        String email = Ui.newReader("organizer", new Object[]{"Mine", 1, 2});
        HomePagingActivity home = signIn(email, "secret123");
        OrganizeLibraryActivity organize = organize(home);

        // The add button opens the same rename dialog fragment used for renaming, which is found
        // here by its tag.
        organize.findViewById(R.id.fab).performClick();
        AppHost.idle();
        MaterialDialog name = (MaterialDialog) ((DialogFragment) organize.getSupportFragmentManager()
                .findFragmentByTag(RenameShelfDialogFragment.DIALOG_TAG)).getDialog();
        name.getInputEditText().setText("Later");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        host.until(() -> Ui.screen(organize).toLowerCase().contains("later"), 5000);

        // The new shelf comes first: [Later, Mine, Field Guide, Safety Basics]. Drags "Field Guide"
        // up over Mine's header into Later, as ItemTouchHelper reports a drag.
        OrganizeLibraryFragment fragment = (OrganizeLibraryFragment) organize.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = (RecyclerView) fragment.getView().findViewById(R.id.list);
        Ui.shown(organize);
        // The private drag callback is read by reflection using its field name, so renaming that
        // field breaks this test. Moving adapter position 2 (Field Guide) onto position 1 (Mine's
        // header) must be accepted.
        ItemTouchHelper.SimpleCallback drag = ReflectionHelpers.getField(fragment, "simpleItemTouchCallback");
        assertTrue(drag.onMove(list, list.findViewHolderForAdapterPosition(2), list.findViewHolderForAdapterPosition(1)));

        Ui.menu(organize, R.id.save);
        host.until(() -> host.top() == home, 5000);
        // The saved shelves keep the displayed order: Later now holds book [1] and Mine keeps only
        // [2].
        JsonArray shelves = Ui.user(email).getAsJsonArray("shelves");
        assertEquals("Later", shelves.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("[1]", shelves.get(0).getAsJsonObject().get("bookIds").toString());
        assertEquals("Mine", shelves.get(1).getAsJsonObject().get("title").getAsString());
        assertEquals("[2]", shelves.get(1).getAsJsonObject().get("bookIds").toString());
        // The library page must then list its entries in the order Later, All Shelves, Field
        // Guide, Mine, Safety Basics.
        host.until(() -> Ui.text(Ui.page(home, LibraryFragment.class)).contains("Later\nAll Shelves\nField Guide\nMine\nSafety Basics"), 5000);
    }

    @Test
    public void aShelfNeedsANameAndARenamedAndARemovedShelfAreSaved() {
        String email = Ui.newReader("renamer", new Object[]{"Alpha", 1}, new Object[]{"Beta", 2});
        HomePagingActivity home = signIn(email, "secret123");
        OrganizeLibraryActivity organize = organize(home);

        shelfMenu(organize, "Alpha");
        tapPopupItem("Rename");
        MaterialDialog name = (MaterialDialog) ((DialogFragment) organize.getSupportFragmentManager()
                .findFragmentByTag(RenameShelfDialogFragment.DIALOG_TAG)).getDialog();
        // An empty name is refused: the dialog stays open and shows
        // organize_library_shelf_name_error on its input. The second press, with a non-empty name,
        // is then accepted.
        name.getInputEditText().setText("");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(organize.getString(R.string.organize_library_shelf_name_error), String.valueOf(name.getInputEditText().getError()));
        name.getInputEditText().setText("Renamed");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();

        shelfMenu(organize, "Beta");
        tapPopupItem("Remove");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();

        Ui.menu(organize, R.id.save);
        host.until(() -> host.top() == home, 5000);
        JsonArray shelves = Ui.user(email).getAsJsonArray("shelves");
        // Two entries remain after saving. Alpha is renamed with book [1], while Beta's slot now
        // has a null title and still holds book [2].
        assertEquals(2, shelves.size());
        assertEquals("Renamed", shelves.get(0).getAsJsonObject().get("title").getAsString());
        assertEquals("[1]", shelves.get(0).getAsJsonObject().get("bookIds").toString());
        assertTrue(shelves.get(1).getAsJsonObject().get("title").isJsonNull());
        assertEquals("[2]", shelves.get(1).getAsJsonObject().get("bookIds").toString());
    }

    @Test
    public void aRemovedShelfsBooksJoinTheGeneralShelfListedFirst() {
        String email = Ui.newReader("tidier", new Object[]{"General", 1}, new Object[]{"Beta", 2});
        // Direct edits to the server's data are made while holding the server object's lock, as
        // the other tests here do.
        synchronized (AppHost.server) {
            // The general shelf comes with a null id and a null title.
            JsonObject general = Ui.user(email).getAsJsonArray("shelves").get(0).getAsJsonObject();
            general.add("id", JsonNull.INSTANCE);
            general.add("title", JsonNull.INSTANCE);
        }
        HomePagingActivity home = signIn(email, "secret123");
        OrganizeLibraryActivity organize = organize(home);

        shelfMenu(organize, "Beta");
        tapPopupItem("Remove");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.idle();

        Ui.menu(organize, R.id.save);
        host.until(() -> host.top() == home, 5000);
        JsonArray shelves = Ui.user(email).getAsJsonArray("shelves");
        assertEquals(1, shelves.size());
        assertTrue(shelves.get(0).getAsJsonObject().get("title").isJsonNull());
        // After removing Beta, only the general shelf remains, with Beta's book 2 listed ahead of
        // its own book 1.
        assertEquals("[2,1]", shelves.get(0).getAsJsonObject().get("bookIds").toString());
    }
}
