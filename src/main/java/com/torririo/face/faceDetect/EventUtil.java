package com.torririo.face.faceDetect;

/**
 * 保存 Handler message.what 常量
 */
public class EventUtil {
	/**
	 * 更新人脸图像
	 */
	public static final int UPDATE_FACE_RECT = 0;
	/**
	 * 摄像头开启
	 */
	public static final int CAMERA_HAS_STARTED_PREVIEW = 1;
	/**
	 * 人脸识别模型载入成功
	 */
	public static final int FACE_MODEL_SUCCESS = 2;
	/**
	 * 人脸识别模型载入失败
	 */
	public static final int FACE_MODEL_FAILURE = 3;
	/**
	 * 人脸识别成功
	 */
	public static final int FACE_IDENTIFI_SUCCESS = 4;
	/**
	 * 人脸识别失败
	 */
	public static final int FACE_IDENTIFI_FAILURE = 5;
	/**
	 * http请求异常
	 */
	public static final int FACE_HTTP_FAILURE = 6;	
	/**
	 * 获取人脸base64
	 */
	public static final int GET_FACE_BASE64=7;
	/**
	 * 超时
	 */
	public static final int OVER_TIME=8;
}
