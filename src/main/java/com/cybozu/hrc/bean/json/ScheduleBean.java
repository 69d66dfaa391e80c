/*
 * Holds one schedule entry and builds it either from a server JSON object or from a local database
 * cursor row, then flattens it into a string-keyed map through toMap. The JSON path reads each key
 * with a present-and-not-null guard and substitutes empty strings or zero. It also packs the
 * comma-separated participant ids and names into JSON object text through getParticipant. The
 * cursor path copies columns directly, and some column names differ from the JSON keys. getPartIds
 * and getPartNames both parse participantName as a JSON object and walk its keys in the same
 * order, so their arrays line up by index.
 */
package com.cybozu.hrc.bean.json;

import android.database.Cursor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable with a fixed serialVersionUID, so every field here is part of the
 * serialized form; the Cursor and JSONObject are only constructor arguments and are not kept.
 */
public class ScheduleBean extends BaseBean implements Serializable{

    private static final long serialVersionUID = 1L;
    private long id;
	private String schedCategoryId;
	private String schedTitle;
	private String schedMemo;
	private String schedSite;
	private String schedStartDate;
	private String schedEndDate;
	private long schedRegId; 
	private String schedRegDate;
	private long schedUpdId;
	private String schedUpdDate;
	private String schedFileName;
	private String schedKey;
	private String schedPublicFlag;
	private String schedType;
	/**
	 * Holds JSON object text mapping participant id to name when built from JSON, or the raw
	 * sched_participant_id column when built from a cursor.
	 */
	private String schedParticipantId;
	private String vipType;
	private int province;
	private int city;
	/**
	 * Parsed as a JSON object by getPartIds and getPartNames. The JSON constructor never sets it,
	 * so for such a bean both return null until setParticipantName is called.
	 */
	private String participantName;
	private String versionType;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getSchedCategoryId() {
		return schedCategoryId;
	}
	public void setSchedCategoryId(String schedCategoryId) {
		this.schedCategoryId = schedCategoryId;
	}
	public String getSchedTitle() {
		return schedTitle;
	}
	public void setSchedTitle(String schedTitle) {
		this.schedTitle = schedTitle;
	}
	public String getSchedMemo() {
		return schedMemo;
	}
	public void setSchedMemo(String schedMemo) {
		this.schedMemo = schedMemo;
	}
	public String getSchedSite() {
		return schedSite;
	}
	public void setSchedSite(String schedSite) {
		this.schedSite = schedSite;
	}
	public String getSchedStartDate() {
		return schedStartDate;
	}
	public void setSchedStartDate(String schedStartDate) {
		this.schedStartDate = schedStartDate;
	}
	public String getSchedEndDate() {
		return schedEndDate;
	}
	public void setSchedEndDate(String schedEndDate) {
		this.schedEndDate = schedEndDate;
	}
	public long getSchedRegId() {
		return schedRegId;
	}
	public void setSchedRegId(long schedRegId) {
		this.schedRegId = schedRegId;
	}
	public String getSchedRegDate() {
		return schedRegDate;
	}
	public void setSchedRegDate(String schedRegDate) {
		this.schedRegDate = schedRegDate;
	}
	public long getSchedUpdId() {
		return schedUpdId;
	}
	public void setSchedUpdId(long schedUpdId) {
		this.schedUpdId = schedUpdId;
	}
	public String getSchedUpdDate() {
		return schedUpdDate;
	}
	public void setSchedUpdDate(String schedUpdDate) {
		this.schedUpdDate = schedUpdDate;
	}	
	public String getSchedFileName() {
		return schedFileName;
	}
	public void setSchedFileName(String schedFileName) {
		this.schedFileName = schedFileName;
	}
	public String getSchedKey() {
		return schedKey;
	}
	public void setSchedKey(String schedKey) {
		this.schedKey = schedKey;
	}
	
	public String getSchedPublicFlag() {
		return schedPublicFlag;
	}
	public void setSchedPublicFlag(String schedPublicFlag) {
		this.schedPublicFlag = schedPublicFlag;
	}
	public String getSchedType() {
		return schedType;
	}
	public void setSchedType(String schedType) {
		this.schedType = schedType;
	}
	public String getSchedParticipantId() {
		return schedParticipantId;
	}
	public void setSchedParticipantId(String schedParticipantId) {
		this.schedParticipantId = schedParticipantId;
	}
	
