/*
 * Drives an Android Camera shown in a SurfaceView to take photos and record video, switching the
 * camera id on each open. The surface callbacks control the camera's life: surfaceCreated opens
 * the camera and starts the preview, and surfaceDestroyed releases it. Photo and video settings
 * are static fields shared by all instances. The static init methods must fill them before the
 * camera opens or recording starts, because OpenCamera and startRecording read them at those
 * points. takePhoto hands the camera a callback that decodes the frame and writes it through
 * savePicture; startRecording unlocks the camera for a MediaRecorder, and stopRecording locks it
 * back.
 */
package znit.face.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 用于拍照和录像的工具类、具有摄像头切换功能
 */
@SuppressLint("NewApi")
public class MediaCamera {

    /**
     * Log tag for failures while opening and configuring the camera.
     */
    private static String tag = "MediaCamera---------------------";

    // Bitmap图片
    private Bitmap mBitmap = null;

    /**
     * Null when no camera is open or opening failed; releaseCamera resets it, takePhoto and the
     * preview calls check it, and startRecording and stopRecording need it to be non-null.
     */
    private Camera camera = null;

    /**
     * Becomes true only after MediaRecorder.start succeeds, and goes back to false when starting
     * fails or stopRecording runs; it is public so callers can read it.
     */
    public boolean isRecording;// 视频录制状态

    /**
     * Starts at 1 so the first OpenCamera call flips it to 0 and opens camera id 0. The value is
     * static, so it is shared by all instances and each open alternates the id; with only one
     * camera it stays 0.
     */
    private static int cameraPosition = 1;// 当前摄像头编号，每次打开相机时在0和1之间切换

    private SurfaceView surfaceView = null;
    /**
     * Passed to setPreviewDisplay on each open and to the recorder for its preview; replaced by
     * the holder given to surfaceCreated, and null between surfaceDestroyed and the next
     * surfaceCreated.
     */
    private SurfaceHolder surfaceHolder = null;

    /**
     * Non-null only while a recording runs; startRecording creates it, and both a failed start and
     * stopRecording release it and reset it to null.
     */
    private MediaRecorder mediarecorder;

    /* 通用相机参数 */

    // 后置摄像头
    private static String back_FocusMode;// 后置摄像头当前聚焦模式

    /**
     * Set by initRecordParameters_back and read by setRecordParameters when cameraPosition is 0.
     */
    private static int back_Video_height;// 后置摄像头视频分辨率高
    private static int back_Video_width;// 后置摄像头视频分辨率宽
    private static int back_Video_rate;// 后置摄像头视频帧率
    /**
     * Set by initCameraParameters_back and read by setCameraParameters when it is passed 1, which
     * OpenCamera does after opening camera id 0.
     */
    private static int back_pixel_format;// 后置摄像头照片格式
    private static int back_PictureWidth;// 后置摄像头照片宽
    private static int back_PictureHeight;// 后置摄像头照片高
    private static int back_PreviewWidth;// 后置摄像头预览显示宽
    private static int back_PreviewHeight;// 后置摄像头预览显示高
    private static int back_degrees;// 后置摄像头预览旋转角度

    /**
     * Also picks the file suffix in setRecordParameters: MPEG_4 gives .mp4, THREE_GPP gives .3gp,
     * and any other value makes the recording fail.
     */
    private static int back_output_format;
    private static int back_video_encoder;

    // 前置摄像头
    private static String front_FocusMode;// 前置摄像头当前聚焦模式

    /**
     * Set by initRecordParameters_front and read by setRecordParameters for any cameraPosition
     * other than 0.
     */
    private static int front_Video_height;// 前置摄像头视频分辨率高
    private static int front_Video_width;// 前置摄像头视频分辨率宽
    private static int front_Video_rate;// 前置摄像头视频帧率
    /**
     * Set by initCameraParameters_front and read by setCameraParameters when OpenCamera has opened
     * camera id 1.
     */
    private static int front_pixel_format;// 前置摄像头照片格式
    private static int front_PictureWidth;// 前置摄像头照片宽
    private static int front_PictureHeight;// 前置摄像头照片高
    private static int front_PreviewWidth;// 前置摄像头预览显示宽
    private static int front_PreviewHeight;// 前置摄像头预览显示高
    private static int front_degrees;// 前置摄像头预览旋转角度

    /**
     * Chooses the suffix for the front camera in the same way as back_output_format.
     */
    private static int front_output_format;
    private static int front_video_encoder;

