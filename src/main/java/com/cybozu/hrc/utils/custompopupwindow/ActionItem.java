package com.cybozu.hrc.utils.custompopupwindow;

import android.graphics.drawable.Drawable;

/**
 * One entry of a QuickAction popup: the id handed back on a click, a title and an icon (either
 * may be null).
 */
public class ActionItem {
	private int actionId;
	private String title;
	private Drawable icon;

	public ActionItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}

	public Drawable getIcon() {
		return icon;
	}
}