	public String getVersionType() {
		return versionType;
	}
	public void setVersionType(String versionType) {
		this.versionType = versionType;
	}
	public String getVipType() {
		return vipType;
	}
	public void setVipType(String vipType) {
		this.vipType = vipType;
	}
	public int getProvince() {
		return province;
	}
	public void setProvince(int province) {
		this.province = province;
	}
	public int getCity() {
		return city;
	}
	public void setCity(int city) {
		this.city = city;
	}
	public String getParticipantName() {
		return participantName;
	}
	public void setParticipantName(String paticipantName) {
		this.participantName = paticipantName;
	}
	/**
	 * A failure partway through, such as getLong on a non-numeric id, is caught and logged. Fields
	 * after the failing key keep their Java defaults, so those strings stay null rather than
	 * empty.
	 */
	public ScheduleBean(JSONObject schedule) {
		super();
		try {
			id = schedule.has("id")&&!schedule.isNull("id")?schedule.getLong("id"):0;
			schedCategoryId = schedule.has("sched_category_id")&&!schedule.isNull("sched_category_id")?
									schedule.getString("sched_category_id"):"";
			// A JSON null already becomes an empty string through isNull, so this only catches the
			// literal text "null", which is replaced by category "14".
			if(schedCategoryId.equals("null")){
				schedCategoryId = "14";
			}
			schedTitle = schedule.has("sched_title")&&!schedule.isNull("sched_title")?
									schedule.getString("sched_title"):"";
			schedMemo = schedule.has("sched_memo")&&!schedule.isNull("sched_memo")?
									schedule.getString("sched_memo"):"";
			schedSite = schedule.has("sched_site")&&!schedule.isNull("sched_site")?
									schedule.getString("sched_site"):"";
			schedPublicFlag = schedule.has("sched_public_flag")&&!schedule.isNull("sched_public_flag")?
									schedule.getString("sched_public_flag"):"";
			// getInt accepts numbers and numeric strings; a value it cannot convert throws and
			// aborts the remaining reads.
			province =  schedule.has("province_id")&&!schedule.isNull("province_id")?
									schedule.getInt("province_id"):0;
			city = schedule.has("city_id")&&!schedule.isNull("city_id")?
							schedule.getInt("city_id"):0;
			schedStartDate = schedule.has("sched_start_date")&&!schedule.isNull("sched_start_date")?
				schedule.getString("sched_start_date"):"";
			schedEndDate = schedule.has("sched_end_date")&&!schedule.isNull("sched_end_date")?
				schedule.getString("sched_end_date"):"";
			schedRegId = schedule.has("sched_reg_id")&&!schedule.isNull("sched_reg_id")?
				schedule.getLong("sched_reg_id"):0;
			schedRegDate = schedule.has("sched_reg_date")&&!schedule.isNull("sched_reg_date")?
				schedule.getString("sched_reg_date"):"";
			schedUpdId = schedule.has("sched_upd_id")&&!schedule.isNull("sched_upd_id")?
				schedule.getLong("sched_upd_id"):0;
			schedUpdDate = schedule.has("sched_upd_date")&&!schedule.isNull("sched_upd_date")?
				schedule.getString("sched_upd_date"):"";
			schedFileName = schedule.has("sched_file_name")&&!schedule.isNull("sched_file_name")?
						schedule.getString("sched_file_name"):"";
			schedKey = schedule.has("sched_key")&&!schedule.isNull("sched_key")?
						schedule.getString("sched_key"):"";
			schedType = schedule.has("sched_type")&&!schedule.isNull("sched_type")?
						schedule.getString("sched_type"):"";
			// Both keys must be present and non-null; if either is missing the participant field
			// becomes empty rather than a half-built object.
			if(schedule.has("sched_participant_id")&&!schedule.isNull("sched_participant_id")&&
				schedule.has("participant_name")&&!schedule.isNull("participant_name")){
				schedParticipantId = getParticipant(schedule.getString("sched_participant_id"),
						schedule.getString("participant_name"));
			}else{
				schedParticipantId = "";
			}	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The cursor must already be positioned on a row and contain every named column. Registration
	 * and update ids and dates, vipType and versionType are not read and keep their defaults.
	 */
	public ScheduleBean(Cursor cursor) {
		super();
		id = cursor.getLong(cursor.getColumnIndex("_id"));
		schedCategoryId = cursor.getString(cursor.getColumnIndex("sched_category"));
		schedTitle = cursor.getString(cursor.getColumnIndex("sched_title"));
		schedMemo = cursor.getString(cursor.getColumnIndex("sched_memo"));
		schedSite = cursor.getString(cursor.getColumnIndex("sched_site"));
		schedStartDate = cursor.getString(cursor.getColumnIndex("sched_start_date"));
		schedEndDate = cursor.getString(cursor.getColumnIndex("sched_end_date"));
		schedFileName = cursor.getString(cursor.getColumnIndex("sched_file_name"));
		// The column is sched_key_word and the category column is sched_category, unlike the JSON
		// keys sched_key and sched_category_id.
		schedKey = cursor.getString(cursor.getColumnIndex("sched_key_word"));
		schedPublicFlag = cursor.getString(cursor.getColumnIndex("sched_public_flag"));
		schedType = cursor.getString(cursor.getColumnIndex("sched_type"));	
		schedParticipantId = cursor.getString(cursor.getColumnIndex("sched_participant_id"));
		province =  cursor.getInt(cursor.getColumnIndex("province_id"));
		city = cursor.getInt(cursor.getColumnIndex("city_id"));
		// Reads the same column as schedParticipantId, so getPartIds and getPartNames work only
		// when that column holds JSON object text.
		participantName = cursor.getString(cursor.getColumnIndex("sched_participant_id"));
	}
	/**
	 * Leaves every field at its Java default; values come only from the setters.
	 */
	public ScheduleBean() {
		
	}
	
	/**
	 * Pairs ids and names by position. For example, "3,5" with "A,B" gives {"3":"A","5":"B"},
	 * while "3,5" with "A" returns an empty string because the counts differ.
	 */
	private String getParticipant(String partId,String partName) {
		JSONObject participants = new JSONObject();
		String[] id = partId.split(",");
		String[] name = partName.split(",");
		// String.split drops trailing empty parts, so "3,5," and "A,B" both count two and still
		// match.
		if(id.length != name.length){
			return "";
		}else{
			for(int i = 0; i < id.length; i++){
				// An empty id, as in the middle of "3,,5", is skipped, but its name slot still
				// keeps later pairs aligned. A repeated id is overwritten, so the last name given
				// for it wins.
				if(!id[i].equals("")){
					try {
						participants.put(id[i], name[i]);
					} catch (Exception e) {
						continue;
					}
				}
			}
		}
		return participants.toString();
	}
	
	/**
	 * Keys use a sch. prefix, and vipType, versionType and participantName are not included.
	 * Numeric fields go in boxed as Long or Integer.
	 */
	@Override
	public Map<String, Object> toMap() {
		Map<String, Object> sch = new HashMap<String, Object>();
		sch.put("sch.id", id);
		sch.put("sch.category.id", schedCategoryId);
		sch.put("sch.title", schedTitle);
		sch.put("sch.memo", schedMemo);
		sch.put("sch.site", schedSite);
		sch.put("sch.startDate", schedStartDate);
		sch.put("sch.endDate", schedEndDate);
		sch.put("sch.regId", schedRegId);
		sch.put("sch.regDate", schedRegDate);
		sch.put("sch.updId", schedUpdId);
		sch.put("sch.updDate", schedUpdDate);
		sch.put("sch.fileName", schedFileName);
		sch.put("sch.key", schedKey);
		sch.put("sch.publicFlag", schedPublicFlag);
		sch.put("sch.type", schedType);
		sch.put("sch.participantId", schedParticipantId);
		sch.put("sch.province",province);
		sch.put("sch.city",city);
		return sch;
	}
	
	/**
	 * Returns the JSON keys of participantName in keys() order. getPartNames walks keys() the same
	 * way, so index i of each array refers to the same entry. Returns null when the field is null
	 * or not JSON. An empty object yields an empty array.
	 */
	public String[] getPartIds(){
		try{
			String ids = "";
			if(participantName == null)
				return null;
			JSONObject js = new JSONObject(participantName);
			Iterator<?> it = js.keys();
			while(it.hasNext()){
				ids = ids +(String) it.next() + ",";
			}
			// Splitting an empty string would give one empty element, so an object with no keys
			// yields a zero-length array instead.
			return ids.length() == 0 ? new String[0] : ids.split(",");
		}catch(JSONException ex){
				return null;
		}
	}
	
	/**
	 * Values come out in the same key order as getPartIds, so names[i] belongs to ids[i].
	 * getString turns non-string values into text.
	 */
	public String[] getPartNames() {
		String names = "";
		try {
			if(participantName == null)
				return null;
			JSONObject js = new JSONObject(participantName);
			Iterator<?> it = js.keys();
			while(it.hasNext()){
				names = names +js.getString((String) it.next()) + ",";
			}
		} catch (JSONException ex) {
			return null;
		}
		return names.length() == 0 ? new String[0] : names.split(",");
	}
}
