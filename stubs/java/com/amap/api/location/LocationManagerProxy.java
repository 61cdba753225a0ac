/*
 * Stand-in for AMap's com.amap.api.location.LocationManagerProxy (location SDK, not served by any
 * registry). A location device that has no fix until a test gives it one with setLocation; the
 * fix is then the last known location and goes to every listener asking for updates, on the main
 * thread.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy {

	private static AMapLocation location;

	private static final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private static LocationManagerProxy instance;

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (instance == null) {
			instance = new LocationManagerProxy();
		}
		return instance;
	}

	/** Test hook: the device's fix from now on (null: no fix), sent to the listeners. */
	public static void setLocation(AMapLocation fix) {
		synchronized (LocationManagerProxy.class) {
			location = fix;
		}
		if (fix != null) {
			deliver(fix);
		}
	}

	public AMapLocation getLastKnownLocation(String provider) {
		synchronized (LocationManagerProxy.class) {
			return location;
		}
	}

	public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		AMapLocation fix;
		synchronized (LocationManagerProxy.class) {
			listeners.add(listener);
			fix = location;
		}
		if (fix != null) {
			deliver(fix);
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		synchronized (LocationManagerProxy.class) {
			listeners.remove(listener);
		}
	}

	public void destroy() {
		synchronized (LocationManagerProxy.class) {
			listeners.clear();
			instance = null;
		}
	}

	private static void deliver(final AMapLocation fix) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				List<AMapLocationListener> copy;
				synchronized (LocationManagerProxy.class) {
					copy = new ArrayList<AMapLocationListener>(listeners);
				}
				for (AMapLocationListener listener : copy) {
					listener.onLocationChanged(fix);
				}
			}
		});
	}
}
