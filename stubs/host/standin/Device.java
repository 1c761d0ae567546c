// Stand-in for the device under Robolectric: does the device's part for the tests and the start
// (cameras, mounted storage, known raw sounds, surface creation, NV21 preview frames) and draws
// frames that the stand-in face engines (stubs/java/com/seeta/sdk, stubs/native) read as faces.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.torririo.face.R;
import com.torririo.face.faceDetect.CameraInterface;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

public final class Device {
    /** Size of the upright frame the engines see (SGFace*Activity turn and mirror the 640x480 preview). */
    public static final int W = 480, H = 640;
    /**
     * Skins: any RGB colour 0xRRGGBB is live skin, a fine checker of that colour +-20 per channel
     * (mean the colour itself, which the stand-in server compares with the person's faces);
     * TEXTURED is grey 220 (checker 200/240); FLAT flat grey 220 (a photo: SPOOF).
     */
    public static final int TEXTURED = 0xDCDCDC, FLAT = -1;
    /** The upright frame the camera sees: the last one fed, null before any (ShadowPictureCamera takes it). */
    static int[] seen;

    private Device() {
    }

    /** The whole device: back camera 0 and front camera 1, storage mounted, the five raw sounds known. */
    public static void setUp() {
        seen = null;
        cameras(true, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context app = RuntimeEnvironment.getApplication();
        for (int id : new int[] {R.raw.eye_blink, R.raw.yaw_left, R.raw.yaw_right, R.raw.hbis_success, R.raw.hbis_failed}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + app.getPackageName() + "/" + id),
                    new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
    }

    /** Registers the cameras the device has: back as id 0, front as id 1. */
    public static void cameras(boolean back, boolean front) {
        ShadowCamera.clearCameraInfo();
        if (back) {
            // Orientations are fixed here: back 90, front 270. A real Camera.CameraInfo reports
            // the sensor's own mounting, which differs between devices.
            addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK, 90);
        }
        if (front) {
            addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT, 270);
        }
    }

    private static void addCamera(int id, int facing, int orientation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        info.orientation = orientation;
        ShadowCamera.addCameraInfo(id, info);
    }

    /** Creates the surface of view as the system would: surfaceCreated on each callback, then surfaceChanged. */
    public static void surface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback c : new ArrayList<SurfaceHolder.Callback>(holder.getCallbacks())) {
            c.surfaceCreated(holder);
        }
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, W, H);
    }

    /** Delivers upright frame f (W x H ARGB) as a preview frame of the open camera; false when none is open. */
    public static boolean feed(int[] f) {
        Camera camera = CameraInterface.getInstance().getCameraDevice();
        if (camera == null) {
            return false;
        }
        seen = f.clone();
        shadowOf(camera).invokePreviewCallback(preview(f, CameraInterface.getInstance().getCameraId()));
        return true;
    }

    /**
     * The 640x480 NV21 preview frame that SGFace*Activity turn back into upright frame f: they rotate
     * by 90 (camera 0) or 270 (otherwise) degrees clockwise, then mirror left to right.
     */
    private static byte[] preview(int[] f, int cameraId) {
        int[] land = new int[W * H];
        for (int y = 0; y < W; y++) {
            for (int x = 0; x < H; x++) {
                land[y * H + x] = cameraId == 0 ? f[x * W + y] : f[(H - 1 - x) * W + (W - 1 - y)];
            }
        }
        return nv21(land, H, W);
    }

    /** NV21 bytes (full-range BT.601, chroma averaged over 2x2) of a w x h ARGB picture, w and h even. */
    private static byte[] nv21(int[] argb, int w, int h) {
        byte[] out = new byte[w * h * 3 / 2];
        for (int y = 0; y < h; y += 2) {
            for (int x = 0; x < w; x += 2) {
                double u = 0, v = 0;
                for (int k = 0; k < 4; k++) {
                    int p = argb[(y + k / 2) * w + x + k % 2];
                    int r = p >> 16 & 0xff, g = p >> 8 & 0xff, b = p & 0xff;
                    out[(y + k / 2) * w + x + k % 2] = (byte) Math.round(0.299 * r + 0.587 * g + 0.114 * b);
                    u += (-0.168736 * r - 0.331264 * g + 0.5 * b) / 4;
                    v += (0.5 * r - 0.418688 * g - 0.081312 * b) / 4;
                }
                out[w * h + y / 2 * w + x] = (byte) Math.round(128 + v);
                out[w * h + y / 2 * w + x + 1] = (byte) Math.round(128 + u);
            }
        }
        return out;
    }

    /** An upright frame with no face: all black. */
    public static int[] frame() {
        int[] f = new int[W * H];
        Arrays.fill(f, 0xff000000);
        return f;
    }

    /** An upright frame with the standard face: 200 px wide, centred, live skin, looking straight. */
    public static int[] face(boolean open) {
        return face(frame(), W / 2, H / 2, 200, open, 0, TEXTURED);
    }

    /**
     * Draws a face into upright frame f and returns f: a box w wide and 5w/4 high centred at
     * (cx, cy) in the given skin (see TEXTURED; colour channels within 20..235); when open, dark
     * pupils of radius 0.07w at (0.30w, 0.35h) and (0.70w, 0.35h) of the box (closed: plain skin);
     * a dark nose of radius 0.05w at ((0.50 + 0.15 turn) w, 0.60h), turn -1 = head turned left,
     * 1 = right, 0 = straight; a dark mouth bar from 0.35w to 0.65w at 0.80h. Two faces: draw two
     * boxes that do not touch (for example w 110 at cx 120 and 360). Seeta: w < 80 is no face,
     * 80..99 "请调整距离"; the native detector finds w >= 100 and asks to come closer below 120.
     */
    public static int[] face(int[] f, int cx, int cy, int w, boolean open, int turn, int skin) {
        int h = w * 5 / 4, x0 = cx - w / 2, y0 = cy - h / 2;
        for (int y = Math.max(0, y0); y < Math.min(H, y0 + h); y++) {
            for (int x = Math.max(0, x0); x < Math.min(W, x0 + w); x++) {
                f[y * W + x] = skin == FLAT ? grey(220) : shade(skin, (x + y) % 2 == 0 ? -20 : 20);
            }
        }
        if (open) {
            disc(f, x0 + 0.30 * w, y0 + 0.35 * h, 0.07 * w);
            disc(f, x0 + 0.70 * w, y0 + 0.35 * h, 0.07 * w);
        }
        disc(f, x0 + (0.50 + 0.15 * turn) * w, y0 + 0.60 * h, 0.05 * w);
        int t = Math.max(2, (int) (0.03 * h)), my = y0 + (int) (0.80 * h) - t / 2;
        for (int y = Math.max(0, my); y < Math.min(H, my + t); y++) {
            for (int x = Math.max(0, x0 + (int) (0.35 * w)); x < Math.min(W, x0 + (int) (0.65 * w)); x++) {
                f[y * W + x] = grey(20);
            }
        }
        return f;
    }

    private static void disc(int[] f, double cx, double cy, double r) {
        for (int y = Math.max(0, (int) (cy - r)); y <= Math.min(H - 1, (int) (cy + r)); y++) {
            for (int x = Math.max(0, (int) (cx - r)); x <= Math.min(W - 1, (int) (cx + r)); x++) {
                if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
                    f[y * W + x] = grey(20);
                }
            }
        }
    }

    private static int shade(int rgb, int d) {
        int c = 0xff000000;
        for (int shift = 16; shift >= 0; shift -= 8) {
            c |= Math.max(0, Math.min(255, (rgb >> shift & 0xff) + d)) << shift;
        }
        return c;
    }

    private static int grey(int g) {
        return 0xff000000 | g << 16 | g << 8 | g;
    }
}
