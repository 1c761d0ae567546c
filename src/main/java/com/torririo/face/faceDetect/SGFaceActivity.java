/*
 * Runs a face check in one Android screen: a live camera liveness test, then a server face
 * identification, with an optional manual-review request after repeated failures. onCreate makes
 * the model directory absolute, copies the model assets into it, and loads the native detectors.
 * The start button resets the per-attempt state and installs a preview callback. Each frame is
 * rotated and passed to onCameraFrame, which runs face detection, landmark detection and
 * PackageFAS, shows prompts and collects up to three Base64 images. When PackageFAS reports a live
 * person, the main-thread handler starts identifiImg, whose HTTP callbacks show the result or open
 * the review dialog. The shared state is isFaceDetect, mFrameNum, SG_FAS, imgBase64, facePoints
 * and _d.
 */
package com.torririo.face.faceDetect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;
import com.torririo.face.activity.MainActivity;
import com.torririo.mode.IpConfig;
import com.torririo.mode.MyPreference;

import ict.vipl.facedetector.VIPLFaceDetectorUtils;
import ict.vipl.pointdetector.VIPLPointDetectorUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Random;

import net.dalmero.packagefas.PackageFAS;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.opencv.android.OpenCVLoader;
import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

import znit.face.util.ImageUtil;
import znit.face.util.MediaPlayUtil;
import znit.face.util.NewWebService;
import znit.face.util.Util;

/**
 * Fields below are shared by the preview callback, the MainHandler, the HTTP callbacks and the
 * review threads.
 */
@SuppressLint("NewApi")
public class SGFaceActivity extends Activity {
    private static final String TAG = "sgyt";
    CameraSurfaceView surfaceView = null;
    /**
     * Stays -1 until initViewParams stores DisplayUtil.getScreenRate in it.
     */
    float previewRate = -1f;
    /**
     * 摄像头 0：后置 1：前置
     **/
    public static int cameraId = 1;
    Button bt_begin_capture;
    ImageButton switchBtn;
    FaceView faceView;
    TextView tv_top_tips;
    private ImageView iv_capture_pic;
    private MainHandler mMainHandler = null;
    private Activity _act = null;
    private Dialog _d = null;
    private static final int PLAY_VOICE = 101;
    private static final int PLAY_VOICE_L = 102;
    private static final int SUB_RESULT = 103;
    private String idCard;
    private String appId;
    private String faceStatus;
    private String dealingId;
    private String serverip;
    private String webFaceToFaceRemM;
    /**
     * screenWidth is set to the screen width in initViewParams.
     */
    public static int screenWidth = 0, screenHeight = 0;
    private String imgBase64 = "";
    private String facePoints = "";
    private String faceAlgVersion;
    public JSONObject faceDataTemp;
    /**
     * Static, so it survives across instances of this screen. It counts failed identifications, is
     * reset to 0 on a match, and from 3 onward the manual-review dialog can be offered.
     */
    public static int errorNum = 0;
    public static int inSampleSize = 2;
    /**
     * Set in initViewParams to surface width divided by 480. For example, a 1080-pixel-wide screen
     * gives 2.25.
     */
    public static float rectenlarge = 1.0f;
    /**
     * Attempt state: 0 before the start button and after a fake verdict (status 8); -1 while
     * frames are being analysed; 1 once status 7 is seen; 2 after the pass is handled and
     * identification is requested; 3 after a timeout.
     */
    private int isFaceDetect = 0;//文案判断的标志位
    public volatile boolean exit = false;
    public VIPLFaceDetectorUtils viplFaceDetectorUtils = new VIPLFaceDetectorUtils();
    public VIPLPointDetectorUtils viplPointDetectorUtils = new VIPLPointDetectorUtils();
    /**
     * Relative until onCreate prefixes the app files directory; the two detector file names are
     * then joined to the resulting path.
     */
    private String PATH_MODEL = "/model/";
    private String PATH_FACE_DETECTOR_MODEL = "VIPLFaceDetector5.0.0.dat";
    private String PATH_POINT_DETECTOR_MODEL = "VIPLPointDetector4.0.3.dat";

