// Stand-in for the picture the camera takes, which Robolectric's ShadowCamera hands over as no bytes:
// a shadow of android.hardware.Camera whose takePicture gives the JPEG callback a JPEG of what the camera
// sees (the frame last fed through Device.feed, black before any) at the picture size set in the camera's
// parameters. As on a device, taking a picture stops the preview, the JPEG arrives later on the main
// looper, and startPreview fails until it has. The rest is ShadowCamera's;
// registered by robolectric.properties (shadows=).
package standin;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Always the main looper here; a real Camera uses the looper of the thread that opened it when
 * that thread has one.
 */
@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    @RealObject
    private Camera real;
    private boolean capturing;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        stopPreview();
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap scene = Bitmap.createBitmap(Device.seen != null ? Device.seen : Device.frame(), Device.W, Device.H, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(scene, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            capturing = true;
            new Handler(Looper.getMainLooper()).post(() -> {
                capturing = false;
                jpeg.onPictureTaken(out.toByteArray(), real);
            });
        }
    }

    @Implementation
    @Override
    protected void startPreview() {
        if (capturing) {
            throw new RuntimeException("startPreview failed: a picture is being taken");
        }
        super.startPreview();
    }
}
