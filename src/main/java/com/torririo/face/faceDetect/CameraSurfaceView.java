package com.torririo.face.faceDetect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torririo.face.activity.LoginActivity;

/**
 * The preview surface of activity_camera: when it is created it opens the camera chosen at login
 * (LoginActivity.cameraId, which SGFace*Activity copy), and shows its 640x480 preview.
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public static final int PREVIEW_WIDTH = 640;
    public static final int PREVIEW_HEIGHT = 480;

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // cameraId is read each time the surface is created, so a changed choice applies on the
        // next creation.
        CameraInterface.getInstance().doOpenCamera(LoginActivity.cameraId);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The surface's own size is ignored. Each size change restarts the preview at 640x480.
        CameraInterface.getInstance().doStartPreview(holder, PREVIEW_WIDTH, PREVIEW_HEIGHT);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera is released whenever the surface goes away.
        CameraInterface.getInstance().doStopCamera();
    }
}
