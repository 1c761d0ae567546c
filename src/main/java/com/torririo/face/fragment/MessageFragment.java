/*
 * Shows one of four HTML pages in a WebView, chosen by the menu item id held in showHtml.
 * onCreateView and setShowHtml both dispatch on that id. The about and notice pages are built at
 * once by filling the #lls# and #pps# placeholders of the Html.htmlstr template. Agency info and
 * history are built on background threads, which post the finished HTML to _handler; the handler
 * loads it and dismisses the loading dialog. The static fields are shared by every instance, so
 * the latest call's dialog and activity are the ones used.
 */
package com.torririo.face.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;
import com.torririo.face.view.Html;
import com.torririo.mode.Person;

import java.util.List;

import znit.face.util.NewWebService;
import znit.face.util.Util;

/**
 * 认证消息视图
 */
@SuppressLint("NewApi")
public class MessageFragment extends Fragment {

	private WebView webInfo;
	/**
	 * Static fields are shared across instances. orgHtml caches the agency HTML until MainActivity
	 * takes the next person.
	 */
	public static Activity _act;
	public static Dialog _d;
	public static String idCard = "";
	public static String orgHtml = "";
	public Handler _handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("handle", "into handle");
			String org = msg.obj.toString();
			// An empty string leaves the current page in place and only closes the dialog.
			if (!"".equals(org)) {
				webInfo.loadDataWithBaseURL(null, org, "text/html", "utf-8",
						null);
				webInfo.getSettings().setSupportZoom(true); // 支持缩放
				webInfo.getSettings().setBuiltInZoomControls(true);
				_d.dismiss();
			} else {
				_d.dismiss();
			}

		}
	};

	/**
	 * R.id.info matches no case in the dispatch, so by default an empty page is loaded.
	 */
	private int showHtml = R.id.info;

	public int getShowHtml() {
		return showHtml;
	}

	/**
	 * The new id is stored even when there is no view yet, and onCreateView renders it later.
	 */
	public void setShowHtml(int showHtml) {

		this.showHtml = showHtml;
		if (null != webInfo) {
			if (isAdded()) {
				Log.i("showHtml", "showHtmlonset..." + showHtml);
				StringBuffer sb = new StringBuffer();
				// This switch must stay in step with the one in onCreateView. The two async cases
				// leave sb empty.
				switch (showHtml) {
				case R.id.aboutznit:
					sb.append(getAboutznit());
					break;
				case R.id.notice:
					sb.append(getNotice());
					break;
				case R.id.agencyInfo:
					getAgencyInfo();
					break;
				case R.id.upinfo:
					getHistory();
					break;

				default:
					break;
				}

				// For agency info and history this first loads an empty page, which the handler
				// replaces once the worker thread posts its HTML.
				webInfo.loadDataWithBaseURL(null, sb.toString(), "text/html",
						"utf-8", null);
				webInfo.getSettings().setSupportZoom(true); // 支持缩放
				webInfo.getSettings().setBuiltInZoomControls(true);

			}

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_layout, container, false);
		_act = getActivity();
		webInfo = view.findViewById(R.id.webInfo);
		Log.i("showHtml", "showHtmlonCreateView..." + showHtml);
		StringBuffer sb = new StringBuffer();
		// The view must be created before any case runs, because the async cases rely on _act,
		// which was set above.
		switch (showHtml) {
		case R.id.aboutznit:
			sb.append(getAboutznit());
			break;
		case R.id.notice:
			sb.append(getNotice());
			break;
		case R.id.agencyInfo:
			getAgencyInfo();
			break;
		case R.id.upinfo:
			getHistory();
			break;

		default:
			break;
		}

		webInfo.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8",
				null);
		webInfo.getSettings().setSupportZoom(true); // 支持缩放
		webInfo.getSettings().setBuiltInZoomControls(true);
		return view;

	}

	public void getAgencyInfo() {
		// The loading dialog uses the static _act, so onCreateView must have run before this is
		// called.
		_d = Util.showLoadingDialog(this._act, "加载中...", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_d.dismiss();
			}
		}, _handler);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An empty orgHtml means nothing is cached yet.
				if ("".equals(orgHtml)) {
					// 未查询到所属结构
					Person person = NewWebService.QueryApp_Org(idCard,
							LoginActivity.p.getOfficeId());
					// In the agency page #lls# is emptied, and #pps# receives the block built
					// below.
					String labelText = Html.htmlstr;
					String labelText2 = labelText.replace("#lls#", "");

					StringBuffer sb = new StringBuffer();
					sb.append("<div class='company_address'>")
							.append("<h2>经办机构信息</h2>").append("<p>名称："
											+ htmlText(person.getOrgName())+ "</p>")
							.append("<p>地址："
									+ htmlText(person.getAddress())
									+ "</p>")
							.append("<p>邮编："
									+ htmlText(person.getPostCode())
									+ "</p>")
							.append("<p>电话："
									+ htmlText(person.getTel())+ "</p>")
							.append("<p>邮件：<span>"
									+ htmlText(person.getMail())
									+ "</span></p>")
							.append(" </div>");

					labelText2 = labelText2.replace("#pps#", sb.toString());
					// Removes every "null" substring from the page. For example, a null phone
					// rendered by htmlText as "null" ends up as an empty value after "电话：".
					labelText2 = labelText2.replaceAll("null", "");
					// Caches the page, so later calls skip the web service and post orgHtml until
					// it is set back to "".
					orgHtml = labelText2;
					Message msg = _handler.obtainMessage();
					msg.obj = labelText2;
					_handler.sendMessage(msg);
				} else {
					Message msg = _handler.obtainMessage();
					msg.obj = orgHtml;
					_handler.sendMessage(msg);
				}
			}
		}).start();

	}

	/**
	 * Not cached: every call fetches the history again. The list goes into #lls#, and #pps# is
	 * emptied.
	 */
	public void getHistory() {
		_d = Util.showLoadingDialog(this._act, "加载中...", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				_d.dismiss();
			}
		}, _handler);
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Person> historys = NewWebService.GetFaceHistory(idCard,
						LoginActivity.p.getAppId());
				String labelText = Html.htmlstr;

				StringBuffer sb = new StringBuffer();
				sb.append("<div class='moban_info'> ");
				sb.append("<div class='moban_left'> ");
				sb.append("<ul>");
				sb.append("<li>认证时间&nbsp;&nbsp;&nbsp;&nbsp;认证方式</li>");
				// One list row per record, with the time and the method separated by four
				// non-breaking spaces.
				for (Person per : historys) {
					sb.append("<li>" + htmlText(per.getIdentifyTime()) + "&nbsp;&nbsp;&nbsp;&nbsp;"
							+ htmlText(per.getFaceIdentifyMethod()) + "</li>");
				}
				sb.append("</ul>").append("</div>").append("</div>");

				String labelText2 = labelText.replace("#lls#", sb.toString());

				labelText2 = labelText2.replace("#pps#", "");
				Message msg = _handler.obtainMessage();
				msg.obj = labelText2;
				_handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * String.valueOf turns null into the text "null", and htmlEncode escapes <, >, & and quotes so
	 * that values show as text instead of markup.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}

	/**
	 * Static page: #lls# is emptied and the fixed company block goes into #pps#, with no network
	 * call.
	 */
	public String getAboutznit() {
		String labelText = Html.htmlstr;
		String labelText2 = labelText.replace("#lls#", "");

		StringBuffer sb = new StringBuffer();
		sb.append("<div class='company_address'>")
				.append("<h2>示例科技集团</h2>")
				.append("<p>中国指静脉和人脸识别技术领导者</p>")
				.append("<p>领先的社会管理身份认证解决方案提供商</p>")
				.append("<p>地址：示例市示例路1号</p>")
				.append(" </div>");

		return labelText2.replace("#pps#", sb.toString());
	}

	/**
	 * Built like getAboutznit: a fixed list of verification tips goes into #pps#, and #lls# is
	 * emptied.
	 */
	public String getNotice() {
		String labelText = Html.htmlstr;
		String labelText2 = labelText.replace("#lls#", "");

		StringBuffer sb = new StringBuffer();
		sb.append("<div class='company_address'>")
				.append("<h2>认证前的注意事项</h2>")
				.append("<p>1、  请尽量不要戴眼镜尤其是黑框眼镜进行认证；</p>")
				.append("<p>2、  请不要将头发遮挡住眉毛或者眼睛；</p>")
				.append("<p>3、  请在认证前，保证没有任何其他程序正在使用摄像头（比如正在使用 QQ视频聊天，请先关闭视频）；</p>")
				.append("<p>4、  请先确保脸部位置光照均匀，没有偏光、侧光、背光的普通室内环境光照条件。身后不能正对明亮的窗户，或者脸旁两侧有很亮的灯光，避免图像过亮或过暗，影响您的认证效果。</p>")
				.append("<h2>认证过程中的注意事项</h2>")
				.append("<p>1、  开始时，请保持双眼平视摄像头，并保持正面中性表情，不要大笑或者做其它剧烈的表情，否则，可能会造成认证失败；</p>")
				.append("<p>2、  请保持距离摄像头在 40-60cm 的范围内;</p>")
				.append("<p>3、  请在认证开始后，大声说出当天日期，如“今天是 6 月 12 日”。</p>")
				.append(" </div>");

		return labelText2.replace("#pps#", sb.toString());
	}
}
