/*
 * Tests the update check that LoginActivity runs when it starts. start writes a version.xml naming
 * the given version and face-1.1.apk into a new temporary folder, points the system property
 * standin.updateDir at it, then starts PlatformServer and Device and builds the activity; the
 * After method clears the property again. One test confirms a newer version and follows the
 * download through to the install intent; the other checks an equal version and a missing file.
 */
package znit.face.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.StrictMode;
import android.widget.TextView;

import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	/** Starts LoginActivity (which checks for an update) against an update folder holding version (none when null). */
	private static LoginActivity start(String version) throws Exception {
		File dir = Files.createTempDirectory("update").toFile();
		if (version != null) {
			// One of the three info entries is blank. The expected dialog text numbers only the
			// other two, as 1 and 2, so blank entries are skipped.
			Files.write(new File(dir, "version.xml").toPath(), ("<update><version_name>" + version
					+ "</version_name><file_name>face-1.1.apk</file_name><update_infos><info>修复登录</info>"
					+ "<info> </info><info>优化界面</info></update_infos></update>").getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("standin.updateDir", dir.getPath());
		PlatformServer.start();
		Device.setUp();
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs up to 100 rounds of about 50 ms each and returns without failing, so callers assert
		// afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static ConfirmDialog confirm() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ConfirmDialog) {
				return (ConfirmDialog) d;
			}
		}
		return null;
	}

	@After
	public void defaultFolder() {
		System.clearProperty("standin.updateDir");
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		// versions compare part by part: 1.10 is newer than the installed 1.9
		Context app = RuntimeEnvironment.getApplication();
		// Sets the installed version name that the update check compares against.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
		LoginActivity login = start("1.10");
		// A 300000-byte pattern, i * 7 wrapped to a byte, so any truncated or shifted bytes in the
		// download break the comparison.
		byte[] apk = new byte[300000];
		for (int i = 0; i < apk.length; i++) {
			apk[i] = (byte) (i * 7);
		}
		// The file is named as file_name in the XML and written before the dialog is confirmed,
		// because the download starts from the OK button.
		Files.write(new File(System.getProperty("standin.updateDir"), "face-1.1.apk").toPath(), apk);
		idleUntil(() -> confirm() != null);
		ConfirmDialog dialog = confirm();
		assertEquals("检测到程序有新版本：1.10，当前版本：1.9\n1、修复登录\n2、优化界面\n是否更新？",
				((TextView) dialog.findViewById(R.id.confirm_message)).getText().toString());

		shadowOf(login).clearNextStartedActivities(); // the permission request
		// the host's part: Android refuses file:// URIs in intents for apps that target 24 or more
		StrictMode.VmPolicy policy = StrictMode.getVmPolicy();
		if (login.getApplicationInfo().targetSdkVersion >= 24) {
			// Called by reflection because this StrictMode method is hidden from the public SDK;
			// the previous policy is restored in the finally block.
			StrictMode.class.getMethod("enableDeathOnFileUriExposure").invoke(null);
		}
		try {
			dialog.findViewById(R.id.confirm_ok).performClick();
			assertFalse(dialog.isShowing());
			idleUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		} finally {
			StrictMode.setVmPolicy(policy);
		}
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file the install intent points at holds exactly the bytes that were written to the
		// update folder.
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// Runs any toast posted after the install, so a download failure would show up here.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowToast.getTextOfLatestToast()); // no "下载新版本文件失败"
		Dialog loading = ShadowDialog.getLatestDialog();
		assertEquals("正在下载新版本安装包（face-1.1.apk）...100%",
				((TextView) loading.findViewById(R.id.dialog_text)).getText().toString());
		assertFalse(loading.isShowing());
	}

	@Test
	public void equalVersionShowsNothingAndMissingFileIsToasted() throws Exception {
		// Version 1.0 matches the installed version, so no dialog is expected; the extra sleep and
		// idle give a late dialog or toast time to appear.
		LoginActivity login = start("1.0");
		File saved = new File(login.getExternalFilesDir("AutoUpdate"), "version.xml");
		idleUntil(saved::exists);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(saved.exists());
		assertNull(confirm());
		assertNull(ShadowToast.getTextOfLatestToast());

		// Without a version.xml the check fails with a toast and still shows no dialog.
		start(null);
		idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("检查更新失败：没有找到更新文件", ShadowToast.getTextOfLatestToast());
		assertNull(confirm());
	}
}
