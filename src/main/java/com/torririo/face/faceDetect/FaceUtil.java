/*
 * Wraps the Seeta face SDK models used for face, eye-state and liveness checks. getInstance builds
 * a shared instance whose init copies each model file out of assets and loads it. Each detection
 * method turns a Bitmap into BGR bytes, runs the shared face detector, and passes the first face
 * found to landmarking, then to the quality rules and eye-state detector or to anti-spoofing.
 * resultIndex and state hold the latest result and are overwritten on each call. The detectors
 * stay null until init has run, so detection methods are used only on an instance from
 * getInstance.
 */
package com.torririo.face.faceDetect;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.seeta.sdk.FaceAntiSpoofing;
import com.seeta.sdk.FaceDetector;
import com.seeta.sdk.FaceEyeStateDetector;
import com.seeta.sdk.FaceLandmarker;
import com.seeta.sdk.FaceQuality;
import com.seeta.sdk.ImageDataFormatUtils;
import com.seeta.sdk.SeetaDevice;
import com.seeta.sdk.SeetaEyeSatate;
import com.seeta.sdk.SeetaImageData;
import com.seeta.sdk.SeetaModelSetting;
import com.seeta.sdk.SeetaPointF;
import com.seeta.sdk.SeetaRect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * 
 * @className: 活体检测相关工具类
 */
public class FaceUtil {
	private static final String TAG = "FaceUtil";
	public static FaceUtil instance;
	public FaceQuality faceQuality = null;
	public FaceAntiSpoofing faceAntiSpoofing = null;
	public int resultIndex = -1;
	public FaceDetector seetaFaceDetector;
	public FaceLandmarker faceLandmarker;
	public FaceEyeStateDetector faceEyeStateDetector;
	/**
	 * Latest anti-spoofing status; set back to DETECTING when no face is found or prediction
	 * throws.
	 */
	FaceAntiSpoofing.Status state = FaceAntiSpoofing.Status.DETECTING;

	// 单例模式，确保全局仅有一个
	public static FaceUtil getInstance(Context context) {
		// The model loading in init runs only on the first call; later calls ignore the context
		// they pass.
		if (instance == null) {
			instance = new FaceUtil();
			instance.init(context);
		}
		return instance;
	}

	/**
	 * 检测模块释放
	 */
	public void release() {
		if (seetaFaceDetector != null) {
			seetaFaceDetector.dispose();
		}
	}