    private Button rtButton;
    /**
     * timeout holds the time the PackageFAS status last changed. SG_FAS counts frames since that
     * change. The sentinel 100 is outside the status range -2..13, so the first real status always
     * counts as a change.
     */
    long timeout = 0;
    int SG_FAS = 0;
    int preFaceStatus = 100;
    /**
     * Both values go to PackageFAS.initialize, and VIDEO_WIDTH is also the divisor for
     * rectenlarge.
     */
    private int VIDEO_WIDTH = 480;
    private int VIDEO_HEIGHT = 640;
    /**
     * Overall frame budget: once more than 200 frames have been analysed without a pass, the next
     * preview callback ends the attempt.
     */
    private final int MAX_FAS_NUM = 200;
    /**
     * An action prompt that stays unchanged for more than 50 analysed frames ends the attempt as
     * an action timeout.
     */
    private final int SG_FAS_NUM = 50;
    private final int PASS_VIDEO_SHOW_NUM = 20;
    static final int DETECT_ACTION_FRAME_NUM_MAX = 5000;
    private final int ACTION_NUM = 3;
    private int mFrameNum = 0;
    /**
     * Six three-step action sequences. packageFasInit picks one at random and passes it as a
     * string, so {'1','0','3'} becomes "103".
     */
    private char[][] sequences = {{'0', '1', '3'}, {'0', '2', '3'}, {'1', '0', '3'}, {'1', '2', '3'}, {'2', '0', '3'}, {'2', '1', '3'},};
    Random ra = new Random();
    private char[] mActionSequence = {'0', '3'};
    private double[] mConfigArray = new double[20];
    /**
     * Static; faceDetection resets it at the start of every attempt.
     */
    public static long startTime = System.currentTimeMillis();
    private View results;
    private TextView txt_result1;
    private TextView txt_result2;
    private ImageView image_result;
    //animation
    private AnimationDrawable anim;

    /**
     * 初始化真动识别模块
     */
    private void packageFasInit() {
        // Needs FASConfig.ini and the two .bin models already present in PATH_MODEL. initUI copies
        // them there before onCreate calls this.
        PackageFAS.getInstance().initialize(PATH_MODEL, VIDEO_HEIGHT, VIDEO_WIDTH, mConfigArray, String.valueOf(sequences[ra.nextInt(5)]));
        Log.e("packageFasInit", "config=" + mConfigArray);
    }

    /**
     * 初始化人脸和点检测的模型
     */
    private void viplDetectorInit() {
        // Loads the models from the absolute paths built in onCreate. SetMinFace(100) sets the
        // smallest face size the detector reports, and the thresholds and pyramid factor are fixed
        // once here.
        viplPointDetectorUtils.InitPointDetector(PATH_POINT_DETECTOR_MODEL);
        viplFaceDetectorUtils.InitFaceDetector(PATH_FACE_DETECTOR_MODEL);
        viplFaceDetectorUtils.SetMinFace(100);
        viplFaceDetectorUtils.SetScoreThresh(0.62f, 0.47f, 0.985f);
        viplFaceDetectorUtils.SetImagePyramidScaleFactor(1.414f);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView so the layout is measured at full-screen
        // size.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        _act = this;
        setContentView(R.layout.activity_camera);
        // Without external storage the screen closes at once, and none of the setup in the else
        // branch runs.
        if (!org.xutils.common.util.FileUtil.existsSdcard()) {
            Util.toast(_act, "不可存储，可能权限被阻止！");
            finish();
        } else {
            // This must come before initUI and the detector init calls, because both use
            // PATH_MODEL as an absolute directory.
            PATH_MODEL = (_act.getFilesDir() + File.separator + PATH_MODEL);
            PATH_FACE_DETECTOR_MODEL = PATH_MODEL + PATH_FACE_DETECTOR_MODEL;
            PATH_POINT_DETECTOR_MODEL = PATH_MODEL + PATH_POINT_DETECTOR_MODEL;
            // These values are copied once, when the screen is created. Later changes to the
            // static sources are not seen here, except that subAudit and subAppeal read
            // LoginActivity.p again.
            serverip = LoginActivity.serverip;
            webFaceToFaceRemM = LoginActivity.webFaceToFaceRemM;
            idCard = LoginActivity.p.getIDCard();
            appId = MyPreference.getInstance(_act).getAppId();
            faceStatus = LoginActivity.p.getFaceStatus();
            dealingId = NewWebService.dealingId;
            mMainHandler = new MainHandler();
            cameraId = LoginActivity.cameraId;
            faceAlgVersion = getResources().getString(R.string.faceAlgVersion);
            // Order matters: initUI finds the views and copies the model files, initViewParams
            // sizes the views, the click listener needs the button found by initUI, and the
            // detectors load the copied files.
            initUI();
            initViewParams();
            bt_begin_capture.setOnClickListener(new BtnListeners());
            viplDetectorInit();
            packageFasInit();
        }
    }

