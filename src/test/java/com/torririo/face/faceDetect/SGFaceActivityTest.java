/*
 * Runs the random-action liveness check of SGFaceActivity with synthetic frames. setUp writes the
 * state it needs into LoginActivity statics and MyPreference instead of logging in. start builds
 * the activity and hands its camera surface to Device, and feed pushes one frame and returns the
 * prompt. One test answers two different actions, recovers from an unsteady frame and reaches
 * identification; the other ends on a wrong action, an action timeout and a no-face timeout.
 */
package com.torririo.face.faceDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.torririo.face.R;
import com.torririo.face.activity.LoginActivity;
import com.torririo.face.activity.MainActivity;
import com.torririo.mode.MyPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class SGFaceActivityTest {
    /**
     * Any prompt the action step can show; the checks require the prompt to match one of them.
     */
    private static final String ACTIONS = "请缓慢眨眼|左转|右转";
    private SGFaceActivity a;

    /** What a login leaves behind for 张伟 (status 5) on the stand-in server; front camera. */
    @Before
    public void setUp() {
        PlatformServer.start();
        Device.setUp();
        LoginActivity.p.setIDCard("150207196503120019");
        LoginActivity.p.setFaceStatus("5");
        // serverip is set directly because no login runs in these tests.
        LoginActivity.serverip = "http://127.0.0.1:18765";
        MyPreference.getInstance(RuntimeEnvironment.getApplication()).setAppId("BT01");
    }

    private void start() {
        a = Robolectric.buildActivity(SGFaceActivity.class).setup().get();
        Device.surface((CameraSurfaceView) a.findViewById(R.id.camera_surfaceview));
        a.findViewById(R.id.bt_begin_capture).performClick();
    }

    private static int[] face(boolean open, int turn, int cy) {
        // cy moves the face vertically: 320 is the steady position, and 380 is read as a moved
        // phone.
        return Device.face(Device.frame(), Device.W / 2, cy, 200, open, turn, Device.TEXTURED);
    }

    /** Feeds one preview frame and returns the prompt then shown. */
    private String feed(int[] f) {
        assertTrue(Device.feed(f));
        shadowOf(Looper.getMainLooper()).idle();
        return text(R.id.tv_top_tips);
    }

    private String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private String result() {
        // Empty while the result panel is hidden, which the loops take as not finished.
        return a.findViewById(R.id.results).getVisibility() == View.VISIBLE ? text(R.id.txt_result1) + "/" + text(R.id.txt_result2) : "";
    }

    @Test
    public void answersTheRandomActionsAndIsIdentified() throws InterruptedException {
        long before = MainActivity.historyCount;
        start();
        String[] asked = new String[2];
        for (int i = 0; i < 2; i++) {
            String t = asked[i] = feed(face(true, 0, 320));
            assertTrue(t, t.matches(ACTIONS));
            if (i == 0) {
                // an unsteady phone starts the action over, then asks for it again
                assertEquals("请稳定手机", feed(face(true, 0, 380)));
                feed(face(true, 0, 320));
                // After the restart, the prompt repeats the action with 再 in place of 请缓慢.
                assertEquals("再" + t.replace("请缓慢", ""), feed(face(true, 0, 320)));
            }
            // A closed eye answers a blink, turn -1 answers 左转 and turn 1 answers 右转, each
            // followed by a neutral frame.
            feed(t.endsWith("眨眼") ? face(false, 0, 320) : face(true, t.equals("左转") ? -1 : 1, 320));
            feed(face(true, 0, 320));
        }
        // The two actions asked must differ.
        assertNotEquals(asked[0], asked[1]);
        for (int i = 0; i < 3; i++) {
            feed(face(true, 0, 320)); // capture (13), live (7), then the identify POST
        }
        // The result is polled with 50 ms sleeps, up to 100 times.
        for (int i = 0; i < 100 && result().isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("恭喜您/认证成功", result());
        assertEquals(before + 1, MainActivity.historyCount);
    }

    @Test
    public void endsOnAWrongActionAHeldActionAndTooManyFrames() {
        // against the asked action: a turned head for a blink, the other way for a turn
        start();
        String t = feed(face(true, 0, 320));
        feed(face(true, t.equals("左转") ? 1 : -1, 320));
        feed(face(true, 0, 320));
        assertEquals("转头动作错误/认证失败", result());
        // A failure also releases the camera device.
        assertNull(CameraInterface.getInstance().getCameraDevice());

        // the asked action never done: more than 50 frames on its prompt
        start();
        int n = 0;
        while (result().isEmpty()) {
            assertTrue(feed(face(true, 0, 320)).matches(ACTIONS));
            n++;
        }
        // Exactly 53 prompt frames pass before the timeout result.
        assertEquals(53, n);
        assertEquals("动作超时/认证失败", result());

        // no face keeps asking to come closer, up to 200 frames
        start();
        // 201 frames with no face only prompt; the 202nd gives the timeout prompt and the result.
        for (int i = 0; i < 201; i++) {
            assertEquals("请靠近对准镜头", feed(Device.frame()));
        }
        assertEquals("", result());
        assertEquals("超时未通过活体", feed(Device.frame()));
        assertEquals("超时/认证失败", result());
    }
}
