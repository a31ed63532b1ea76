// Stand-in: Google Play services の広告 ID サービス(AdvertisingIdClient)の代わり。
// Play services が使えなければ GooglePlayServicesNotAvailableException、使えれば一度だけ作った
// ランダムな UUID を ID として返す。広告トラッキングの制限は設定されていない(false)。
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	/**
	 * The ID is kept only in this static field, so a new process gets a new UUID, unlike Play
	 * services, whose ID stays on the device until the user resets it.
	 */
	private static String id = null;

	public static synchronized Info getAdvertisingIdInfo(Context context)
			throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		int code = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (code != ConnectionResult.SUCCESS) {
			throw new GooglePlayServicesNotAvailableException(code);
		}
		if (id == null) {
			id = UUID.randomUUID().toString();
		}
		return new Info(id, false);
	}

	public static final class Info {
		private final String id;
		private final boolean limitAdTracking;

		Info(String id, boolean limitAdTracking) {
			this.id = id;
			this.limitAdTracking = limitAdTracking;
		}

		public String getId() {
			return id;
		}

		public boolean isLimitAdTrackingEnabled() {
			return limitAdTracking;
		}
	}
}
