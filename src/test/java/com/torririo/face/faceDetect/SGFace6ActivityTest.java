/*
 * Runs the blink check of SGFace6Activity from a real login. Helpers log in through LoginActivity,
 * open the face page of MainActivity and start the capture activity, then push synthetic camera
 * frames through Device and read the prompt or the result. Tests cover a successful blink,
 * repeated mismatches leading to a manual review offer, and failures for no network, a flat photo,
 * an eye held open and no face. setUp resets PlatformServer, Device and the statics errorNum and
 * FaceUtil.instance, which carry over between tests.
 */
package com.torririo.face.faceDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;
import com.torririo.face.activity.MainActivity;

import java.io.File;
import java.util.Arrays;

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

@RunWith(RobolectricTestRunner.class)
public class SGFace6ActivityTest {
    /**
     * Frames with an open and a closed eye from Device.face, shared by all tests.
     */
    private static final int[] OPEN = Device.face(true), CLOSED = Device.face(false);
    private MainActivity main;
    private SGFace6Activity a;

    @Before
    public void setUp() {
        PlatformServer.start();
        PlatformServer.reload();
        Device.setUp();
        // errorNum counts failures across starts, so it is zeroed to give each test its own count.
        SGFace6Activity.errorNum = 0;
        FaceUtil.instance = null; // a new process loads the engine again
    }

    @Test
    public void blinkAuthenticates() {
        login("150207196503120019", "张伟", 2, R.id.backs);
        int before = MainActivity.historyCount;
        start();
        // The backs choice at login gives camera 0.
        assertEquals(0, CameraInterface.getInstance().getCameraId());
        // the engine's models are not among the assets: a failed copy leaves no file to load later
        assertFalse(new File(a.getFilesDir(), Constants.MODEL_DETECTOR_FILE_NAME).exists());
        assertEquals("请靠近对准镜头", feed(Device.frame()));
        // A second textured face at x 360 beside the first counts as two people.
        assertEquals("请确保只有一个人", feed(Device.face(face(120, 110, true), 360, 320, 110, true, 0, Device.TEXTURED)));
        assertEquals("请调整距离", feed(face(240, 90, true)));
        assertEquals("请眨眼", feed(OPEN));
        // BlinkDetect: a moved face drops the close already seen, so two open frames after it are no blink
        int[] moved = Device.face(Device.frame(), 240, 380, 200, true, 0, Device.TEXTURED);
        assertEquals("请稳定手机", feed(CLOSED, moved));
        assertEquals("请眨眼", feed(moved, moved));
        assertEquals(View.GONE, a.findViewById(R.id.results).getVisibility());
        // A closed frame and then two open frames at the moved position complete a blink, which
        // then passes recognition.
        feed(Device.face(Device.frame(), 240, 380, 200, false, 0, Device.TEXTURED), moved, moved);
        assertEquals("恭喜您/认证成功", result());
        // Each success adds one to MainActivity.historyCount.
        assertEquals(before + 1, MainActivity.historyCount);
        a.findViewById(R.id.rtButton).performClick();
        assertTrue(a.isFinishing());
        // The return button finishes the activity and hands status 5 back in the result intent.
        assertEquals("5", shadowOf(a).getResultIntent().getStringExtra("faceStatus"));
    }

    /** Mismatches: "很遗憾" twice, then review: appeals with a template (5 to 6) or without (2 to 8), an audit. */
    @Test
    public void thirdFailureOffersReview() {
        // Each row holds the ID, the name, the region, the review PlatformServer should record and
        // the faceStatus after it.
        String[][] cases = {{"110101198005050060", "陈静", "1", "appeal 6", "6"},
            {"320703195811230024", "李秀英", "3", "appeal 8", "8"}, {"130433197001280041", "刘芳", "5", "audit 6", "5"}};
        for (String[] c : cases) {
            SGFace6Activity.errorNum = 0;
            login(c[0], c[1], Integer.parseInt(c[2]), R.id.fronts);
            for (int i = 1; i < 3; i++) {
                start();
                // Open, closed, open, open is a complete blink, so the failure here comes from the
                // identity check.
                feed(OPEN, CLOSED, OPEN, OPEN);
                assertEquals("很遗憾/认证失败", result());
            }
            start();
            feed(OPEN, CLOSED, OPEN, OPEN);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            // The review dialog can appear only after background work, so the loop polls up to 100
            // times at 50 ms each.
            for (int i = 0; i < 100 && (d == null || !d.isShowing()); i++) {
                idle();
                d = ShadowAlertDialog.getLatestAlertDialog();
            }
            assertEquals("认证失败，是否提交人工审核！", shadowOf(d).getMessage());
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // The name is the assertion message, identifying the failing case.
            assertEquals(c[1], "提交成功/提交人工审核成功", result());
            // The server must hold exactly one review for this ID, of the expected kind.
            assertEquals(Arrays.asList(c[3]), PlatformServer.reviews(c[0]));
            assertEquals(c[4], MainActivity.faceStatus);
        }
    }

