/*
 * Holds one CDMA cell's identifiers and turns them into the JSON request body that
 * CellIdInfoManager posts to the location service. getGoogleLoc wraps the single tower object from
 * getCellTower in a one-element cell_towers array. Both network-code fields in the JSON are filled
 * from sid, so the mnc value is stored but not sent. rawLat and rawLng are kept only for callers
 * that read them.
 */
package com.cybozu.hrc.autocheckin.servive;

import org.json.JSONArray;
import org.json.JSONObject;

public class CdmaCellInfo {
	private int sid;
	private int cid;
	private int mcc;
	private int mnc;
	private int lac;// Location/Area
	/**
	 * Base-station latitude and longitude, stored as the raw integers returned by the CDMA cell
	 * location; neither is included in the JSON built here.
	 */
	private int rawLat;
	private int rawLng;
	
	public void setCid(int cid) {
		this.cid = cid;
	}
	public int getCid() {
		return cid;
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
	public void setLac(int lac) {
		this.lac = lac;
	}
	public int getLac() {
		return lac;
	}
	public void setRawLat(int rawLat) {
		this.rawLat = rawLat;
	}
	public int getRawLat() {
		return rawLat;
	}
	public void setRawLng(int rawLng) {
		this.rawLng = rawLng;
	}
	public int getRawLng() {
		return rawLng;
	}
	public void setSid(int sid) {
		this.sid = sid;
	}
	public int getSid() {
		return sid;
	}
	
	/**
	 * Always returns an object: if any put throws, the partly built object is dropped and an empty
	 * one is returned instead.
	 */
	public org.json.JSONObject  getGoogleLoc(){
		JSONObject holder;
	    try {
	        holder = new JSONObject();
	        holder.put("version", "1.1.0");
	        holder.put("host", "maps.google.com");
	        holder.put("request_address", true);
	        holder.put("home_mobile_country_code", mcc);
	        holder.put("home_mobile_network_code", sid);
	        holder.put("radio_type", "cdma");
	        holder.put("address_language", "zh_CN");
	        JSONArray array = new JSONArray();
	        array.put(getCellTower());
	        holder.put("cell_towers", array);
	      } catch (Exception e) {
	        holder = new JSONObject();
	      }
	    return holder;
	}
	/**
	   * Builds the single cell tower entry of the request.
	   */
	  public org.json.JSONObject  getCellTower(){
	    JSONObject holder;
	    try {
	      holder = new JSONObject();
	      holder.put("cell_id", this.cid);//cid
	      holder.put("location_area_code", this.lac);//lac
	      holder.put("mobile_country_code", this.mcc);//mcc
	      holder.put("mobile_network_code", this.sid);//mnc
	      holder.put("age", 0);
	    } catch (Exception e) {
	      holder = new JSONObject();
	    }
	    return holder;
	  }
}
