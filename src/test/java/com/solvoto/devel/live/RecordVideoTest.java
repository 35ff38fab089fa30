/*
 * Drives the video recording screen through its button states on a simulated two-camera device.
 * Each test opens the screen from a signed-in home screen with a title, a 1280 by 720 size, an
 * output path in the external cache and two flags. It then clicks buttons through tap, which lets
 * the frame pass after each click, and checks the record label, which button groups are shown and
 * the result code the screen finishes with. The @Before method registers both cameras and their
 * profiles before each test, so every screen starts on a device that has them.
 */
package com.solvoto.devel.live;

import android.app.Activity;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solvoto.devel.AppHost;
import com.solvoto.devel.AppTest;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.home.HomePagingActivity;
import com.solvoto.devel.activity.video.RecordVideoActivity;
import com.solvoto.devel.views.CameraPreview;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RecordVideoTest extends AppTest {

    /** The device: a back camera (id 0, lens at 90) and a front one (id 1, at 270), both 720p. */
    @Before
    public void cameras() {
        // The back camera is registered under id 0 with its lens turned 90 degrees, and the front
        // camera under id 1 with 270; the ids match the loop below.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(1, front);
        // Both camera ids get the same 720p profile, whose 1280 by 720 frame matches the size
        // every test passes to makeIntent. The arguments follow createProfile's order: duration,
        // quality, file format, video codec, video bit rate, frame rate, width, height, audio
        // codec, audio bit rate, sample rate and channels.
        for (int id = 0; id < 2; id++) {
            ShadowCamcorderProfile.addProfile(id, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
                    30, CamcorderProfile.QUALITY_720P, 2, 2, 3000000, 30, 1280, 720, 3, 128000, 44100, 2));
        }
    }

    /** A tap, then the frame passes (the buttons ignore a second tap within one frame). */
    static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        AppHost.idle();
    }

    /**
     * Reads the caption under the record button, which the tests expect to move from Record to
     * Stop to Send as the same button is clicked.
     */
    static String label(Activity screen) {
        return ((TextView) screen.findViewById(R.id.fab_record_text)).getText().toString();
    }

    /**
     * Counts only CameraPreview children of the preview frame and ignores any other child views. A
     * count of 1 after a camera switch shows that the switch replaced the preview rather than
     * adding a second one.
     */
    static int previews(Activity screen) {
        FrameLayout preview = (FrameLayout) screen.findViewById(R.id.camera_preview);
        int count = 0;
        for (int i = 0; i < preview.getChildCount(); i++) if (preview.getChildAt(i) instanceof CameraPreview) count++;
        return count;
    }

    @Test
    public void recordRetrySwitchAndSendAClip() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        // Each test writes to its own file name in the external cache, here clip.mp4, so the tests
        // do not share a clip.
        String path = new File(home.getExternalCacheDir(), "clip.mp4").getPath();
        RecordVideoActivity screen = (RecordVideoActivity) host.start(
                RecordVideoActivity.makeIntent(home, "Record a clip", 1280, 720, path, false, false));
        assertEquals("Record a clip", screen.getSupportActionBar().getTitle().toString());
        assertEquals(1, previews(screen));
        assertEquals("Record", label(screen));

        // The first click starts recording: the caption becomes Stop, the recording timer is shown
        // and the camera switch is hidden while recording runs.
        tap(screen, R.id.fab_record);
        assertEquals("Stop", label(screen));
        assertTrue(screen.findViewById(R.id.record_time_layout).isShown());
        assertFalse(screen.findViewById(R.id.switch_layout).isShown());

        // The second click stops recording. The caption becomes Send and the retry and cancel
        // buttons appear.
        tap(screen, R.id.fab_record);
        assertEquals("Send", label(screen));
        assertTrue(screen.findViewById(R.id.retry_layout).isShown());
        assertTrue(screen.findViewById(R.id.cancel_layout).isShown());

        // Retry discards the clip and returns to the Record state, where switching the camera is
        // offered again.
        tap(screen, R.id.fab_retry);
        assertEquals("Record", label(screen));
        assertTrue(screen.findViewById(R.id.switch_layout).isShown());
        tap(screen, R.id.fab_switch);
        assertEquals(1, previews(screen));

        // Record, stop, then a third click on the same button while it reads Send. That click
        // finishes the screen with RESULT_OK.
        tap(screen, R.id.fab_record);
        tap(screen, R.id.fab_record);
        tap(screen, R.id.fab_record);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    /** A clip recorded after the countdown stays the clip to send when the screen comes back. */
    @Test
    public void aClipFromTheCountdownStaysAfterAPause() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        String path = new File(home.getExternalCacheDir(), "clip3.mp4").getPath();
        RecordVideoActivity screen = (RecordVideoActivity) host.start(
                RecordVideoActivity.makeIntent(home, null, 1280, 720, path, false, true));
        host.until(() -> "Stop".equals(label(screen)), 20000);
        tap(screen, R.id.fab_record);
        assertEquals("Send", label(screen));

        // Takes the screen on top of the host's stack through pause, stop, restart and resume, as
        // when the app goes to the background and comes back. The main looper is then advanced
        // five seconds, so delayed work posted on resume has run before the caption is checked
        // again.
        host.stack.get(host.stack.size() - 1).pause().stop().restart().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("Send", label(screen));
    }

    @Test
    public void cancelAfterRecordingReturnsNothing() {
        HomePagingActivity home = signIn(READER, READER_PASSWORD);
        String path = new File(home.getExternalCacheDir(), "clip2.mp4").getPath();
        RecordVideoActivity screen = (RecordVideoActivity) host.start(
                RecordVideoActivity.makeIntent(home, null, 1280, 720, path, true, false));
        assertEquals("Record Video", screen.getSupportActionBar().getTitle().toString());
        tap(screen, R.id.fab_record);
        tap(screen, R.id.fab_record);
        // Cancelling once a clip is recorded, while the caption reads Send, finishes the screen
        // with RESULT_CANCELED instead of handing the clip back.
        tap(screen, R.id.fab_cancel);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }
}
