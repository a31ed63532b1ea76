/*
 * Tests Utility's helpers against a Robolectric activity that has an extra package,
 * jp.example.game, installed before each test. They cover installed-app and running-process checks
 * on comma-separated names, and the intents started to launch an app, install an APK or open a
 * store page. They also cover the media-scan broadcast and a few device facts.
 */
package jp.zalvilio.tokioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
	private TokioniActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(TokioniActivity.class).setup().get();
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.example.game";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = "jp.example.game";
		// Only package information is installed, which is enough for the installed-app checks
		// below.
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	@Test
	public void installedApps() {
		// The check is true when any name in the comma-separated list is installed and false when
		// none is.
		assertTrue(Utility.ChkInstallApp("jp.example.none,jp.example.game", activity));
		assertFalse(Utility.ChkInstallApp("jp.example.none", activity));
		// The list also holds the test app's own package, so only containment is checked.
		assertTrue(Arrays.asList(Utility.GetInstallAppList(activity).split(",")).containsAll(
				Arrays.asList("jp.example.game", activity.getPackageName())));
		assertTrue(new Utility().IsInstallApp("jp.example.game", activity));
		assertFalse(new Utility().IsInstallApp("jp.example.none", activity));
	}

	@Test
	public void runningApps() {
		ActivityManager.RunningAppProcessInfo game = new ActivityManager.RunningAppProcessInfo();
		game.processName = "jp.example.game";
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
		other.processName = "jp.example.other";
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(game, other));
		assertTrue(Utility.ChkActivityApp("jp.example.none,jp.example.other", activity));
		assertFalse(Utility.ChkActivityApp("jp.example.none", activity));
		// Running process names are joined with commas in the order the shadow reports them.
		assertEquals("jp.example.game,jp.example.other", Utility.GetActivityAppList(activity));
	}

	@Test
	public void launching() {
		Utility.CallApplication("jp.example.game", "title", "https://play.example/game", activity);
		// For an installed package, the data URI uses the package as scheme and puts the title
		// after "://".
		assertEquals("jp.example.game://title", shadowOf(activity).getNextStartedActivity().getDataString());
		Utility.CallApplication("jp.example.game", "", "https://play.example/game", activity);
		// With an empty title, only the scheme is checked.
		assertEquals("jp.example.game", shadowOf(activity).getNextStartedActivity().getData().getScheme());
		Utility.CallApplication("jp.example.none", "title", "https://play.example/none", activity);
		// A package that is not installed gets the fallback URL instead.
		assertEquals("https://play.example/none", shadowOf(activity).getNextStartedActivity().getDataString());

		Utility.ApkInstall("/sdcard/game.apk", activity);
		Intent install = shadowOf(activity).getNextStartedActivity();
		// The path becomes a file URI, and the intent carries the APK MIME type.
		assertEquals("file:///sdcard/game.apk", install.getDataString());
		assertEquals("application/vnd.android.package-archive", install.getType());

		Utility.OpenGooglePlay("", activity);
		// An empty package name starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Utility.OpenGooglePlay("jp.example.game", activity);
		assertEquals("market://details?id=jp.example.game", shadowOf(activity).getNextStartedActivity().getDataString());

		Utility.updateMediaMounted("/sdcard/Pictures/shot.png", activity);
		List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
		// Only the last broadcast is checked, since others may have been sent before it.
		Intent scan = broadcasts.get(broadcasts.size() - 1);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("file:///sdcard/Pictures/shot.png", scan.getDataString());
	}

	@Test
	public void deviceFacts() {
		// These checks are loose because the values depend on the test environment.
		assertTrue(Utility.GetStatusBarHeight(activity) >= 0);
		assertTrue(Utility.getDownloadDir().endsWith(Environment.DIRECTORY_DOWNLOADS));
		assertTrue(Utility.getPictureDir().endsWith(Environment.DIRECTORY_PICTURES));
		boolean su = false;
		// The expected value comes from the machine running the tests: it is true if any PATH
		// directory holds an executable file named su.
		for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
			su |= new File(dir, "su").canExecute();
		}
		assertEquals(su, new Utility().IsRoot());
	}
}
