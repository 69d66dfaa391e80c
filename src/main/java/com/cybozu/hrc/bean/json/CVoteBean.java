package com.cybozu.hrc.bean.json;

import com.cybozu.hrc.utils.Const;

import java.util.HashMap;
import java.util.Map;

/**
 * A new vote as AddVoteDialog fills it: title, deadline ("leadline"), up to five items and the
 * creator's hrc id. toMap uses the plain vote keys of Const (VOTE_*) that WXApi.createVote sends.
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
		map.put(Const.VOTE_TITLE, title);
		map.put(Const.VOTE_DEADLINE, leadline);
		map.put(Const.VOTE_CREATOR, creator);
		map.put(Const.VOTE_ITEM01, item1);
		map.put(Const.VOTE_ITEM02, item2);
		map.put(Const.VOTE_ITEM03, item3);
		map.put(Const.VOTE_ITEM04, item4);
		map.put(Const.VOTE_ITEM05, item5);
		return map;
	}
}
