/*
 * Keeps the latest headset plug broadcast in static fields that any instance's getters read back.
 * onReceive writes through the TokioniActivity.m_HeadsetStateReceiver instance, but because the
 * fields are static, every instance reports the same values.
 */
package jp.zalvilio.tokioni;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.purchase.InAppPurchaseActivitya;

class HeadsetStateReceiver extends BroadcastReceiver {
	// Native-side class initialisation
	static {
		InAppPurchaseActivitya.a();
	}

	/**
	 * Until a plug broadcast arrives, these report not plugged, no type and no microphone.
	 */
	private static boolean isPlugged = false;
	private static String headsetType = null;
	private static boolean isMicrophone = false;

	public String getHeadsetType() {
		return headsetType;
	}

	public boolean isMicrophone() {
		return isMicrophone;
	}

	public boolean isPlugged() {
		return isPlugged;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Broadcasts with any other action are ignored.
			if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
				// A missing extra defaults to 0, which counts as unplugged.
				int state = intent.getIntExtra("state", 0);
				TokioniActivity.m_HeadsetStateReceiver.setPlugged(state > 0);
				String name = intent.getStringExtra("name");
				TokioniActivity.m_HeadsetStateReceiver.setHeadsetType(name);
				int microphone = intent.getIntExtra("microphone", 0);
				// Only a value of exactly 1 counts as a microphone.
				TokioniActivity.m_HeadsetStateReceiver.setMicrophone(microphone == 1);
			}

		} catch (Exception e) {
		}
	}

	public void setHeadsetType(String type) {
		headsetType = type;
	}

	public void setMicrophone(boolean on) {
		isMicrophone = on;
	}

	public void setPlugged(boolean plugged) {
		isPlugged = plugged;
	}
}
