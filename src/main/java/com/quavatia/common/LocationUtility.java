/*
 * Wraps the system LocationManager: it returns a last known fix and registers the caller's
 * listener for live updates on each provider it tries. stopUpdates removes that listener from
 * every provider at once, so one call ends whatever getLastLocationAndStartUpdates started.
 */
package com.quavatia.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationUtility {
	private LocationManager mLocationManager;
	private LocationListener mLocationListener;
	
	public LocationUtility(Context context, LocationListener locationListener) {
		this.mLocationListener = locationListener;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}
	
	/**
	 * Tries network, then GPS, then passive, stopping at the first provider that has a cached fix.
	 * Each enabled provider reached gets the listener with a 1000 ms minimum interval and 10 m
	 * minimum distance, so network updates start even when its cached fix is returned. Returns
	 * null when none of the three has a fix.
	 */
	public Location getLastLocationAndStartUpdates() {
		// try to get location from network
		if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& mLocationListener != null) {
			mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, mLocationListener);
		}
		Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {			
			// then from gps			
			if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
					&& mLocationListener != null) {
				mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 10, mLocationListener);
			}
			
			location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location == null) {
				// and finally from passive provider
				if (mLocationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)
						&& mLocationListener != null) {
					mLocationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 10, mLocationListener);
				}				
				location = mLocationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
				if (location == null) {
					location = null;
				}
			}
		}
		return location;
	}

	
	public void stopUpdates() {
		if (mLocationManager != null && mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}		
	}
}
