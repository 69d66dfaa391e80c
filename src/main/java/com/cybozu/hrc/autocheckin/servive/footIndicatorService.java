/*
 * Collects the device position for footIndicatorReceiver while the service runs. onStart registers
 * a GPS and a network listener, one for each enabled provider, at most one update a minute with no
 * distance threshold, and every fix overwrites the static footIndicatorReceiver.Location.
 * onDestroy then replaces that value with the result of LocationUtils.getLocationObject before
 * unregistering both listeners. The last value stored is therefore whatever that call returns.
 */
package com.cybozu.hrc.autocheckin.servive;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.text.format.DateUtils;
import android.util.Log;

import com.cybozu.hrc.utils.LocationUtils;

import java.util.Timer;

public class footIndicatorService extends Service {
	protected Timer timer;
	protected LocationManager netManager;
	protected LocationManager gpsManager;
	protected String mGpsLocation;

	protected final LocationListener locationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			// Null fixes are ignored, so a stored Location is never cleared here.
			if (location != null) {
				Log.i("GPSMap", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
				footIndicatorReceiver.Location = location;
			}
		}
	};
	protected final LocationListener netlocationListener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				Log.i("NetMap", "Location changed : Lat: " + location.getLatitude() + " Lng: " + location.getLongitude());
				footIndicatorReceiver.Location = location;
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		gpsManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// Both fields are fetched from LOCATION_SERVICE, and onDestroy checks both before using
		// them.
		netManager = (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// A provider that is disabled at start is not registered later, because onProviderEnabled
		// does nothing.
		if (gpsManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			gpsManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, DateUtils.MINUTE_IN_MILLIS, 0,
					locationListener);
		}
		if (netManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
			netManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, DateUtils.MINUTE_IN_MILLIS, 0,
					netlocationListener);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (gpsManager != null && netManager != null) {
			// The LocationUtils result is stored last, replacing any fix the listeners delivered.
			togetGpsLocation();
			gpsManager.removeUpdates(locationListener);
			netManager.removeUpdates(netlocationListener);
		}
	}

	public void togetGpsLocation() {
		footIndicatorReceiver.Location = LocationUtils.getLocationObject(getApplicationContext());
	}
}
