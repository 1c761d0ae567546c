/*
 * Checks what MainActivity shows for persons in PlatformServer's data. Each test logs in with a
 * spinner position, a name and an ID number, and gets back a MainActivity built by hand from the
 * intent the login started, because Robolectric only records started activities. Network answers
 * arrive on other threads, so await runs the main looper and sleeps in rounds until a condition
 * holds; it never fails on its own, so each test asserts afterwards.
 */
package com.torririo.face.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;
import com.torririo.face.activity.MainActivity;
import com.torririo.face.faceDetect.SGFace6Activity;

import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.PlatformServer;

/** The main pages: MainActivity as LoginActivity opens it after a login at the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainPagesTest {

	@Test
	public void personalPage() throws Exception {
		// Spinner position 4. This person's face status is under review, which is also why
		// startFaceByStatus expects a toast instead of a face screen for them.
		MainActivity main = login(4, "王建国", "130431196207150034");
		assertEquals("王建国", text(main, R.id.info_PersonName));
		assertEquals("男", text(main, R.id.info_Gender)); // the server's gender is "1"
		assertEquals("1962-07-15", text(main, R.id.info_Birthday));
		assertEquals(" 认证失败待审核", text(main, R.id.info_FaceStatus));
		ImageView photo = (ImageView) main.findViewById(R.id.info_IDPhoto);
		// The 36-pixel width shows that the ID photo in the person data was decoded into a bitmap.
		assertEquals(36, ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth());
		// The last authentication time is filled in after the other fields, so the test polls
		// until the view is no longer empty.
		await(() -> !text(main, R.id.lastTime).isEmpty());
		assertEquals("2024-06-02 08:45:19", text(main, R.id.lastTime));

		// an optional field may come as null: it shows empty
		Intent intent = new Intent(main.getIntent()).putExtra("personstr", new JSONObject(
				main.getIntent().getStringExtra("personstr")).put("PermPostCode", JSONObject.NULL).toString());
		// A second activity is built from the edited intent; its name field being filled shows
		// that a JSON null in one field does not stop the other fields from showing.
		MainActivity again = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertEquals("王建国", text(again, R.id.info_PersonName));
		assertEquals("", text(again, R.id.info_PermPostCode));
	}

	@Test
	public void historyList() {
		MainActivity main = login(2, "张伟", "150207196503120019");
		main.findViewById(R.id.history).performClick();
		ListView list = (ListView) main.findViewById(android.R.id.list);
		// The list gets its adapter only once the history has arrived, so the test polls for the
		// adapter instead of reading it at once.
		await(() -> list.getAdapter() != null);
		ListAdapter rows = list.getAdapter();
		assertEquals(2, rows.getCount());
		View row = rows.getView(0, null, list);
		assertTrue(((BitmapDrawable) ((ImageView) row.findViewById(R.id.h_image)).getDrawable()).getBitmap().getWidth() > 0);
		assertEquals("2024-09-20 10:05:11", ((TextView) row.findViewById(R.id.identifyTime)).getText().toString());
		assertEquals("手机端自助认证", ((TextView) row.findViewById(R.id.identifyMethod)).getText().toString());
	}

	@Test
	public void messagePages() {
		MainActivity main = login(4, "王建国", "130431196207150034");
		assertTrue(page(main, R.id.aboutznit, "示例科技集团"));
		assertTrue(page(main, R.id.notice, "认证前的注意事项"));
		assertTrue(page(main, R.id.agencyInfo, "名称：鸡泽县社会保险事业管理中心"));
		// The upload page is built as HTML, with four non-breaking spaces between the time and the
		// method.
		assertTrue(page(main, R.id.upinfo, "2024-06-02 08:45:19&nbsp;&nbsp;&nbsp;&nbsp;网上自助认证"));
		// the next person on the same phone sees her own organisation
		assertTrue(page(login(5, "刘芳", "130433197001280041"), R.id.agencyInfo, "名称：馆陶县社会保险事业管理中心"));
	}

	@Test
	public void noticeView() {
		MainActivity main = login(4, "王建国", "130431196207150034");
		main.findViewById(R.id.alarm).performClick();
		// Clicking the alarm button puts the notice in as the first child of the content
		// container; isShown is true only when the notice and all its ancestors are visible.
		View notice = ((ViewGroup) main.findViewById(R.id.content)).getChildAt(0);
		assertTrue(notice.isShown());
		assertTrue(((TextView) notice).getText().toString().startsWith("认证须知"));
	}

	@Test
	public void startFaceByStatus() {
		// Spinner positions 2 and 5 lead to SGFace6Activity. Position 4, whose status is under
		// review, starts nothing and shows a toast instead.
		assertEquals(SGFace6Activity.class.getName(), startFace(login(2, "张伟", "150207196503120019")).getComponent().getClassName());
		assertEquals(SGFace6Activity.class.getName(), startFace(login(5, "孙丽", "130433197506060087")).getComponent().getClassName());
		assertNull(startFace(login(4, "王建国", "130431196207150034")));
		assertEquals("审核中，请联系管理员审核！", ShadowToast.getTextOfLatestToast());
	}

	private static Intent startFace(MainActivity main) {
		main.findViewById(R.id.face).performClick();
		main.findViewById(R.id.startFace).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Clicks a message button and waits for the web view to hold the text. */
	private static boolean page(MainActivity main, int button, String text) {
		main.findViewById(button).performClick();
		WebView web = (WebView) main.findViewById(R.id.webInfo);
		// await gives up silently after 60 rounds, so the text is checked once more and a timeout
		// returns false.
		await(() -> shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text));
		return shadowOf(web).getLastLoadDataWithBaseURL().data.contains(text);
	}

	private static MainActivity login(int area, String name, String idCard) {
		PlatformServer.start();
		PlatformServer.reload();
		// Registers back camera 0 and front camera 1, mounts external storage and makes the five
		// raw sounds known to the media player shadow.
		Device.setUp();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
				Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((Spinner) login.findViewById(R.id.pingtai)).setSelection(area);
		((EditText) login.findViewById(R.id.l_username)).setText(name);
		((EditText) login.findViewById(R.id.l_idCard)).setText(idCard);
		// Runs queued main-looper work, such as the spinner's posted selection callback, before
		// the click reads the form.
		idle();
		login.findViewById(R.id.loginButton).performClick();
		// A one-element array is used because the lambda can only capture an effectively final
		// variable, yet it must keep the intent.
		Intent[] next = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the intent is stored in the
		// same step that tests it.
		await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null);
		return Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
	}

	private static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static void await(BooleanSupplier done) {
		for (int i = 0; i < 60 && !done.getAsBoolean(); i++) {
			idle();
		}
	}

	private static void idle() {
		// Runs every task due on the paused main looper; the sleep then gives background threads
		// time to post their results.
		shadowOf(Looper.getMainLooper()).idle();
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
