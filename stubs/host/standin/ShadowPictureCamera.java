// Stand-in for the picture the camera takes, which Robolectric's ShadowCamera hands over as no bytes:
// a shadow of android.hardware.Camera whose takePicture gives the JPEG callback a JPEG of what the camera
// sees (the frame last fed through Device.feed, black before any) at the picture size set in the camera's
// parameters. The rest is ShadowCamera's;
// registered by robolectric.properties (shadows=).
package standin;

import android.graphics.Bitmap;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

@Implements(Camera.class)
public class ShadowPictureCamera extends ShadowCamera {
    @RealObject
    private Camera real;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        super.takePicture(shutter, raw, null);
        if (jpeg != null) {
            Camera.Size size = getParameters().getPictureSize();
            Bitmap scene = Bitmap.createBitmap(Device.seen != null ? Device.seen : Device.frame(), Device.W, Device.H, Bitmap.Config.ARGB_8888);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Bitmap.createScaledBitmap(scene, size.width, size.height, true).compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg.onPictureTaken(out.toByteArray(), real);
        }
    }
}
