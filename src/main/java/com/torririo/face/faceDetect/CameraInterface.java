package com.torririo.face.faceDetect;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the one open camera: CameraSurfaceView opens it and starts its preview, SGFace*Activity
 * install their preview callback on it and stop it.
 */
public class CameraInterface {
    private static final String TAG = "CameraInterface";
    /**
     * Created lazily on the first getInstance() call.
     */
    private static CameraInterface mCameraInterface;
    private Camera mCamera;
    /**
     * Stays -1 until an open succeeds. Neither doStopCamera nor a failed open resets it, so it
     * holds the last id opened.
     */
    private int mCameraId = -1;

    public static synchronized CameraInterface getInstance() {
        if (mCameraInterface == null) {
            mCameraInterface = new CameraInterface();
        }
        return mCameraInterface;
    }

    /**
     * Opens camera cameraId (0 back, 1 front), closing one already open. On failure no camera is
     * held, so getCameraDevice() returns null.
     */
    public void doOpenCamera(int cameraId) {
        // The camera already held is released first, so at most one is open.
        doStopCamera();
        try {
            mCamera = Camera.open(cameraId);
            mCameraId = cameraId;
        } catch (RuntimeException e) {
            Log.e(TAG, "open camera " + cameraId + " failed", e);
        }
    }

    /**
     * Shows the preview of the open camera on holder, in NV21 at width x height, turned upright
     * for the portrait screen.
     */
    public void doStartPreview(SurfaceHolder holder, int width, int height) {
        // The open failed or was never done, so there is no preview to start.
        if (mCamera == null) {
            return;
        }
        Camera.Parameters params = mCamera.getParameters();
        params.setPreviewFormat(ImageFormat.NV21);
        // The size must be one of getSupportedPreviewSizes(), or setParameters throws a
        // RuntimeException.
        params.setPreviewSize(width, height);
        mCamera.setParameters(params);
        // This turns only the on-screen image. Frames given to the preview callback keep the
        // sensor's orientation.
        mCamera.setDisplayOrientation(90);
        try {
            mCamera.setPreviewDisplay(holder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
        }
        // The preview is started even if setPreviewDisplay failed.
        mCamera.startPreview();
    }

    /** Removes the preview callback, stops the preview and releases the camera. */
    public void doStopCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no frame reaches it after release.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public Camera getCameraDevice() {
        return mCamera;
    }

    public int getCameraId() {
        return mCameraId;
    }
}
