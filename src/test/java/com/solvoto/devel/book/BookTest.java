/*
 * End-to-end tests of the book screens against the test server's seeded data. Each test signs in,
 * opens book 1 or book 2 through BookLoadingActivity or the BookScreens helpers, then taps, works
 * menus and dialogs, and checks the screens, stored preferences and the server's JSON. Some tests
 * change the shared per-user state on the server first, and some end by calling profileAnswered to
 * put it back. Blocks that hold the AppHost.server monitor start a screen and change its lifecycle
 * before the server answers, so the app has to cope with the change while the book is still
 * loading.
 */
package com.solvoto.devel.book;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.AddBookPageActivity;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.book.BookPageDetailActivity;
import com.solvoto.devel.activity.book.BookSettingsActivity;
import com.solvoto.devel.activity.book.UserDataProfileActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.permission.LocationPermissionActivity;
import com.solvoto.devel.model.book.BookSavedState;
import com.solvoto.devel.preferences.RetrievePreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookTest extends BookScreens {
    /**
     * Book 1 opens on position 0 with twelve tabs, from WELCOME to STORAGE, which is what the
     * seeded book's enabled features give.
     */
    @Test
    public void openBookLoadsItAndShowsATabPerEnabledFeature() {
        // Without an answered required field the book would be gated by the profile screen, as the
        // gate test shows.
        profileAnswered(READER_ID, true);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.settle(5000);
        assertEquals("Field Guide", book.getSupportActionBar().getTitle());
        TabLayout tabs = (TabLayout) book.findViewById(R.id.tab_picker);
        assertEquals(12, tabs.getTabCount());
        assertEquals("WELCOME", tabs.getTabAt(0).getText().toString());
        assertEquals("STORAGE", tabs.getTabAt(11).getText().toString());
        assertEquals(0, ((ViewPager) book.findViewById(R.id.container)).getCurrentItem());
    }

    /**
     * The loader is started and recreated in landscape while the server monitor is held, so the
     * rotation lands before the book request is answered. The test passes once a book screen still
     * appears.
     */
    @Test
    public void turningTheDeviceWhileABookLoadsStillOpensIt() {
        profileAnswered(READER_ID, true);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        synchronized (AppHost.server) {
            host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE));
            RuntimeEnvironment.setQualifiers("+land");
            // The last controller on the stack is the loader that was just started.
            host.stack.get(host.stack.size() - 1).recreate();
        }
        host.waitFor(BookDetailPagingActivity.class);
    }

    /**
     * Feature 2 of book 1 maps to pager position 2.
     */
    @Test
    public void aBookOpensOnTheTabOfTheFeatureAsked() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 2);
        assertEquals(2, ((ViewPager) book.findViewById(R.id.container)).getCurrentItem());
    }

    /**
     * For an author with the required field empty, a UserDataProfileActivity opens over the book
     * screen. Backing out of it must close the book.
     */
    @Test
    public void emptyRequiredProfileFieldsGateTheBookAndBackingOutClosesIt() {
        profileAnswered(AUTHOR_ID, false);
        HomePagingActivity home = signIn(AUTHOR, AUTHOR_PASSWORD);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE));
        UserDataProfileActivity gate = host.waitFor(UserDataProfileActivity.class);
        BookDetailPagingActivity book = null;
        // The gate is on top, so the book screen under it is found by scanning the stack.
        for (org.robolectric.android.controller.ActivityController<? extends Activity> c : host.stack)
            if (c.get() instanceof BookDetailPagingActivity) book = (BookDetailPagingActivity) c.get();
        final BookDetailPagingActivity opened = book;
        tap(gate, "Back");
        // Each pass of the condition taps Back again on any gate still on top, until the book
        // screen is finishing.
        host.until(() -> {
            if (host.top() instanceof UserDataProfileActivity) tap(host.top(), "Back");
            return opened.isFinishing();
        }, 10000);
        // Restores the answer so later tests open the book for this author directly.
        profileAnswered(AUTHOR_ID, true);
    }

    /**
     * The more sheet of a reader holds technical assistance and title settings, and the settings
     * screen shows the share-location row.
     */
    @Test
    public void bookMenuOpensTheTitleSettings() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 0);
        menu(book, R.id.more);
        View sheet = dialogView();
        assertNotNull(sheet.findViewById(R.id.technical_assistance));
        sheet.findViewById(R.id.title_settings).performClick();
        BookSettingsActivity settings = host.waitFor(BookSettingsActivity.class);
        assertTrue(settings.findViewById(R.id.share_location_layout).isShown());
    }

    /**
     * Feature 0 is the poster tab. Its body goes into a WebView through loadDataWithBaseURL, so
     * the shadow's last loaded data holds the welcome text.
     */
    @Test
    public void posterTabShowsTheImageAndBody() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 0);
        host.until(() -> book.findViewById(R.id.poster_description) != null, 10000);
        WebView body = (WebView) book.findViewById(R.id.poster_description);
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Welcome to the Field Guide"));
        assertTrue(book.findViewById(R.id.poster_image).isShown());
    }

    /**
     * A bookmark tap inside a page is stored. Opening the book again through a new loader then
     * shows a resume bar that names that page. Resume reopens the page with the bookmark's
     * position passed along.
     */
    @Test
    public void contentsListPagesAndTheResumeBarReopensTheLastPageAtItsVideoPosition() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 1);
        tap(book, "Welcome to the guide");
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        // Tapping the bookmark stores a video position of 90000 ms, as the next test checks in
        // preferences.
        tap(page, "First walk");
        page.finish();
        host.waitFor(BookDetailPagingActivity.class);
        host.start(BookLoadingActivity.makeIntent(book, FIELD_GUIDE, 1));
        // Requires a book screen other than the first, so the old instance is not mistaken for the
        // reopened one.
        host.until(() -> host.top() != book && host.top() instanceof BookDetailPagingActivity, 10000);
        BookDetailPagingActivity again = (BookDetailPagingActivity) host.top();
        host.until(() -> again.findViewById(R.id.resume) != null && again.findViewById(R.id.resume).isShown(), 10000);
        assertEquals("Welcome to the guide", ((TextView) again.findViewById(R.id.last_watched_page)).getText().toString());
        again.findViewById(R.id.resume).performClick();
        // Excludes the earlier page instance in the same way.
        host.until(() -> host.top() != page && host.top() instanceof BookPageDetailActivity, 10000);
        BookPageDetailActivity resumed = (BookPageDetailActivity) host.top();
        host.until(() -> "Welcome to the guide".equals(title(resumed)), 10000);
        // The -1 default makes a missing seek extra fail, and 90000 is the bookmark's position
        // from above.
        assertEquals(90000, resumed.getIntent().getIntExtra("seek", -1));
    }

    /**
     * Covers the page's video card and a bookmark tap that saves page 701 at 90000 ms. It then
     * checks that Next turns to "Your first day" and that tapping the Checklist attachment queues
     * one download.
     */
    @Test
    public void aPageShowsItsVideoAndBookmarksATapSeeksNextTurnsThePageAndAnAttachmentDownloads() {
        BookPageDetailActivity page = openPage("Welcome to the guide");
        host.until(() -> findText(page.getWindow().getDecorView(), "First walk") != null, 10000);
        assertTrue(page.findViewById(R.id.card_video).isShown());
        tap(page, "First walk");
        BookSavedState saved = RetrievePreferences.retrieveBookState(page, FIELD_GUIDE);
        assertEquals(90000, saved.getVideoPosition());
        assertEquals(701, saved.getPageId());
        // Searching the shown fragment's view keeps the tap from landing on a "Next" on another
        // page in the pager.
        tap(shownPage(page).getView(), "Next");
        host.until(() -> "Your first day".equals(title(page)), 10000);
        host.until(() -> findText(shownPage(page).getView(), "Checklist") != null, 10000);
        // The storage permission is granted before the tap, so the download starts without a
        // permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        tap(shownPage(page).getView(), "Checklist");
        android.app.DownloadManager downloads = (android.app.DownloadManager) page.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        host.until(() -> shadowOf(downloads).getRequestCount() == 1, 5000);
    }

    /**
     * An author opens the add-page screen from the contents tab's menu and saves three times. An
     * empty title sets an error on the title field. A title with no text brings up a dialog. Title
     * and text together open the new page and reach the server's data.
     */
    @Test
    public void anAuthorAddsAPageFromTheContentsMenu() {
        BookDetailPagingActivity book = openFieldGuide(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, 1);
        host.settle(4000);
        menu(book, R.id.more);
        dialogView().findViewById(R.id.create_page).performClick();
        AddBookPageActivity add = host.waitFor(AddBookPageActivity.class);
        AppHost.idle();
        menu(add, R.id.save);
        assertEquals(add.getString(R.string.add_book_page_invalid_title), ((TextView) add.findViewById(R.id.page_title)).getError().toString());

        ((TextView) add.findViewById(R.id.page_title)).setText("Tool care");
        menu(add, R.id.save);
        // The assertion message adds the screen's text and the dialog so a failure shows what was
        // on screen.
        assertTrue(AppHost.text(add) + ShadowDialog.getLatestDialog(), ShadowDialog.getLatestDialog().isShowing());

        ((TextView) add.findViewById(R.id.page_text)).setText("Oil the hinges weekly.");
        menu(add, R.id.save);
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        host.until(() -> "Tool care".equals(title(page)), 10000);
        assertTrue(AppHost.server.data().toString().contains("Oil the hinges weekly."));
    }

    /**
     * Turning location sharing on in the settings goes through the permission screen. Afterwards
     * the server record has tracking on, a location with latitude 45.5 is posted, and the switch
     * stays checked.
     */
    @Test
    public void turningLocationSharingOnAsksPermissionStoresItAndPostsTheLocation() {
        BookDetailPagingActivity book = openFieldGuide(READER, READER_PASSWORD, READER_ID, 0);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        // GPS is enabled and given a last known fix, so the app can read a location without
        // waiting for updates.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(45.5);
        here.setLongitude(-73.6);
        here.setTime(1765900000000L);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        menu(book, R.id.more);
        dialogView().findViewById(R.id.title_settings).performClick();
        BookSettingsActivity settings = host.waitFor(BookSettingsActivity.class);
        SwitchCompat share = (SwitchCompat) settings.findViewById(R.id.location_switch);
        assertFalse(share.isChecked());
        // The switch gets a touch-down first, as a finger would give, before it is checked.
        share.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 0, 0, 0));
        share.setChecked(true);
        LocationPermissionActivity ask = host.waitFor(LocationPermissionActivity.class);
        // The permission is granted before the grant button is tapped, so the app's permission
        // check passes.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ask.findViewById(R.id.grant_button).performClick();
        host.waitFor(BookSettingsActivity.class);
        // Reads the server's own record, so the check sees what the app stored and not the switch.
        host.until(() -> state(READER_ID, FIELD_GUIDE).get("enableLocationTracking").getAsBoolean(), 10000);
        host.until(() -> AppHost.server.data().has("locations") && AppHost.server.data().get("locations").toString().contains("45.5"), 10000);
        assertTrue(share.isChecked());
    }

    /**
     * A page of book 1 is opened directly by page id 703, before the book was ever opened. The
     * page is paused and resumed while the server holds its answers, and it must still load as
     * "Safety walk".
     */
    @Test
    public void aPageOfABookNotStoredYetCanBeLeftAndResumedWhileTheBookLoads() {
        profileAnswered(READER_ID, true);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        // As a page found by a search opens it, before its book was ever opened.
        synchronized (AppHost.server) {
            host.start(BookPageDetailActivity.makeIntent(home, FIELD_GUIDE, 703, 0, 0));
            host.stack.get(host.stack.size() - 1).pause().resume();
        }
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        host.until(() -> "Safety walk".equals(title(page)), 10000);
    }

    /**
     * The page losing window focus is what this test uses to get a view event. The server's
     * bookEvents must then name entity 703, the Safety walk page.
     */
    @Test
    public void viewingAPageRecordsAViewEvent() {
        BookPageDetailActivity page = openPage("Safety walk");
        page.onWindowFocusChanged(false);
        host.until(() -> AppHost.server.data().has("bookEvents")
                && AppHost.server.data().get("bookEvents").toString().contains("\"entityId\":703"), 10000);
    }
    @Test
    public void theVideoShowsCaptionsInTheChosenLanguageAndTheHdToggleReloadsItAtTheSamePosition() {
        profileAnswered(READER_ID, true);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        // As the captions choice in the library settings stores it.
        com.solvoto.devel.preferences.PreferencesManagerFactory.getAppInstance().put(
                com.solvoto.devel.preferences.SharedPref.CAPTIONS, "English", home);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE, 1));
        tap(host.waitFor(BookDetailPagingActivity.class), "Welcome to the guide");
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        host.until(() -> "Welcome to the guide".equals(title(page)), 10000);
        android.support.v4.app.Fragment fragment = shownPage(page);
        TextView caption = (TextView) fragment.getView().findViewById(R.id.chapter_caption_text);
        // The caption view must show the expected English cue.
        host.until(() -> "WELCOME TO THE FIELD.".equals(caption.getText().toString()), 10000);
        host.until(() -> {
            // Reads the fragment's private field by name through reflection, so renaming the field
            // breaks this test.
            android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(fragment, "mediaPlayer");
            return player != null && player.isPlaying();
        }, 10000);
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(fragment, "mediaPlayer");
        // Waiting for at least 1000 ms of playback gives a nonzero position, so the later
        // comparison shows the reload kept it.
        host.until(() -> player.getCurrentPosition() >= 1000, 10000);
        int position = player.getCurrentPosition();
        // Reading the current quality first lets the test work from either setting. If hd starts
        // false, the toggle must make it true and the new URI must end in q=hd.
        boolean hd = com.solvoto.devel.singleton.KnowledgeApp.getInstance().isQualityHd();
        page.findViewById(R.id.video_toolbar_action_hd).performClick();
        AppHost.idle();
        assertEquals(!hd, com.solvoto.devel.singleton.KnowledgeApp.getInstance().isQualityHd());
        android.net.Uri playing = org.robolectric.util.ReflectionHelpers.getField(fragment, "currentlyPlayingUri");
        assertTrue(playing.toString(), playing.toString().endsWith(hd ? "q=sd" : "q=hd"));
        host.until(player::isPlaying, 10000);
        // The reloaded video must resume at or after the position it had before the toggle.
        assertTrue(player.getCurrentPosition() + " " + position, player.getCurrentPosition() >= position);
    }

    /**
     * A tap on an image in the page body opens the image pager viewer. The media viewer, started
     * for a video, shows the video seek bar and hides the image view.
     */
    @Test
    public void anImageInAPageOpensThePagerViewerAndAVideoPlaysFullScreen() {
        BookPageDetailActivity page = openPage("Your first day");
        host.until(() -> shownPage(page).getView() != null && findWebView(shownPage(page).getView()) != null, 10000);
        WebView body = findWebView(shownPage(page).getView());
        String image = AppHost.server.url() + "/files/seed/logo.png";
        // Fakes the WebView hit test so that the down/up pair below reads as a tap on the image
        // URL.
        shadowOf(body).setHitTestResult(org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        body.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        body.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 10, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        com.solvoto.devel.activity.book.ImageViewerPagerActivity viewer = host.waitFor(com.solvoto.devel.activity.book.ImageViewerPagerActivity.class);
        viewer.finish();
        host.waitFor(BookPageDetailActivity.class);

        host.start(com.solvoto.devel.activity.book.MediaViewerActivity.makeIntent(page, "VIDEO", AppHost.server.url() + "/files/seed/intro.mp4", 751, 2));
        com.solvoto.devel.activity.book.MediaViewerActivity video = host.waitFor(com.solvoto.devel.activity.book.MediaViewerActivity.class);
        assertTrue(video.findViewById(R.id.pr_video_view_sb).isShown());
        assertFalse(video.findViewById(R.id.pr_image_view).isShown());
    }

    /**
     * Book 2 shows its feature tutorial on the first visit. Next moves to the second step and
     * turns the pager to position 1. On the last step the button reads the finish label, and
     * tapping it closes the dialog.
     */
    @Test
    public void aBooksFeatureTutorialShowsOnTheFirstVisitAndFinishes() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(BookLoadingActivity.makeIntent(home, 2));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(dialogView(), "Start here") != null, 10000);
        long shown = System.currentTimeMillis();
        // Lets more than 1500 ms of wall-clock time pass after the tutorial appears before Next is
        // tapped.
        host.until(() -> System.currentTimeMillis() - shown > 1500, 5000);
        dialogView().findViewById(R.id.next).performClick();
        host.until(() -> findText(dialogView(), "Your pages") != null, 10000);
        host.until(() -> ((ViewPager) book.findViewById(R.id.container)).getCurrentItem() == 1, 10000);
        assertEquals(book.getString(R.string.tutorials_finish_text), ((TextView) dialogView().findViewById(R.id.next)).getText().toString());
        dialogView().findViewById(R.id.next).performClick();
        host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
    }

    /**
     * With tracking already approved in the server record, opening the book asks for location
     * permission. Once it is granted, the location with latitude 46.25 is posted and tracking
     * stays on.
     */
    @Test
    public void aBookAskingForLocationThatTheUserApprovedStartsSharingOnOpen() throws InterruptedException {
        profileAnswered(READER_ID, true);
        // Edits the server record directly, as if the user had approved sharing before.
        state(READER_ID, FIELD_GUIDE).addProperty("enableLocationTracking", true);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(46.25);
        here.setLongitude(-72.5);
        here.setTime(1765900001000L);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        Activity loader = host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE));
        // Only the looper runs until the loading screen hands over, so the book screen it starts
        // sends its own book request while the server holds its answers, until the loader has gone.
        for (int i = 0; !loader.isFinishing() && i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        synchronized (AppHost.server) {
            host.until(loader::isDestroyed, 20000);
        }
        // The book screen opened from the loader is what asks for the permission here.
        LocationPermissionActivity ask = host.waitFor(LocationPermissionActivity.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ask.findViewById(R.id.grant_button).performClick();
        host.waitFor(BookDetailPagingActivity.class);
        host.until(() -> AppHost.server.data().has("locations") && AppHost.server.data().get("locations").toString().contains("46.25"), 10000);
        assertTrue(state(READER_ID, FIELD_GUIDE).get("enableLocationTracking").getAsBoolean());
        // Resets tracking to off and clears locationAnswered for later tests.
        profileAnswered(READER_ID, true);
    }
    /**
     * On feature 2, an author's more sheet holds title settings and a create-announcement action
     * that opens the new-announcement screen.
     */
    @Test
    public void theAnnouncementsMenuOfAnAuthorOffersCreateAnnouncement() {
        BookDetailPagingActivity book = openFieldGuide(AUTHOR, AUTHOR_PASSWORD, AUTHOR_ID, 2);
        host.settle(4000);
        menu(book, R.id.more);
        View sheet = dialogView();
        assertNotNull(sheet.findViewById(R.id.title_settings));
        sheet.findViewById(R.id.create_announcement).performClick();
        host.waitFor(com.solvoto.devel.activity.announcement.NewAnnouncementActivity.class);
    }
    /**
     * With autoplay of the next page set, the end of the video turns the page to "Your first day".
     */
    @Test
    public void withAutoplaySetTheEndOfAVideoTurnsToTheNextPage() {
        profileAnswered(READER_ID, true);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        com.solvoto.devel.preferences.PreferencesManagerFactory.getAppInstance().put(
                com.solvoto.devel.preferences.SharedPref.AUTOPLAY_NEXT_PAGE, true, home);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE, 1));
        tap(host.waitFor(BookDetailPagingActivity.class), "Welcome to the guide");
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        android.support.v4.app.Fragment fragment = shownPage(page);
        host.until(() -> {
            android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(fragment, "mediaPlayer");
            return player != null && player.isPlaying();
        }, 10000);
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getField(fragment, "mediaPlayer");
        // The shadowed media is 120000 ms long, so seeking to 119500 leaves 500 ms before the
        // video completes and the page turns.
        player.seekTo(119500);
        host.until(() -> "Your first day".equals(title(page)), 10000);
    }
}
