/*
 * Exercises the login form of LoginActivity against PlatformServer, with all five permissions
 * granted in advance. The region spinner must mirror IpConfig.areaNameArr, switch the static
 * endpoints in IpConfig, NewWebService and LoginActivity, and come back from MyPreference on a new
 * start. Other tests log in with one app or several, trigger each validation and server refusal
 * message, clear the stored fields and pick the camera. The login helper fills the form, clicks
 * the button and polls until a toast, an alert dialog or a started activity appears.
 */
package com.torririo.face.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.torririo.face.R;
import com.torririo.mode.IpConfig;
import com.torririo.mode.MyPreference;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.PlatformServer;
import znit.face.util.NewWebService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * The two ID numbers the server accepts: ZHANG for 张伟 in area 2 and LI for 李秀英 in area 3, as
	 * the tests below use them.
	 */
	private static final String ZHANG = "150207196503120019", LI = "320703195811230024";
	/**
	 * Set by start and read by every helper, so start must run before any of them.
	 */
	private LoginActivity login;

	@Before
	public void setUp() {
		PlatformServer.start();
		Device.setUp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
	}

	private LoginActivity start() {
		return login = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private MyPreference pref() {
		return MyPreference.getInstance(RuntimeEnvironment.getApplication());
	}

	private Spinner region() {
		return (Spinner) login.findViewById(R.id.pingtai);
	}

	private EditText field(int id) {
		return (EditText) login.findViewById(id);
	}

	/**
	 * Polling stops as soon as a toast, an alert dialog or a started activity appears, or after
	 * rounds passes of 50 ms; the final idle runs even when rounds is 0, which is how the region
	 * and clear tests use it.
	 */
	private void idle(int rounds) throws InterruptedException {
		for (int i = 0; i < rounds && ShadowToast.getLatestToast() == null
				&& ShadowAlertDialog.getLatestAlertDialog() == null
				&& shadowOf(login).peekNextStartedActivity() == null; i++) {
			shadowOf(getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(getMainLooper()).idle();
	}

	/** Fills the form, clicks 登录 and waits for the answer; returns the toast shown, if any. */
	private String login(int area, String name, String idCard) throws InterruptedException {
		region().setSelection(area);
		field(R.id.l_username).setText(name);
		field(R.id.l_idCard).setText(idCard);
		// Resetting the recorded toast and dialog lets idle stop only on what this click produces.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		login.findViewById(R.id.loginButton).performClick();
		idle(100);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * This consumes the next started activity, so a second call sees the one after it.
	 */
	private Intent main() {
		Intent intent = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void regionListsTheAreasSwitchesTheEndpointsAndIsRestored() throws Exception {
		start();
		assertEquals(IpConfig.areaNameArr.length, region().getCount());
		for (int i = 0; i < IpConfig.areaNameArr.length; i++) {
			assertEquals(IpConfig.areaNameArr[i], region().getItemAtPosition(i));
		}
		region().setSelection(2);
		// idle(0) runs one pass of the main looper so the effects of the selection land before the
		// checks.
		idle(0);
		IpConfig area = IpConfig.ipMap.get("2");
		assertEquals("2", IpConfig.ipKey);
		assertEquals(2, pref().getPT());
		assertEquals("BTJY", NewWebService.dealingId);
		assertEquals(area.getFaceWebServer(), NewWebService.endPoint);
		assertEquals(area.getWebFaceToFaceRemM(), LoginActivity.webFaceToFaceRemM);
		assertEquals(area.getServerIP(), LoginActivity.serverip);
		// a new process: the statics are gone, the stored choice comes back
		IpConfig.ipKey = "0";
		NewWebService.dealingId = "";
		// Resetting ipKey and dealingId first shows that start reloads them from the stored choice
		// and not from leftover values.
		start();
		idle(0);
		assertEquals(2, region().getSelectedItemPosition());
		assertEquals("2", IpConfig.ipKey);
		assertEquals("BTJY", NewWebService.dealingId);
	}

	@Test
	public void logsInWithOneAppOrAfterChoosingAmongSeveral() throws Exception {
		start();
		// Area 2 holds one app for this person, so login goes straight to MainActivity with the
		// person JSON and stores the name, the ID and the app id.
		assertNull(login(2, "张伟", ZHANG));
		Intent intent = main();
		assertEquals(ZHANG, intent.getStringExtra("idCard"));
		assertEquals("张伟", intent.getStringExtra("userName"));
		assertEquals("5", intent.getStringExtra("faceStatus"));
		JSONObject person = new JSONObject(intent.getStringExtra("personstr"));
		assertEquals(ZHANG, person.getString("IDCard"));
		assertEquals("014060", person.getString("PermPostCode"));
		assertEquals("男", person.getString("Gender"));
		assertEquals("张伟", pref().getUserName());
		assertEquals(ZHANG, pref().getIdCard());
		assertEquals("BT01", pref().getAppId());
		assertFalse(LoginActivity._d.isShowing());

		// In area 3 several apps match, so a choice dialog appears; picking the second item and
		// confirming shows its name in a toast.
		assertNull(login(3, "李秀英", LI));
		AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("连云港市工伤保险待遇认证", shadowOf(choice).getItems()[1]);
		shadowOf(choice).clickOnItem(1);
		choice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals("应用为：连云港市工伤保险待遇认证", ShadowToast.getTextOfLatestToast());
		// Both recorders are reset so the following idle waits for the MainActivity start instead
		// of stopping on the choice toast.
		ShadowToast.reset();
		ShadowAlertDialog.reset();
		idle(100);
		assertEquals("2", main().getStringExtra("faceStatus"));
		assertEquals("LYG02", pref().getAppId());
	}

	@Test
	public void validateShowsEachMessageAndNoNetworkIsToldFirst() throws Exception {
		start();
		// Each case breaks one rule and the message shows which check fired: area 0 is the prompt
		// entry, then an empty name, an empty ID, and an ID that differs from ZHANG only in its
		// last digit.
		assertEquals("请选择区域！", login(0, "张伟", ZHANG));
		assertEquals("用户名称是必填项！", login(2, "", ZHANG));
		assertEquals("身份证是必填项！", login(2, "张伟", ""));
		assertEquals("身份证号不正确！", login(2, "张伟", "150207196503120018"));
		// Device.cameras(false, false) leaves the device without a camera and (true, false) gives
		// it one.
		Device.cameras(false, false);
		assertEquals("该设备没有摄像头不能使用！", login(2, "张伟", ZHANG));
		Device.cameras(true, false);
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm.getActiveNetworkInfo()).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		// With the network down, a form that would fail anyway (area 0, empty fields) still
		// reports the network, so that check comes first.
		assertEquals("网络不可用,请检查网络！", login(0, "", ""));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void serverRefusalsShowTheirMessages() throws Exception {
		start();
		// a valid number the server does not know, typed with a small x
		assertEquals("该身份证未采集或区域不对！", login(2, "张伟", "11010119800103002x"));
		// The ID field is rewritten with an upper-case X after the attempt.
		assertEquals("11010119800103002X", field(R.id.l_idCard).getText().toString());
		assertEquals("请选择您所属区域！", login(3, "张伟", ZHANG));
		assertEquals("输入的姓名不正确！", login(2, "李四", ZHANG));
		assertFalse(LoginActivity._d.isShowing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", pref().getIdCard());
	}

	@Test
	public void clearEmptiesTheFieldsTheSettingsAndTheRegion() throws Exception {
		// Values stored before start are loaded into the form when it is created.
		pref().setPT(2);
		pref().setUserName("张伟");
		pref().setIdCard(ZHANG);
		start();
		assertEquals("张伟", field(R.id.l_username).getText().toString());
		assertEquals(ZHANG, field(R.id.l_idCard).getText().toString());
		// The rm button clears the fields, the region selection, ipKey and the stored values
		// together.
		login.findViewById(R.id.rm).performClick();
		idle(0);
		assertEquals("", field(R.id.l_username).getText().toString());
		assertEquals("", field(R.id.l_idCard).getText().toString());
		assertEquals(0, region().getSelectedItemPosition());
		assertEquals("0", IpConfig.ipKey);
		assertEquals(0, pref().getPT());
		assertEquals("", pref().getUserName());
		assertEquals("", pref().getIdCard());
	}

	@Test
	public void cameraChoiceSetsTheCameraAndHidesWithOneCamera() throws Exception {
		start();
		// backs sets the static cameraId to 0 and fronts sets it to 1.
		login.findViewById(R.id.backs).performClick();
		assertEquals(0, LoginActivity.cameraId);
		login.findViewById(R.id.fronts).performClick();
		assertEquals(1, LoginActivity.cameraId);
		// With a single camera the choice rows are hidden, and cameraId falls back to 0 even
		// though fronts was chosen before.
		Device.cameras(true, false);
		start();
		assertEquals(View.INVISIBLE, login.findViewById(R.id.rp).getVisibility());
		assertEquals(View.INVISIBLE, login.findViewById(R.id.rzms).getVisibility());
		assertEquals(0, LoginActivity.cameraId);
	}
}
