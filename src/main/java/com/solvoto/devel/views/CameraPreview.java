/*
 * Ties a Camera's preview to this view's surface through the SurfaceHolder callbacks registered in
 * the constructor. surfaceCreated starts the preview, and surfaceChanged stops it and starts it
 * again on the same holder. Pinch handling runs on a separate view: touches on canvasFrame feed a
 * ScaleGestureDetector. Each onScale turns a factor above or below 1 into one zoomIn or zoomOut
 * call. Camera errors are logged, not thrown.
 */
package com.solvoto.devel.views;

import android.content.Context;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.solvoto.devel.utils.LogUtils;

import java.io.IOException;

/**
 * Shows the camera's preview while its surface exists. A pinch on canvasFrame, the view laid over
 * the preview, asks the listener to zoom in or out one step per scale event.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String LOG_TAG = CameraPreview.class.getSimpleName();

    /**
     * Owned by the caller; this view only sets its display and starts or stops the preview, and
     * never opens or releases it.
     */
    private Camera camera;

    public CameraPreview(Context context, Camera camera, ImageView canvasFrame, final ZoomEventsListener listener) {
        super(context);
        this.camera = camera;
        // Without this registration the surface methods below never run and the preview never
        // starts.
        getHolder().addCallback(this);

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // A null listener is allowed; pinches are then consumed and ignored.
                if (listener != null) {
                    // A factor of 1.05 gives one zoomIn and 0.95 one zoomOut; exactly 1 gives
                    // neither.
                    if (detector.getScaleFactor() > 1f) {
                        listener.zoomIn();
                    } else if (detector.getScaleFactor() < 1f) {
                        listener.zoomOut();
                    }
                }
                // Returning true makes the detector take the current span as the new base, so each
                // factor is relative to the previous event.
                return true;
            }
        });
        canvasFrame.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                scaleDetector.onTouchEvent(event);
                // Consuming every touch means canvasFrame's own click handling never runs.
                return true;
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // The display must be set before startPreview so frames go to this surface; a
            // RuntimeException from the camera is caught too.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.d(LOG_TAG, "Error setting camera preview: " + e.getMessage());
        }
    }

    /**
     * The preview is restarted on the changed surface.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Without a surface there is nothing to attach the preview to.
        if (holder.getSurface() == null) {
            return;
        }
        try {
            camera.stopPreview();
        } catch (RuntimeException e) {
            // the preview was not running
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            LogUtils.d(LOG_TAG, "Error restarting camera preview: " + e.getMessage());
        }
    }

    /**
     * The activity releases the camera.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    public interface ZoomEventsListener {
        void zoomIn();
        void zoomOut();
    }
}
