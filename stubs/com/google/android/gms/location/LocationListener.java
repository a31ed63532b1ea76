// Stand-in: Google Play services の LocationListener の代わり(Play services はここでは手に入らない)。
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