    // 默认图片输出路径
    private static String DefaultImagePath = Environment
            .getExternalStorageDirectory().getPath() + "/Pictures/";

    // 默认图片名称
    private static String DefaultImageName = "Image";

    // 默认视频输出路径
    private static String DefaultVedioPath = Environment
            .getExternalStorageDirectory().getPath() + "/Pictures/";

    // 默认视频名称
    private static String DefaultVedioName = "Video";

    /**
     * Ties the camera to the surface's lifetime, so a camera is held only while there is a surface
     * to draw the preview on.
     */
    SurfaceHolder.Callback surfaceHolderCallback = new SurfaceHolder.Callback() {

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            // These are cleared before the release; surfaceCreated takes the new surface's holder.
            surfaceView = null;
            surfaceHolder = null;
            releaseCamera();
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            // Must be stored before OpenCamera runs, because OpenCamera passes it to
            // setPreviewDisplay.
            surfaceHolder = holder;
            // OpenCamera toggles the camera id, so with two cameras each new surface opens the
            // other camera than the previous surface did.
            OpenCamera();
            if (camera != null) {
                camera.startPreview();
            }

        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width,
                                   int height) {
            // surfaceCreated has opened the camera unless the open failed.
            if (camera != null) {
                camera.startPreview();
            }

        }

    };

    // 传入toSavePhotoFormat：0代表JPEG
    private PictureCallback JpegCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // When data is null, mBitmap keeps the bitmap from the previous capture.
            if (data != null) {
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            Matrix matrix = new Matrix();
            // A rotation of 0 leaves the matrix as identity, so the bitmap keeps its width, height
            // and orientation.
            matrix.postRotate(0);
            Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                    mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
            // 保存
            if (bitmap != null) {
                // Writes to DefaultImagePath + DefaultImageName + ".jpeg"; with the defaults, each
                // photo replaces the previous Image.jpeg.
                savePicture(bitmap, DefaultImagePath, CompressFormat.JPEG,
                        DefaultImageName, ".jpeg");
            }
            camera.startPreview(); // 继续预览
        }
    };

    // 传入toSavePhotoFormat：1代表PNG
    private PictureCallback PngCallback = new PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            if (data != null) {
                mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(0);
            Bitmap bitmap = Bitmap.createBitmap(mBitmap, 0, 0,
                    mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
            // 保存
            if (bitmap != null) {
                // Works like the JPEG callback but compresses to PNG, which gives Image.png with
                // the defaults.
                savePicture(bitmap, DefaultImagePath, CompressFormat.PNG,
                        DefaultImageName, ".png");
            }
            camera.startPreview(); // 继续预览
        }
    };

    /**
     * 构造函数
     *
     * @param surfaceView
     */
    public MediaCamera(SurfaceView surfaceView) {
        // 得到SurfaceView和SurfaceHolder对象
        this.surfaceView = surfaceView;
        // The callback is added before the surface exists, so the camera is opened by
        // surfaceCreated and not by the constructor.
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(surfaceHolderCallback);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Before Honeycomb, a surface used for camera preview must use push buffers; later
            // versions set this on their own and ignore the call.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
    }

    /**
     * 检查设备是否有摄像头
     *
     * @param context
     * @return
     */
    public static boolean checkCameraHardware(Context context) {
        // FEATURE_CAMERA means a camera facing away from the screen, so a device with only a front
        // camera returns false.
        if (context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检查SD卡是否可用
     *
     * @return
     */
    public static boolean checkDeviceSDEnable() {
        // Only the read-write mounted state counts; a read-only mount returns false.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) ? true : false;
    }

    /**
     * 获得SD卡剩余空间，单位为M
     *
     * @return
     */
    public static long getSDFreeSize() {
        // 取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // Block size times available blocks gives the bytes free to the app, and two divisions by
        // 1024 give whole MB, truncated: 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes,
        // which returns 3906.
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long freeBlocks = sf.getAvailableBlocks();
        // 返回SD卡空闲大小
        return (freeBlocks * blockSize) / 1024 / 1024; // 单位MB
    }

    /**
     * 获得SD卡总容量，单位为M
     *
     * @return
     */
    public static long getSDAllSize() {
        // 取得SD卡文件路径
        File path = Environment.getExternalStorageDirectory();
        // Works like getSDFreeSize but counts all blocks, used or free.
        StatFs sf = new StatFs(path.getPath());
        // 获取单个数据块的大小(Byte)
        long blockSize = sf.getBlockSize();
        // 获取所有数据块数
        long allBlocks = sf.getBlockCount();
        // 返回SD卡大小
        return (allBlocks * blockSize) / 1024 / 1024; // 单位MB
    }

    /**
     * 开启相机
     */
    public void OpenCamera() {
        // 得到有几个摄像头
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        // With no camera, nothing happens and camera stays null.
        if (Camera.getNumberOfCameras() > 0) {
            Camera.getCameraInfo(0, cameraInfo);
            // Stops and frees the camera held so far before another one is opened.
            releaseCamera();
            // 在两个摄像头之间切换，只有一个摄像头时总用 0
            if (cameraPosition == 1 || Camera.getNumberOfCameras() == 1) {
                // Camera id 0 is paired with the back_* settings: this branch passes 1 to
                // setCameraParameters, and setRecordParameters also maps cameraPosition 0 to
                // back_*.
                cameraPosition = 0;
                try {
                    // 打开摄像头，并将其设为显示图像的相机
                    camera = Camera.open(cameraPosition);
                    // If the open fails, camera stays null and no preview is started.
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (Exception e) {
                    // Camera.open throws when the id is in use or cannot be opened; the exception
                    // is only logged.
                    Log.d(tag, "前置相机无法打开或正在被占用");
                }
                try {
                    // Does nothing when camera is null; if setParameters rejects the stored sizes
                    // or focus mode, the exception is caught here and the preview still starts.
                    setCameraParameters(camera, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(tag, "前置相机无法设置参数");
                }
                if (camera != null) {
                    camera.startPreview();// 打开预览
                }
            } else {
                // Camera id 1 gets the front_* settings through setCameraParameters(camera, 0).
                cameraPosition = 1;
                try {
                    // 打开摄像头，并将其设为显示图像的相机
                    camera = Camera.open(cameraPosition);
                    camera.setPreviewDisplay(surfaceHolder);
                } catch (Exception e) {
                    Log.d(tag, "后置相机无法打开或正在被占用");
                }
                try {
                    setCameraParameters(camera, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d(tag, "前置相机无法设置参数");
                }
                if (camera != null) {
                    camera.startPreview();// 打开预览
                }
            }
        }
    }

    /**
     * 拍照方法
     *
     * @param toSavePhotoFormat 保存的照片格式( 0=jpeg格式 1=png格式)
     */
    public void takePhoto(int toSavePhotoFormat) {
        // 开始拍照
        if (camera != null) {
            try {
                // Any value other than 0 selects PNG.
                if (toSavePhotoFormat == 0) {
                    // takePicture returns at once and stops the preview; the callback runs later
                    // and restarts it.
                    camera.takePicture(null, null, JpegCallback);
                } else {
                    camera.takePicture(null, null, PngCallback);
                }
            } catch (Exception e) {
                // Runtime exceptions from takePicture are only printed, and no photo is taken.
                e.printStackTrace();
            }
        }
    }

    /**
     * 保存图片
     *
     * @param bitmap        要保存的位图
     * @param path          保存图片的路径
     * @param format        保存的格式   jpeg:CompressFormat.JPEG; png:CompressFormat.PNG;
     * @param PictrueName   图片保存的名字
     * @param PictureSuffix 图片保存的后缀
     */
    private void savePicture(Bitmap bitmap, String path, CompressFormat format,
                             String PictrueName, String PictureSuffix) {
        File appDir = new File(path);
        if (!appDir.exists()) {
            // mkdir creates only the last directory; if its parent is missing it fails, and the
            // stream open below throws a caught IOException.
            appDir.mkdir();
        }
        String fileName;
        if (PictrueName == null || PictrueName.length() == 0) {
            // The path is joined by plain concatenation, so it must end with a separator. A null
            // or empty name gives a millisecond-timestamp file name, so each photo gets its own
            // file.
            fileName = path + System.currentTimeMillis() + PictureSuffix;

        } else {
            // A fixed name is reused, so each save overwrites the previous photo.
            fileName = path + PictrueName + PictureSuffix;
        }
        // try-with-resources closes both streams even when compress or flush throws; an
        // IOException is only printed, so the caller gets no sign of failure.
        try (FileOutputStream fileOutputStream = new FileOutputStream(fileName);
             BufferedOutputStream bos = new BufferedOutputStream(
                    fileOutputStream)) {
            // Quality 100 is the highest for JPEG; PNG is lossless and ignores it.
            bitmap.compress(format, 100, bos);
            bos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据前后置模式初始化Camera相关拍照媒体参数
     *
     * @param camera
     */
    private void setCameraParameters(Camera camera, int CameraPosition) {
        // Uses the static settings from initCameraParameters_back/front, so those must run before
        // the camera opens; otherwise sizes are 0 and the focus mode is null.
        if (camera != null) {
            Camera.Parameters params = camera.getParameters();
            if (CameraPosition == 1) {
                params.setPictureFormat(back_pixel_format);// 设置图片的格式
                params.setPictureSize(back_PictureWidth, back_PictureHeight);// 设置照片分辨率
                // 设置预览显示分辨率
                params.setPreviewSize(back_PreviewWidth, back_PreviewHeight);
                // Display orientation is applied on the camera directly, so it takes effect even
                // if setParameters below throws.
                camera.setDisplayOrientation(back_degrees);// 设置预览旋转角度
                params.setFocusMode(back_FocusMode);
            } else {
                params.setPictureFormat(front_pixel_format);// 设置图片的格式
                params.setPictureSize(front_PictureWidth, front_PictureHeight);// 设置照片分辨率
                // 设置预览显示分辨率
                params.setPreviewSize(front_PreviewWidth, front_PreviewHeight);

                camera.setDisplayOrientation(front_degrees);// 设置预览旋转角度
                params.setFocusMode(front_FocusMode);
            }
            // Values placed on params take effect only here; an unsupported size or focus mode
            // makes this throw, and OpenCamera catches it.
            camera.setParameters(params);
        }
    }

    /**
     * 根据前后置模式初始化MediaRecorder录像机的参数
     *
     * @param cameraPosition
     */
    private void setRecordParameters(int cameraPosition) {
        // Must come after camera.unlock in startRecording. MediaRecorder needs this order: camera
        // and source, then output format, then encoder, rate and size, then output file, all
        // before prepare.
        mediarecorder.setCamera(camera);

        mediarecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

        if (cameraPosition == 0) {
            mediarecorder.setOutputFormat(back_output_format);
            mediarecorder.setVideoEncoder(back_video_encoder);
            mediarecorder.setVideoFrameRate(back_Video_rate);
            mediarecorder.setVideoSize(back_Video_width, back_Video_height);
        } else {
            mediarecorder.setOutputFormat(front_output_format);
            mediarecorder.setVideoEncoder(front_video_encoder);
            mediarecorder.setVideoFrameRate(front_Video_rate);
            mediarecorder.setVideoSize(front_Video_width, front_Video_height);
        }
        // 预览
        mediarecorder.setPreviewDisplay(surfaceHolder.getSurface());

        // 文件后缀取决于当前摄像头所用的输出格式
        int outputFormat = cameraPosition == 0 ? back_output_format : front_output_format;
        // Each recording uses the same file name and so replaces the previous video; with the
        // defaults, MPEG_4 writes .../Pictures/Video.mp4.
        if (outputFormat == MediaRecorder.OutputFormat.MPEG_4) {
            mediarecorder.setOutputFile(DefaultVedioPath + DefaultVedioName
                    + ".mp4");
        } else if (outputFormat == MediaRecorder.OutputFormat.THREE_GPP) {
            mediarecorder.setOutputFile(DefaultVedioPath + DefaultVedioName
                    + ".3gp");
        } else {
            // startRecording catches this and releases the recorder.
            throw new IllegalStateException("不支持的生成视频格式");
        }
    }

    /**
     * 初始化后置Camera相关媒体参数
     *
     * @param pixel_format 需要照片格式
     * @param PictureWidth 照片分辨率宽(Picture_Width,Picture_Height要为同一比例)
     * @param PictureHigh  存储照片的分辨率高(Picture_Width,Picture_Height要为同一比例)
     * @param PreviewWidth 屏幕显示分辨率宽(Preview_Width,Preview_Height要为同一比例)
     * @param PreviewHigh  屏幕显示分辨率高(Preview_Width,Preview_Height要为同一比例)
     * @param degrees      屏幕旋转角度
     * @param setFocusMode 相机的聚焦模式
     */
    public static void initCameraParameters_back(int pixel_format,
                                                 int PictureWidth, int PictureHigh, int PreviewWidth,
                                                 int PreviewHigh, int degrees, String setFocusMode) {
        back_pixel_format = pixel_format;
        back_PictureWidth = PictureWidth;
        back_PictureHeight = PictureHigh;
        back_PreviewWidth = PreviewWidth;
        back_PreviewHeight = PreviewHigh;
        back_degrees = degrees;
        back_FocusMode = setFocusMode;
    }

    /**
     * 初始化前置Camera相关媒体参数
     *
     * @param pixel_format 需要照片格式
     * @param PictureWidth 照片分辨率宽(Picture_Width,Picture_Height要为同一比例)
     * @param PictureHigh  存储照片的分辨率高(Picture_Width,Picture_Height要为同一比例)
     * @param PreviewWidth 屏幕显示分辨率宽(Preview_Width,Preview_Height要为同一比例)
     * @param PreviewHigh  屏幕显示分辨率高(Preview_Width,Preview_Height要为同一比例)
     * @param degrees      屏幕旋转角度
     * @param setFocusMode 相机的聚焦模式
     */
    public static void initCameraParameters_front(int pixel_format,
                                                  int PictureWidth, int PictureHigh, int PreviewWidth,
                                                  int PreviewHigh, int degrees, String setFocusMode) {
        front_pixel_format = pixel_format;
        front_PictureWidth = PictureWidth;
        front_PictureHeight = PictureHigh;
        front_PreviewWidth = PreviewWidth;
        front_PreviewHeight = PreviewHigh;
        front_degrees = degrees;
        front_FocusMode = setFocusMode;
    }

    /**
     * 设置录制视频的后置格式
     * @param output_format
     * @param video_encoder
     * @param videoSize_width
     * @param videoSize_height
     * @param video_rate
     */
    public static void initRecordParameters_back(int output_format,
                                                 int video_encoder, int videoSize_width, int videoSize_height,
                                                 int video_rate) {
        back_output_format = output_format;
        back_Video_width = videoSize_width;
        back_Video_height = videoSize_height;
        back_video_encoder = video_encoder;
        back_Video_rate = video_rate;
    }

    /**
     * 设置录制视频的前置格式
     * @param output_format
     * @param video_encoder
     * @param videoSize_width
     * @param videoSize_height
     * @param video_rate
     */
    public static void initRecordParameters_front(int output_format,
                                                  int video_encoder, int videoSize_width, int videoSize_height,
                                                  int video_rate) {
        front_output_format = output_format;
        front_Video_width = videoSize_width;
        front_Video_height = videoSize_height;
        front_video_encoder = video_encoder;
        front_Video_rate = video_rate;
    }

    /**
     * 设置默认图片输出路径
     *
     * @param PictruePath
     */
    public static void setDefaultImagePath(String PictruePath) {
        DefaultImagePath = PictruePath;
    }

    /**
     * 设置默认图片名称
     *
     * @param ImageName
     */
    public static void setDefaultImageName(String ImageName) {
        DefaultImageName = ImageName;
    }

    /**
     * 设置默认视频输出路径
     *
     * @param vedioPath
     */
    public static void setDefaultVedioPath(String vedioPath) {
        DefaultVedioPath = vedioPath;
    }

    /**
     * 设置默认视频名称
     *
     * @param vedioName
     */
    public static void setDefaultVedioName(String vedioName) {
        DefaultVedioName = vedioName;
    }

    /**
     * 开始录制视频
     */
    public void startRecording() {
        // 解锁摄像头，以便MediaRecorder使用
        camera.unlock();

        mediarecorder = new MediaRecorder();

        // Reset first so that the check below can tell whether start was reached.
        isRecording = false;
        try {
            // The camera was unlocked above. It is relocked when recording fails or stops.
            setRecordParameters(cameraPosition);
            mediarecorder.prepare();
            mediarecorder.start();
            isRecording = true;
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // After any caught failure, the recorder is released and the camera is locked back, so
        // preview and photos work again.
        if (!isRecording) {
            mediarecorder.release();
            mediarecorder = null;
            camera.lock();
        }
    }

    /**
     * 停止录制视频并保存视频
     */
    public void stopRecording() {
        if (mediarecorder != null) {
            // stop throws a RuntimeException if recording never started or no data was captured.
            mediarecorder.stop();// 停止录制
            mediarecorder.release();// 释放
            mediarecorder = null;
            // Locking takes the camera back from the recorder so that takePhoto and later
            // recordings can use it; it must follow release.
            camera.lock();
            isRecording = false;
        }
    }

    /**
     * 销毁相机
     */
    private void releaseCamera() {
        if (camera != null) {
            // Clears any preview callback, stops the preview, then releases; nulling camera lets
            // OpenCamera and takePhoto see that no camera is open.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
