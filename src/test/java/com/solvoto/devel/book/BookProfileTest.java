/*
 * Robolectric tests of a book's user profile: the gate screen shown before a book opens when
 * required fields are unanswered, and the profile tab inside the book. answer reads what the stub
 * server stored for a user and field. answerField edits a field through its MaterialDialog text
 * input, and dialogShows checks the newest dialog's text. Tests that change server data (shelves,
 * fields) restore it in finally so later tests start from the seeded state.
 */
package com.solvoto.devel.book;

import android.app.Dialog;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.book.UserDataProfileActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

public class BookProfileTest extends BookScreens {

    /** The stored answer of the user to a profile field of book 1, or null. */
    static String answer(int userId, int fieldId) {
        // Scans the user's state for FIELD_GUIDE; the first entry with the field id wins, and a
        // field never answered gives null.
        for (JsonElement e : state(userId, FIELD_GUIDE).getAsJsonArray("profileFields")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("fieldId").getAsInt() == fieldId) return v.get("value").getAsString();
        }
        return null;
    }

    /** Taps the field's row and answers its text dialog. */
    void answerField(View root, String shown, String text) {
        tap(root, shown);
        // Waits for a showing MaterialDialog that has an input box, so an error or confirmation
        // dialog is not mistaken for the field's editor.
        host.until(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null, 10000);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // idle after the positive click lets the save the click starts run before the caller
        // checks anything.
        AppHost.idle();
    }

    static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is checked; an older dialog still shown beneath it is not.
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), text) != null;
    }

    UserDataProfileActivity openGate() {
        // With the profile marked unanswered, opening the book brings up the gate; waiting for
        // "Job title" makes sure its fields have loaded.
        profileAnswered(AUTHOR_ID, false);
        HomePagingActivity home = signIn(AUTHOR, AUTHOR_PASSWORD);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE));
        UserDataProfileActivity gate = host.waitFor(UserDataProfileActivity.class);
        host.until(() -> findText(gate.getWindow().getDecorView(), "Job title") != null, 10000);
        return gate;
    }

    @Test
    public void theGateShowsOnlyRequiredFieldsNamesAnEmptyOneAndSavingTheAnswersOpensTheBook() {
        UserDataProfileActivity gate = openGate();
        // "Team", which the profile tab test finds, must be absent here, since the gate lists only
        // required fields.
        assertNull(findText(gate.getWindow().getDecorView(), "Team"));
        // Registering with the required job title still empty must raise "Job title is required.".
        tap(gate, "Register");
        host.until(() -> dialogShows("Job title is required."), 10000);
        ShadowDialog.getLatestDialog().dismiss();

        answerField(gate.getWindow().getDecorView(), "What you do", "Trainer");
        host.until(() -> findText(gate.getWindow().getDecorView(), "Trainer") != null, 10000);
        tap(gate, "Register");
        // The gate must finish, field 801 must hold the answer, and after settling the opened book
        // must still not be finishing.
        host.until(gate::isFinishing, 10000);
        assertEquals("Trainer", answer(AUTHOR_ID, 801));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.settle(4000);
        assertFalse(book.isFinishing());
    }

    @Test
    public void aServerErrorOnSavingTheGateShowsItAndKeepsTheGateOpen() {
        UserDataProfileActivity gate = openGate();
        answerField(gate.getWindow().getDecorView(), "What you do", "Trainer");
        // Removing FIELD_GUIDE from every shelf's bookIds makes the save fail with "This title is
        // not in your library."; the deep copy taken first is put back in finally.
        JsonArray shelves = AppHost.server.user(AUTHOR_ID).getAsJsonArray("shelves");
        JsonArray kept = shelves.deepCopy();
        for (JsonElement shelf : shelves) {
            JsonArray ids = shelf.getAsJsonObject().getAsJsonArray("bookIds");
            // Iterating from the end keeps indexes valid while removing, and removes repeated ids
            // too.
            for (int i = ids.size() - 1; i >= 0; i--) if (ids.get(i).getAsInt() == FIELD_GUIDE) ids.remove(i);
        }
        try {
            tap(gate, "Register");
            host.until(() -> dialogShows("This title is not in your library."), 10000);
            assertFalse(gate.isFinishing());
            // Nothing may be stored for field 801 while the gate stays open.
            assertNull(answer(AUTHOR_ID, 801));
        } finally {
            // add replaces the "shelves" member with the saved copy.
            AppHost.server.user(AUTHOR_ID).add("shelves", kept);
        }
    }

    @Test
    public void theProfileTabSavesEachEditAtOnceButNotAnEmptyRequiredField() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 5);
        View root = book.getWindow().getDecorView();
        host.until(() -> findText(root, "Technician") != null, 10000);
        assertNotNull(findText(root, "Team"));

        // Clearing the required job title, shown as "Technician", must show the error and leave
        // the stored value unchanged.
        answerField(root, "Technician", "");
        host.until(() -> dialogShows("Job title is required."), 10000);
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals("Technician", answer(READER_ID, 801));

        answerField(root, "None", "Supervisor");
        // Each edit is expected to reach the server without any separate save, so the test polls
        // the stored answer.
        host.until(() -> "Supervisor".equals(answer(READER_ID, 801)), 10000);
        profileAnswered(READER_ID, true);
    }

    @Test
    public void anOptionalTextFieldWithoutANameOpensItsDialogAndSaves() {
        // Reaches the fields of the first section in the first stored book's profile config, so a
        // field can be added directly.
        JsonArray fields = AppHost.server.data().getAsJsonArray("books").get(0).getAsJsonObject()
                .getAsJsonObject("parts").getAsJsonObject("userProfileConfig").getAsJsonArray("sections")
                .get(0).getAsJsonObject().getAsJsonArray("fields");
        // The field has no name key, is optional and public, with an empty default; its answer is
        // stored under id 803.
        JsonObject unnamed = JsonParser.parseString("{\"id\": 803, \"type\": \"TEXT_FIELD\", \"required\": false,"
                + " \"visibility\": \"PUBLIC\", \"defaultValue\": \"\", \"options\": []}").getAsJsonObject();
        fields.add(unnamed);
        try {
            BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 5);
            View root = book.getWindow().getDecorView();
            host.until(() -> findText(root, "Technician") != null, 10000);
            answerField(root, "None", "Lead");
            host.until(() -> "Lead".equals(answer(READER_ID, 803)), 10000);
        } finally {
            // Removing the same object restores the seeded field list even when the test fails.
            fields.remove(unnamed);
        }
    }
}
