/*
 * Runs a camera liveness check and a server face verification on one screen. Pressing the begin
 * button installs a preview callback, and each preview frame is turned into an upright bitmap for
 * onCameraFrame. That method runs face and eye-state detection and updates the prompts, and a face
 * that blinks is Base64-encoded and checked for spoofing. A real face is posted to the identify
 * endpoint, and the reply, a timeout or a spoofing failure is shown on the results panel. After
 * repeated mismatches a dialog offers manual review, which runs on a worker thread and reports
 * back to MainHandler through messages.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seeta.sdk.FaceAntiSpoofing;
import com.seeta.sdk.SeetaEyeSatate;
import com.seeta.sdk.SeetaPointF;
import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;
import com.torririo.face.activity.MainActivity;
import com.torririo.mode.IpConfig;
import com.torririo.mode.MyPreference;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.xutils.common.util.FileUtil;

import znit.face.util.ImageUtil;
import znit.face.util.MediaPlayUtil;
import znit.face.util.NetCheckUtil;
import znit.face.util.NewWebService;
import znit.face.util.Util;

@SuppressLint("NewApi")
public class SGFace6Activity extends Activity {

    private static final String TAG = "sgyt";
    CameraSurfaceView surfaceView = null;
    float previewRate = -1f;
    Button bt_begin_capture;
    FaceView faceView;
    TextView tv_top_tips;
    private ImageView iv_capture_pic;
    /**
     * Created in onCreate on the main thread, so every message sent to it, including those from
     * worker threads and xUtils callbacks, is handled on the UI thread.
     */
    private MainHandler mMainHandler = null;
    private Activity _act = null;
    private Dialog _d = null;
    /**
     * Copied from LoginActivity statics, MyPreference, NewWebService and a string resource in
     * onCreate, then sent as fields of the identify request.
     */
    private String serverip, idCard, appId, faceStatus, webFaceToFaceRemM,
            dealingId, faceAlgVersion;
    /**
     * Base64 of the frame that passed blink detection; it is empty until a capture happens and
     * cleared on each start, and it is read by identifiImg, GET_FACE_BASE64 and subAppeal.
     */
    private String imgBase64 = "";

    /**
     * Static, so it is shared by all instances; faceDetection resets it each time detection
     * starts.
     */
    public static long startTime = System.currentTimeMillis();

    /**
     * Overwritten from LoginActivity.cameraId in onCreate; the frame rotation reads
     * CameraInterface's camera id, not this field.
     */
    public static int cameraId = 1;
    /**
     * Reset to empty at each start and sent as the points value of the identify request.
     */
    private String facePoints = "";
    private int isFaceDetect = 0;
    public volatile boolean exit = false;
    /**
     * Portrait size of the rotated 640x480 frame; VIDEO_WIDTH is the divisor for rectenlarge in
     * initViewParams.
     */
    private int VIDEO_WIDTH = 480;
    private int VIDEO_HEIGHT = 640;
    private View results;
    private TextView txt_result1;
    private TextView txt_result2;
    private ImageView image_result;
    private ImageView face_frame;
    /**
     * Taken from the identify response on a mismatch that pushes errorNum to three or more while
     * templateNum is positive; subAudit sends it to saveFaceData.
     */
    public JSONObject faceDataTemp;
    /**
     * Static, so mismatches add up across attempts and across new instances of this screen; a
     * success resets it to 0, and from 3 upward the review dialog can appear.
     */
    public static int errorNum;
    /**
     * Local message codes handled by MainHandler next to the EventUtil codes; all three carry an
     * Integer in obj.
     */
    private static final int PLAY_VOICE = 101, PLAY_VOICE_L = 102,
            SUB_RESULT = 103;


    /**
     * Shared instance that does both the face and eye-state detection and the silent anti-spoofing
     * check.
     */
    private FaceUtil faceUtil;
    /**
     * Reused for every frame: it is reset before detection, filled by faceEyeStateDetector and
     * then passed to blinkDetect.
     */
    SeetaEyeSatate eyeSatate = new SeetaEyeSatate();
    /**
     * Keeps blink progress between frames; every branch without exactly one usable face calls
     * reSize on it, and only the single-face branch feeds it.
     */
    BlinkDetect blinkDetect = new BlinkDetect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        _act = this;
        setContentView(R.layout.activity_camera);
        // Without storage the activity ends here, before any field or view is set up.
        if (!FileUtil.existsSdcard()) {
            Util.toast(_act, "不可存储，可能权限被阻止！");
            finish();
            return;
        }
        faceUtil = FaceUtil.getInstance(_act);
        serverip = LoginActivity.serverip;
        webFaceToFaceRemM = LoginActivity.webFaceToFaceRemM;
        idCard = LoginActivity.p.getIDCard();
        appId = MyPreference.getInstance(_act).getAppId();
        faceStatus = LoginActivity.p.getFaceStatus();
        dealingId = NewWebService.dealingId;// 本次刷脸的会话id
        mMainHandler = new MainHandler();
        cameraId = LoginActivity.cameraId;
        faceAlgVersion = getResources().getString(R.string.faceAlgVersion);

        // initUI must run first, because initViewParams and the click listener below use the views
        // it looks up.
        initUI();
        initViewParams();
        bt_begin_capture.setOnClickListener(new BtnListeners());
    }

    /**
     * Ratio of the on-screen preview width to the 480-pixel frame width, set in initViewParams;
     * for example, a 1080-pixel-wide screen gives 1080 / 480 = 2.25.
     */
    public static float rectenlarge = 1.0f;

    public static int screenWidth;
    public static int screenHeight;
    ImageButton switchBtn;
    private AnimationDrawable anim;

    public static int inSampleSize = 2;


    /**
     * If no camera device is open, no callback is installed and nothing happens; otherwise every
     * preview frame goes through the JPEG round trip below and then to onCameraFrame.
     */
    public void faceDetection() {
        startTime = System.currentTimeMillis();

        if (CameraInterface.getInstance().getCameraDevice() != null) {
            CameraInterface.getInstance().getCameraDevice()
                    .setPreviewCallback(new Camera.PreviewCallback() {
                        long stime = System.currentTimeMillis();

                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            stime = System.currentTimeMillis();

                            // The preview size is read from the camera parameters on every frame,
                            // so the NV21 buffer is always read with the current dimensions.
                            Camera.Size size = camera.getParameters()
                                    .getPreviewSize();
                            YuvImage yuvimage = new YuvImage(data,
                                    ImageFormat.NV21, size.width, size.height,
                                    null);
                            ByteArrayOutputStream baos = new ByteArrayOutputStream();
                            // Compressing the NV21 data to JPEG and decoding it again is how this
                            // code turns the raw frame into an ARGB_8888 Bitmap.
                            yuvimage.compressToJpeg(new Rect(0, 0, size.width,
                                    size.height), 100, baos); // jpg图片的质量[0-100],100最高

                            BitmapFactory.Options options = new BitmapFactory.Options();
                            options.inJustDecodeBounds = false;
                            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            Bitmap rawBitmap = BitmapFactory.decodeByteArray(
                                    baos.toByteArray(), 0, baos.size(),
                                    options);

                            // 预览帧是横向的，按摄像头方向旋转成竖版并水平翻转
                            Bitmap bitmap = null;
                            // Camera id 0 is rotated 90 degrees and any other id 270 degrees
                            // before mirroring; either rotation turns a 640x480 landscape frame
                            // into a 480x640 portrait bitmap.
                            if (CameraInterface.getInstance().getCameraId() == 0) {
                                bitmap = ImageUtil.reverseBitmap(
                                        ImageUtil.getRotateBitmap(rawBitmap, 90),
                                        0);
                            } else {
                                bitmap = ImageUtil.reverseBitmap(
                                        ImageUtil.getRotateBitmap(rawBitmap, 270),
                                        0);
                            }

                            // onCameraFrame recycles this bitmap at its end, so the bitmap is not
                            // used after this call.
                            onCameraFrame(bitmap);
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
     * Is 1 while a frame is being analysed; a frame that arrives then is only logged and is not
     * analysed.
     */
    private int isIng = 0;

    // 已处理的帧数，超过200帧判定超时
    private int n = 0;

    /**
     * Picks one branch per frame: the timeout first, then a distance prompt for -2, a "no face"
     * prompt for other values below 1, a "one person only" prompt above 1, and blink handling for
     * exactly 1. Every branch ends with the same cleanup.
     */
    public void onCameraFrame(Bitmap bitmap) {
        // 上一帧已检测完才处理当前帧
        if (isIng == 0) {
            isIng = 1;
            eyeSatate.reSet();

            // Out-parameters filled by faceEyeStateDetector: a four-value box and five landmark
            // points, made new on each frame.
            int[] box = new int[4];
            SeetaPointF[] points = new SeetaPointF[5];
            for (int i = 0; i < points.length; i++) {
                points[i] = new SeetaPointF();
            }
            int faceNum = faceUtil.faceEyeStateDetector(bitmap, eyeSatate, box, points);
            // n counts processed frames. Once it passes 200 the camera is stopped and a timeout
            // failure is shown, and the rest of this frame is skipped.
            n++;
            if (n > 200) {
                CameraInterface.getInstance().doStopCamera();
                stopFrame();
                MediaPlayUtil.getInstance().reset();
                Log.i(TAG, "超时未通过");
                showResult(0, "超时未通过");
            } else if (faceNum == -2) {
                blinkDetect.reSize();
                stopFrame();
                MediaPlayUtil.getInstance().reset();
                iv_capture_pic
                        .setBackgroundResource(R.drawable.huoti_before);
                faceView.setFstatus("请调整距离");
                tv_top_tips.setText("请调整距离");
            } else if (faceNum < 1) {
                blinkDetect.reSize();
                stopFrame();
                MediaPlayUtil.getInstance().reset();
                iv_capture_pic
                        .setBackgroundResource(R.drawable.huoti_before);
                faceView.setFstatus("请进人脸框");
                tv_top_tips.setText("请靠近对准镜头");
            } else if (faceNum > 1) {
                blinkDetect.reSize();
                stopFrame();
                MediaPlayUtil.getInstance().reset();
                iv_capture_pic
                        .setBackgroundResource(R.drawable.huoti_before);
                faceView.setFstatus("请确保只有一个人");
                tv_top_tips.setText("请确保只有一个人");
            } else if (faceNum == 1) {
                faceView.setFstatus("请眨眼");
                tv_top_tips.setText("请眨眼");

                // The background is set on every single-face frame, but the voice and the
                // animation start only when the animation is not already running. Because the
                // other branches call stopFrame, each return to one face plays the blink prompt
                // again.
                iv_capture_pic
                        .setBackgroundResource(R.drawable.hbis_zt_open_huoti_blink);
                anim = (AnimationDrawable) iv_capture_pic
                        .getBackground();
                if (!anim.isRunning()) {
                    MediaPlayUtil.getInstance().reset();
                    mplay(R.raw.eye_blink, true);
                    anim.start();
                }
                // -1 ends with a blink-timeout failure, -2 asks the user to hold the phone steady,
                // and 1 means the blink is done; any other value changes nothing and waits for
                // more frames.
                int blinkData = blinkDetect.blinkDetect(eyeSatate, points);
                if (blinkData == -1) {
                    CameraInterface.getInstance().doStopCamera();
                    stopFrame();
                    Log.i(TAG, "眨眼超时未通过活体");
                    showResult(0, "眨眼超时未通过");
                } else if (blinkData == -2) {
                    Log.i(TAG, "眨眼时手机不稳定");
                    faceView.setFstatus("请稳定手机");
                    tv_top_tips.setText("请稳定手机");
                } else if (blinkData == 1) {
                    MediaPlayUtil.getInstance().reset();
                    // Encoding and the anti-spoofing check must come before the recycle at the end
                    // of this method, which makes the bitmap unusable.
                    imgBase64 = ImageUtil.Bitmap2StrByBase64(bitmap);

                    CameraInterface.getInstance().doStopCamera();
                    stopFrame();
                    // Only REAL goes on to the server; every other status shows the
                    // suspected-spoof failure.
                    FaceAntiSpoofing.Status status = faceUtil.livingBodyDetect(bitmap);// 静默活体判断
                    switch (status) {
                        case REAL:
                            // 认证图片
                            Log.i(TAG, "开始认证");
                            // _d is kept so that each response path in identifiImg can dismiss the
                            // dialog; its own button dismisses it too.
                            _d = Util.showLoadingDialog(_act, "人脸认证中...",
                                    new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            _d.dismiss();
                                        }
                                    }, mMainHandler);
                            identifiImg(imgBase64);
                            break;
                        default:
                            Log.i(TAG, "未通过静默活体");
                            showResult(0, "疑似非活体");
                            break;
                    }
                }
            }
            // Runs on every branch, the timeout and capture branches included, so the next frame
            // can be analysed and the bitmap's memory is freed.
            isIng = 0;
            bitmap.recycle();
            // UPDATE_FACE_RECT sends a null faces array to FaceView on every processed frame.
            Message m = mMainHandler.obtainMessage();
            m.what = EventUtil.UPDATE_FACE_RECT;
            m.obj = null;
            m.sendToTarget();
        } else {
            Log.i(TAG, "faceEyeStateDetector ing ...");
        }
    }

    /**
     * Shows the results panel with the given text; only result 1 shows success, and any other
     * value shows failure. The sound plays through mplay with islong false.
     */
    private void showResult(int result, String error) {
        results.setVisibility(View.VISIBLE);
        txt_result1.setText(error);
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
     * Uses the same panel as showResult but plays no sound; it is used for manual-review
     * submissions, where SUB_RESULT only ever carries 0 or 1.
     */
    private void showResult2(int result, String error) {
        results.setVisibility(View.VISIBLE);
        txt_result1.setText(error);
        if (result == 1) {
            image_result.setImageResource(R.drawable.success);
            txt_result2.setText("提交人工审核成功");
        } else {
            image_result.setImageResource(R.drawable.failed);
            txt_result2.setText("提交人工审核失败");
        }
    }

    private void initUI() {
        surfaceView = findViewById(R.id.camera_surfaceview);
        bt_begin_capture = findViewById(R.id.bt_begin_capture);
        faceView = findViewById(R.id.face_view);
        tv_top_tips = findViewById(R.id.tv_top_tips);
        iv_capture_pic = findViewById(R.id.iv_capture_pic);
        results = findViewById(R.id.results);
        results.setVisibility(View.GONE);
        txt_result1 = findViewById(R.id.txt_result1);
        txt_result2 = findViewById(R.id.txt_result2);
        image_result = findViewById(R.id.image_result);
        face_frame = findViewById(R.id.face_frame);
        rtButton = findViewById(R.id.rtButton);
        // The return button leaves through finish(String), so the caller gets the current
        // faceStatus with RESULT_CANCELED.
        rtButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(faceStatus);
            }
        });
    }

    private Button rtButton;

    /**
     * On a 1080x1920 screen, face_frame gets 864x864 (0.8 x 1080, 0.45 x 1920) with 108-pixel side
     * margins and a 96-pixel top margin. The preview then becomes 1080x1440 and rectenlarge 2.25.
     */
    private void initViewParams() {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        Point p = DisplayUtil.getScreenMetrics(this);
        params.width = p.x;
        params.height = p.y;
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                (int) (params.width * 0.8), (int) (params.height * 0.45));
        params1.setMargins((int) (params.width * 0.2 / 2),
                (int) (params.height * 0.05), (int) (params.width * 0.2 / 2), 5);
        face_frame.setLayoutParams(params1);
        previewRate = DisplayUtil.getScreenRate(this); // 默认全屏的比例预览
        screenWidth = params.width = p.x;
        VIDEO_WIDTH = 480;
        VIDEO_HEIGHT = 640;
        // 预览界面按摄像头成像比例4:3固定，否则识别框和人脸放大尺度会不一致
        params.height = (int) (4.0 / 3.0 * params.width);
        rectenlarge = params.width / (float) VIDEO_WIDTH;
        // The same LayoutParams instance is given to both views, so FaceView always covers exactly
        // the preview area.
        surfaceView.setLayoutParams(params);
        faceView.setLayoutParams(params);
    }

    /**
     * A null image sends nothing. Otherwise the request is a form POST with three fields: the JSON
     * string datas, method identifyImg and the session id. The reply arrives in the xUtils
     * callbacks below.
     */
    public void identifiImg(String img) {
        if (img != null) {
            String url = serverip + "/face/FaceIdentifyServer";
            HttpUtils mHttpUtils = new HttpUtils();
            RequestParams params = new RequestParams();
            // The datas JSON is built by string concatenation, so the values go in as they are;
            // faceIdentifyMethod is always 7, and idCard is used as both the subject and the
            // creator.
            params.addBodyParameter(
                    "datas",
                    "{\"idCard\":\"" + idCard + "\",\"verifyImg\":\"" + img
                            + "\",\"appId\":\"" + appId
                            + "\",\"faceStatus\":\"" + faceStatus
                            + "\",\"faceIdentifyMethod\":\"7\""
                            + ",\"endpoint\":\"" + webFaceToFaceRemM + "\""
                            + ",\"creatorIdcard\":\"" + idCard + "\""
                            + ",\"points\":\"" + facePoints + "\""
                            + ",\"faceAlgVersion\":\"" + faceAlgVersion
                            + "\"}");
            params.addBodyParameter("method", "identifyImg");
            params.addBodyParameter("dealingId", dealingId); // 本次刷脸的会话id
            mHttpUtils.send(HttpRequest.HttpMethod.POST, url, params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String result = responseInfo.result;
                            JSONTokener jsonParser = new JSONTokener(result);
                            try {
                                JSONObject json = (JSONObject) jsonParser
                                        .nextValue();
                                Log.i(TAG, json.getString("msg"));
                                // A code other than "0" shows the server's msg. A code of "0" with
                                // result "1" is a success, and any other result is a mismatch that
                                // increments errorNum.
                                if ("0".equals(json.getString("code"))) {
                                    if ("1".equals(json.getString("result"))) {
                                        if ("2".equals(faceStatus)) {
                                        }
                                        if (_d != null) {
                                            _d.dismiss();
                                        }
                                        // Counts this success in MainActivity's history counter.
                                        MainActivity.historyCount++;
                                        errorNum = 0;
                                        showResult(1, "恭喜您");
                                    } else {
                                        // With stored templates, the third mismatch in a row
                                        // (errorNum going from 2 to 3) saves faceDataTemp and
                                        // offers review. Without templates, review is offered only
                                        // if the current IpConfig entry allows appeals, and
                                        // otherwise the plain failure is shown however high
                                        // errorNum gets.
                                        if (json.getInt("templateNum") > 0) {
                                            if (_d != null) {
                                                _d.dismiss();
                                            }
                                            errorNum++;
                                            if (errorNum >= 3) {
                                                faceDataTemp = json
                                                        .getJSONObject("faceDataTemp");
                                                showDialogs("认证失败，是否提交人工审核！");
                                            } else {
                                                showResult(0, "很遗憾");
                                            }
                                        } else {
                                            if (_d != null) {
                                                _d.dismiss();
                                            }
                                            errorNum++;
                                            if (errorNum >= 3 && IpConfig.ipMap
                                                    .get(IpConfig.ipKey).isAppeal()) {// 是否后台可申诉
                                                showDialogs("认证失败，是否提交人工审核！");
                                            } else {
                                                showResult(0, "很遗憾");
                                            }

                                        }
                                    }

                                } else {
                                    if (_d != null) {
                                        _d.dismiss();
                                    }
                                    showResult(0, json.getString("msg"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                                if (_d != null) {
                                    _d.dismiss();
                                }
                                showResult(0, e.toString());
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            if (_d != null) {
                                _d.dismiss();
                            }
                            Log.d(TAG, msg);
                            showResult(0, msg);
                        }

                    });
        }
    }

    /**
     * Overloads Activity.finish: it sends back the launching Intent as RESULT_CANCELED, adding
     * faceStatus as an extra only when it is not null.
     */
    public void finish(String faceStatus) {
        Intent intent = _act.getIntent();// 从起始Activity中获取Intent对象
        if (faceStatus != null) {
            intent.putExtra("faceStatus", faceStatus);// 将我们要返回的信息填入的Intent对象中
        }
        _act.setResult(Activity.RESULT_CANCELED, intent);// 将Intent封装进结果中，结果码设为RESULT_CANCELED
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Any pause stops the camera and ends the activity, so a check that is interrupted cannot
     * carry on later.
     */
    @Override
    protected void onPause() {
        super.onPause();
        CameraInterface.getInstance().doStopCamera();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The camera is stopped here as well as in onPause.
        CameraInterface.getInstance().doStopCamera();
    }

    /**
     * Runs on the main looper; it updates FaceView, plays sound and shows the outcomes of manual
     * review for code running on other threads.
     */
    private class MainHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case EventUtil.UPDATE_FACE_RECT:
                    // UPDATE_FACE_RECT always carries a null obj, so FaceView receives null faces.
                    int[] faces = (int[]) msg.obj;
                    faceView.setFaces(faces);
                    break;
                // Stops the camera and shows a toast only; the results panel stays as it is.
                case EventUtil.OVER_TIME:
                    CameraInterface.getInstance().doStopCamera();
                    Toast.makeText(_act, "超时！", Toast.LENGTH_LONG).show();
                    Log.i(TAG, "检测超时");
                    break;
                case EventUtil.GET_FACE_BASE64:
                    // An image must have been captured, and _d must be null. _d is reset when
                    // capture starts, which prevents a second concurrent request.
                    if (!imgBase64.isEmpty() && _d == null) {
                        _d = Util.showLoadingDialog(_act, "人脸认证中...",
                                new OnClickListener() {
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
                case PLAY_VOICE:
                    // PLAY_VOICE, PLAY_VOICE_L and SUB_RESULT carry an Integer in obj. Unboxing it
                    // here would fail if any other type were sent.
                    int res = (int) msg.obj;
                    MediaPlayUtil.getInstance().play(_act, res, true);
                    break;
                case PLAY_VOICE_L:
                    int res2 = (int) msg.obj;
                    MediaPlayUtil.getInstance().play(_act, res2, false);
                    break;
                case SUB_RESULT:
                    int ret = (int) msg.obj;
                    String error = ret == 0 ? "提交失败" : "提交成功";
                    showResult2(ret, error);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    }

    /**
     * Starts an attempt only when the network check passes. The frame counter, the captured image,
     * the points and the dialog reference are reset, but errorNum is not. The button is then
     * hidden, so only one attempt runs per start.
     */
    private class BtnListeners implements OnClickListener {
        @Override
        public void onClick(View v) {
            if (NetCheckUtil.checkNet(_act)) {
                switch (v.getId()) {
                    case R.id.bt_begin_capture:
                        n = 0;
                        isFaceDetect = -1;
                        imgBase64 = "";
                        facePoints = "";
                        _d = null;
                        faceDetection();
                        v.setVisibility(View.GONE);
                        break;
                }
            } else {
                Toast.makeText(_act, "网络不可用,请检查网络！", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The cast expects the background of iv_capture_pic to be an AnimationDrawable; the drawable
     * stays in place and only the running animation stops.
     */
    public void stopFrame() {
        AnimationDrawable anim = (AnimationDrawable) iv_capture_pic
                .getBackground();
        if (anim.isRunning()) {
            anim.stop();
        }
    }

    /**
     * Playback is posted to MainHandler and not started here: islong true becomes PLAY_VOICE and
     * false becomes PLAY_VOICE_L, and each passes the same flag to MediaPlayUtil.play. For
     * example, the blink prompt uses true and the result sounds use false.
     */
    public void mplay(int res, boolean islong) {
        if (islong) {
            Message m = mMainHandler.obtainMessage();
            m.what = PLAY_VOICE;
            m.obj = res;
            m.sendToTarget();
        } else {
            Message m = mMainHandler.obtainMessage();
            m.what = PLAY_VOICE_L;
            m.obj = res;
            m.sendToTarget();
        }
    }

    /**
     * Runs the save on a worker thread. Status "5" sends faceDataTemp with "6", and "2" sends it
     * with "8". Any other status makes no server call and counts as 0. The outcome, or 0 on a
     * JSONException, returns as SUB_RESULT.
     */
    public void subAudit() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int result = ("5".equals(LoginActivity.p.getFaceStatus())) ? NewWebService
                            .saveFaceData(MyPreference.getInstance(_act),
                                    faceDataTemp, "6") : "2".equals(LoginActivity.p
                            .getFaceStatus()) ? NewWebService
                            .saveFaceData(MyPreference.getInstance(_act),
                                    faceDataTemp, "8") : 0;
                    if (result == 1) {
                        Message m = mMainHandler.obtainMessage();
                        m.what = SUB_RESULT;
                        m.obj = 1;
                        m.sendToTarget();
                    } else {
                        Message m = mMainHandler.obtainMessage();
                        m.what = SUB_RESULT;
                        m.obj = 0;
                        m.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMainHandler.obtainMessage(SUB_RESULT, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Uses the same status mapping as subAudit but sends imgBase64 through subAppeal. On result 1
     * it also writes the mapped status into LoginActivity.p and MainActivity.faceStatus, so status
     * "5" becomes "6" and "2" becomes "8".
     */
    public void subAppeal() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int result = ("5".equals(LoginActivity.p.getFaceStatus()) ? NewWebService
                            .subAppeal(MyPreference.getInstance(_act),
                                    imgBase64, "6") : "2".equals(LoginActivity.p
                            .getFaceStatus()) ? NewWebService.subAppeal(
                            MyPreference.getInstance(_act), imgBase64, "8")
                            : 0);
                    if (result == 1) {
                        if ("5".equals(LoginActivity.p.getFaceStatus())) {
                            LoginActivity.p.setFaceStatus("6");
                            MainActivity.faceStatus = "6";
                        } else if ("2".equals(LoginActivity.p.getFaceStatus())) {
                            LoginActivity.p.setFaceStatus("8");
                            MainActivity.faceStatus = "8";
                        }
                        Message m = mMainHandler.obtainMessage();
                        m.what = SUB_RESULT;
                        m.obj = 1;
                        m.sendToTarget();
                    } else {
                        Message m = mMainHandler.obtainMessage();
                        m.what = SUB_RESULT;
                        m.obj = 0;
                        m.sendToTarget();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mMainHandler.obtainMessage(SUB_RESULT, 0).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * Confirming calls subAppeal when the current IpConfig entry allows appeals, and subAudit
     * otherwise. Declining shows the failure panel, while cancelling with back sets no listener,
     * so no result is shown.
     */
    private void showDialogs(String msg) {
        AlertDialog.Builder b = new AlertDialog.Builder(_act);
        b.setTitle("人工审核").setMessage(msg).setCancelable(true)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (IpConfig.ipMap.get(IpConfig.ipKey).isAppeal()) {
                            subAppeal();
                        } else {
                            subAudit();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                showResult(0, "很遗憾");
            }
        });
        AlertDialog alert = b.create();
        alert.show();
    }

}
