/*
 * Immutable pair of an application's id and display name; getAppInfoByIDCard builds one from each
 * app element the service returns.
 */
package com.torririo.mode;

/**
 * 人员可登录的应用（系统代码与名称）
 */
public class AppInfo {
	private String appId;
	private String appName;

	public AppInfo(String appId, String appName) {
		this.appId = appId;
		this.appName = appName;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppName() {
		return appName;
	}
}
