package com.torririo.face.faceDetect;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

/**
 * Screen size helpers for laying out the preview.
 */
public class DisplayUtil {

    /** The screen's width and height in pixels. */
    public static Point getScreenMetrics(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new Point(dm.widthPixels, dm.heightPixels);
    }

    /** The screen's height divided by its width. */
    public static float getScreenRate(Context context) {
        Point p = getScreenMetrics(context);
        // The float cast avoids integer division. For example, 1080x1920 gives about 1.78 instead
        // of 1.
        return (float) p.y / p.x;
    }
}
