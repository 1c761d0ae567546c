/*
 * Checks Util's custom toast for both toast types, and its one-button alert dialog.
 */
package znit.face.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torririo.face.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void alertToastAndDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Each pass replaces the latest toast, so each type's view is read right after that toast
		// is shown.
		for (int type : new int[] {Util.DOWN_TOAST_TYPE, Util.ERROE_TOAST_TYPE}) {
			Util.showAlertToast(activity, "提交" + type, type);
			View v = ShadowToast.getLatestToast().getView();
			assertEquals("提交" + type, ((TextView) v.findViewById(R.id.text)).getText().toString());
			// Type 1 expects the done icon and any other type the error icon; the icon is matched
			// by the resource it was created from.
			assertEquals(type == 1 ? R.drawable.toast_done : R.drawable.toast_error,
					shadowOf(((ImageView) v.findViewById(R.id.image)).getDrawable()).getCreatedFromResId());
			assertEquals(Gravity.CENTER_VERTICAL, ShadowToast.getLatestToast().getGravity());
		}

		Util.showdialog(activity, "网络不可用");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("提示 网络不可用", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The dialog's button dismisses it through a posted message, so the looper must run before
		// isShowing turns false.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
	}
}
