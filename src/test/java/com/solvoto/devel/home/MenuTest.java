/*
 * Drives the home screen's main ("more") bottom-sheet menu under Robolectric. Each test signs in
 * through the AppTest base, opens the sheet with choose, taps one item, and then checks the
 * screen, outgoing intent, dialog or toast that follows. The helpers share the base's host: sheet
 * finds the showing sheet, choose waits for it before clicking, back returns to home, and
 * nextStarted reads intents recorded as started. The tests cover the menu's screens and links,
 * playback and caption settings that must survive reopening, the details dialog behind three taps
 * on the version label, and how the QR scanner handles a refused camera and good, unowned and
 * malformed codes.
 */
package com.solvoto.devel.home;

import com.solvoto.devel.AppTest;

import android.Manifest;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.library.OrganizeLibraryActivity;
import com.solvoto.devel.activity.permission.PermissionActivity;
import com.solvoto.devel.activity.qr.QRCaptureActivity;
import com.solvoto.devel.activity.settings.AccountSettingsActivity;
import com.solvoto.devel.activity.startup.TechnicalAssistanceActivity;
import com.solvoto.devel.dialog.BottomSheetMainDialogFragment;
import com.solvoto.devel.dialog.LogOutDialogFragment;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.service.DatabaseService;
import com.solvoto.devel.singleton.KnowledgeApp;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MenuTest extends AppTest {

    /**
     * Returns the sheet fragment whose dialog is currently showing, or null if there is none. A
     * sheet that is still in the fragment manager but has a null or hidden dialog is skipped, so
     * choose never clicks into a dismissed sheet.
     */
    private static BottomSheetMainDialogFragment sheet(HomePagingActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments())
            if (f instanceof BottomSheetMainDialogFragment && ((BottomSheetMainDialogFragment) f).getDialog() != null && ((BottomSheetMainDialogFragment) f).getDialog().isShowing())
                return (BottomSheetMainDialogFragment) f;
        return null;
    }

    /** Opens the main menu ("more") and taps one of its items. */
    private void choose(HomePagingActivity home, int itemId) {
        Ui.menu(home, R.id.more);
        // The sheet appears asynchronously, so this polls for up to 5000 ms. sheet(home) is looked
        // up again on the next line, which assumes the sheet is still showing.
        host.until(() -> sheet(home) != null, 5000);
        sheet(home).getDialog().findViewById(itemId).performClick();
        // Runs the queued main-thread work so the click's navigation or dialog is in place before
        // the caller asserts.
        AppHost.idle();
    }

    /**
     * Robolectric records every startActivity call, and this pops the oldest intent not yet read,
     * so each call consumes exactly one intent.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Backs out of the top screen and waits until home is on top again, so the next choose starts
     * from home's toolbar.
     */
    private void back(HomePagingActivity home) {
        host.top().onBackPressed();
        host.until(() -> host.top() == home, 5000);
    }

    @Test
    public void theMainMenuOpensItsScreens() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);

        // The first three items open in-app activities, and the test returns to home after each so
        // every menu tap is made from the same screen.
        choose(home, R.id.library_settings);
        host.waitFor(AccountSettingsActivity.class);
        back(home);
        choose(home, R.id.organize_library);
        host.waitFor(OrganizeLibraryActivity.class);
        back(home);
        choose(home, R.id.technical_assistance);
        host.waitFor(TechnicalAssistanceActivity.class);
        back(home);

        // The EULA and privacy items hand a VIEW intent to another app, so the test checks the
        // recorded intent's action and data against the string resources instead of waiting for an
        // activity.
        choose(home, R.id.eula);
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(home.getString(R.string.eula_url), view.getDataString());
        choose(home, R.id.privacy_policy);
        assertEquals(home.getString(R.string.privacy_policy_url), nextStarted().getDataString());

        // Logout only attaches a confirmation dialog fragment, found here by its tag; the test
        // never confirms it.
        choose(home, R.id.logout);
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(LogOutDialogFragment.DIALOG_TAG));
    }

    @Test
    public void playbackPreferencesAreKeptAndAccountDetailsShowOnThreeTaps() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        choose(home, R.id.library_settings);
        AccountSettingsActivity settings = host.waitFor(AccountSettingsActivity.class);
        assertTrue(Ui.screen(settings).contains("reader@example.com"));

        // The starting values are read first so the test holds whatever the preferences were: one
        // click on each switch must flip the app-wide value, e.g. hd false becomes true.
        boolean hd = KnowledgeApp.getInstance().isQualityHd(), autoplay = KnowledgeApp.getInstance().shouldAutoPlay();
        settings.findViewById(R.id.hd_switch).performClick();
        settings.findViewById(R.id.autoplay_switch).performClick();
        assertEquals(!hd, KnowledgeApp.getInstance().isQualityHd());
        assertEquals(!autoplay, KnowledgeApp.getInstance().shouldAutoPlay());

        settings.findViewById(R.id.video_captions_layout).performClick();
        // The caption picker is the latest MaterialDialog. Choosing index 1 and pressing positive
        // must fill both the on-screen label and the CAPTIONS preference.
        MaterialDialog captions = (MaterialDialog) ShadowDialog.getLatestDialog();
        captions.setSelectedIndex(1);
        captions.getActionButton(DialogAction.POSITIVE).performClick();
        String chosen = ((TextView) settings.findViewById(R.id.video_captions)).getText().toString();
        assertFalse(chosen.isEmpty());
        String stored = PreferencesManagerFactory.getAppInstance().getString(SharedPref.CAPTIONS, settings);
        assertFalse(stored.isEmpty());

        // Reopening settings creates a new activity, so the switch states and caption label read
        // from "again" must come from stored state and not from the first instance's views.
        back(home);
        choose(home, R.id.library_settings);
        AccountSettingsActivity again = host.waitFor(AccountSettingsActivity.class);
        assertEquals(!hd, ((SwitchCompat) again.findViewById(R.id.hd_switch)).isChecked());
        assertEquals(!autoplay, ((SwitchCompat) again.findViewById(R.id.autoplay_switch)).isChecked());
        assertEquals(stored, ((TextView) again.findViewById(R.id.video_captions)).getText().toString());

        View version = again.findViewById(R.id.app_version);
        // Three down/up pairs are sent as raw touch events at point (1,1) with matching
        // timestamps; the idle afterwards lets the resulting dialog show.
        for (int i = 0; i < 3; i++) {
            long now = SystemClock.uptimeMillis();
            version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
            version.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        }
        AppHost.idle();
        String details = Ui.text(ShadowDialog.getLatestDialog());
        // The dialog text doubles as the failure message. It must contain "114", user id 1, the
        // reader's email and the current session id.
        assertTrue(details, details.contains("114") && details.contains("User ID: 1") && details.contains("Email: reader@example.com")
                && details.contains(DatabaseService.getSessionId(again)));
    }

    @Test
    public void theScannerClosesWhenTheCameraIsRefused() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        choose(home, R.id.scan_qr_code);
        // Refusing the camera on the permission screen must unwind past the scanner back to home
        // within 5000 ms.
        host.waitFor(PermissionActivity.class).findViewById(R.id.deny_button).performClick();
        host.until(() -> host.top() == home, 5000);
    }

    @Test
    public void aScannedCodeOpensItsBookOrSaysWhyNot() {
        // With camera and storage granted up front, choose leads straight to QRCaptureActivity and
        // not to the permission screen used in the previous test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);

        choose(home, R.id.scan_qr_code);
        // handleResult is fed a built ZXing Result, so no camera frame is involved. A link with no
        // titleId gives the invalid-code toast, titleId=3 gives book_not_owned, and titleId=1
        // opens book details with bookId 1.
        host.waitFor(QRCaptureActivity.class).handleResult(new Result("https://example.com/title?code=7", null, null, BarcodeFormat.QR_CODE));
        host.until(() -> host.top() == home && home.getString(R.string.invalid_qr_code).equals(ShadowToast.getTextOfLatestToast()), 5000);

        choose(home, R.id.scan_qr_code);
        host.waitFor(QRCaptureActivity.class).handleResult(new Result("https://example.com/title?titleId=3", null, null, BarcodeFormat.QR_CODE));
        host.until(() -> host.top() == home && home.getString(R.string.book_not_owned).equals(ShadowToast.getTextOfLatestToast()), 5000);

        choose(home, R.id.scan_qr_code);
        host.waitFor(QRCaptureActivity.class).handleResult(new Result("https://example.com/title?titleId=1", null, null, BarcodeFormat.QR_CODE));
        assertEquals(1, host.waitFor(BookDetailPagingActivity.class).getIntent().getIntExtra("bookId", 0));
    }

    @Test
    public void aCodeWhoseTitleIdIsNoNumberIsInvalid() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);

        choose(home, R.id.scan_qr_code);
        // A titleId that does not parse as a number must give the same invalid-code toast as a
        // link that has no titleId at all.
        host.waitFor(QRCaptureActivity.class).handleResult(new Result("https://example.com/title?titleId=abc", null, null, BarcodeFormat.QR_CODE));
        host.until(() -> host.top() == home && home.getString(R.string.invalid_qr_code).equals(ShadowToast.getTextOfLatestToast()), 5000);
    }
}
