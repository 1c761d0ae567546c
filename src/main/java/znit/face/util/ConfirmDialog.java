/*
 * Themed dialog with a message, an OK button and a Cancel button. Cancel is wired to dismiss in
 * the constructor. OK does nothing until setOnOkClickListener is called.
 */
package znit.face.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.torririo.face.R;

/**
 * 确认对话框：提示文字、确定和取消按钮，取消只关闭对话框
 */
public class ConfirmDialog extends Dialog {

	public ConfirmDialog(Context context, String message) {
		super(context, R.style.Dialog_theme1);
		setContentView(R.layout.dialog_confirm);
		((TextView) findViewById(R.id.confirm_message)).setText(message);
		findViewById(R.id.confirm_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Replaces the OK button's listener; tapping OK does not dismiss the dialog, so the listener
	 * must call dismiss() if the dialog should close.
	 */
	public void setOnOkClickListener(View.OnClickListener listener) {
		findViewById(R.id.confirm_ok).setOnClickListener(listener);
	}
}
