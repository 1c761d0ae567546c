/*
 * Decides from successive frames' eye states whether the user blinked. A close counts only after
 * an open frame, and two open frames after that close return 1. While the nose point stays within
 * 25 pixels of the previous frame (FaceUtil.isStable), frames are counted; a larger move clears
 * the open/close counts and returns -2. After 91 counted frames without a blink, every counter is
 * reset and -1 is returned.
 */
package com.torririo.face.faceDetect;

import android.util.Log;

import com.seeta.sdk.SeetaEyeSatate;
import com.seeta.sdk.SeetaPointF;

/**
 * @className: 活体检测眨眼
 */
public class BlinkDetect {
	private String TAG = "BlinkDetect";
	// 闭眼、睁眼,所有的次数
	private int lopen = 0, ropen = 0, lclose = 0, rclose = 0;
	private int preEyeState = 0;

	/**
	 * isStable reads only index 2 of these five points.
	 */
	private SeetaPointF[] prePointFS = new SeetaPointF[5];// 记录上一帧图像的人脸特征点坐标

	private int all = 0;

	public BlinkDetect() {
		for (int i = 0; i < 5; i++) {
			prePointFS[i] = new SeetaPointF();
		}
	}

	private void pointsCopy(SeetaPointF[] ori, SeetaPointF[] dest) {
		for (int i = 0; i < 5; i++) {
			dest[i].x = ori[i].x;
			dest[i].y = ori[i].y;
		}
	}

	/**
	 * 眨眼检测
	 * 
	 * @param eyeState
	 * @param points
	 * @return -2重新开始 -1表示超过最多检测次数,0 继续检测,1 表示检测到眨眼
	 */
	public int blinkDetect(SeetaEyeSatate eyeState, SeetaPointF[] points) {
		// Stability is checked only once at least one frame has been counted. An unstable frame
		// clears the open/close counts but keeps the frame total, so the 91-frame limit still
		// runs.
		if (all > 0 && FaceUtil.isStable(points, prePointFS) == 0) {
			lopen = 0;
			ropen = 0;
			lclose = 0;
			rclose = 0;
			Log.i(TAG, "不稳定重新开始检测眨眼reSize");
			pointsCopy(points, prePointFS);
			return -2;
		}
		pointsCopy(points, prePointFS);

		if (eyeState.getLeftState().equals("open")) {
			lopen++;
		}
		if (eyeState.getRightState().equals("open")) {
			ropen++;
		}

		// A close resets that eye's open count, so the two opens needed below must come after the
		// close. Left eye example: open, close, open, open gives lopen 1, then lclose 1 with lopen
		// 0, then lopen 1, then lopen 2, and 1 is returned.
		if (eyeState.getLeftState().equals("close") && lopen > 0) {
			lclose++;
			lopen = 0;
		}
		if (eyeState.getRightState().equals("close") && ropen > 0) {
			rclose++;
			ropen = 0;
		}
		if (lopen > 1 && lclose > 0) {
			reSize();
			return 1;
		}
		if (ropen > 1 && rclose > 0) {
			reSize();
			return 1;
		}
		all++;
		if (all > 90) {
			reSize();
			Log.i(TAG, "大于50重新开始检测眨眼reSize");
			return -1;
		}
		return 0;

	}

	public void reSize() {
		lopen = 0;
		ropen = 0;
		lclose = 0;
		rclose = 0;
		all = 0;
	}

}
