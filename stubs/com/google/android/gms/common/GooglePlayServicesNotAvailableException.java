// Stand-in: Google Play services の例外の代わり(Play services はここでは手に入らない)。
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {
	public GooglePlayServicesNotAvailableException(int errorCode) {
		super("Google Play services not available: " + errorCode);
	}
}
