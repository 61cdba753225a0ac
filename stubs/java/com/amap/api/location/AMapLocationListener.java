/*
 * Stand-in for AMap's com.amap.api.location.AMapLocationListener (location SDK, not served by any
 * registry).
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
