/*
 * Tests for AAIDManager, GooglePlayServicesManager and LocationManagerDev, with
 * GoogleApiAvailability answering from the state of the installed package com.google.android.gms.
 * Tests start without that package and call installPlayServices to add it, enabled and at version
 * 1. Location fixes are pushed through the shadow LocationManager, and Unity messages are read
 * from the log under the tag "UnityPlayer".
 */
package jp.zalvilio.tokioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gms.common.ConnectionResult;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import jp.zalvilio.aaid.AAIDManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayServicesTest {
	private static final String GMS = "com.google.android.gms";
	private TokioniActivity activity;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(TokioniActivity.class).setup().get();
		// Clears the static instance field, so no LocationManagerDev from an earlier test is held
		// there.
		LocationManagerDev.m_Instance = null;
	}

	private void installPlayServices() {
		PackageInfo info = new PackageInfo();
		info.packageName = GMS;
		// Version 1 meets GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE; a lower code
		// would make the check return SERVICE_VERSION_UPDATE_REQUIRED (2).
		info.setLongVersionCode(1);
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = GMS;
		// Without enabled, the check reports SERVICE_DISABLED (3).
		info.applicationInfo.enabled = true;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aaidIsReadyWithAndWithoutPlayServices() {
		// AsyncTask background work runs at once on the calling thread, but its result is still
		// posted to the main looper. That is why Ready() stays false after the second CreateAAID
		// until idle() runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AAIDManager.CreateAAID(activity);
		idle();
		assertTrue(AAIDManager.Ready());
		// Without Play services the manager still becomes ready, with an empty ID.
		assertEquals("", AAIDManager.GetAAID());

		installPlayServices();
		AAIDManager.CreateAAID(activity);
		assertFalse(AAIDManager.Ready());
		idle();
		assertTrue(AAIDManager.Ready());
		assertFalse(AAIDManager.GetAAID().isEmpty());
		assertTrue(AAIDManager.EnableLimit() == 0 || AAIDManager.EnableLimit() == 1);
	}

	@Test
	public void checkFollowsThePlayServicesPackage() {
		// A missing package gives 1 (SERVICE_MISSING) and an installed, enabled one gives 0.
		// Disabling it through the package manager gives 3 (SERVICE_DISABLED).
		assertEquals(1, GooglePlayServicesManager.CheckGooglePlayServices(activity));
		// The message is the getErrorString text for code 1.
		assertEquals("SERVICE_MISSING", GooglePlayServicesManager.GetErrorMessage(1, activity));
		installPlayServices();
		assertEquals(0, GooglePlayServicesManager.CheckGooglePlayServices(activity));
		activity.getPackageManager().setApplicationEnabledSetting(GMS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
		assertEquals(3, GooglePlayServicesManager.CheckGooglePlayServices(activity));
	}

	@Test
	public void openGooglePlayDefaultsToPlayServices() {
		// An empty package name falls back to Play services itself, unlike Utility.OpenGooglePlay,
		// which starts nothing for "".
		GooglePlayServicesManager.OpenGooglePlay("", activity);
		assertEquals("market://details?id=" + GMS, shadowOf(activity).getNextStartedActivity().getDataString());
		GooglePlayServicesManager.OpenGooglePlay("jp.example.app", activity);
		assertEquals("market://details?id=jp.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	private void fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(139.7);
		location.setAltitude(40);
		location.setSpeed(1.5f);
		location.setBearing(90);
		location.setAccuracy(5);
		location.setTime(1234567890L);
		// Delivers the fix to listeners registered with the shadow LocationManager; idle() then
		// runs anything they posted to the main looper.
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
		idle();
	}

	@Test
	public void locationFixesReachUnityUntilStop() {
		installPlayServices();
		LocationManagerDev manager = LocationManagerDev.instance(activity);
		manager.SetFireEventsCallback("Obj", "OnLocation");
		manager.LocationConnect();
		manager.LocationStart(1000, 500);
		fix(35.6);
		// Exactly one message is sent per fix.
		assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
		String msg = ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
		assertTrue(msg.startsWith("Obj.OnLocation: "));
		JsonObject json = JsonParser.parseString(msg.substring("Obj.OnLocation: ".length())).getAsJsonObject();
		assertEquals(35.6, json.get("latitude").getAsDouble(), 0);
		assertEquals(139.7, json.get("longitude").getAsDouble(), 0);
		assertEquals(40, json.get("altitude").getAsDouble(), 0);
		assertEquals(1.5, json.get("speed").getAsDouble(), 0);
		assertEquals(90, json.get("bearing").getAsDouble(), 0);
		// The location's accuracy is sent under the key horizontalAccuracy.
		assertEquals(5, json.get("horizontalAccuracy").getAsDouble(), 0);
		// The timestamp is the location's own time, 1234567890, not the time of delivery.
		assertEquals(1234567890L, json.get("timestamp").getAsLong());

		manager.LocationStop();
		fix(35.7);
		// After LocationStop a second fix adds no message, so the count stays at one.
		assertEquals(1, ShadowLog.getLogsForTag("UnityPlayer").size());
	}

	@Test
	public void locationWithoutPlayServicesShowsErrorAndSendsNothing() {
		LocationManagerDev manager = LocationManagerDev.instance(activity);
		manager.SetFireEventsCallback("Obj", "OnLocation");
		manager.LocationConnect();
		// With the package missing, LocationConnect shows an error dialog, because SERVICE_MISSING
		// counts as user-resolvable.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		manager.LocationStart(1000, 500);
		fix(35.6);
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
		// 利用者が解決できないエラー(8)には Play services はダイアログを返さない
		manager.onConnectionFailed(new ConnectionResult(8));
	}

	@Test
	public void locationSettingsAndMockOption() {
		LocationManagerDev manager = LocationManagerDev.instance(activity);
		LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		// With both providers off the check is false; turning on only the network provider is
		// enough to make it true.
		assertFalse(manager.ChkLocationSetting());
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(manager.ChkLocationSetting());

		AppOpsManager appOps = (AppOpsManager) activity.getSystemService(Context.APP_OPS_SERVICE);
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
		// The answer follows the mock-location app-op for this uid and package: MODE_ERRORED gives
		// false and MODE_ALLOWED gives true.
		assertFalse(manager.isMockLocationEnable());
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_MOCK_LOCATION, android.os.Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ALLOWED);
		assertTrue(manager.isMockLocationEnable());

		manager.LocationServiceSetting();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		manager.IntentDevelopmentService();
		assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
	}
}
