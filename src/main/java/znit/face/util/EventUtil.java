/*
 * Names integer codes for camera and face-processing events, so senders and receivers agree on
 * each number.
 */
package znit.face.util;

public class EventUtil {
	public static final int UPDATE_FACE_RECT = 0;
	public static final int CAMERA_HAS_STARTED_PREVIEW = 1;
	public static final  int FACE_MODEL_SUCCESS = 2;
	public static final  int FACE_MODEL_FAILURE = 3;
	public static final  int FACE_IDENTIFI_SUCCESS = 4;
	public static final  int FACE_HTTP_FAILURE = 5;
	//这二个值定义的是一个的数值
	public static final  int FACE_IDENTIFI_FAILURE = 5;
	
}
