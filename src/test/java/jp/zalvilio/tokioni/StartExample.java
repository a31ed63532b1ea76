/*
 * Finds the launcher activity from the manifest instead of naming it, builds it with the launch
 * intent, and prints whether UnityPlayer recorded it as currentActivity. Nothing is asserted.
 */
package jp.zalvilio.tokioni;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

// 起動の例: Unity のプレイヤーと同じように、マニフェストの MAIN/LAUNCHER アクティビティを Robolectric 上で起動する。
// UnityPlayer(stand-in)が受け取る UnitySendMessage はすべてログとして表示される。
// 実行: mvn test -Dtest=StartExample
@RunWith(RobolectricTestRunner.class)
public class StartExample {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		// This is null when the manifest declares no launcher activity, and the next line then
		// throws NullPointerException.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Prints rather than asserts, so the run passes whatever the comparison gives.
		System.out.println("started " + app.getPackageName() + "/" + launcher.getName()
				+ ", UnityPlayer.currentActivity is it: " + (UnityPlayer.currentActivity == activity));
	}
}
