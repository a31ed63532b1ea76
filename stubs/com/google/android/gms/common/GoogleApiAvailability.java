// Stand-in: Google Play services の GoogleApiAvailability の代わり(Play services はここでは手に入らない)。
// 端末にインストールされたパッケージ com.google.android.gms の状態から答えを出す。
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
	// この stand-in が代わりを務める Play services のバージョン
	public static final int GOOGLE_PLAY_SERVICES_VERSION_CODE = 1;

	private static final GoogleApiAvailability instance = new GoogleApiAvailability();

	public static GoogleApiAvailability getInstance() {
		return instance;
	}

	public int isGooglePlayServicesAvailable(Context context) {
		PackageInfo info;
		try {
			info = context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
		} catch (PackageManager.NameNotFoundException e) {
			return ConnectionResult.SERVICE_MISSING;
		}
		if (info.getLongVersionCode() < GOOGLE_PLAY_SERVICES_VERSION_CODE) {
			return ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED;
		}
		if (!info.applicationInfo.enabled) {
			return ConnectionResult.SERVICE_DISABLED;
		}
		return ConnectionResult.SUCCESS;
	}

	public boolean isUserResolvableError(int errorCode) {
		// Only codes 1 to 3 count as resolvable in this stub; the real class also treats
		// SERVICE_INVALID (9) as resolvable.
		return errorCode == ConnectionResult.SERVICE_MISSING
				|| errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
				|| errorCode == ConnectionResult.SERVICE_DISABLED;
	}

	public String getErrorString(int errorCode) {
		switch (errorCode) {
			case ConnectionResult.SUCCESS: return "SUCCESS";
			case ConnectionResult.SERVICE_MISSING: return "SERVICE_MISSING";
			case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED: return "SERVICE_VERSION_UPDATE_REQUIRED";
			case ConnectionResult.SERVICE_DISABLED: return "SERVICE_DISABLED";
			default: return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
		}
	}

	// 利用者が解決できないエラーにはダイアログを返さない(null)
	public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
		if (!isUserResolvableError(errorCode)) return null;
		// This stub gives a plain message with an OK button; the real dialog offers a button to
		// install, update or enable the services.
		return new AlertDialog.Builder(activity)
				.setMessage(getErrorString(errorCode))
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}
}
