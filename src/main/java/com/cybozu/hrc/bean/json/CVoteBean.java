package com.cybozu.hrc.bean.json;

import java.util.HashMap;
import java.util.Map;

/**
 * A new vote as AddVoteDialog fills it: title, deadline ("leadline"), up to five items and the
 * creator's hrc id. toMap uses the plain vote keys that WXApi.createVote sends.
 */
public class CVoteBean extends BaseBean
{
	private String title;
	private String leadline;
	private String item1;
	private String item2;
	private String item3;
	private String item4;
	private String item5;
	private String creator;

	public void setTitle(String title) {
		this.title = title;
	}
	public void setLeadline(String leadline) {
		this.leadline = leadline;
	}
	public void setItem1(String item1) {
		this.item1 = item1;
	}
	public void setItem2(String item2) {
		this.item2 = item2;
	}
	public void setItem3(String item3) {
		this.item3 = item3;
	}
	public void setItem4(String item4) {
		this.item4 = item4;
	}
	public void setItem5(String item5) {
		this.item5 = item5;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}

	@Override
	public Map<String, Object> toMap()
	{
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", title);
		map.put("deadline_dt", leadline);
		map.put("creator_id", creator);
		map.put("item0", item1);
		map.put("item1", item2);
		map.put("item2", item3);
		map.put("item3", item4);
		map.put("item4", item5);
		return map;
	}
}
