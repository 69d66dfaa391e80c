/*
 * Reads the serving cell's identity from TelephonyManager and asks a network location service for
 * that cell's position. getCellID must run first. It sets type to 1 or 2 and stores a CdmaCellInfo
 * or GsmCellInfo, and getCellLocation then picks the stored object by type, posts its JSON and
 * parses the reply into a Location. Failures in either method are swallowed, so getCellID can
 * leave an earlier or null cell object in place, and getCellLocation then returns null. The
 * phone-state listener only records the latest signal strength.
 */
package com.cybozu.hrc.autocheckin.servive;

import android.content.Context;
import android.location.Location;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class CellIdInfoManager {
	/******************************************************************** TYPE */
	public int type = 1;// 1=CDMA/2=GSM;
	/******************************************************************* CELL */

	private CdmaCellInfo CdmaLocation;
	private GsmCellInfo GsmLocation;
	private Context mContext;
	private TelephonyManager mTelephonyManager;
	private GsmCellLocation mGsm;
	private int mSignalStrength;

	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		public void onSignalStrengthChanged(int asu) {
			mSignalStrength = asu;
		}

		@Override
		public void onCellLocationChanged(CellLocation location) {
		}
	};
	/**
	 * LAC of the last GSM cell read by getCellID, kept alongside GsmLocation.
	 */
	int lac;

	public CellIdInfoManager(Context mContext) {
		this.mContext = mContext;
		this.mTelephonyManager = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registration failures, such as a missing permission, are swallowed, and mSignalStrength
		// then stays at 0 with no updates.
		try {
			mTelephonyManager.listen(mPhoneStateListener,
					PhoneStateListener.LISTEN_SIGNAL_STRENGTH
							| PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (Exception e) {
		}
	}

	/**
	 * Reads the current cell tower info; sets type 1 for CDMA, 2 for GSM.
	 */
	public void getCellID() {
		if (this.mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA) {
			this.type = 1;
			CdmaCellInfo cellLocation = new CdmaCellInfo();
			CellLocation location = this.mTelephonyManager.getCellLocation();
			try {
				String operator = this.mTelephonyManager.getNetworkOperator();
				// Falls back to the SIM operator when the network operator is null or not 5 or 6
				// characters long. If the SIM operator is null too, length() throws and the catch
				// leaves CdmaLocation unchanged.
				if (operator == null || operator.length() != 5
						&& operator.length() != 6) {
					operator = this.mTelephonyManager.getSimOperator();
				}
				if (operator.length() == 5 || operator.length() == 6) {
					// The first three digits are the MCC and the rest the MNC, so "12345" gives
					// MCC 123 and MNC 45.
					cellLocation.setMcc(Integer.parseInt(operator.substring(0,
							3)));
					cellLocation.setMnc(Integer.parseInt(operator.substring(3,
							operator.length())));
				}
				// The CDMA getters are looked up by reflection on the runtime class. A null
				// location throws NullPointerException and a class without these methods throws
				// NoSuchMethodException; both are caught below and nothing is stored.
				Method getBaseStationIdMethod = location.getClass().getMethod(
						"getBaseStationId");
				Method getSystemIdMethod = location.getClass().getMethod(
						"getSystemId");
				Method getNetworkIdMethod = location.getClass().getMethod(
						"getNetworkId");
				cellLocation
						.setCid((Integer) getBaseStationIdMethod.invoke(location));
				cellLocation.setSid((Integer) getSystemIdMethod.invoke(location));
				// The CDMA network ID goes into the lac field, so it is sent as
				// location_area_code.
				cellLocation
						.setLac((Integer) getNetworkIdMethod.invoke(location));
				Method getBaseStationLatitudeMethod = location.getClass()
						.getMethod("getBaseStationLatitude");
				Method getBaseStationLongitudeMethod = location.getClass()
						.getMethod("getBaseStationLongitude");
				cellLocation.setRawLat((Integer) getBaseStationLatitudeMethod
						.invoke(location));
				cellLocation.setRawLng((Integer) getBaseStationLongitudeMethod
						.invoke(location));
				// Assigned only after every read succeeded, so a partly filled CdmaCellInfo is
				// never stored.
				this.CdmaLocation = cellLocation;
			} catch (Exception e) {
			}
		} else if (this.mTelephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			this.type = 2;
			GsmCellInfo cellLocation = new GsmCellInfo();
			// A null or non-GSM cell location, or an operator shorter than 5 characters, throws,
			// and the catch keeps the previous GsmLocation, which may be null. The MNC is everything
			// after the three-digit MCC, two or three digits.
			try {
				this.mGsm = (GsmCellLocation) this.mTelephonyManager
						.getCellLocation();
				lac = this.mGsm.getLac();
				cellLocation.setLac(lac);
				cellLocation.setMcc(Integer.parseInt(this.mTelephonyManager
						.getNetworkOperator().substring(0, 3)));
				cellLocation.setMnc(Integer.parseInt(this.mTelephonyManager
						.getNetworkOperator().substring(3)));
				cellLocation.setCid(this.mGsm.getCid());
				this.GsmLocation = cellLocation;
			} catch (Exception e) {
			}
		}
	}

	// Asks the Google location service for the position of the current cell; null on failure
	public Location getCellLocation() {
		Location location = null;
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost post = new HttpPost("https://www.google.com/loc/json");
		StringEntity se = null;
		// If getCellID never stored a cell of the current type, the NullPointerException is
		// caught, se stays null and the post goes out with no body. When the phone type was
		// neither CDMA nor GSM, type keeps its previous value, 1 at first.
		if (this.type == 1) {
			try {
				se = new StringEntity(this.CdmaLocation.getGoogleLoc()
						.toString());
			} catch (Exception e) {
			}
		} else if (this.type == 2) {
			try {
				se = new StringEntity(this.GsmLocation.getGoogleLoc()
						.toString());
			} catch (Exception e) {
			}
		}
		try {
			post.setEntity(se);
			HttpResponse resp = client.execute(post);
			HttpEntity entity = resp.getEntity();
			// Lines are joined without separators, which JSON parsing tolerates; each line is also
			// logged at error level.
			BufferedReader br = new BufferedReader(
					new InputStreamReader(entity.getContent()));
			StringBuffer body = new StringBuffer();
			String line = br.readLine();
			while (line != null) {
				Log.e("Locaiton reseive", line);
				body.append(line);
				line = br.readLine();
			}
			br.close();
			JSONObject jsonObject = new JSONObject(body.toString());
			jsonObject = (JSONObject) jsonObject.get("location");
			Location loc = new Location("network");
			// The casts need the values to arrive as doubles: an Integer value throws
			// ClassCastException and the method returns null. Accuracy goes through toString, so
			// any numeric form parses.
			loc.setLatitude((Double) jsonObject.get("latitude"));
			loc.setLongitude((Double) jsonObject.get("longitude"));
			loc.setAccuracy(Float.parseFloat(jsonObject.get("accuracy").toString()));
			// The fix time is the local clock at parse time, not a value taken from the reply.
			loc.setTime(System.currentTimeMillis());
			location = loc;
		} catch (Exception e) {
		}
		// Reached on every path because the catch above swallows all failures, so the client's
		// connections are always released.
		client.getConnectionManager().shutdown();
		return location;
	}
}