    /** No network, a photo, the 91 stable frames of BlinkDetect and 200 frames without a pass. */
    @Test
    public void failsWithoutAPass() {
        login("150207196503120019", "张伟", 2, R.id.fronts);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // A null active network makes the start report no network and leave the begin button
        // visible for a retry.
        shadowOf(cm).setActiveNetworkInfo(null);
        start();
        assertEquals("网络不可用,请检查网络！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.bt_begin_capture).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(net);
        a.findViewById(R.id.bt_begin_capture).performClick();
        // A FLAT face that blinks is still rejected as not live.
        int[] photo = Device.face(Device.frame(), 240, 320, 200, true, 0, Device.FLAT);
        feed(photo, Device.face(Device.frame(), 240, 320, 200, false, 0, Device.FLAT), photo, photo);
        assertEquals("疑似非活体/认证失败", result());

        start();
        // The result check sits between frame 90 and frame 91, the frame that ends the blink wait.
        for (int i = 0; i < 90; i++) {
            feed(OPEN);
        }
        assertEquals(View.GONE, a.findViewById(R.id.results).getVisibility());
        feed(OPEN);
        assertEquals("眨眼超时未通过/认证失败", result());

        start();
        for (int i = 0; i < 200; i++) {
            feed(Device.frame());
        }
        assertEquals(View.GONE, a.findViewById(R.id.results).getVisibility());
        // frame 201 ends the check even with a face in it
        assertEquals("请靠近对准镜头", feed(OPEN));
        assertEquals("超时未通过/认证失败", result());
    }

    /** Logs in as the user does (region, name, ID, camera choice) and shows the face page of MainActivity. */
    private void login(String id, String name, int region, int camera) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((Spinner) login.findViewById(R.id.pingtai)).setSelection(region);
        ((EditText) login.findViewById(R.id.l_username)).setText(name);
        ((EditText) login.findViewById(R.id.l_idCard)).setText(id);
        // The camera choice is clicked before login so that cameraId is set when capture starts.
        login.findViewById(camera).performClick();
        idle();
        login.findViewById(R.id.loginButton).performClick();
        // started() waits for the MainActivity intent from login, confirming the app choice dialog
        // if one shows.
        main = Robolectric.buildActivity(MainActivity.class, started()).setup().get();
        main.findViewById(R.id.face).performClick();
    }

    /** NewFaceFragment's start opens SGFace6Activity; its surface opens the camera; then its start button. */
    private void start() {
        main.findViewById(R.id.startFace).performClick();
        a = Robolectric.buildActivity(SGFace6Activity.class, started()).setup().get();
        Device.surface((CameraSurfaceView) a.findViewById(R.id.camera_surfaceview));
        a.findViewById(R.id.bt_begin_capture).performClick();
    }

    /** The next app activity started (not the permission request), taking the first app when login asks for one. */
    private Intent started() {
        Intent next = null;
        // An intent without a component, such as the permission request, is skipped; after 100
        // rounds whatever was last seen is returned.
        for (int i = 0; i < 100 && (next == null || next.getComponent() == null); i++) {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing()) {
                d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            }
            idle();
            // This reads from the application, since the activity doing the starting may be
            // LoginActivity or MainActivity.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return next;
    }

    private String feed(int[]... frames) {
        for (int[] f : frames) {
            // Device.feed must accept each frame, and the looper is idled after each one so the
            // prompts update in order.
            assertTrue(Device.feed(f));
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((TextView) a.findViewById(R.id.tv_top_tips)).getText().toString();
    }

    private static int[] face(int cx, int w, boolean open) {
        return Device.face(Device.frame(), cx, 320, w, open, 0, Device.TEXTURED);
    }

    private String result() {
        // Polls up to 100 times, about 5 seconds, for the result panel; if it never shows, the
        // texts read are whatever the panel holds.
        for (int i = 0; i < 100 && a.findViewById(R.id.results).getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        return ((TextView) a.findViewById(R.id.txt_result1)).getText() + "/"
                + ((TextView) a.findViewById(R.id.txt_result2)).getText();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            // An interrupted sleep fails the test instead of being ignored.
            throw new AssertionError(e);
        }
    }
}