    //实时采集预览帧用于活体检测和人脸识别
    public void faceDetection() {
        // Resets the shared timer. If the camera device is null, no callback is installed and no
        // frames are processed.
        startTime = System.currentTimeMillis();
        if (CameraInterface.getInstance().getCameraDevice() != null) {
            CameraInterface.getInstance().getCameraDevice().setPreviewCallback(new Camera.PreviewCallback() {
                long stime = System.currentTimeMillis();//起始时间

                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    stime = System.currentTimeMillis();
                    Bitmap rawBitmap = null;
                    // Reads the preview size from the camera for every frame, so the conversion
                    // follows whatever size the camera uses.
                    Camera.Size size = camera.getParameters().getPreviewSize();
                    // NV21 is the default camera preview format. Each frame goes through NV21,
                    // then JPEG at quality 100, then an ARGB_8888 Bitmap before detection.
                    YuvImage yuvimage = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    yuvimage.compressToJpeg(new Rect(0, 0, size.width, size.height), 100, baos);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    rawBitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos.size(), options);
                    Bitmap rotatedBitmap;
                    // Rotation turns the sensor frame upright: 90 degrees for the back camera, 270
                    // for the front, then reverseBitmap in both cases. A rotation by 90 or 270
                    // degrees swaps width and height, so a 640x480 preview becomes 480x640.
                    if (CameraInterface.getInstance().getCameraId() == 0) {//后置
                        rotatedBitmap = ImageUtil.getRotateBitmap(rawBitmap, 90.0f);
                        rotatedBitmap = ImageUtil.reverseBitmap(rotatedBitmap, 0);
                    } else {//前置
                        rotatedBitmap = ImageUtil.getRotateBitmap(rawBitmap, 270.0f);
                        rotatedBitmap = ImageUtil.reverseBitmap(rotatedBitmap, 0);

                    }
                    // The state checks run before any analysis on every callback. A value of 0
                    // here means onCameraFrame saw status 8 on an earlier frame, so the camera is
                    // stopped and the failure is shown.
                    if (isFaceDetect == 0) {
                        CameraInterface.getInstance().doStopCamera();
                        stopFrame();
                        Log.i(TAG, "转头动作错误");
                        showResult(0, "转头动作错误");
                    }
                    // A value of 3 comes from the action timeout in onCameraFrame or from the
                    // frame-budget branch below.
                    if (isFaceDetect == 3) {
                        CameraInterface.getInstance().doStopCamera();
                        stopFrame();
                        Log.i(TAG, "单个动作超时未通过活体");
                        showResult(0, "动作超时");
                    }
                    /**
                     * 判断是否超时，超时没有识别成功，要求重新识别
                     * */
                    if (mFrameNum > MAX_FAS_NUM && isFaceDetect < 2) {
                        CameraInterface.getInstance().doStopCamera();
                        stopFrame();
                        isFaceDetect = 3;
                        tv_top_tips.setText("超时未通过活体");
                        Log.i(TAG, "检测超时");
                        showResult(0, "超时");
                    } else if (mFrameNum <= MAX_FAS_NUM && isFaceDetect == 1) {
                        MediaPlayUtil.getInstance().reset();//停止播放语音
                        stopFrame();
                        isFaceDetect = 2;//活体检测通过
                        faceView.setFstatus("");
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = EventUtil.UPDATE_FACE_RECT;
                        msg.sendToTarget();
                        Message base64Msg = mMainHandler.obtainMessage();
                        base64Msg.what = EventUtil.GET_FACE_BASE64;
                        base64Msg.sendToTarget();
                    } else {
                        // Only an active attempt (-1) analyses frames. From state 2 on, incoming
                        // frames are converted and then ignored.
                        if (isFaceDetect == -1) {
                            onCameraFrame(rotatedBitmap);
                        }
                    }
                    try {
                        baos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Shows the result overlay and plays the success or failure sound once, through the handler; 1
     * means success and any other value means failure.
     */
    private void showResult(int result, String txt) {
        results.setVisibility(View.VISIBLE);
        txt_result1.setText(txt);
        if (result == 1) {
            mplay(R.raw.hbis_success, false);
            image_result.setImageResource(R.drawable.success);
            txt_result2.setText("认证成功");
        } else {
            mplay(R.raw.hbis_failed, false);
            image_result.setImageResource(R.drawable.failed);
            txt_result2.setText("认证失败");
        }
    }

    /**
     * Same overlay, used for the outcome of a manual-review submission, without a sound.
     */
    private void showResult2(int result, String txt) {
        results.setVisibility(View.VISIBLE);
        txt_result1.setText(txt);
        if (result == 1) {
            image_result.setImageResource(R.drawable.success);
            txt_result2.setText("提交人工审核成功");

        } else {
            image_result.setImageResource(R.drawable.failed);
            txt_result2.setText("提交人工审核失败");
        }
    }

    //View
    private void initUI() {
        surfaceView = findViewById(R.id.camera_surfaceview);
        bt_begin_capture = findViewById(R.id.bt_begin_capture);
        faceView = findViewById(R.id.face_view);
        tv_top_tips = findViewById(R.id.tv_top_tips);
        iv_capture_pic = findViewById(R.id.iv_capture_pic);
        results = findViewById(R.id.results);
        // The overlay stays hidden until showResult or showResult2 makes it visible.
        results.setVisibility(View.GONE);
        txt_result1 = findViewById(R.id.txt_result1);
        txt_result2 = findViewById(R.id.txt_result2);
        image_result = findViewById(R.id.image_result);
        rtButton = findViewById(R.id.rtButton);
        // The back button closes the screen and returns the current faceStatus to the caller.
        rtButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(faceStatus);
            }
        });
        //把模型和配置文件转移到本地进行加载
        FileUtil.copyFilesFassets(this, "FASConfig.ini", PATH_MODEL);
        FileUtil.copyFilesFassets(this, "VIPLFaceDetector5.0.0.dat", PATH_MODEL);
        FileUtil.copyFilesFassets(this, "VIPLPointDetector4.0.3.dat", PATH_MODEL);
        FileUtil.copyFilesFassets(this, "faceAntiSpoofingModel.bin", PATH_MODEL);
        FileUtil.copyFilesFassets(this, "final_pose_Model.bin", PATH_MODEL);
    }

    /**
     * 布局变化参数
     */
    private void initViewParams() {
        // Sizes the preview to the full screen width with a 4:3 portrait height. A 1080-pixel
        // width gives a height of 1440, replacing the screen height set on the next lines, and a
        // rectenlarge of 2.25.
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        params.width = p.x;//屏幕宽度
        params.height = p.y;
        screenWidth = p.x;
        VIDEO_WIDTH = 480;
        VIDEO_HEIGHT = 640;
        params.height = (int) (4.0 / 3 * params.width);
        rectenlarge = (float) ((double) params.width / VIDEO_WIDTH);
        previewRate = DisplayUtil.getScreenRate(this); // 默认全屏的比例预览
        surfaceView.setLayoutParams(params);
        // The face overlay gets the same size as the preview, so the two views cover the same
        // area.
        faceView.setLayoutParams(params);

    }

    /**
     * 人脸识别并显示结果
     *
     * @param imgData 以#分隔的Base64人脸图像
     */
    public void identifiImg(String imgData) {
        // A null argument sends nothing; the handler calls this only when imgBase64 is non-empty.
        if (imgData != null) {
            String serverUrl = serverip + "/face/FaceIdentifyServer";
            RequestParams rp = new RequestParams();
            // The body is built by string concatenation, so every value is inserted verbatim
            // inside quotes. imgData is the '#'-joined Base64 list, and points is the
            // comma-joined landmark list gathered in onCameraFrame.
            String json = "{\"idCard\":\"" + idCard + "\",\"verifyImg\":\"" + imgData + "\",\"appId\":\"" + appId + "\",\"faceStatus\":\"" + faceStatus + "\",\"faceIdentifyMethod\":\"7\",\"endpoint\":\"" + webFaceToFaceRemM + "\",\"creatorIdcard\":\"" + idCard + "\",\"points\":\"" + facePoints + "\",\"faceAlgVersion\":\"" + faceAlgVersion + "\"}";
            // The JSON string goes in the datas form field, next to the method name and the
            // current dealingId.
            rp.addBodyParameter("datas", json);
            rp.addBodyParameter("method", "identifyImg");
            rp.addBodyParameter("dealingId", dealingId);

            HttpUtils http = new HttpUtils();
            // Both callbacks dismiss the loading dialog if it exists, then show the outcome in the
            // result overlay.
            http.send(HttpRequest.HttpMethod.POST, serverUrl, rp, new RequestCallBack<String>() {

                @Override
                public void onStart() {

                }

                @Override
                public void onFailure(HttpException error, String msg) {
                    // A transport failure shows the library's message text and does not change
                    // errorNum.
                    if (_d != null) {
                        _d.dismiss();
                    }
                    Log.d(TAG, msg);
                    showResult(0, msg);
                }

                @Override
                public void onSuccess(ResponseInfo<String> responseInfo) {
                    // A code of "0" means the server handled the request, and a result of "1"
                    // means the face matched. A missing key makes getString throw JSONException,
                    // which the catch at the end reports.
                    String result = responseInfo.result;
                    JSONTokener parser = new JSONTokener(result);
                    try {
                        JSONObject json = (JSONObject) parser.nextValue();

                        Log.i(TAG, json.getString("msg"));
                        if ("0".equals(json.getString("code"))) {
                            if ("1".equals(json.getString("result"))) {
                                if (null != _d) {
                                    _d.dismiss();
                                }
                                // A match raises the shared history count and clears the failure
                                // streak.
                                MainActivity.historyCount += 1;
                                errorNum = 0;
                                showResult(1, "恭喜您");
                            } else {
                                // When the server has templates for this person, the third failure
                                // in a row (errorNum 1 and 2 show "很遗憾") keeps faceDataTemp for
                                // subAudit and opens the review dialog. Because errorNum is not
                                // reset on failure, every later failure does the same.
                                if (json.getInt("templateNum") > 0) {

                                    if (null != _d) {
                                        _d.dismiss();
                                    }
                                    errorNum++;
                                    if (errorNum >= 3) {
                                        faceDataTemp = json.getJSONObject("faceDataTemp");
                                        showDialogs("认证失败，是否提交人工审核！");
                                    } else {
                                        showResult(0, "很遗憾");
                                    }
                                } else {

                                    if (null != _d) {
                                        _d.dismiss();
                                    }
                                    errorNum++;
                                    // Without templates, the dialog appears only from the third
                                    // failure and only if the server config for IpConfig.ipKey
                                    // allows appeals.
                                    if (errorNum < 3 || !IpConfig.ipMap.get(IpConfig.ipKey).isAppeal()) {
                                        showResult(0, "很遗憾");
                                    } else {
                                        showDialogs("认证失败，是否提交人工审核！");

                                    }
                                }
                            }
                        } else {
                            // A non-"0" code shows the server's msg and does not count as a failed
                            // attempt.
                            if (null != _d) {
                                _d.dismiss();
                            }
                            showResult(0, json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (null != _d) {
                            _d.dismiss();
                        }
                        // A malformed response shows the exception text as the failure reason.
                        showResult(0, e.toString());
                    }

                }
            });
        }
    }

    /**
     * The result code is always RESULT_CANCELED. The launching intent is reused as the result,
     * with faceStatus added only when msg is non-null.
     */
    public void finish(String msg) {
        Intent resultIntent = _act.getIntent();
        if (msg != null) {
            resultIntent.putExtra("faceStatus", msg);
        }
        _act.setResult(RESULT_CANCELED, resultIntent);
        super.finish();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // OpenCV is initialised on every resume. onCameraFrame needs it for bitmapToMat, and
        // frames only arrive after the start button is pressed, which is after this runs.
        if (!OpenCVLoader.initDebug()) {
            Log.e("MainActivity", "OpenCV init error");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any prompt voice while identification has not started. Later the native detectors
        // are released and the camera is stopped.
        if (isFaceDetect < 2) {
            MediaPlayUtil.getInstance().reset();//停止播放语音
        }
        super.onDestroy();
        PackageFAS.destroy();
        viplPointDetectorUtils.ReleasePointDetector();
        viplFaceDetectorUtils.ReleaseFaceDetector();
        //摄像头停止
        CameraInterface.getInstance().doStopCamera();
    }

    //帧停止
    public void stopFrame() {
        // The cast requires the view's background to be an AnimationDrawable, such as the ones the
        // action-prompt cases in onCameraFrame set.
        AnimationDrawable background = (AnimationDrawable) iv_capture_pic.getBackground();
        if (background.isRunning()) {
            background.stop();
        }
    }


    /**
     * Converts the frame twice: into an RGBA Mat for PackageFAS and the face crop, and into raw
     * ARGB_8888 bytes for the detectors. A 480x640 bitmap gives 480*640*4 = 1,228,800 bytes.
     */
    public void onCameraFrame(Bitmap bitmap) {
        Mat dst = new Mat();
        Utils.bitmapToMat(bitmap, dst);
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] data = buffer.array();
        buffer.clear();
        // Output parameter that FaceDetect fills: 0 leads to the "come closer" prompt, 1 goes on
        // to liveness, and any other value resets PackageFAS.
        int[] face_info = new int[]{-1};
        //ict 人脸检测
        int[] viplFaceRect = viplFaceDetectorUtils.FaceDetect(data, bitmap.getWidth(), bitmap.getHeight(),
                face_info);
        // Posted every frame, so the face box follows the face and is cleared on frames where
        // face_info[0] is not 1.
        Message msg = mMainHandler.obtainMessage();
        msg.what = EventUtil.UPDATE_FACE_RECT;
        if (face_info[0] == 1) {
            // A null obj on the UPDATE_FACE_RECT message clears the drawn face box.
            msg.obj = viplFaceRect;
        }
        msg.sendToTarget();
        // Counts every analysed frame, before any reset below, so the frame that changes status
        // leaves SG_FAS at 0.
        SG_FAS++;
        switch (face_info[0]) {
            case 0:
                PackageFAS.getInstance().reset();
                MediaPlayUtil.getInstance().reset();
                faceView.setFstatus("请靠近对准镜头");
                tv_top_tips.setText("请靠近对准镜头");
                break;
            case 1:
                // Landmarks come from the same pixel buffer and the same face rectangle.
                int[] vipl_points = viplPointDetectorUtils.PointDetect(data, bitmap.getWidth(), bitmap.getHeight(), face_info[0], viplFaceRect);
                // The detector rectangle is read as x, y, width and height. submat throws if it
                // reaches outside the frame, and the crop is cloned so it can be resized on its
                // own.
                org.opencv.core.Rect myROI = new org.opencv.core.Rect(viplFaceRect[0], viplFaceRect[1], viplFaceRect[2], viplFaceRect[3]);
                Mat faceMat = dst.submat(myROI).clone();
                Log.i("FAS", "faceRect =" + myROI);
                // 状态值：-2/0：请靠近对准镜头  -1：超过一个人  1：请靠近并向中间靠拢  2：请靠近  3：请缓慢眨眼
                // 4：请稳定手机  5：向左转头  6：向右转头  7：检测为真人  8：检测为假人  9：再眨眼  10：再左转  11：再右转  12/13：采集图像
                Imgproc.resize(faceMat, faceMat, new Size(90, 90));
                // Native Mat addresses are passed, so dst and faceMat must still be alive here;
                // faceMat is released right after.
                int faceStatus = PackageFAS.getInstance().faceSpoofingDetect(dst.nativeObj, vipl_points, faceMat.nativeObj);
                faceMat.release();
                Log.e("PackageFAS", "faceStatus =" + faceStatus);
                // Any status change restarts the per-action frame count and timestamp.
                if (faceStatus != preFaceStatus) {
                    timeout = System.currentTimeMillis();
                    SG_FAS = 0;
                    preFaceStatus = faceStatus;
                }
                // Action timeout example: status 5 first appears and SG_FAS is reset to 0. If
                // status 5 then holds for 51 more frames, SG_FAS reaches 51, which is over 50, so
                // isFaceDetect becomes 3. The break skips the prompt switch, and the next callback
                // reports the timeout.
                if ((faceStatus == 3 || faceStatus == 5 || faceStatus == 6 || faceStatus == 9 || faceStatus == 10 || faceStatus == 11) && preFaceStatus == faceStatus && SG_FAS > SG_FAS_NUM) {
                    isFaceDetect = 3;
                    break;
                }
                Log.e("dst", "dst width =" + dst.width() + "dst height =" + dst.height());
                switch (faceStatus) {
                    case -2:
                        MediaPlayUtil.getInstance().reset();
                        faceView.setFstatus("请靠近对准镜头");
                        tv_top_tips.setText("请靠近对准镜头");
                        break;
                    case -1:
                        MediaPlayUtil.getInstance().reset();
                        faceView.setFstatus("保证视频里只有一个人");
                        tv_top_tips.setText("超过一个人，保证视频里只有一个人");
                        break;
                    case 0:
                        MediaPlayUtil.getInstance().reset();
                        faceView.setFstatus("请靠近对准镜头");
                        tv_top_tips.setText("请靠近对准镜头");
                        break;
                    case 1:
                        MediaPlayUtil.getInstance().reset();
                        faceView.setFstatus("请靠近，并头像向中间靠拢");
                        tv_top_tips.setText("请靠近，并头像向中间靠拢");
                        break;
                    case 2:
                        MediaPlayUtil.getInstance().reset();
                        faceView.setFstatus("请靠近");
                        tv_top_tips.setText("请靠近");
                        break;
                    // Action prompts loop their voice through the handler and start an animation
                    // on iv_capture_pic; stopFrame later stops that animation.
                    case 3: // 请缓慢眨眼
                        mplay(R.raw.eye_blink, true);
                        iv_capture_pic.setBackgroundResource(R.drawable.hbis_zt_open_huoti_blink);
                        anim = (AnimationDrawable) iv_capture_pic.getBackground();
                        anim.start();
                        faceView.setFstatus("请缓慢眨眼");
                        tv_top_tips.setText("请缓慢眨眼");
                        break;
                    case 4:
                        MediaPlayUtil.getInstance().reset();
                        faceView.setFstatus("请稳定手机");
                        tv_top_tips.setText("请稳定手机");
                        break;
                    case 5://向左摇头
                        mplay(R.raw.yaw_left, true);
                        iv_capture_pic.setBackgroundResource(R.drawable.hbis_zt_open_huoti_lefthead);
                        anim = (AnimationDrawable) iv_capture_pic.getBackground();
                        anim.start();
                        faceView.setFstatus("左转");
                        tv_top_tips.setText("左转");
                        break;
                    case 6://向右摇头
                        mplay(R.raw.yaw_right, true);
                        iv_capture_pic.setBackgroundResource(R.drawable.hbis_zt_open_huoti_righthead);
                        anim = (AnimationDrawable) iv_capture_pic.getBackground();
                        anim.start();
                        faceView.setFstatus("右转");
                        tv_top_tips.setText("右转");
                        break;
                    // Only marks the pass; the next preview callback stops the animation and
                    // starts identification.
                    case 7: // 检测为真人
                        isFaceDetect = 1;//检测为真人
                        break;
                    // A fake verdict; the next preview callback stops the camera and shows the
                    // failure.
                    case 8:
                        isFaceDetect = 0;
                        break;
                    case 9: // 再眨眼
                        faceView.setFstatus("再眨眼");
                        tv_top_tips.setText("再眨眼");
                        break;
                    case 10: // 再左转
                        faceView.setFstatus("再左转");
                        tv_top_tips.setText("再左转");
                        break;
                    case 11: // 再右转
                        faceView.setFstatus("再右转");
                        tv_top_tips.setText("再右转");
                        break;
                    // Both capture statuses add the whole frame, not the face crop, plus its
                    // landmarks, until three images are held. split drops trailing empty parts, so
                    // one stored image still counts as 1 and two count as 2. facePoints grows as
                    // one flat comma-joined list across all captured images.
                    case 12:
                        if (imgBase64.split("#").length < 3) {
                            imgBase64 = imgBase64 + ImageUtil.Bitmap2StrByBase64(bitmap) + "#";
                            for (int ii = 0; ii < vipl_points.length; ii++) {
                                facePoints += vipl_points[ii] + ",";
                            }
                        }
                        break;
                    case 13:
                        if (imgBase64.split("#").length < 3) {
                            imgBase64 = imgBase64 + ImageUtil.Bitmap2StrByBase64(bitmap) + "#";
                            for (int ii = 0; ii < vipl_points.length; ii++) {
                                facePoints += vipl_points[ii] + ",";
                            }
                        }
                        break;
                }
                break;
            default:
                PackageFAS.getInstance().reset();
                break;
        }

        // The frame counter for the MAX_FAS_NUM budget. dst holds native memory, so it is released
        // every frame.
        mFrameNum++;
        dst.release();
    }

    /**
     * Sound goes through the handler: PLAY_VOICE plays in a loop for action prompts, and
     * PLAY_VOICE_L plays once for results.
     */
    public void mplay(int id, boolean isLoop) {
        if (isLoop) {
            Message msg = mMainHandler.obtainMessage();
            msg.what = PLAY_VOICE;
            msg.obj = id;
            msg.sendToTarget();
        } else {
            Message msg = mMainHandler.obtainMessage();
            msg.what = PLAY_VOICE_L;
            msg.obj = id;
            msg.sendToTarget();
        }
    }

    /**
     * Created in onCreate, so its messages run on the main thread. Frame analysis, HTTP callbacks
     * and the review threads post UI updates, sounds and identification here.
     */
    private class MainHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PLAY_VOICE:
                    int id = (int) msg.obj;
                    MediaPlayUtil.getInstance().play(_act, id, true);
                    break;
                case PLAY_VOICE_L:
                    int id_1 = (int) msg.obj;
                    MediaPlayUtil.getInstance().play(_act, id_1, false);
                    break;
                case EventUtil.UPDATE_FACE_RECT:
                    int[] arr = (int[]) msg.obj;
                    // A null array, posted when no single face is found or after the pass, clears
                    // the drawn box.
                    faceView.setFaces(arr);
                    break;
                case EventUtil.GET_FACE_BASE64://活体检测通过，开始认证
                    // An image must have been captured. The _d == null check keeps identification
                    // to a single request per attempt. _d is cleared only by the start button.
                    if (!imgBase64.isEmpty() && _d == null) {
                        _d = Util.showLoadingDialog(_act, "人脸认证中...", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                _d.dismiss();
                            }
                        }, mMainHandler);
                        identifiImg(imgBase64);
                    } else {
                        showResult(0, "姿势不正确，请稳定手机");
                    }
                    break;
                case EventUtil.OVER_TIME://超时
                    CameraInterface.getInstance().doStopCamera();
                    Toast.makeText(_act, "超时！", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "检测超时");
                    break;
                // obj is 1 for success and 0 otherwise, as posted by subAudit and subAppeal.
                case SUB_RESULT://人工审核结果
                    int saveFaceResult = (int) msg.obj;
                    String msgS = "";
                    if (saveFaceResult == 0) {
                        msgS = "提交失败";
                    } else {
                        msgS = "提交成功";
                    }
                    showResult2(saveFaceResult, msgS);
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Runs on a new thread and reports back only through SUB_RESULT. Face status "5" is sent as
     * "6" and "2" as "8". Any other status leaves result at 0, which shows as a failed submission.
     */
    public void subAudit() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int result = 0;
                try {
                    if ("5".equals(LoginActivity.p.getFaceStatus())) {
                        // Sends the faceDataTemp that onSuccess saved from the failed
                        // identification response.
                        result = NewWebService.saveFaceData(MyPreference.getInstance(_act), faceDataTemp, "6");
                    } else if ("2".equals(LoginActivity.p.getFaceStatus())) {
                        result = NewWebService.saveFaceData(MyPreference.getInstance(_act), faceDataTemp, "8");
                    }
                    if (result == 1) {
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = SUB_RESULT;
                        msg.obj = 1;
                        msg.sendToTarget();
                    } else {
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = SUB_RESULT;
                        msg.obj = 0;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMainHandler.obtainMessage(SUB_RESULT, 0).sendToTarget();
                }
            }

        }).start();
    }

    /**
     * Same thread and SUB_RESULT pattern as subAudit, but it sends the captured imgBase64 images
     * instead of the server's face data.
     */
    public void subAppeal() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                int result = 0;
                try {
                    if ("5".equals(LoginActivity.p.getFaceStatus())) {
                        result = NewWebService.subAppeal(MyPreference.getInstance(_act), imgBase64, "6");
                    } else if ("2".equals(LoginActivity.p.getFaceStatus())) {
                        result = NewWebService.subAppeal(MyPreference.getInstance(_act), imgBase64, "8");
                    }
                    if (result == 1) {
                        // On success the new status is written to both LoginActivity.p and
                        // MainActivity.faceStatus, from this background thread.
                        if ("5".equals(LoginActivity.p.getFaceStatus())) {
                            LoginActivity.p.setFaceStatus("6");
                            MainActivity.faceStatus = "6";
                        } else if ("2".equals(LoginActivity.p.getFaceStatus())) {
                            LoginActivity.p.setFaceStatus("8");
                            MainActivity.faceStatus = "8";
                        }
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = SUB_RESULT;
                        msg.obj = 1;
                        msg.sendToTarget();
                    } else {
                        Message msg = mMainHandler.obtainMessage();
                        msg.what = SUB_RESULT;
                        msg.obj = 0;
                        msg.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMainHandler.obtainMessage(SUB_RESULT, 0).sendToTarget();
                }
            }

        }).start();

    }

    /**
     * 多次认证失败后询问是否提交人工审核
     *
     * @param msg 提示内容
     */
    private void showDialogs(String msg) {
        // The positive button picks appeal or audit by the server config's isAppeal flag. The
        // negative button shows a failure, and dismissing the dialog by cancelling shows nothing.
        AlertDialog.Builder builder = new AlertDialog.Builder(_act);
        builder.setTitle("人工审核").setMessage(msg).setCancelable(true).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                if (IpConfig.ipMap.get((IpConfig.ipKey)).isAppeal()) {
                    subAppeal();
                } else {
                    subAudit();
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showResult(0, "很遗憾");
            }
        });
        builder.create().show();
    }

    /**
     * Starts one attempt: it clears every per-attempt counter and buffer, and clearing _d allows
     * one new identification request. errorNum is left as is, so failures add up across attempts.
     * The button is hidden, so an attempt cannot be restarted while it runs.
     */
    private class BtnListeners implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.bt_begin_capture) {
                mFrameNum = 0;
                isFaceDetect = -1;
                imgBase64 = "";
                facePoints = "";
                preFaceStatus = 100;
                SG_FAS = 0;
                _d = null;
                faceDetection();
                v.setVisibility(View.GONE);
            }

        }

    }
}
