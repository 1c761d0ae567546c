/*
 * Throttles clicks with a static timestamp: isFastDoubleClick returns true within 2000 ms of the
 * last accepted call, and the checked-change callback does nothing.
 */
package znit.face.util;

import android.widget.RadioGroup;

public class MyCheckedChangeListener implements RadioGroup.OnCheckedChangeListener{

    private static long lastClickTime;
    private final static int TIME = 2000;

    public static boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        long timeD = time - lastClickTime;
        if ( 0 < timeD && timeD < TIME) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

}
