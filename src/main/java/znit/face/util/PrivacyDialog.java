/*
 * Shows the privacy notice layout in a themed dialog that back presses and outside taps cannot
 * dismiss.
 */
package znit.face.util;

import android.app.Dialog;
import android.content.Context;

import com.torririo.face.R;

/**
 * 用户须知对话框：提示文字和“不同意/同意”按钮，须选择其一才能关闭
 */
public class PrivacyDialog extends Dialog {

	public PrivacyDialog(Context context) {
		super(context, R.style.Dialog_theme1);
		setContentView(R.layout.dialog_privacy);
		setCancelable(false);
	}
}
