/*
 * Checks that book 2's tutorial, once dismissed, does not come back on the next visit.
 * tutorialShown requires a showing dialog with a visible "Start here" text. The second visit waits
 * for a new book screen and settles before checking, so a tutorial that shows up late would still
 * be caught.
 */
package com.solvoto.devel.book;

import android.app.Dialog;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;

public class BookTutorialTest extends BookScreens {

    /**
     * A dismissed dialog stays the latest one, so isShowing is what tells a closed tutorial from
     * an open one. The result is false when no dialog was ever made.
     */
    static boolean tutorialShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && findText(dialog.getWindow().getDecorView(), "Start here") != null;
    }

    @Test
    public void aDismissedTutorialDoesNotShowOnTheNextVisit() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(BookLoadingActivity.makeIntent(home, 2));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(BookTutorialTest::tutorialShown, 10000);
        dialogView().findViewById(R.id.dismiss).performClick();
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
        book.finish();
        host.waitFor(HomePagingActivity.class);

        host.start(BookLoadingActivity.makeIntent(home, 2));
        // Requires a book screen other than the first, so the check runs on the new visit.
        host.until(() -> host.top() instanceof BookDetailPagingActivity && host.top() != book, 10000);
        host.settle(4000);
        assertFalse(tutorialShown());
    }
}
