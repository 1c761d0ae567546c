/*
 * Holds the HTML page for the message screen: styles for a left-hand list and an address block,
 * plus two body placeholders that callers replace with their content before loading the page.
 */
package com.torririo.face.view;

/**
 * 消息页的HTML模板：#lls# 为列表区，#pps# 为正文区
 */
public class Html {
	/**
	 * Each marker appears exactly once, so a single replace per marker fills the page; the list
	 * markup lands before the body markup.
	 */
	public static String htmlstr = "<!DOCTYPE html>"
			+ "<html><head><meta charset='utf-8'/>"
			+ "<meta name='viewport' content='width=device-width, initial-scale=1'/>"
			+ "<style>"
			+ "body{margin:0;padding:10px;font-family:sans-serif;font-size:15px;color:#333;background:#fff;}"
			+ ".moban_info{overflow:hidden;}"
			+ ".moban_left ul{list-style:none;margin:0;padding:0;}"
			+ ".moban_left li{padding:8px 4px;border-bottom:1px solid #ddd;}"
			+ ".moban_left li:first-child{font-weight:bold;color:#1e78c8;}"
			+ ".company_address h2{font-size:17px;color:#1e78c8;margin:12px 0 8px;}"
			+ ".company_address p{margin:6px 0;line-height:1.6;}"
			+ ".company_address span{color:#1e78c8;}"
			+ "</style></head><body>"
			+ "#lls#"
			+ "#pps#"
			+ "</body></html>";
}
