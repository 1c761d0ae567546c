/*
 * Draws a FaceView holding a face box and a status onto a 480 by 640 bitmap and checks its pixels.
 */
package com.torririo.face.faceDetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FaceViewTest {

    @Test
    public void drawsTheScaledFaceBoxAndTheStatus() {
        // With rectenlarge at 2 the box 10, 100, 30, 40 spans y 200 to 280, so row 240 crosses
        // both of its vertical edges.
        SGFace6Activity.rectenlarge = 2f;
        SGFace6Activity.screenWidth = 480;
        FaceView view = new FaceView(RuntimeEnvironment.getApplication(), null);
        view.setFaces(new int[] {10, 100, 30, 40});
        view.setFstatus("请眨眼");
        Bitmap frame = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));

        assertEquals(Color.GREEN, frame.getPixel(20, 240)); // left edge: x 10 * 2
        assertEquals(Color.GREEN, frame.getPixel(80, 240)); // right edge: (10 + 30) * 2
        // The box is drawn as an outline, so its middle stays transparent.
        assertEquals(0, frame.getPixel(50, 240));
        boolean text = false;
        // The status text is found by scanning row 80 for any green pixel between x 100 and 379.
        for (int x = 100; x < 380 && !text; x++) {
            text = frame.getPixel(x, 80) == Color.GREEN;
        }
        assertTrue(text);
    }
}
