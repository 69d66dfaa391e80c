package com.cybozu.hrc.bean;

import java.util.List;
import java.util.Map;

/**
 * The vote whose results VoteDetilDialog shows: its row's id, title, deadline and creation time,
 * the screen width for the bars ("wlenght"), and one {"title","num"} map per item.
 */
public class VoteDetailBean {

	private String id;
	private String title;
	private String deadline;
	private String creatAt;
	private int wlenght;
	private List<Map<String, String>> item;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDeadline() {
		return deadline;
	}
	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}
	public void setCreatAt(String creatAt) {
		this.creatAt = creatAt;
	}
	public int getWlenght() {
		return wlenght;
	}
	public void setWlenght(int wlenght) {
		this.wlenght = wlenght;
	}
	public List<Map<String, String>> getItem() {
		return item;
	}
	public void setItem(List<Map<String, String>> item) {
		this.item = item;
	}
}
