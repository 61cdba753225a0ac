/*
 * Wraps AMap location as a one-shot fix. startLocationService registers the shared listener, and
 * the first successful update is cached in mLastLocation, handed to the stored callback, and then
 * the service is stopped. getLastLocation returns that cache, or the proxy's last known location
 * when nothing is cached yet. All state is static, so a new start replaces any earlier callback.
 */
package com.quatevia.client.util;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.quatevia.client.listener.ICallback;

public class LocationUtil {

	private static AMapLocation mLastLocation = null;

	private static ICallback mCallback;

	private static LocationManagerProxy mLocationManagerProxy;

	public static AMapLocation getLastLocation(Context context) {
		if (mLastLocation == null) {
			if (mLocationManagerProxy == null) {
				mLocationManagerProxy = LocationManagerProxy.getInstance(context);
			}
			// Only queried while the cache is empty; after that, the value stored by the listener
			// is returned.
			mLastLocation = mLocationManagerProxy.getLastKnownLocation("lbs");
		}
		return mLastLocation;
	}

	public static void startLocationService(Context context, ICallback callback) {
		mCallback = callback;
		mLocationManagerProxy = LocationManagerProxy.getInstance(context);
		// Requests updates every 60000 ms with a distance argument of 15; the listener stops them
		// after the first good fix.
		mLocationManagerProxy.requestLocationData("lbs", 60 * 1000, 15, mLocationListener);
	}

	public static void stopLocationService() {
		if (mLocationManagerProxy != null) {
			mLocationManagerProxy.removeUpdates(mLocationListener);
			mLocationManagerProxy.destroy();
		}
		mLocationManagerProxy = null;
		mCallback = null;
	}

	private final static AMapLocationListener mLocationListener = new AMapLocationListener() {

		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onProviderDisabled(String provider) {

		}

		public void onLocationChanged(Location location) {

		}

		public void onLocationChanged(AMapLocation location) {
			// Error code 0 marks a usable fix. Any other code only logs and leaves the updates
			// running for a later attempt.
			if (location != null && location.getAMapException().getErrorCode() == 0) {
				String result = "location success:" + location.getExtras().get("desc") + "\nlng = "
						+ location.getLongitude() + " lat = " + location.getLatitude();
				LogUtil.e(result);
				mLastLocation = location;
				if (mCallback != null) {
					mCallback.onCallback(location);
				}
				// Stopping from inside the callback clears mCallback, so a later start must supply
				// its callback again.
				stopLocationService();
			} else {
				LogUtil.e("AmapErr", "Location ERR:"
						+ (location != null ? location.getAMapException().getErrorCode() : "null"));
			}
		}

	};
}
