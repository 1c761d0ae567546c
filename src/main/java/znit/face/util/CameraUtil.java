/*
 * Reports whether the device has a back or front camera by scanning each camera's info for the
 * requested facing.
 */
package znit.face.util;

import android.hardware.Camera;

public class CameraUtil {

	public static boolean hasBackFacingCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
	}

	public static boolean hasFrontFacingCamera() {
		return hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
	}

	private static boolean hasCamera(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// Returns at the first match. With zero cameras the loop body never runs and the result is
		// false. One CameraInfo is reused for every index.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return true;
			}
		}
		return false;
	}
}
