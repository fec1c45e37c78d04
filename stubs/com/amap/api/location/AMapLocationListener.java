/*
 * Stand-in for the AMap location SDK's AMapLocationListener: receives AMapLocation fixes from
 * LocationManagerProxy.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