	/**
	 * 初始化算法,需要导入算法的模型文件,模型文件存在于assets目录
	 * 
	 * @return
	 */
	public boolean init(Context context) {
		// 初始化人脸检测
		String face_detector_csta = initFaceModel(
				Constants.MODEL_DETECTOR_FILE_NAME, context);
		// Each of the first four model groups is built in its own try block, so a load that throws
		// leaves its field unset while the later models still load.
		try {
			this.seetaFaceDetector = new FaceDetector(new SeetaModelSetting(0,
					new String[] { face_detector_csta },
					SeetaDevice.SEETA_DEVICE_AUTO));
			this.seetaFaceDetector.set(
					FaceDetector.Property.PROPERTY_MIN_FACE_SIZE, 80.0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 初始化人脸特征点定位
		String face_landmarker_mask_pts5_csta = initFaceModel(
				Constants.MODEL_POINTER_FILE_NAME, context);
		try {
			this.faceLandmarker = new FaceLandmarker(new SeetaModelSetting(0,
					new String[] { face_landmarker_mask_pts5_csta },
					SeetaDevice.SEETA_DEVICE_AUTO));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String eye_state_csta = initFaceModel(Constants.MODEL_EYE_FILE_NAME,
				context);
		try {
			this.faceEyeStateDetector = new FaceEyeStateDetector(eye_state_csta);
		} catch (Exception e) {
			e.printStackTrace();
		}
		faceQuality = new FaceQuality();
		String face_landmarker_pts68 = initFaceModel(
				Constants.MODEL_LD68_FILE_NAME, context);
		String pose_estimation = initFaceModel(Constants.MODEL_POSE_FILE_NAME,
				context);
		String quality_lbn = initFaceModel(Constants.MODEL_LBN_FILE_NAME,
				context);
		try {
			faceQuality.construct(face_landmarker_pts68, pose_estimation,
					quality_lbn);
			// 添加质量检测规则
			faceQuality.addRule(0);
			faceQuality.addRule(1);
			faceQuality.addRule(2);
			faceQuality.addRule(4);
			faceQuality.addRule(5);
			faceQuality.addRule(3);
		} catch (Exception e) {
			e.printStackTrace();
		}	
		// 初始化活体检测
		String fas_model_1_first = initFaceModel(Constants.MODEL_FAS_FILE_NAME1,
				context);
		String fas_model_2_second = initFaceModel(Constants.MODEL_FAS_FILE_NAME2,
				context);
		SeetaModelSetting fasModel = new SeetaModelSetting(0, new String[] {
				fas_model_1_first, fas_model_2_second },
				SeetaDevice.SEETA_DEVICE_AUTO);
		this.faceAntiSpoofing = new FaceAntiSpoofing(fasModel);
		this.faceAntiSpoofing.SetThreshold(0.3f, 0.8f);

		return true;
	}

	/**
	 * @param bitmap
	 * @return 返回人脸数, -1代表没有人脸
	 */
	public int faceDetect(Bitmap bitmap, int max_size) {
		// resultIndex is a shared field. If detection throws, -1 (no face) is returned.
		try {
			SeetaImageData face = new SeetaImageData(bitmap.getWidth(),
					bitmap.getHeight(), 3);
			face.data = getPixelsBGR(bitmap);
			SeetaRect[] faces = seetaFaceDetector.Detect(face);
			// No faces maps to -1, so this method never returns 0.
			if (faces.length > 0) {
				resultIndex = faces.length;
			} else {
				resultIndex = -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultIndex = -1;
		}
		return resultIndex;
	}

	/**
	 * Fills faceRect with x, y, width and height, fills pointFS, and writes the eye state into
	 * eyeSatate only when exactly one face is found. faceRect needs at least four slots and
	 * pointFS must be preallocated, such as the five points in livingBodyDetect. Returns the face
	 * count (0, 1 or more), or -2 when a quality rule fails.
	 */
	public int faceEyeStateDetector(Bitmap bgrFrame, SeetaEyeSatate eyeSatate,
			int[] faceRect, SeetaPointF[] pointFS) {
		SeetaImageData face = new SeetaImageData(bgrFrame.getWidth(),
				bgrFrame.getHeight(), 3);
		face.data = getPixelsBGR(bgrFrame);
		SeetaRect[] faces = seetaFaceDetector.Detect(face);
		int faceNum = faces.length;
		Log.i(TAG, "faceNum = " + faceNum);
		if (faceNum > 0) {
			// 人脸数不为1时直接返回人脸数
			if (faceNum != 1) {
				// With two or more faces nothing is filled in, and the caller receives the count,
				// for example 2.
				return faceNum;
			}
			// 人脸信息保存
			faceRect[0] = faces[0].x;
			faceRect[1] = faces[0].y;
			faceRect[2] = faces[0].width;
			faceRect[3] = faces[0].height;
			// 人脸特征点坐标获取
			faceLandmarker.mark(face, faces[0], pointFS);
			// A quality check that throws is only logged, and eye-state detection still runs on
			// this frame.
			try {
				faceQuality.feed(face, faces[0], pointFS);
				int rule_0_value = faceQuality.query(0);
				int rule_4_value = faceQuality.query(4);
				int rule_1_value = faceQuality.query(1);
				int rule_2_value = faceQuality.query(2);
				int rule_5_value = faceQuality.query(5);
				Log.d("faceQuality", rule_5_value + "--" + rule_0_value + "--"
						+ rule_4_value + "--" + rule_1_value + "--"
						+ rule_2_value);
				// A 0 from rule 1, 2, 4 or 5 rejects the frame before eye detection, so eyeSatate
				// keeps its previous value; rule 0 is only logged.
				if (rule_5_value == 0 || rule_4_value == 0
						|| rule_1_value == 0 || rule_2_value == 0) {
					Log.i(TAG, "图片质量不好");
					return -2;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			faceEyeStateDetector.Detect(face, pointFS, eyeSatate);
			Log.i(TAG, "eyeSatate-left = " + eyeSatate.getLeftState());
		}
		return faceNum;
	}

	// 活体检测
	public FaceAntiSpoofing.Status livingBodyDetect(Bitmap bgrFrame) {
		// Returns DETECTING both when no face is found and when any step throws, so the status
		// alone does not tell these cases apart.
		try {
			SeetaImageData face = new SeetaImageData(bgrFrame.getWidth(),
					bgrFrame.getHeight(), 3);
			face.data = getPixelsBGR(bgrFrame);

			SeetaRect[] faces = seetaFaceDetector.Detect(face);
			if (faces.length > 0) {
				// The landmarker fills the five preallocated points. Only the first detected face
				// is checked.
				SeetaPointF[] points = new SeetaPointF[5];
				for (int i = 0; i < points.length; i++) {
					points[i] = new SeetaPointF();
				}
				faceLandmarker.mark(face, faces[0], points);
				// 活体检测	
				this.state = faceAntiSpoofing.Predict(face, faces[0], points);
			} else {
				this.state = FaceAntiSpoofing.Status.DETECTING;
			}
		} catch (Exception e) {
			e.printStackTrace();
			this.state = FaceAntiSpoofing.Status.DETECTING;
		}
		return this.state;
	}

	// 是否稳定
	public static int isStable(SeetaPointF[] nowpointFS, SeetaPointF[] prePointFS) {
		// 根据鼻子之间的距离来写
		double noseDisplacement = Math.sqrt(Math.pow(
				nowpointFS[2].x - prePointFS[2].x, 2)
				+ Math.pow(nowpointFS[2].y - prePointFS[2].y, 2));
		Log.i(TAG, "isStable-noseDisplacement = " + noseDisplacement);
		// Example: a nose move of (15, 20) gives 25.0, which is not below 25.0, so 0 (unstable) is
		// returned; (15, 19) gives about 24.2 and returns 1.
		if (noseDisplacement < 25.0) {
			return 1;
		}
		return 0;
	}

	/**
	 * Returns the index of the widest face, keeping the earliest one on ties because the
	 * comparison is strict. An empty array gives -1, and so does an array holding only faces of
	 * width 0, since maxsize starts at 0.
	 */
	int VIPLFindMaxFace(SeetaRect[] faces) {
		int num = faces.length;
		if (num <= 0)
			return -1;

		int id = -1;
		double maxsize = 0;
		for (int i = 0; i < num; i++) {
			if (faces[i].width > maxsize) {
				maxsize = faces[i].width;
				id = i;
			}
		}
		return id;
	}

	// 两点间距离
	public double getDistance(int x1, int y1, int x2, int y2) {
		// Example: (0, 0) to (3, 4) gives 5.0.
		double x = Math.abs(x1 - x2);
		double y = Math.abs(y1 - y2);
		return Math.sqrt(x * x + y * y);
	}

	/**
	 * 获取 算法模型文件，如果本地 工程 files目录下不存在，先Copy assets目录下到file目录
	 * 同时返回本地file内模型文件路径全名
	 * 
	 * @param sModelName
	 * 
	 */
	private String initFaceModel(String sModelName, Context context) {
		// The file is copied only when it does not exist yet; a failed copy is deleted so that the
		// next start copies again. The path is returned even if the copy failed.
		File dirFile = context.getFilesDir();
		File modelFile = new File(dirFile, sModelName);
		if (!modelFile.exists()) {
			try (FileOutputStream fos = new FileOutputStream(modelFile);
					InputStream is = context.getAssets().open(sModelName)) {
				byte[] buffer = new byte[1024];
				int nRead = -1;

				while ((nRead = is.read(buffer)) != -1) {
					fos.write(buffer, 0, nRead);
				}

			} catch (IOException e) {
				e.printStackTrace();
				modelFile.delete();
			}
		}
		return modelFile.getAbsolutePath();
	}

	/**
	 * @param bitmap
	 *            需要获取 BGR的Bitmap
	 * @return 当前 bitmap的 BGR 字节数组
	 */
	public byte[] getPixelsBGR(Bitmap bitmap) {
		// The buffer is sized to the bitmap's full pixel storage. ARGBToBGR is given the width and
		// height to turn it into the 3-channel data that the callers' SeetaImageData is created
		// with.
		ByteBuffer byteBufferPixels = ByteBuffer.allocate(bitmap
				.getByteCount());
		bitmap.copyPixelsToBuffer(byteBufferPixels);
		byte[] pixels = byteBufferPixels.array();

		return ImageDataFormatUtils.ARGBToBGR(pixels, bitmap.getWidth(), bitmap.getHeight());
	}

}
