package com.cybozu.hrc;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Rows live in the static mList, so every CityAdapter shows the same list and changeData on one
 * changes them all.
 */
public class CityAdapter extends SimpleAdapter {

	static public final String CITY_ID = "province_id";
	static public final String CITY_NAME = "province_name";
	
	private static Map<Integer,Map<Integer, String>> mData;
	private static ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	
	public CityAdapter(Context context, Map<Integer,Map<Integer, String>> data) {
		super(context, mList, R.layout.province_item,
				new String[] { "province_id", "province_name" }, new int[] {
						R.id.province_id, R.id.province_name });
		mData = data;
	}
	
	/**
	 * Rebuilds the shared rows from the cities of one province, in the map's iteration order. The
	 * adapter is not notified here.
	 */
	public void changeData(int provinceId) {
		mList.clear();
		// A province with no entry in mData makes cities null, and the iteration below then
		// throws NullPointerException.
		Map<Integer,String> cities = mData.get(provinceId);
		Iterator<Map.Entry<Integer, String>> it = cities.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<Integer, String> entry = it.next();
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put("province_id", entry.getKey());
			temp.put("province_name", entry.getValue());
			mList.add(temp);
		}
	}
}
