/*
 * Base class for the app's activities. It initialises xUtils when created, keeps at most one
 * loading dialog through startLoading, setLoadingText and stopLoading, and routes permission
 * results on to EasyPermissions.
 */
package com.torririo.face.activity;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.torririo.face.R;

import org.xutils.x;

import pub.devrel.easypermissions.EasyPermissions;

import znit.face.util.Util;

public class BaseActivity extends Activity {
	/**
	 * The loading dialog on screen, or null when none; once stopLoading clears it, setLoadingText
	 * does nothing.
	 */
	private Dialog loadingDialog;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// xUtils 3 must be initialised before x.http() (AutoUpdate)
		x.Ext.init(getApplication());
	}

	public void startLoading(String text) {
		// Dismisses any earlier dialog first, so a second startLoading replaces the old dialog
		// rather than leaving it on screen.
		stopLoading();
		loadingDialog = Util.showLoadingDialog(this, text, null, handler);
	}

	public void setLoadingText(String text) {
		if (loadingDialog != null) {
			((TextView) loadingDialog.findViewById(R.id.dialog_text)).setText(text);
		}
	}

	public void stopLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}

	/**
	 * Hands the result on to EasyPermissions, which calls the activity's PermissionCallbacks.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}
}
