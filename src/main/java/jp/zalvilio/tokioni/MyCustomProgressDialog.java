/*
 * Builds a dialog whose only content is a spinning ProgressBar; the private constructor makes
 * callers go through the static factory ctor, which sets the content view and turns off
 * cancelling.
 */
package jp.zalvilio.tokioni;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

// くるくる回る ProgressBar だけのダイアログ(キャンセル不可)
public class MyCustomProgressDialog extends Dialog {
	public static MyCustomProgressDialog ctor(Activity activity) {
		MyCustomProgressDialog dialog = new MyCustomProgressDialog(activity);
		dialog.setContentView(new ProgressBar(activity));
		// Without cancelling, the back key does not close the dialog, so the caller must dismiss
		// it.
		dialog.setCancelable(false);
		return dialog;
	}

	private MyCustomProgressDialog(Activity activity) {
		super(activity);
	}
}
