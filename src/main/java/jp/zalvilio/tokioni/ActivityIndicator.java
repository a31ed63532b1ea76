/*
 * Shows and hides a single shared progress dialog over the Unity player's current activity, always
 * touching the dialog on the UI thread. show creates the dialog lazily and reuses it, while hide
 * does nothing until a dialog exists.
 */
package jp.zalvilio.tokioni;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class ActivityIndicator {
	/**
	 * Created by the first show and never set back to null, so later calls reuse it.
	 */
	private static MyCustomProgressDialog _dialog = null;

	public static void hide() {
		if (_dialog == null) {
			return;
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				_dialog.hide();
			}
		});
	}

	public static void show() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (_dialog == null) {
					_dialog = MyCustomProgressDialog.ctor(activity);
				}
				_dialog.show();
			}
		});
	}
}
