/*
 * Holds one GSM cell's identity and builds the JSON request body that CellIdInfoManager posts to
 * the location service, with radio_type gsm and the mnc field used for both network codes.
 * getGoogleLoc nests the object from getCellTower as the only entry of cell_towers. The asu value
 * is stored but not sent.
 */
package com.cybozu.hrc.autocheckin.servive;

import org.json.JSONArray;
import org.json.JSONObject;

public class GsmCellInfo {
	private int asu;//signal
	private int cid;
	private int lac;
	private int mcc;
	private int mnc;

	public void setAsu(int asu) {
		this.asu = asu;
	}

	public int getAsu() {
		return asu;
	}

	public void setCid(int cid) {
		this.cid = cid;
	}

	public int getCid() {
		return cid;
	}

	public void setLac(int lac) {
		this.lac = lac;
	}

	public int getLac() {
		return lac;
	}

	public void setMcc(int mcc) {
		this.mcc = mcc;
	}

	public int getMcc() {
		return mcc;
	}

	public void setMnc(int mnc) {
		this.mnc = mnc;
	}

	public int getMnc() {
		return mnc;
	}
	/**
	 * Always returns an object: a failing put discards the partly built object and yields an empty
	 * one, which is then sent as the request body.
	 */
	public org.json.JSONObject  getGoogleLoc(){
		    JSONObject holder;
		    try {
		      holder = new JSONObject();
		      holder.put("version", "1.1.0");
		      holder.put("host", "maps.google.com");
		      holder.put("request_address", true);
		      holder.put("home_mobile_country_code", mcc);//mcc
		      holder.put("home_mobile_network_code", mnc);//mnc
		      holder.put("radio_type", "gsm");
		      holder.put("address_language", "zh_CN");
		      JSONArray array = new JSONArray();
		      array.put(getCellTower());
		      holder.put("cell_towers", array);
		    } catch (Exception e) {
		      holder = new JSONObject();
		    }
		    return holder;
		  }
	  public org.json.JSONObject  getCellTower(){
		    JSONObject holder;
		    try {
		      holder = new JSONObject();
		      holder.put("cell_id", this.cid);//cid
		      holder.put("location_area_code", this.lac);//lac
		      holder.put("mobile_country_code", this.mcc);//mcc
		      holder.put("mobile_network_code", this.mnc);//mnc
		      // The same fallback as in getGoogleLoc applies, so an empty tower object would be
		      // nested as the only array entry.
		      holder.put("age", 0);
		    } catch (Exception e) {
		      holder = new JSONObject();
		    }
		    return holder;
		  }

}
