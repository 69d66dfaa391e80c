package com.cybozu.hrc.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class LocationUtils {

	/**
	 * The newer of the GPS and the network last-known fixes, or null when neither is known.
	 */
	public static Location getLocationObject(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location gps = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location net = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (gps == null) {
			return net;
		}
		if (net == null || gps.getTime() >= net.getTime()) {
			return gps;
		}
		return net;
	}

	/**
	 * "latitude,longitude" of getLocationObject, or null when no fix is known.
	 */
	public static String getLocation(Context context) {
		Location l = getLocationObject(context);
		if (l == null) {
			return null;
		}
		return l.getLatitude() + "," + l.getLongitude();
	}
}
