/*
 * Checks the storage round trip of FileUtil. A bitmap saved directly and one saved from its Base64
 * string must both read back with the same size and colours, and a missing name reads as null. An
 * asset must be copied byte for byte into the model folder under the files directory.
 */
package com.torririo.face.faceDetect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;
import znit.face.util.ImageUtil;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Test
    public void savesReadsAndCopies() throws Exception {
        Device.setUp();
        // FileUtil keeps the card of the first test in this JVM that loaded it; Robolectric gives each test a new one
        File dir = new File(FileUtil.initPath());
        // initPath returns the working folder, which must exist and be named sgyt.
        assertTrue(dir.isDirectory() && dir.getName().equals("sgyt"));
        Bitmap face = Bitmap.createBitmap(Device.face(true), Device.W, Device.H, Bitmap.Config.ARGB_8888);
        FileUtil.saveBitmap(face, "face");
        FileUtil.saveBase64(ImageUtil.Bitmap2StrByBase64(face), "sent");
        for (String name : new String[] {"face", "sent"}) {
            Bitmap b = FileUtil.getLoacalBitmap(name);
            assertEquals(Device.W + "x" + Device.H, b.getWidth() + "x" + b.getHeight());
            // A corner with green under 20 and a spot above the centre with green over 180 show
            // that the image content came back, not just its size.
            assertTrue(Color.green(b.getPixel(5, 5)) < 20);
            assertTrue(Color.green(b.getPixel(Device.W / 2, Device.H / 2 - 30)) > 180);
        }
        assertNull(FileUtil.getLoacalBitmap("none"));

        Context app = RuntimeEnvironment.getApplication();
        String model = app.getFilesDir() + "/model/";
        FileUtil.copyFilesFassets(app, "FASConfig.ini", model);
        byte[] asset = new byte[4096];
        // A single read of up to 4096 bytes takes the asset's content, and n is the count actually
        // read.
        int n = app.getAssets().open("FASConfig.ini").read(asset);
        assertArrayEquals(java.util.Arrays.copyOf(asset, n), Files.readAllBytes(new File(model, "FASConfig.ini").toPath()));
    }
}
