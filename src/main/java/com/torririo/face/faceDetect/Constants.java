package com.torririo.face.faceDetect;

/**
 * Names of model files that FaceUtil copies from assets into the app files directory and then
 * loads by full path.
 */
public class Constants {
	/// <summary>
	/// 人脸检测模型文件名
	/// </summary>
	public static final String MODEL_DETECTOR_FILE_NAME = "face_detector.csta";
	/// <summary>
	/// 人脸5特征点模型文件名
	/// </summary>
	public static final String MODEL_POINTER_FILE_NAME = "face_landmarker_mask_pts5.csta";
	/// <summary>
	/// 人脸68特征点模型文件名
	/// </summary>
	public static final String MODEL_LD68_FILE_NAME = "face_landmarker_pts68.csta";
	/// <summary>
	/// 眼睛状态检测文件名
	/// </summary>
	public static final String MODEL_EYE_FILE_NAME = "eye_state.csta";
	/// <summary>
	/// 头部姿态检测文件名
	/// </summary>
	public static final String MODEL_POSE_FILE_NAME = "pose_estimation.csta";
	/// <summary>
	/// 质量检测模型文件名
	/// </summary>
	public static final String MODEL_LBN_FILE_NAME = "quality_lbn.csta";
	/// <summary>
	/// 活体检测第一步数据
	/// </summary>
	public static final String MODEL_FAS_FILE_NAME1 = "fas_first.csta";
	/// <summary>
	/// 活体检测第二步数据
	/// </summary>
	public static final String MODEL_FAS_FILE_NAME2 = "fas_second.csta";
}
