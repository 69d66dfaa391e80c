package com.cybozu.hrc;

import android.content.Context;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProvinceAdapter extends SimpleAdapter {
	
	static public final String PROVINCE_ID = "province_id";
	static public final String PROVINCE_NAME = "province_name";
	
	/**
	 * Static; each constructor refills it.
	 */
	private static ArrayList<Map<String, Object>> mList = new ArrayList<Map<String, Object>>();
	
	public ProvinceAdapter(Context context, Map<Integer, String> data) {
		super(context, mList, R.layout.province_item,
				new String[] { PROVINCE_ID, PROVINCE_NAME }, new int[] {
						R.id.province_id, R.id.province_name });
		mList.clear();
		// Keys must run from 1 to size with no gap. For keys {1,2,4} the rows are 1, 2 and 3, row
		// 3 has a null name, and key 4 is never shown.
		for(int i=1;i<=data.size();i++) {
			Map<String, Object> temp = new HashMap<String, Object>();
			temp.put(PROVINCE_ID, i);
			temp.put(PROVINCE_NAME, data.get(i));
			mList.add(temp);
		}
	}
}
