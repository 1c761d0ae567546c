/*
 * Builds a fixed table of regions when the class loads. Each entry has its own session id and
 * appeal flag, but all entries share one server address and one FaceRemM WSDL address. Keys are
 * insertion positions written as strings, so areaNameArr lists the region names in the same order
 * for a picker.
 */
package com.torririo.mode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 区域配置：每个区域的平台服务地址、刷脸会话id、是否可后台申诉。
 * ipMap 的键是区域在 areaNameArr 中的位置，"0" 为“请选择区域”。
 */
public class IpConfig {
	private static final String SERVER = "http://127.0.0.1:18765";
	private static final String FACE_REM = SERVER + "/znitPlatform/services/FaceRemM?wsdl";

	/**
	 * Key of the currently selected entry in ipMap, starting at the placeholder entry.
	 */
	public static String ipKey = "0";
	public static final Map<String, IpConfig> ipMap = new LinkedHashMap<String, IpConfig>();
	public static final String[] areaNameArr;

	static {
		add(new IpConfig("请选择区域", "", false));
		add(new IpConfig("演示平台", "DEMO", true));
		add(new IpConfig("包头市九原区", "BTJY", false));
		add(new IpConfig("连云港用户", "LYG", true));
		add(new IpConfig("鸡泽县用户", "JZX", true));
		add(new IpConfig("馆陶县用户", "GTX", false));
		add(new IpConfig("赵县用户", "ZX", true));
		// Filled only after every add call: index i holds the name stored under key "i", so index
		// 2 is the third region added.
		areaNameArr = new String[ipMap.size()];
		for (int i = 0; i < areaNameArr.length; i++) {
			areaNameArr[i] = ipMap.get("" + i).areaName;
		}
	}

	private static void add(IpConfig c) {
		// The key is the map size before insertion, so keys run "0", "1", ... with no gaps; the
		// seventh add gets key "6".
		ipMap.put("" + ipMap.size(), c);
	}

	private final String areaName;
	private final String faceWebServer = FACE_REM;
	private final String webFaceToFaceRemM = FACE_REM;
	private final String dealingId;
	private final String serverIP = SERVER;
	private final boolean appeal;

	private IpConfig(String areaName, String dealingId, boolean appeal) {
		this.areaName = areaName;
		this.dealingId = dealingId;
		this.appeal = appeal;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getFaceWebServer() {
		return faceWebServer;
	}

	public String getWebFaceToFaceRemM() {
		return webFaceToFaceRemM;
	}

	public String getDealingId() {
		return dealingId;
	}

	public String getServerIP() {
		return serverIP;
	}

	/** 认证多次失败后是否可向后台申诉（否则提交人工审核） */
	public boolean isAppeal() {
		return appeal;
	}
}
