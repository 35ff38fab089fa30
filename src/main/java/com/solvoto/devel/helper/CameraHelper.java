package com.solvoto.devel.helper;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import com.solvoto.devel.utils.LogUtils;

import java.io.File;

/**
 * Opens the device cameras with the legacy Camera API, turns the preview upright and gives the
 * file a recording goes to.
 */
public class CameraHelper {
    private static final String LOG_TAG = CameraHelper.class.getSimpleName();

    public static Camera getDefaultBackFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    public static Camera getDefaultFrontFacingCameraInstance() {
        return getDefaultCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    /**
     * Opens the first camera facing that way. Null when there is none or it is in use.
     */
    private static Camera getDefaultCamera(int facing) {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == facing) {
                try {
                    return Camera.open(i);
                } catch (RuntimeException e) {
                    LogUtils.d(LOG_TAG, "Camera " + i + " is not available: " + e.getMessage());
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * Rotates the preview to match the screen. For example, a back lens mounted at 90 on a screen
     * at ROTATION_0 gives 90; a front lens at 270 gives 90 as well, after mirroring.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        int degrees = 0;
        switch (rotation) {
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

        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }

    /**
     * The file at the given path, with its folder created. Null if the folder cannot be made.
     */
    public static File getOutputMediaFile(String path) {
        File file = new File(path);
        File dir = file.getParentFile();
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            LogUtils.d(LOG_TAG, "Failed to create directory " + dir.getPath());
            return null;
        }
        return file;
    }
}
