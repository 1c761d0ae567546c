/*
 * Checks a server for a newer app build and offers to install it. checkUpdate downloads
 * version.xml and reads version_name, file_name and the info lines. When the server version is
 * higher than the installed one, it shows a confirmation dialog. Confirming calls downloadApk,
 * which fetches the named file from the same base URL and opens it with the system installer. The
 * two static fields carry the activity and base URL from checkUpdate to downloadApk, so
 * downloadApk relies on checkUpdate having run first.
 */
package znit.face.util;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.torririo.face.activity.BaseActivity;
import com.torririo.face.activity.LoginActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class AutoUpdate {
	
	/**
	 * Both fields are replaced on each checkUpdate call, and downloadApk reads them only when it
	 * runs, so a newer check changes where a pending dialog's download saves and reports.
	 */
	private static BaseActivity mContext;
	private static String versionFileUrl;
	private final static String VERSION_FILE_NAME = "version.xml";
	
	
	
	
	public static void checkUpdate(final BaseActivity context_) {
		mContext = context_;
		// Rebuilt from LoginActivity.serverIP on every check, so a changed server address takes
		// effect on the next call.
		versionFileUrl = "http://" + LoginActivity.serverIP + "/ZniUIAS/userfiles/files/UpdatedFilesAndroid/UpdatedFilesSelfFace/";
		
		
		if(!org.xutils.common.util.FileUtil.existsSdcard()){
			Util.toast(mContext, "没有找到存储，无法下载，这可能是您的设备连接电脑造成的！");
			return;
		}
		String url = versionFileUrl + VERSION_FILE_NAME;
		// Saved under the app's external files directory in AutoUpdate, the same folder
		// downloadApk uses for the package.
		String filePath = mContext.getExternalFilesDir("AutoUpdate").getAbsolutePath() + File.separator + VERSION_FILE_NAME;

        RequestParams params = new RequestParams(url);
		params.setSaveFilePath(filePath);
		params.setAutoResume(true);
		x.http().get(params, new Callback.ProgressCallback<File>() {

			@Override
			public void onWaiting() {
				Log.i("======", "onWaiting");
			}

			@Override
			public void onStarted() {
				Log.i("======", "onStarted");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				Log.i("======", "onLoading");
			}

			@Override
			public void onSuccess(File result) {
				FileInputStream is = null;
				try {
					is = new FileInputStream(result);
				} catch (FileNotFoundException e) {
					Util.toast(mContext, "检查版本失败");
					return;
				}
				SAXReader reader = new SAXReader();
				// the version file needs no external entities, so they resolve to nothing
				reader.setEntityResolver(new EntityResolver() {

					@Override
					public InputSource resolveEntity(String publicId, String systemId) {
						return new InputSource(new StringReader(""));
					}
				});
				Document doc = null;
				try (FileInputStream in = is) {
					doc = reader.read(in);
					Element node = doc.getRootElement();
					String versionName = node.elementText("version_name");/*获取最新版本名称*/
					String fileName = node.elementText("file_name");/*获取最新版本下载的文件名称*/
					Element elUpdatePoint = node.element("update_infos");
					// If update_infos is missing, elUpdatePoint is null and this line throws; the
					// Throwable catch below turns that into the parse-failure toast.
					List list = elUpdatePoint.elements("info");
					List<String> updateInfoList = new ArrayList<String>();
					if(list != null && list.size() > 0) {
						for(Iterator iter = list.iterator(); iter.hasNext();) {
							Element elInfo = (Element)iter.next();
							String info = elInfo.getTextTrim();
							// Blank info entries are dropped, so the dialog's numbering counts
							// only non-empty lines.
							if(StringUtils.isNotBlank(info))
								updateInfoList.add(info);
						}
					}
					String localVersionName = Util.getVersionName(mContext);
					// Only a strictly higher server version opens the dialog; an equal or lower
					// one ends the check silently.
					if(compareVersion(versionName, localVersionName) > 0) {
						String info = "检测到程序有新版本：" + versionName + "，当前版本：" + localVersionName + "\n";
						if(updateInfoList.size() == 0) {
							info += "是否更新？";
						} else {
							int i = 0;
							for(String updateInfo : updateInfoList) {
								// The pre-increment numbers entries from 1: infos "a" and "b" give
								// "1、a\n2、b\n" before the closing question.
								info += ++i + "、" + updateInfo + "\n";
							}
							info += "是否更新？";
						}
						final ConfirmDialog confirmDialog = new ConfirmDialog(mContext, info);
						confirmDialog.setOnOkClickListener(new View.OnClickListener() {
								
							@Override
							public void onClick(View v) {
								confirmDialog.dismiss();
								downloadApk(fileName);
							}
						});
						confirmDialog.show();
					}
				} catch (DocumentException e) {
					e.printStackTrace();
					Util.toast(mContext, "解析升级文件失败：" + e);
				} catch (IOException e) {
					e.printStackTrace();
					Util.toast(mContext, "解析升级文件失败：" + e);
				} catch (Throwable e) {
					e.printStackTrace();
					Util.toast(mContext, "解析升级文件失败：" + e);
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
                try {
                    // Errors that are not an HttpException fail this cast, which is caught so they
                    // fall through to the generic message.
                    if(((HttpException) ex).getCode() == 404) {
                        Util.toast(mContext, "检查更新失败：没有找到更新文件");
                        return;
                    }
                } catch (Throwable ignored) {}
                Util.toast(mContext, "检查更新失败");
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {
				Log.i("======", cex + "");
			}

			@Override
			public void onFinished() {
				Log.i("======", "onfinish");
			}
		});
	}
	
	

	/**
	 * 按数字逐段比较版本名（1.10 新于 1.9），缺少的段按 0 计
	 */
	private static int compareVersion(String version, String other) {
		// Each segment goes through Integer.parseInt: "2.0.1" against "2.0" compares 2 with 2, 0
		// with 0, then 1 with 0 and returns 1, while a segment such as "1-beta" throws
		// NumberFormatException.
		String[] a = version.trim().split("\\."), b = other.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static void downloadApk(String fileName) {
		String url = versionFileUrl + fileName;
		if(!org.xutils.common.util.FileUtil.existsSdcard()){
			Util.toast(mContext, "没有找到存储，无法下载，这可能是您的设备连接电脑造成的！");
			return;
		}
		// Stored beside version.xml under the file name the server supplied.
		String filePath = mContext.getExternalFilesDir("AutoUpdate").getAbsolutePath() + File.separator + fileName;

        RequestParams params = new RequestParams(url);
		params.setSaveFilePath(filePath);
		params.setAutoResume(true);
		x.http().get(params, new Callback.ProgressCallback<File>() {

            @Override
			public void onWaiting() {}

			@Override
			public void onStarted() {
				mContext.startLoading("正在下载新版本安装包（" + fileName + "）...");
			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Byte counts are narrowed to int before the percentage text is computed.
				mContext.setLoadingText("正在下载新版本安装包（" + fileName + "）..." + Util.getPercent((int)current, (int)total));
				
			}

			@Override
			public void onSuccess(File result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ACTION_VIEW with the package MIME type lets the system installer open the saved
				// file.
				intent.setDataAndType(Uri.parse("file://" + result.getAbsolutePath()), "application/vnd.android.package-archive");
				mContext.startActivity(intent);
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				ex.printStackTrace();
				if(ex instanceof HttpException && ((HttpException) ex).getCode() == 404) {
					Util.toast(mContext, "更新失败：没有找到更新文件");
					return;
				}
                Util.toast(mContext, "下载新版本文件失败：" + ex);
			}

			@Override
			public void onCancelled(Callback.CancelledException cex) {}

			@Override
			public void onFinished() {
				// Runs after success, error or cancellation alike, so the loading view opened in
				// onStarted is closed in each case.
				mContext.stopLoading();
			}
		});
	}

}
