/*
 * Thin wrapper over the private face_preference SharedPreferences file. Getters return 0 or an
 * empty string for keys that were never written. Every setter calls commit, so the value is
 * written to disk before the setter returns.
 */
package com.torririo.mode;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存的设置：平台区域、应用、用户名、身份证号、人脸状态
 */
public class MyPreference {
	private static final String NAME = "face_preference";
	private final SharedPreferences sp;

	private MyPreference(Context context) {
		sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static MyPreference getInstance(Context context) {
		// Builds a new wrapper on every call; all instances read the same preferences file, so no
		// in-memory state is shared between them.
		return new MyPreference(context);
	}

	public int getPT() {
		return sp.getInt("PT", 0);
	}

	public void setPT(int pt) {
		// commit() writes synchronously on the caller's thread, unlike apply().
		sp.edit().putInt("PT", pt).commit();
	}

	public void setAppName(String appName) {
		sp.edit().putString("appName", appName).commit();
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void setUserName(String userName) {
		sp.edit().putString("userName", userName).commit();
	}

	public String getIdCard() {
		return sp.getString("idCard", "");
	}

	public void setIdCard(String idCard) {
		sp.edit().putString("idCard", idCard).commit();
	}

	public String getAppId() {
		return sp.getString("appId", "");
	}

	public void setAppId(String appId) {
		sp.edit().putString("appId", appId).commit();
	}

	public void setFaceStatus(String faceStatus) {
		sp.edit().putString("faceStatus", faceStatus).commit();
	}
}
