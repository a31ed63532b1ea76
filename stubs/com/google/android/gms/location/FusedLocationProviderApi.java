// Stand-in: Google Play services の FusedLocationProviderApi の代わり(Play services はここでは手に入らない)。
// 端末の android.location.LocationManager に渡す: 高精度なら GPS、それ以外はネットワークの位置情報。
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<>();

	public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener, Looper looper) {
		removeLocationUpdates(client, listener);
		android.location.LocationListener deviceListener = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		listeners.put(listener, deviceListener);
		String provider = request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
				? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
		// Only the request's priority and interval are read, and the minimum distance is fixed at
		// 0, while the real fused provider also applies a request's fastest interval and smallest
		// displacement.
		locationManager(client).requestLocationUpdates(provider, request.interval, 0, deviceListener, looper);
	}

	public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
		android.location.LocationListener deviceListener = listeners.remove(listener);
		if (deviceListener != null) {
			locationManager(client).removeUpdates(deviceListener);
		}
	}

	private static LocationManager locationManager(GoogleApiClient client) {
		return (LocationManager) client.context.getSystemService(Context.LOCATION_SERVICE);
	}
}
