// Stand-in: Google Play services の LocationServices の代わり(Play services はここでは手に入らない)。
package com.google.android.gms.location;

public class LocationServices {
	/**
	 * A plain Object, unlike the Api instance in Play services.
	 */
	public static final Object API = new Object();

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
