/*
 * Drives LoginActivity through its first-start privacy notice and its runtime permission requests.
 * The notice test taps each clickable term in the notice text and checks the page it opens. It
 * then agrees and confirms that a second start stays quiet until the package version code rises.
 * The permission test denies all five permissions twice, once with a rationale dialog and once
 * with the camera no longer showing a rationale, and expects the settings screen from
 * EasyPermissions; once they are granted, a start asks nothing.
 */
package com.torririo.face.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.torririo.face.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.AppSettingsDialogHolderActivity;
import standin.Device;
import standin.PlatformServer;
import znit.face.util.PrivacyDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginPrivacyAndPermissionsTest {
	/**
	 * Order matters: assertArrayEquals compares the requested array with this one position by
	 * position.
	 */
	private static final String[] PERMS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_NETWORK_STATE};

	@Before
	public void setUp() {
		PlatformServer.start();
		Device.setUp();
	}

	/**
	 * setup() runs create, start and resume, so whatever the activity shows or asks on start has
	 * already happened when it returns.
	 */
	private LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/** The privacy notice this start showed, or null. */
	private Dialog notice(Dialog before) {
		// Comparing with before keeps an earlier start's dialog, which getLatestDialog can still
		// return, from counting as a new notice.
		Dialog d = ShadowDialog.getLatestDialog();
		return d != before && d instanceof PrivacyDialog && d.isShowing() ? d : null;
	}

	@Test
	public void privacyNoticeOnFirstStartAndAfterAVersionChange() {
		LoginActivity login = start();
		Dialog notice = notice(null);
		assertNotNull(notice);
		TextView tips = notice.findViewById(R.id.tv_privacy_tips);
		Spanned text = (Spanned) tips.getText();
		Object[][] links = {{R.string.privacy_tips_key1, TermsActivity.class, R.string.terms_text},
				{R.string.privacy_tips_key2, PrivacyPolicyActivity.class, R.string.policy_text}};
		for (Object[] link : links) {
			String key = login.getString((Integer) link[0]);
			// The span must cover exactly the key: a single ClickableSpan in that range, ending
			// where the key ends.
			int at = text.toString().indexOf(key);
			ClickableSpan[] spans = text.getSpans(at, at + key.length(), ClickableSpan.class);
			assertEquals(1, spans.length);
			assertEquals(at + key.length(), text.getSpanEnd(spans[0]));
			spans[0].onClick(tips);
			// Clicking a span starts an activity; the recorded intent is then used to build that
			// page and read its body text.
			Intent intent = shadowOf(login).getNextStartedActivity();
			assertEquals(((Class<?>) link[1]).getName(), intent.getComponent().getClassName());
			Activity page = Robolectric.buildActivity((Class<? extends Activity>) link[1], intent).setup().get();
			assertEquals(login.getString((Integer) link[2]),
					((TextView) page.findViewById(R.id.text_body)).getText().toString());
		}

		notice.findViewById(R.id.btn_enter).performClick();
		assertFalse(notice.isShowing());
		assertEquals(login.getString(R.string.confirmed), ShadowToast.getTextOfLatestToast());
		// A second start after agreeing must show no new notice.
		start();
		assertNull(notice(notice));

		// an update to a new version code asks again; exit closes the app and is not an agreement
		PackageManager pm = login.getPackageManager();
		// Raising the installed version code to 2 makes the next start treat the earlier agreement
		// as stale.
		shadowOf(pm).getInternalMutablePackageInfo(login.getPackageName()).versionCode = 2;
		login = start();
		Dialog again = notice(notice);
		assertNotNull(again);
		again.findViewById(R.id.btn_exit).performClick();
		assertFalse(again.isShowing());
		assertTrue(login.isFinishing());
		// A fresh start after exiting brings a new notice, compared against the one just
		// dismissed.
		start();
		assertNotNull(notice(again));
	}

	@Test
	public void permissionsAreAskedADenialAsksAgainAPermanentOneOpensSettings() {
		LoginActivity login = start();
		// The first request on start uses request code 0 for all five permissions.
		ShadowActivity.PermissionsRequest asked = shadowOf(login).getLastRequestedPermission();
		assertEquals(0, asked.requestCode);
		assertArrayEquals(PERMS, asked.requestedPermissions);

		int[] denied = new int[PERMS.length];
		Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
		PackageManager pm = login.getPackageManager();
		for (String p : PERMS) {
			// With a rationale due for every permission, the denial leads to the explaining dialog
			// rather than the settings route.
			shadowOf(pm).setShouldShowRequestPermissionRationale(p, true);
		}
		login.onRequestPermissionsResult(0, PERMS, denied);
		// Idling runs whatever the denial posted to the main looper before the dialog is read.
		shadowOf(getMainLooper()).idle();
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请求必要的权限,拒绝权限可能会无法使用app", shadowOf(rationale).getMessage().toString());
		// The positive button asks again, this time with request code 1.
		rationale.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		asked = shadowOf(login).getLastRequestedPermission();
		assertEquals(1, asked.requestCode);
		assertArrayEquals(PERMS, asked.requestedPermissions);

		// "don't ask again" for the camera
		shadowOf(pm).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
		// A denial in which the camera no longer shows a rationale counts as permanent and starts
		// the holder activity of AppSettingsDialog for a result.
		login.onRequestPermissionsResult(1, PERMS, denied);
		ShadowActivity.IntentForResult settings = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(AppSettingsDialogHolderActivity.class.getName(), settings.intent.getComponent().getClassName());
		assertEquals(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE, settings.requestCode);

		// With every permission granted, a new start requests nothing, so the last request stays
		// null.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		assertNull(shadowOf(start()).getLastRequestedPermission());
	}
}
