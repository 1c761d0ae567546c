/*
 * Runs one MediaCamera through a fixed sequence on Robolectric's camera, recorder and StatFs
 * shadows; each step relies on the state the previous steps left. The static back and front
 * settings are set first, then the object is built on a SurfaceView and Device.surface creates the
 * surface, which opens camera 0 and starts its preview. After that, photos, two recordings, camera
 * switches and storage sizes are checked, with the private fields camera and mediarecorder read by
 * reflection to reach their shadows.
 */
package znit.face.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class MediaCameraTest {

	@Test
	public void photosVideoAndCard() throws Exception {
		Device.setUp();
		// The back settings carry display orientation 90 and picture width 640, and the front
		// settings carry 270 and 320; the checks after each open expect exactly these values.
		MediaCamera.initCameraParameters_back(256, 640, 480, 640, 480, 90, "auto");
		MediaCamera.initCameraParameters_front(256, 320, 240, 320, 240, 270, "auto");
		MediaCamera.initRecordParameters_back(MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264, 640, 480, 30);
		MediaCamera.initRecordParameters_front(MediaRecorder.OutputFormat.THREE_GPP, MediaRecorder.VideoEncoder.H263, 320, 240, 15);
		SurfaceView view = new SurfaceView(RuntimeEnvironment.getApplication());
		MediaCamera media = new MediaCamera(view);
		Device.surface(view);
		Camera back = ReflectionHelpers.getField(media, "camera");
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(shadowOf(back).isPreviewing());
		assertEquals(view.getHolder(), shadowOf(back).getPreviewDisplay());
		assertEquals(90, shadowOf(back).getDisplayOrientation());

		String dir = Environment.getExternalStorageDirectory().getPath() + "/Pictures/";
		// the preview restarts once each picture has arrived
		media.takePhoto(0);
		// Idling delivers the picture callback, which writes the file and restarts the preview
		// before the next photo is taken.
		shadowOf(Looper.getMainLooper()).idle();
		media.takePhoto(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Type 0 saved a JPEG and type 1 a PNG, both at the back camera's picture size.
		assertEquals("image/jpeg 640x480", picture(dir + "Image.jpeg"));
		assertEquals("image/png 640x480", picture(dir + "Image.png"));
		assertTrue(shadowOf(back).isPreviewing());

		media.startRecording();
		MediaRecorder rec = ReflectionHelpers.getField(media, "mediarecorder");
		assertTrue(media.isRecording);
		// MPEG_4 output is written to Video.mp4; the front camera's THREE_GPP output later goes to
		// Video.3gp.
		assertEquals(dir + "Video.mp4", shadowOf(rec).getOutputPath());
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(rec).getState());
		media.stopRecording();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(rec).getState());

		// switching: the next open releases camera 0 and opens camera 1 with the front settings
		media.OpenCamera();
		Camera front = ReflectionHelpers.getField(media, "camera");
		assertTrue(shadowOf(back).isReleased());
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(270, shadowOf(front).getDisplayOrientation());
		assertEquals(320, front.getParameters().getPictureSize().width);
		media.startRecording();
		rec = ReflectionHelpers.getField(media, "mediarecorder");
		assertEquals(dir + "Video.3gp", shadowOf(rec).getOutputPath());
		assertEquals(240, shadowOf(rec).getVideoHeight());
		media.stopRecording();
		// a format the class cannot name a file for: no recording runs
		MediaCamera.initRecordParameters_front(MediaRecorder.OutputFormat.WEBM, MediaRecorder.VideoEncoder.VP8, 320, 240, 15);
		media.startRecording();
		assertFalse(media.isRecording);

		// one camera: every open takes camera 0; a surface made again gets the preview again
		Device.cameras(true, false);
		media.OpenCamera();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Calling surfaceDestroyed on every callback simulates the surface going away before it is
		// created again.
		for (SurfaceHolder.Callback c : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceDestroyed(view.getHolder());
		}
		Device.surface(view);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		Camera again = ReflectionHelpers.getField(media, "camera");
		assertEquals(view.getHolder(), shadowOf(again).getPreviewDisplay());
		assertTrue(shadowOf(again).isPreviewing());

		// card: 1,000,000 blocks of 4096 bytes overflow an int before the MB division
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, 500000, 250000);
		// Total: 1,000,000 x 4096 = 4,096,000,000 bytes, and divided by 1,048,576 that is 3906 MB.
		// The free size uses the available count: 250,000 x 4096 / 1,048,576 = 976, whereas the
		// free-block count of 500,000 would give 1953.
		assertEquals(3906, MediaCamera.getSDAllSize());
		assertEquals(976, MediaCamera.getSDFreeSize());
		assertTrue(MediaCamera.checkDeviceSDEnable());
		// With storage removed, the SD check fails whatever sizes are registered.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(MediaCamera.checkDeviceSDEnable());
	}

	/**
	 * Decodes the file and reports the decoder's MIME type and size, for example "image/png
	 * 640x480".
	 */
	private static String picture(String file) throws Exception {
		byte[] b = Files.readAllBytes(Paths.get(file));
		BitmapFactory.Options o = new BitmapFactory.Options();
		BitmapFactory.decodeByteArray(b, 0, b.length, o);
		return o.outMimeType + " " + o.outWidth + "x" + o.outHeight;
	}
}
