/*
 * Robolectric tests that drive BeaconManager inside a TokioniActivity with a simulated Bluetooth
 * adapter. Each test flags the LE feature, calls Setup, registers UUIDs and a Unity target, and
 * then calls Start. It then hands hand-built advertisement bytes to the manager's scan callback
 * and reads what UnityPlayer.UnitySendMessage logged under the tag "UnityPlayer".
 */
package jp.zalvilio.tokioni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BeaconManagerTest {
	private static final String UUID = "B9407F30-F5F8-466E-AFF9-25556B57FE6D";
	private TokioniActivity activity;
	private BeaconManager beacons;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(TokioniActivity.class).setup().get();
		shadowOf(adapter()).setEnabled(true);
		// Clears the static instance field before instance() is called, so no manager from an
		// earlier test is held there.
		BeaconManager.m_Instance = null;
		beacons = BeaconManager.instance(activity);
		beacons.Init();
	}

	// iBeacon の広告: 5-8 = 4C 00 02 15, 9-24 = UUID, 25-26 = major, 27-28 = minor, 29 = 送信出力
	private static byte[] advertisement(String uuid, int type) {
		byte[] record = new byte[30];
		// The type argument fills byte 8, so passing 0x16 gives a record that differs from a valid
		// one in that byte alone.
		byte[] head = {2, 1, 6, 0x1A, (byte) 0xFF, 0x4C, 0, 2, (byte) type};
		System.arraycopy(head, 0, record, 0, head.length);
		String hex = uuid.replace("-", "");
		for (int i = 0; i < 16; i++) {
			// Each pair of hex digits becomes one byte; "B9", for example, parses to 185 and is
			// stored as -71. Byte.parseByte would reject any value above 127.
			record[9 + i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		// Byte 25 stays 0, so major is 00 01 and reads "0001". Bytes 27-28 give minor "AB02", and
		// byte 29 (-59) is the transmit power, reported as strength.
		record[26] = 1;
		record[27] = (byte) 0xAB;
		record[28] = 2;
		record[29] = -59;
		return record;
	}

	private BluetoothAdapter adapter() {
		return ((BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	private void scan(byte[] record) {
		// Hands the record straight to the manager's scan callback, with no device and an RSSI of
		// -70, as if the adapter had received it.
		shadowOf(adapter()).getSingleLeScanCallback().onLeScan(null, -70, record);
	}

	// Bluetooth を切ってから Stop しても、入れ直せば Start で探索が始まる
	@Test
	public void stopWhileBluetoothOffLetsStartScanAgain() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		beacons.Setup();
		beacons.Start();
		// Bluetooth を切ると端末が探索を止める
		shadowOf(adapter()).setEnabled(false);
		// Removes the manager's callback by hand before Stop, which is the state this test covers.
		adapter().stopLeScan(shadowOf(adapter()).getSingleLeScanCallback());
		beacons.Stop();
		assertFalse(beacons.IsRunning());
		shadowOf(adapter()).setEnabled(true);
		beacons.Start();
		assertEquals(1, shadowOf(adapter()).getLeScanCallbacks().size());
	}

	@Test
	public void addedBeaconReachesUnity() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		beacons.Setup();
		beacons.AddBeacon(UUID);
		beacons.AddBeacons(UUID + ",74278BDA-B644-4520-8F0C-720EAF059935");
		// UUID is passed in both calls yet only two entries remain, so a UUID that is already
		// added is not stored again.
		assertEquals(2, beacons.m_UUIDs.size());
		beacons.SetFireEventsCallback("Obj", "OnBeacon");
		beacons.Start();
		assertTrue(beacons.IsRunning() && beacons.IsBluetoothEnable() && beacons.IsLoading());

		scan(advertisement(UUID, 0x15));
		String msg = ShadowLog.getLogsForTag("UnityPlayer").get(0).msg;
		assertTrue(msg.startsWith("Obj.OnBeacon: "));
		JsonArray list = JsonParser.parseString(msg.substring("Obj.OnBeacon: ".length())).getAsJsonArray();
		assertEquals(1, list.size());
		JsonObject beacon = list.get(0).getAsJsonObject();
		assertEquals(UUID, beacon.get("uuid").getAsString());
		assertEquals("0001", beacon.get("major").getAsString());
		assertEquals("AB02", beacon.get("minor").getAsString());
		assertEquals(-70, beacon.get("rssi").getAsInt());
		assertEquals(-59, beacon.get("strength").getAsInt());
		assertEquals(3.47, beacon.get("distance").getAsDouble(), 0.01);
		assertEquals(3, beacon.get("proximity").getAsInt());
		assertTrue(beacon.get("timestamp").getAsLong() > 0);

		beacons.Intent();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
		beacons.Stop();
		assertFalse(beacons.IsRunning());
		assertTrue(shadowOf(adapter()).getLeScanCallbacks().isEmpty());
	}

	@Test
	public void otherAdvertisementsSendNothing() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		beacons.Setup();
		beacons.AddBeacon(UUID);
		beacons.SetFireEventsCallback("Obj", "OnBeacon");
		beacons.Start();
		scan(advertisement("74278BDA-B644-4520-8F0C-720EAF059935", 0x15));
		scan(advertisement(UUID, 0x16));
		// Neither an unregistered UUID nor the registered UUID with type byte 0x16 produces a
		// message.
		assertTrue(ShadowLog.getLogsForTag("UnityPlayer").isEmpty());
	}

	@Test
	public void beforeSetupNothingRuns() {
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		beacons.Setup();
		beacons.Start();
		beacons.Intent();
		// Without the LE feature, Setup leaves the manager inert. Start runs nothing,
		// IsBluetoothEnable stays false even though start() enabled the adapter, and Intent opens
		// no screen.
		assertFalse(beacons.IsRunning() || beacons.IsBluetoothEnable() || beacons.IsLoading());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
