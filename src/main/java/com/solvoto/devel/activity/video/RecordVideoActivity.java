/*
 * Records a video from the front or back camera into the content URI or file path given by the
 * launching intent, and returns RESULT_OK when the user sends it. Each resume opens a camera and
 * adds a CameraPreview to previewLayout. The record button goes through startOrStopRecording,
 * which locks the screen rotation, prepares a MediaRecorder on the unlocked camera and starts it;
 * stopRecording stops it and moves the UI to the retry, send and cancel state. isRecording and
 * isFinishedRecording choose what the buttons do and are kept across recreation. An optional
 * countdown starts recording by itself, and onPause stops any recording, then releases the
 * recorder before the camera.
 */
package com.solvoto.devel.activity.video;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.clans.fab.FloatingActionButton;
import com.solvoto.devel.R;
import com.solvoto.devel.activity.base.AbstractActivity;
import com.solvoto.devel.helper.CameraHelper;
import com.solvoto.devel.helper.ColorHelper;
import com.solvoto.devel.model.ui.RetrieveColor;
import com.solvoto.devel.singleton.KnowledgeApp;
import com.solvoto.devel.utils.LogUtils;
import com.solvoto.devel.views.CameraPreview;
import com.solvoto.devel.widgets.TimedTextView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class RecordVideoActivity extends AbstractActivity {
    private static final String LOG_TAG = RecordVideoActivity.class.getSimpleName();
    /**
     * Value of mActivePointerId while no pointer is being tracked by onTouchEvent.
     */
    private static final int INVALID_POINTER_ID = -1;

    // UI components
    @BindView(R.id.appBar) AppBarLayout appBarLayout;
    @BindView(R.id.retry_layout) RelativeLayout retryLayout;
    @BindView(R.id.cancel_layout) RelativeLayout cancelLayout;
    @BindView(R.id.record_time_layout) RelativeLayout recordTimeLayout;
    @BindView(R.id.record_image) ImageView recordImage;
    @BindView(R.id.record_time) Chronometer recordingTime;
    @BindView(R.id.fab_retry) FloatingActionButton retry;
    @BindView(R.id.fab_record) FloatingActionButton buttonCapture;
    @BindView(R.id.fab_record_text) TextView recordText;
    @BindView(R.id.switch_layout) RelativeLayout switchLayout;
    @BindView(R.id.fab_switch) FloatingActionButton switchCamera;
    @BindView(R.id.camera_preview) FrameLayout previewLayout;
    @BindView(R.id.zoom_level) TimedTextView zoomLevel;

    // Variables
    private int captureWidth; // requested video width
    private int captureHeight; // requested video height
    /**
     * When non-null, prepareVideoRecorder writes through a descriptor opened on it in "rw" mode
     * and ignores the file path, but fileURI must still be non-null or no recorder is prepared.
     */
    private Uri contentUri; // Output uri from the launching intent's data
    /**
     * Passed to CameraHelper.getOutputMediaFile when there is no content URI; when it is null,
     * prepareVideoRecorder returns false and nothing is recorded.
     */
    private String fileURI;
    private boolean frontCamera;
    private boolean startImmediately;

    private MediaRecorder mMediaRecorder;
    private ImageView canvasFrame;
    private CameraPreview mPreview;
    private Camera mCamera;
    /**
     * Holds CAMERA_FACING_BACK or CAMERA_FACING_FRONT, and the same value is passed as the camera
     * id to Camera.getCameraInfo and CamcorderProfile.get.
     */
    private int currentCameraId;
    /**
     * Lens mounting angle in degrees from CameraInfo.orientation, used to compute the recorder's
     * orientation hint.
     */
    private int cameraLensOrientation;
    private File mOutputFile;
    /**
     * Open only while recording to a content URI; releaseMediaRecorder closes it and sets it back
     * to null.
     */
    private ParcelFileDescriptor mOutputFileDescriptor;

    // Variables to manage zooming.
    private boolean mIsZoomSupported;
    /**
     * Index into the camera's zoom steps, kept between minZoomIndex and maxZoomIndex by the
     * preview's zoom callbacks and reset to 0 whenever a camera is opened.
     */
    private int zoomIndex;
    private int maxZoomIndex;
    private int minZoomIndex;
    /**
     * Zoom ratios times 100, one per zoom index, so an entry of 150 is shown as 1.5.
     */
    private List<Integer> zoomRatios;

    // Variables used in multi touch event.
    private float mLastTouchX;
    private float mLastTouchY;
    /**
     * Written only by onTouchEvent: the first pointer's id on down, INVALID_POINTER_ID on up or
     * cancel.
     */
    private int mActivePointerId = INVALID_POINTER_ID;

    /**
     * True only between a successful MediaRecorder.start and the next stopRecording, so it stays
     * false if start throws.
     */
    private boolean isRecording = false;
    /**
     * Set by stopRecording; while true the capture button sends the result and the switch path
     * reopens the same camera for another take.
     */
    private boolean isFinishedRecording = false;

    /**
     * A Surface.ROTATION_* value from the default display; it chooses the locked orientation and
     * the degrees used for the orientation hint.
     */
    private int orientationIndex = 0;

    /**
     * Countdown length in milliseconds, counted in one-second ticks before recording starts
     * automatically.
     */
    private final int TIMER_COUNTDOWN = 4000; // 4 seconds.
    private CountDownTimer countDownTimer;


    /**
     * Puts the launch options under the keys onCreate reads back. A width or height of 0 makes
     * prepareVideoRecorder use the QUALITY_HIGH profile instead of 720p. The output content URI is
     * not set here; onCreate takes it from the intent data.
     */
    public static Intent makeIntent(Context context, String title, int width, int height,
                                    String fileUri, boolean frontCamera, boolean startImmediately) {
        Intent intent = new Intent(context, RecordVideoActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("recordVideoUri", fileUri);
        intent.putExtra("recordVideoHeight", height);
        intent.putExtra("recordVideoWidth", width);
        intent.putExtra("recordVideoFrontCamera", frontCamera);
        intent.putExtra("recordVideoStartImmediately", startImmediately);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before a content view is set, so this runs ahead of
        // super.onCreate and the ButterKnife binding that needs the layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // This activity sets its own requested orientation through lockOrientation and
        // unlockOrientation while recording.
        lockOrientation = false;
        super.onCreate(savedInstanceState);

        // Get all data
        captureHeight = getIntent().getIntExtra("recordVideoHeight", 720);
        captureWidth = getIntent().getIntExtra("recordVideoWidth", 1280);
        fileURI = getIntent().getStringExtra("recordVideoUri");
        frontCamera = getIntent().getBooleanExtra("recordVideoFrontCamera", false);
        startImmediately = getIntent().getBooleanExtra("recordVideoStartImmediately", false);
        contentUri = getIntent().getData();
        ButterKnife.bind(this);
        setupToolbar();

        // On a fresh start the camera comes from the frontCamera extra; after recreation the
        // camera and both recording flags come from onSaveInstanceState.
        if (savedInstanceState == null) {
            if (frontCamera) {
                currentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                currentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
        } else {
            currentCameraId = savedInstanceState.getInt("recordVideoCurrentCamera");
            isRecording = savedInstanceState.getBoolean("recordVideoIsRecording");
            isFinishedRecording = savedInstanceState.getBoolean("recordVideoIsFinished");
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        setupView();
    }


    @Override
    protected void onPause() {
        // A recording in progress is stopped through stopRecording, which keeps it as a finished
        // take and releases recorder and camera; otherwise only the recorder is released.
        super.onPause();
        if (isRecording) {
            stopRecording();
        } else {
            releaseMediaRecorder();
        }
        destroyCameraInstanceAndPreview();
        // Cancelled so that onFinish cannot call startOrStopRecording while the activity is paused
        // and the camera is released.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate.
        outState.putInt("recordVideoCurrentCamera", currentCameraId);
        outState.putBoolean("recordVideoIsFinished", isFinishedRecording);
        outState.putBoolean("recordVideoIsRecording", isRecording);
    }


    /**
     * Stores the first pointer's position and id on down and clears the id on up or cancel; every
     * event is consumed by returning true.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = INVALID_POINTER_ID;
                break;

            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();

                // Remember where we started (for dragging)
                mLastTouchX = x;
                mLastTouchY = y;
                // Save the ID of this pointer (for dragging)
                mActivePointerId = ev.getPointerId(0);
                break;
            }
        }

        return true;
    }


    @Override
    protected void setView() {
        setContentView(R.layout.record_video_layout);
    }


    /**
     * Restores the idle look of the capture button and hides retry and cancel. It then calls
     * fabSwitchListener, which, with isFinishedRecording set after a take, reopens the same camera
     * instead of switching.
     */
    @OnClick(R.id.fab_retry)
    public void fabRetryListener() {
        buttonCapture.setImageResource(R.mipmap.ic_video_white_24dp);
        recordText.setText(getString(R.string.record_video));
        cancelLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.GONE);
        switchLayout.setVisibility(View.VISIBLE);

        fabSwitchListener();
    }


    /**
     * A pending countdown is cancelled so a manual press is not followed by an automatic start. In
     * the finished state the result is RESULT_OK with no data, because the video is already at the
     * URI or path the caller supplied.
     */
    @OnClick(R.id.fab_record)
    public void fabRecordListener() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (!isFinishedRecording) {
            startOrStopRecording();
        } else {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }


    /**
     * A running countdown is restarted so the new camera gets the full four seconds. The icon set
     * afterwards shows the camera a further press would switch to, e.g. the back camera shows the
     * front-camera icon.
     */
    @OnClick(R.id.fab_switch)
    public void fabSwitchListener() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            setupCountdownTimer();
        }
        if (isFinishedRecording) {
            // After a finished recording, reopen the same camera.
            isFinishedRecording = false;
            unlockOrientation();
            destroyCameraInstanceAndPreview();

            // currentCameraId still names the camera of the last take, since
            // createCameraInstanceAndPreview wrote it.
            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                createCameraInstanceAndPreview(Camera.CameraInfo.CAMERA_FACING_BACK);
                switchCamera.setImageResource(R.mipmap.ic_camera_front_white_24dp);
            } else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                createCameraInstanceAndPreview(Camera.CameraInfo.CAMERA_FACING_FRONT);
                switchCamera.setImageResource(R.mipmap.ic_camera_rear_white_24dp);
            }
        } else {
            // Idle state: the current camera is released and the other side is opened.
            destroyCameraInstanceAndPreview();

            if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                createCameraInstanceAndPreview(Camera.CameraInfo.CAMERA_FACING_FRONT);
                switchCamera.setImageResource(R.mipmap.ic_camera_rear_white_24dp);
            } else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                createCameraInstanceAndPreview(Camera.CameraInfo.CAMERA_FACING_BACK);
                switchCamera.setImageResource(R.mipmap.ic_camera_front_white_24dp);
            }
        }
    }


    @OnClick(R.id.fab_cancel)
    public void fabCancelListener() {
        finish();
    }


    /**
     * Uses the title extra, or a default string when it is empty or missing. App bar and toolbar
     * are made transparent with zero elevation, and the window stays fullscreen.
     */
    private void setupToolbar() {
        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        } else {
            setTitle(getString(R.string.media_chooser_record_video));
        }
        setColors(KnowledgeApp.getInstance().getLastViewedBookId());
        appBarLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.fbutton_color_transparent));
        ViewCompat.setElevation(appBarLayout, 0);
        getToolbar().setBackgroundColor(
                ContextCompat.getColor(this, R.color.fbutton_color_transparent));
        ViewCompat.setElevation(getToolbar(), 0);
        showBackButton();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * Creating camera instance and camera preview, also enables zoom
     *
     * @param cameraId: ID of which camera - front or back
     *
     * @return true if camera is available and successfully created instances for
     * Camera and CameraPreview, false otherwise
     */
    private boolean createCameraInstanceAndPreview(int cameraId) {
        // Stored before the open attempt, so if the camera cannot be opened a later resume tries
        // the same side again.
        currentCameraId = cameraId;
        if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
            mCamera = CameraHelper.getDefaultBackFacingCameraInstance();
        } else if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            mCamera = CameraHelper.getDefaultFrontFacingCameraInstance();
        }
        // When no camera was returned, no preview is built and false is returned.
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, cameraInfo);
            // Kept for the orientation hint computed in prepareVideoRecorder.
            cameraLensOrientation = cameraInfo.orientation;

            mIsZoomSupported = parameters.isZoomSupported();
            // getMaxZoom is the highest zoom index, and getZoomRatios holds one entry per index
            // from 0 to that value, so zoomRatios.get(maxZoomIndex) is valid.
            if (mIsZoomSupported) {
                zoomRatios = parameters.getZoomRatios();
                minZoomIndex = 0;
                zoomIndex = 0;
                maxZoomIndex = parameters.getMaxZoom();
                zoomRatios = parameters.getZoomRatios();
            }
            CameraHelper.setCameraDisplayOrientation(this, currentCameraId, mCamera);

            // Set the preview size.
            parameters.setPreviewSize(1280, 720);

            // Apply the parameters.
            mCamera.setParameters(parameters);

            // Passed to CameraPreview and layered over it. Each zoom event moves one index step
            // and is clamped, e.g. with a maximum of 30 a zoomIn at 30 stays at 30 and reapplies
            // that zoom.
            canvasFrame = new ImageView(this);

            // Create our Preview view and set it as the content of our activity.
            mPreview = new CameraPreview(this, mCamera, canvasFrame,
                    new CameraPreview.ZoomEventsListener() {
                        @Override
                        public void zoomIn() {
                            zoomIndex++;
                            if (zoomIndex > maxZoomIndex) {
                                zoomIndex = maxZoomIndex;
                            }
                            setZoom(zoomIndex);
                        }


                        @Override
                        public void zoomOut() {
                            zoomIndex--;
                            if (zoomIndex < minZoomIndex) {
                                zoomIndex = minZoomIndex;
                            }
                            setZoom(zoomIndex);
                        }
                    });

            // Add the preview view to the UI.
            previewLayout.addView(mPreview);
            previewLayout.addView(canvasFrame);

            return true;
        }
        return false;
    }


    private void startOrStopRecording() {
        if (isRecording) {
            stopRecording();
        } else {
            isFinishedRecording = false;

            // keep the screen orientation fixed while recording
            orientationIndex = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation();
            lockOrientation();

            // A failure is logged, the recorder released and the orientation unlocked. Because
            // isRecording is set only after start() returns, the UI stays in the idle state.
            try {
                // When this returns false, nothing in the UI changes and isRecording stays false.
                if (prepareVideoRecorder()) {
                    // Camera is available and unlocked, MediaRecorder is prepared,
                    // now you can start recording
                    mMediaRecorder.start();

                    // Start counting.
                    recordImage.setVisibility(View.VISIBLE);
                    recordTimeLayout.setVisibility(View.VISIBLE);
                    // Resetting the base makes the chronometer count from zero, replacing any
                    // countdown text written into it.
                    recordingTime.setBase(SystemClock.elapsedRealtime());
                    recordingTime.start();

                    // notify user mediaRecorder is recording
                    isRecording = true;
                    switchLayout.setVisibility(View.GONE);
                    buttonCapture.setImageResource(R.mipmap.ic_stop_white_24dp);
                    recordText.setText(getString(R.string.record_video_stop));
                }
            } catch (Exception e) {
                LogUtils.d(LOG_TAG, e.getMessage());
                releaseMediaRecorder();
                unlockOrientation();
            }
        }
    }


    /**
     * MediaRecorder.stop throws RuntimeException when no valid data was captured, such as when
     * called right after start. The file is then deleted only for file-path output; a content URI
     * is left as is. The UI still moves to the finished state, and the recorder is released before
     * the camera so releaseMediaRecorder can relock it first.
     */
    private void stopRecording() {
        // stop recording and release camera
        try {
            mMediaRecorder.stop();  // stop the recording
        } catch (RuntimeException e) {
            LogUtils.d(LOG_TAG, "RuntimeException: stop() is called immediately after start()");
            if (mOutputFile != null) {
                mOutputFile.delete();
            }
        }
        recordImage.setVisibility(View.GONE);
        recordTimeLayout.setVisibility(View.GONE);
        retryLayout.setVisibility(View.VISIBLE);
        buttonCapture.setImageResource(R.mipmap.ic_send_white_24dp);
        recordText.setText(getString(R.string.record_video_send));
        recordingTime.stop();
        releaseMediaRecorder(); // release the MediaRecorder object
        isRecording = false;
        isFinishedRecording = true; // next capture click sends the result
        switchLayout.setVisibility(View.GONE);
        cancelLayout.setVisibility(View.VISIBLE);
        releaseCamera();
    }


    private void unlockOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }


    /**
     * Maps the rotation captured in orientationIndex to the matching fixed screen orientation, so
     * ROTATION_90 gives landscape and ROTATION_270 reverse landscape; any other value leaves the
     * request unchanged.
     */
    private void lockOrientation() {
        switch (orientationIndex) {
            case Surface.ROTATION_0:
                // Portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;

            case Surface.ROTATION_90:
                // Landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;

            case Surface.ROTATION_180:
                //reverse portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                break;

            case Surface.ROTATION_270:
                // reverse landscape.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;

            default:
                break;
        }
    }


    /**
     * Runs on every resume: it reopens the camera, restores the finished or idle layout, and
     * restarts the countdown when startImmediately is set and no recording is finished.
     */
    private void setupView() {
        int bookId = KnowledgeApp.getInstance().getLastViewedBookId();
        int primary = ColorHelper.getColor(this,
                bookId, RetrieveColor.RetrieveColorType.BOOK)
                .getBackgroundColor();
        int primaryDark = ColorHelper.applyDarkTint(this, bookId);
        buttonCapture.setColorNormal(primary);
        buttonCapture.setColorPressed(primaryDark);
        // The record indicator's background is tinted red with SRC_IN, which keeps the drawable's
        // shape and replaces its colour.
        Drawable drawable = recordImage.getBackground();
        drawable.setColorFilter(
                ContextCompat.getColor(RecordVideoActivity.this,
                        R.color.red_500), PorterDuff.Mode.SRC_IN);

        // Proceed to creating Camera.
        createCameraInstanceAndPreview(currentCameraId);

        if (isFinishedRecording) {
            cancelLayout.setVisibility(View.VISIBLE);
            retryLayout.setVisibility(View.VISIBLE);
            switchLayout.setVisibility(View.GONE);
        } else {
            cancelLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.GONE);
            switchLayout.setVisibility(View.VISIBLE);
        }

        // The countdown is armed only in the idle state, so an automatic start cannot replace a
        // finished take.
        if (!isFinishedRecording) {
            setupCountdownTimer();
        }
    }


    /**
     * Does nothing unless startImmediately is set. Each tick shows whole seconds left by integer
     * division, e.g. 2600 ms shows 2. onFinish shows 0 and calls startOrStopRecording, which
     * starts recording because isRecording is false in the idle state.
     */
    private void setupCountdownTimer() {
        if (startImmediately) {
            recordTimeLayout.setVisibility(View.VISIBLE);
            countDownTimer = new CountDownTimer(TIMER_COUNTDOWN, 1000) {
                public void onTick(long millisUntilFinished) {
                    int seconds = (int) millisUntilFinished / 1000;
                    recordingTime.setText(getString(R.string.record_video_recording_timer,
                            seconds));

                }


                public void onFinish() {
                    recordingTime.setText(getString(R.string.record_video_recording_timer, 0));
                    startOrStopRecording();
                }
            };
            countDownTimer.start();
        }
    }


    /**
     * Helper method to set MediaRecorder configurations.
     *
     * @return true if successfully unlocked camera, configured, and prepared
     * mediaRecorder, false otherwise
     */
    private boolean prepareVideoRecorder() {
        // Returns false before creating a recorder when fileURI is null. The steps follow
        // MediaRecorder's required order: camera, sources, profile, output, preview surface, then
        // prepare. Every failure branch releases the recorder, which also relocks the camera.
        WindowManager winManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = winManager.getDefaultDisplay();

        orientationIndex = display.getRotation();

        if (fileURI != null) {
            mMediaRecorder = new MediaRecorder();
            // Step 1: Unlock and set camera to MediaRecorder
            mCamera.unlock();
            mMediaRecorder.setCamera(mCamera);

            // Step 2: Set sources
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            // Step 3: Set a CamcorderProfile
            if (captureWidth != 0 && captureHeight != 0) {
                int degrees = 0;
                CamcorderProfile profile = CamcorderProfile.get(currentCameraId,
                        CamcorderProfile.QUALITY_720P);
                switch (orientationIndex) {
                    case Surface.ROTATION_0:
                        degrees = 0;
                        break;
                    case Surface.ROTATION_90:
                        degrees = 90;
                        break;
                    case Surface.ROTATION_180:
                        degrees = 180;
                        break;
                    case Surface.ROTATION_270:
                        degrees = 270;
                        break;
                }

                // Back camera with a lens at 90: ROTATION_0 gives (90 - 0 + 360) % 360 = 90 and
                // ROTATION_90 gives 0. Front camera with a lens at 270: ROTATION_0 gives 270,
                // ROTATION_90 gives (270 + 90) % 360 = 0 and then (360 - 0) % 360 = 0, and
                // ROTATION_270 gives 540 % 360 = 180, mirrored to 180.
                int resultRotate = 0;
                if (currentCameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    if (orientationIndex == Surface.ROTATION_0) {
                        resultRotate = (cameraLensOrientation - degrees + 360) % 360;
                    } else {
                        resultRotate = (cameraLensOrientation + degrees) % 360;
                        resultRotate = (360 - resultRotate) % 360;
                    }
                } else {
                    resultRotate = (cameraLensOrientation - degrees + 360) % 360;
                }
                mMediaRecorder.setProfile(profile);
                mMediaRecorder.setOrientationHint(resultRotate);
            } else {
                mMediaRecorder.setProfile(
                        CamcorderProfile.get(currentCameraId, CamcorderProfile.QUALITY_HIGH));
            }

            // Step 4: Set output files
            if (contentUri != null) {
                try {
                    ParcelFileDescriptor parcelFileDescriptor =
                            getContentResolver().openFileDescriptor(contentUri, "rw");
                    mOutputFileDescriptor = parcelFileDescriptor;

                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    mMediaRecorder.setOutputFile(fileDescriptor);
                } catch (FileNotFoundException e) {
                    releaseMediaRecorder();
                    return false;
                }
            } else {
                // mOutputFile is assigned only here, and stopRecording deletes it when stop fails.
                mOutputFile = CameraHelper.getOutputMediaFile(fileURI);

                if (mOutputFile == null) {
                    releaseMediaRecorder();
                    return false;
                }
                mMediaRecorder.setOutputFile(mOutputFile.getPath());
            }

            // Step 5: Set the preview output
            mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());

            // Step 6: Prepare configured MediaRecorder
            try {
                mMediaRecorder.prepare();
            } catch (IllegalStateException e) {
                LogUtils.d(LOG_TAG, "IllegalStateException preparing MediaRecorder: " +
                        e.getMessage());
                releaseMediaRecorder();
                return false;
            } catch (IOException e) {
                LogUtils.d(LOG_TAG, "IOException preparing MediaRecorder: " + e.getMessage());
                releaseMediaRecorder();
                return false;
            }

            return true;
        }

        return false;
    }


    /**
     * The index selects both the camera zoom step and its ratio, which is divided by 100, e.g. 250
     * shows as "2.5". String.format uses the default locale, so the decimal separator can be a
     * comma. It acts only while a camera is open.
     */
    private void setZoom(int index) {
        if (mCamera != null) {
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setZoom(index);
            mCamera.setParameters(parameters);
            float zoomLevelNum =
                    zoomRatios.get(index) / 100f;
            LogUtils.i(LOG_TAG, "ZOOM: " + String.format("%.1f", zoomLevelNum));
            zoomLevel.setText(String.format("%.1f", zoomLevelNum));
        }
    }


    /**
     * Both preview views are removed from the layout before the camera is released, so the next
     * createCameraInstanceAndPreview adds fresh ones.
     */
    private void destroyCameraInstanceAndPreview() {
        previewLayout.removeView(mPreview);
        previewLayout.removeView(canvasFrame);
        releaseCamera();
    }


    /**
     * Relocks mCamera when it is set, so it must run before releaseCamera. reset clears the
     * configuration before release frees the recorder.
     */
    private void releaseMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();   // clear recorder configuration
            mMediaRecorder.release(); // release the recorder object
            mMediaRecorder = null;
            if (mOutputFileDescriptor != null) {
                try {
                    mOutputFileDescriptor.close();
                } catch (IOException e) {
                    LogUtils.d(LOG_TAG, "IOException closing output: " + e.getMessage());
                }
                mOutputFileDescriptor = null;
            }
            if (mCamera != null) {
                mCamera.lock();           // lock camera for later use
            }

        }
    }


    /**
     * The preview is unregistered from its own surface holder, so it receives no further surface
     * callbacks for the released camera.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.release();        // release the camera for other applications
            mCamera = null;
        }
        // mPreview is only set once createCameraInstanceAndPreview has succeeded.
        if (mPreview != null) {
            mPreview.getHolder().removeCallback(mPreview);
        }
    }

}
