/*
 * Tests the book settings' pin-to-home-screen action from end to end. It opens book 1, goes
 * through the more sheet to the settings screen, taps the home row, then reads the last broadcast
 * the application sent. That intent must name the book, carry a 128-pixel-wide icon, turn off
 * duplicates, and wrap an ACTION_MAIN intent for LauncherActivity, and a toast must confirm the
 * pin. Both screens are then closed, and the wrapped intent is started to see it reopen the book
 * by title.
 */
package com.solvoto.devel.book;

import android.content.Intent;
import android.graphics.Bitmap;

import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookSettingsActivity;
import com.solvoto.devel.activity.launcher.LauncherActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class BookShortcutTest extends BookScreens {

    @Test
    public void theBookSettingsPinTheBookToTheHomeScreenAndTheShortcutOpensIt() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 0);
        menu(book, R.id.more);
        dialogView().findViewById(R.id.title_settings).performClick();
        BookSettingsActivity settings = host.waitFor(BookSettingsActivity.class);
        settings.findViewById(R.id.home_layout).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The list is live, so the condition sees new broadcasts; only the latest entry is tested
        // for the install action.
        host.until(() -> !sent.isEmpty() && "com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.get(sent.size() - 1).getAction()), 10000);
        Intent pin = sent.get(sent.size() - 1);
        assertEquals("Field Guide", pin.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(128, ((Bitmap) pin.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON)).getWidth());
        // The default true makes a missing extra fail the assertion, not pass it.
        assertFalse(pin.getBooleanExtra("duplicate", true));
        assertEquals(settings.getString(R.string.title_settings_home_pinned_message), ShadowToast.getTextOfLatestToast());

        Intent shortcut = pin.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(Intent.ACTION_MAIN, shortcut.getAction());
        assertEquals(LauncherActivity.class.getName(), shortcut.getComponent().getClassName());
        settings.finish();
        book.finish();
        // With a single screen left, the book can only come back through the shortcut and not be
        // found still open.
        host.until(() -> host.stack.size() == 1, 10000);
        host.start(shortcut);
        BookDetailPagingActivity opened = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> "Field Guide".equals(String.valueOf(opened.getSupportActionBar().getTitle())), 20000);
    }
}
