package com.cybozu.hrc.bean;

/**
 * The user's preferences as SettingUtils reads them: distance and time ranges of the nearby
 * searches, the poller's switch and interval in minutes, and whether list pictures are shown.
 */
public class Settings {

	private int distance;
	private int time;
	private boolean refresh;
	private int intervalTime;
	private boolean showIcon;

	public int getDistance() {
		return distance;
	}
	public void setDistance(int distance) {
		this.distance = distance;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public boolean isRefresh() {
		return refresh;
	}
	public void setRefresh(boolean refresh) {
		this.refresh = refresh;
	}
	public int getIntervalTime() {
		return intervalTime;
	}
	public void setIntervalTime(int intervalTime) {
		this.intervalTime = intervalTime;
	}
	public boolean isShowIcon() {
		return showIcon;
	}
	public void setShowIcon(boolean showIcon) {
		this.showIcon = showIcon;
	}
}
