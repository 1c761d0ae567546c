/*
 * Static helpers for the UI. They map camera face coordinates to view coordinates, show a loading
 * dialog, custom and plain toasts and an alert dialog, and read the app version name and a
 * download percentage. The only shared values are the two toast type constants, which
 * showAlertToast compares against to choose its icon.
 */
package znit.face.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torririo.face.R;

public class Util {
	static public int DOWN_TOAST_TYPE = 1;
	static public int ERROE_TOAST_TYPE = 2;
	
	
	/**
	 * Steps apply in order: mirror, rotate, scale, translate. Example with no mirror, rotation 0
	 * and a 1000x2000 view: camera point (0, 0) maps to (500, 1000), and (1000, 1000) maps to
	 * (1000, 2000).
	 */
	public static void prepareMatrix(Matrix matrix, boolean mirror,
			int displayOrientation, int viewWidth, int viewHeight) {
		// Need mirror for front camera
		matrix.setScale(mirror ? -1 : 1, 1);
		// This is the value for android.hardware.Camera.setDisplayOrientation.
		matrix.postRotate(displayOrientation);
		// Camera driver coordinates range from (-1000, -1000) to (1000, 1000).
		// UI coordinates range from (0, 0) to (width, height).
		matrix.postScale(viewWidth / 2000f, viewHeight / 2000f);
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}


	/**
	 * 动画加载对话框
	 * @param activity activity
	 * @param message 显示的文本
	 * @param listener
	 * @param mHandler 用于延时启动动画
	 * @return
	 */
	public static Dialog showLoadingDialog(final Activity activity, String message, View.OnClickListener listener, Handler mHandler) {
		final Dialog loadingDialog = new Dialog(activity, R.style.Dialog_theme1);// 创建自定义样式dialog
		loadingDialog.setContentView(R.layout.sys_loadingandcancel_state);
		TextView
		dialog_text=loadingDialog.findViewById(R.id.dialog_text);
		dialog_text.setText(message);
		// 点击对话框执行传入的取消操作
		((View) dialog_text.getParent()).setOnClickListener(listener);
		final ImageView iv = loadingDialog.findViewById(R.id.image);
		final AnimationDrawable ad;
		iv.setBackgroundResource(R.drawable.loading);
		ad = (AnimationDrawable) iv.getBackground();
		// The start is posted 70 ms later so that it runs after show() below has put the dialog on
		// screen; mHandler must not be null.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				ad.start();
			}
		}, 70);
		loadingDialog.show();
		return loadingDialog;
	}


	/**
	 * @param msg      显示的文本
	 * @param location Util.DOWN_TOAST_TYPE 和
	 *                 Util.ERROE_TOAST_TYPE
	 */
	public static void showAlertToast(Context context, String msg,
			int location) {
		Toast toast = new Toast(context);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater
				.inflate(R.layout.sys_action_state_toast, null);
		toast.setView(v);

		TextView textView = v.findViewById(R.id.text);
		textView.setText(msg);

		ImageView imageView = v.findViewById(R.id.image);
		// Any other location value leaves the image that the layout defines.
		if (location == DOWN_TOAST_TYPE) {
			imageView.setImageResource(R.drawable.toast_done);
		} else if (location == ERROE_TOAST_TYPE) {
			imageView.setImageResource(R.drawable.toast_error);
		}
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.show();
	}
	
	/**
	 * 显示对话框
	 * @param context
	 * @param info
	 */
	public static void showdialog(Context  context,String info){
		new AlertDialog.Builder(context).setTitle("提示")
		.setMessage(info)
		.setPositiveButton("确定",null)
		.show();
	}

	public static void toast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * 当前安装的版本名称（清单中的 versionName）
	 */
	public static String getVersionName(Context context) {
		try {
			// Returns an empty string when the package cannot be found.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 下载进度百分比，总长度未知时为空
	 */
	public static String getPercent(int current, int total) {
		if (total <= 0) {
			return "";
		}
		// current is widened to long before multiplying, so large byte counts do not overflow, and
		// the integer division truncates: 1 of 3 gives "33%". The total check above keeps a zero
		// total from dividing by zero.
		return current * 100L / total + "%";
	}
}
