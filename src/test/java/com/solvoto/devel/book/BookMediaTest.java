/*
 * Robolectric tests of book media: inline page videos with captions and audio variations, the
 * full-screen video viewer, and the image and GIF viewers. Several tests change the stub server's
 * book JSON through introVideo, so what the app fetches next reflects the change. The page
 * fragment's private player state is read by reflection in playing and isPlaying. turn rebuilds an
 * activity in landscape through the host's controller stack. pinch and shownAt synthesize
 * two-finger gestures and map image points back to container coordinates, so zoom can be checked
 * with numbers.
 */
package com.solvoto.devel.book;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solvoto.devel.AppHost;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.book.BookDetailPagingActivity;
import com.solvoto.devel.activity.book.BookLoadingActivity;
import com.solvoto.devel.activity.book.BookPageDetailActivity;
import com.solvoto.devel.activity.book.ImageGifViewerActivity;
import com.solvoto.devel.activity.book.ImageViewerActivity;
import com.solvoto.devel.activity.book.MediaViewerActivity;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.preferences.PreferencesManagerFactory;
import com.solvoto.devel.preferences.SharedPref;
import com.solvoto.devel.widgets.SeekBarEventMediaController;
import com.solvoto.devel.widgets.SeekBarEventVideoView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.CountDownLatch;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class BookMediaTest extends BookScreens {

    /** The stored video of page 701 ("Welcome to the guide"). */
    static JsonObject introVideo() {
        // Walks parts, content, chapters[0], pages[0] and video of FIELD_GUIDE; gson hands back
        // the member object itself, so tests change it in place to alter what the server serves
        // next.
        JsonObject book = AppHost.server.book(FIELD_GUIDE);
        return book.getAsJsonObject("parts").getAsJsonObject("content").getAsJsonArray("chapters").get(0).getAsJsonObject()
                .getAsJsonArray("pages").get(0).getAsJsonObject().getAsJsonObject("video");
    }

    static String playing(Fragment page) {
        // Reads the fragment's private field by name; a null Uri, meaning nothing has started,
        // becomes "" so callers can use contains without a null check.
        Uri uri = ReflectionHelpers.getField(page, "currentlyPlayingUri");
        return uri == null ? "" : uri.toString();
    }

    static boolean isPlaying(Fragment page) {
        // A fragment with no player yet counts as not playing.
        MediaPlayer player = ReflectionHelpers.getField(page, "mediaPlayer");
        return player != null && player.isPlaying();
    }

    /** Opens the page from the contents tab, with the captions language chosen as the settings store it. */
    BookPageDetailActivity openIntro(String captions) {
        // The profile is marked answered first; with it unanswered, opening the book leads to the
        // profile gate, as openGate in BookProfileTest relies on.
        profileAnswered(READER_ID, true);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        // The captions choice is stored before the book is loaded, so the page finds it when it
        // starts.
        PreferencesManagerFactory.getAppInstance().put(SharedPref.CAPTIONS, captions, home);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE, 1));
        tap(host.waitFor(BookDetailPagingActivity.class), "Welcome to the guide");
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        host.until(() -> "Welcome to the guide".equals(title(page)), 10000);
        return page;
    }

    /** Turns the device to landscape: the screen is made again in the new configuration. */
    @SuppressWarnings("unchecked")
    <T extends Activity> T turn(T activity) {
        // The qualifiers are set before recreate so the new instance is built in landscape, and
        // they stay set for the rest of the test.
        RuntimeEnvironment.setQualifiers("+land");
        // Finds the controller that owns this activity on the host's stack; an activity that is
        // not there is an AssertionError.
        for (ActivityController<? extends Activity> controller : host.stack)
            if (controller.get() == activity) {
                controller.recreate();
                // idle lets the lifecycle work posted by recreate run before the new instance is
                // returned; callers must use that instance, since the old reference is destroyed.
                AppHost.idle();
                return (T) controller.get();
            }
        throw new AssertionError("not shown: " + activity);
    }

    @Test
    public void theReloadButtonOfAPageWhoseVideoIsStillBeingOptimizedLoadsItOnceReady() {
        // PENDING is set before opening, so the first load sees the video as not ready and shows
        // the optimization layout instead of playing.
        introVideo().addProperty("transcodingState", "PENDING");
        BookPageDetailActivity page = openIntro("English");
        Fragment fragment = shownPage(page);
        host.until(() -> fragment.getView().findViewById(R.id.video_optimization_layout).isShown(), 10000);
        assertFalse(isPlaying(fragment));

        // Changing the server to COMPLETE alone changes nothing on screen; it is the Reload tap
        // that makes the page fetch the video again.
        introVideo().addProperty("transcodingState", "COMPLETE");
        tap(fragment.getView(), "Reload video");
        host.until(() -> isPlaying(fragment), 10000);
        assertFalse(fragment.getView().findViewById(R.id.video_optimization_layout).isShown());
        // The message argument is the played URI, so a failure shows what actually played; the
        // "?q=" part shows a query is appended to the file URL.
        assertTrue(playing(fragment), playing(fragment).contains("intro.mp4?q="));
    }

    @Test
    public void inAnotherLanguageAPagePlaysItsTranslatedAudioOnceThatIsReady() {
        // With French chosen the page must play intro-fr.mp4 and show the French caption, compared
        // without case because captions are shown upper-cased.
        BookPageDetailActivity page = openIntro("French");
        Fragment fragment = shownPage(page);
        host.until(() -> isPlaying(fragment), 10000);
        assertTrue(playing(fragment), playing(fragment).contains("intro-fr.mp4?q="));
        TextView caption = (TextView) fragment.getView().findViewById(R.id.chapter_caption_text);
        host.until(() -> caption.getText().toString().equalsIgnoreCase("Bienvenue sur le terrain."), 10000);
        // Finishing the page leaves the book list on top, which is then waited for and used to
        // load the book again.
        page.finish();

        // Only the first audio variation is made PENDING, so the reopened page is expected to fall
        // back to the original intro.mp4.
        introVideo().getAsJsonArray("audioVariations").get(0).getAsJsonObject().addProperty("transcodingState", "PENDING");
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        host.start(BookLoadingActivity.makeIntent(book, FIELD_GUIDE, 1));
        // The wait excludes the old book instance, so it passes only once a newly loaded
        // BookDetailPagingActivity is on top.
        host.until(() -> host.top() != book && host.top() instanceof BookDetailPagingActivity, 10000);
        tap(host.top(), "Welcome to the guide");
        // Likewise the page must be a fresh instance, not the finished one.
        host.until(() -> host.top() != page && host.top() instanceof BookPageDetailActivity, 10000);
        Fragment again = shownPage((BookPageDetailActivity) host.top());
        host.until(() -> isPlaying(again), 10000);
        assertTrue(playing(again), playing(again).contains("intro.mp4?q="));
    }

    @Test
    public void aVideoPageOpenedInLandscapePlaysFullScreen() {
        profileAnswered(READER_ID, true);
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        host.start(BookLoadingActivity.makeIntent(home, FIELD_GUIDE, 1));
        BookDetailPagingActivity book = host.waitFor(BookDetailPagingActivity.class);
        // Landscape is set after the book list exists but before the tap, so only the page is
        // created in landscape.
        RuntimeEnvironment.setQualifiers("+land");
        tap(book, "Welcome to the guide");
        BookPageDetailActivity page = host.waitFor(BookPageDetailActivity.class);
        host.until(() -> isPlaying(shownPage(page)), 10000);
        // In landscape the toolbar, footer and fullscreen button must be hidden while the video
        // card stays shown.
        assertFalse(page.findViewById(R.id.toolbar).isShown());
        assertFalse(shownPage(page).getView().findViewById(R.id.footer_layout).isShown());
        assertFalse(shownPage(page).getView().findViewById(R.id.video_toolbar_action_fullscreen).isShown());
        assertTrue(shownPage(page).getView().findViewById(R.id.card_video).isShown());
    }

    @Test
    public void theFullScreenVideoViewerKeepsItsPositionWhenTurned() throws Exception {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        MediaViewerActivity viewer = (MediaViewerActivity) host.start(MediaViewerActivity.makeIntent(home, "VIDEO",
                AppHost.server.url() + "/files/seed/intro.mp4", 751, 7));
        SeekBarEventVideoView video = (SeekBarEventVideoView) viewer.findViewById(R.id.pr_video_view_sb);
        // The host's media framework prepares the video.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(AppHost.server.url() + "/files/seed/intro.mp4");
        player.prepare();
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        // 45000 ms is 0:45; after turning, the recreated view must report exactly this position
        // and still be playing.
        video.seekTo(45000);
        assertTrue(video.isPlaying());

        MediaViewerActivity turned = turn(viewer);
        SeekBarEventVideoView again = (SeekBarEventVideoView) turned.findViewById(R.id.pr_video_view_sb);
        assertEquals(45000, again.getCurrentPosition());
        assertTrue(again.isPlaying());
    }

    @Test
    public void aVideoPlaysWhileItsCaptionsAreStillOnTheirWay() throws Exception {
        // The latch holds every request to the slow server inside dispatch until countDown, so the
        // captions stay unanswered while the video starts.
        CountDownLatch answer = new CountDownLatch(1);
        MockWebServer slow = new MockWebServer();
        slow.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                answer.await();
                return new MockResponse().setBody("1\n00:00:00,000 --> 00:00:05,000\nWelcome to the field.\n");
            }
        });
        slow.start();
        try {
            // Points the first caption track at the slow server, whose URL is known only after
            // start.
            introVideo().getAsJsonArray("captions").get(0).getAsJsonObject().addProperty("srtUrl", slow.url("/intro-en.srt").toString());
            Fragment fragment = shownPage(openIntro("English"));
            // The video must be playing while the captions are still held back, before the latch
            // is released.
            host.until(() -> isPlaying(fragment), 10000);
            answer.countDown();
            TextView caption = (TextView) fragment.getView().findViewById(R.id.chapter_caption_text);
            // The cue "Welcome to the field." is expected upper-cased once it arrives.
            host.until(() -> "WELCOME TO THE FIELD.".equals(caption.getText().toString()), 10000);
        } finally {
            // Counting down again is harmless, since a latch at zero stays at zero, and frees any
            // dispatcher thread still waiting before shutdown if the test failed early.
            answer.countDown();
            slow.shutdown();
        }
    }

    @Test
    public void aCaptionOfTwoLinesShowsBoth() {
        StubServer.Part srt = new StubServer.Part();
        srt.filename = "intro-en.srt";
        srt.contentType = "application/x-subrip";
        // Cue 1 runs from 0 to 5 s on two text lines and cue 2 from 5 to 10 s; the expected
        // caption keeps the line break, "WELCOME\nTO THE FIELD.".
        srt.data = "1\n00:00:00,000 --> 00:00:05,000\nWelcome\nto the field.\n\n2\n00:00:05,000 --> 00:00:10,000\nPut on your helmet.\n".getBytes();
        // saveFile stores the part on the stub server, and its returned URL becomes the track's
        // srtUrl.
        introVideo().getAsJsonArray("captions").get(0).getAsJsonObject().addProperty("srtUrl", AppHost.server.saveFile(srt));
        Fragment fragment = shownPage(openIntro("English"));
        TextView caption = (TextView) fragment.getView().findViewById(R.id.chapter_caption_text);
        host.until(() -> "WELCOME\nTO THE FIELD.".equals(caption.getText().toString()), 10000);
    }

    @Test
    public void theFullScreenVideoViewersControlsShowWhereTheVideoIs() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        MediaViewerActivity viewer = (MediaViewerActivity) host.start(MediaViewerActivity.makeIntent(home, "VIDEO",
                AppHost.server.url() + "/files/seed/intro.mp4", 751, 7));
        SeekBarEventVideoView video = (SeekBarEventVideoView) viewer.findViewById(R.id.pr_video_view_sb);
        SeekBarEventMediaController controls = (SeekBarEventMediaController) viewer.findViewById(R.id.play_video_controller);
        // The host's media framework opens the video: it knows its length, and the video view
        // hands itself to its controls.
        shadowOf(video).setDuration(120000);
        // The controls are attached to the view and anchored to its parent before the system UI
        // change that shows them.
        controls.setMediaPlayer(video);
        controls.setAnchorView((View) video.getParent());
        video.seekTo(45000);
        // The system bars come back, and the controls with them.
        viewer.getWindow().getDecorView().dispatchSystemUiVisibilityChanged(0);
        AppHost.idle();
        assertNotNull(findText(controls, "00:45"));
        assertNotNull(findText(controls, "02:00"));
    }

    @Test
    public void anImageOpensFullScreenAndStaysShownWhenTurned() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        ImageViewerActivity viewer = (ImageViewerActivity) host.start(ImageViewerActivity.makeIntent(home,
                Uri.parse(AppHost.server.url() + "/files/seed/logo.png")));
        host.until(() -> viewer.findViewById(R.id.image_view).isShown(), 10000);
        assertFalse(viewer.findViewById(R.id.placeholder_progress).isShown());
        // The viewer must not lock itself to portrait, or turning it would not apply.
        assertNotEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, viewer.getRequestedOrientation());

        ImageViewerActivity turned = turn(viewer);
        host.until(() -> turned.findViewById(R.id.image_view) != null && turned.findViewById(R.id.image_view).isShown(), 10000);
        // After recreation exactly one fragment must be registered, so the restored screen does
        // not add a second image fragment.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().size());
    }

    /** Two fingers, from (fx - from, fy - from) and (fx + from, fy + from) to the same at {@code to}, on the screen's container. */
    static void pinch(View container, float fx, float fy, float from, float to) {
        // Pointer ids are 0 and 1; both move on a diagonal, symmetric about (fx, fy).
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
        }
        for (int step = 0; step <= 10; step++) {
            // The offset moves linearly over 10 steps; with from 90 and to 140, step 5 gives 90 +
            // 50 × 5 / 10 = 115, putting the fingers at (fx - 115, fy - 115) and (fx + 115, fy +
            // 115).
            float half = from + (to - from) * step / 10;
            at[0].x = fx - half; at[0].y = fy - half;
            at[1].x = fx + half; at[1].y = fy + half;
            // Step 0 sends ACTION_POINTER_DOWN for pointer index 1, right after a one-pointer
            // ACTION_DOWN, so a second finger arrives. Later steps are two-pointer MOVE events at
            // 20 ms apart, up to 200 ms.
            int action = step == 0 ? MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)
                    : MotionEvent.ACTION_MOVE;
            if (step == 0) {
                container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
            }
            container.dispatchTouchEvent(MotionEvent.obtain(0, step * 20, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        // Pointer index 1 lifts at 220 ms, then ACTION_UP at 240 ms has a count of 1, so only
        // ids[0] and at[0] are read.
        container.dispatchTouchEvent(MotionEvent.obtain(0, 220, MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        container.dispatchTouchEvent(MotionEvent.obtain(0, 240, MotionEvent.ACTION_UP, 1, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /** Where the image's own point lands on its container. */
    static float[] shownAt(View image, float[] point) {
        // Cloning keeps the caller's point intact. mapPoints applies the view's scale and
        // translation, and adding left and top moves the result into container coordinates.
        float[] shown = point.clone();
        image.getMatrix().mapPoints(shown);
        return new float[] {shown[0] + image.getLeft(), shown[1] + image.getTop()};
    }

    @Test
    public void aZoomedImagePinchedAgainElsewhereZoomsAroundTheFingersAndComesBackInPlace() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        ImageViewerActivity viewer = (ImageViewerActivity) host.start(ImageViewerActivity.makeIntent(home,
                Uri.parse(AppHost.server.url() + "/files/seed/logo.png")));
        host.until(() -> viewer.findViewById(R.id.image_view).isShown(), 10000);
        View image = viewer.findViewById(R.id.image_view);
        View container = (View) image.getParent();
        // Centred at (150, 150), the fingers spread from 90 to 140 px, about 1.56 times apart, so
        // the scale must end above 1.1.
        pinch(container, 150, 150, 90, 140);
        assertTrue(image.getScaleX() > 1.1f);

        // The image's point under the second pinch stays under the fingers while it zooms further.
        Matrix toImage = new Matrix();
        // The inverse matrix turns the container point (200, 300), first made relative to the
        // view's left and top, into the image's own coordinates before the second pinch.
        image.getMatrix().invert(toImage);
        float[] point = {200 - image.getLeft(), 300 - image.getTop()};
        toImage.mapPoints(point);
        float scale = image.getScaleX();
        pinch(container, 200, 300, 85, 115);
        assertTrue(image.getScaleX() > scale);
        float[] shown = shownAt(image, point);
        // Within 2 px, that same image point must still lie under the pinch centre (200, 300)
        // after zooming further.
        assertEquals(200, shown[0], 2);
        assertEquals(300, shown[1], 2);

        // Zoomed out at a third spot, it is back where it started.
        pinch(container, 160, 211, 140, 75);
        assertEquals(1f, image.getScaleX(), 0);
        float[] corner = shownAt(image, new float[] {0, 0});
        assertEquals(image.getLeft(), corner[0], 0.5f);
        assertEquals(image.getTop(), corner[1], 0.5f);
    }

    @Test
    public void anAnimatedImageOpensInTheGifViewer() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        ImageGifViewerActivity viewer = (ImageGifViewerActivity) host.start(ImageGifViewerActivity.makeIntent(home,
                Uri.parse(AppHost.server.url() + "/files/seed/wave.gif")));
        // Waits for the progress placeholder to hide, then the image view must be shown with a
        // drawable set.
        host.until(() -> !viewer.findViewById(R.id.placeholder_progress).isShown(), 10000);
        assertTrue(viewer.findViewById(R.id.image_view).isShown());
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.image_view)).getDrawable());
    }
}
