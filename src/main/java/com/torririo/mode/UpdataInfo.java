/*
 * Plain holder for an update's version, download url and description, with public fields and no
 * logic.
 */
package com.torririo.mode;

/**
 * 升级信息
 */
public class UpdataInfo {
	public String version;
	public String url;
	public String description;
}
