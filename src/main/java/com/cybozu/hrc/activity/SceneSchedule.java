/*
 * Hosts two child activities, a list and a calendar, inside one ActivityGroup and shows one
 * child's decor view at a time. onCreate starts both and shows the list. mIdList records child ids
 * in start order. finishFromChild destroys the newest child and shows the one before it, or
 * finishes the group when fewer than two are recorded. The menu swaps views or logs out.
 */
package com.cybozu.hrc.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;

import com.cybozu.hrc.R;
import com.cybozu.hrc.utils.Const;

import java.util.ArrayList;

public class SceneSchedule extends ActivityGroup {

	private Window window;

	private ArrayList<String> mIdList = new ArrayList<String>();

	private LocalActivityManager mManager = getLocalActivityManager();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (mIdList == null) {
			mIdList = new ArrayList<String>();
		}

		// If both start, mIdList is ["list", "calendar"] but the list is the view shown.
		startChildActivity("list", new Intent(this, SceneInfo.class));
		startChildActivity("calendar", new Intent(this, SceneCalendar.class));

		window = mManager.getActivity("list").getWindow();
		setContentView(window.getDecorView());
	}

	public void finishFromChild(Activity child) {
		// Trace: with ["list", "calendar"], index is 1, so calendar is destroyed and removed and
		// "list" is restarted from its own intent and shown; with ["list"], index is 0 and the
		// group finishes.
		int index = mIdList.size() - 1;

		if (index < 1) {
			finish();
		} else {
			mManager.destroyActivity(mIdList.get(index), true);
			mIdList.remove(index);

			index--;
			String lastId = mIdList.get(index);
			Intent lastIntent = mManager.getActivity(lastId).getIntent();
			Window newWindow = mManager.startActivity(lastId, lastIntent);

			setContentView(newWindow.getDecorView());
		}
	}

	public void startChildActivity(String Id, Intent intent) {
		window = getLocalActivityManager().startActivity(Id, intent);
		// An id is recorded only when a window came back, so finishFromChild counts only started
		// children.
		if (window != null) {
			mIdList.add(Id);
		}
	}

	/**
	 * menu
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Const.Menu_Logout, 6, getText(R.string.logout)).setIcon(
				R.drawable.logout);// 注销
		menu.add(Menu.NONE, Const.Menu_Calendar, 1, getText(R.string.calendar)).setIcon(
				R.drawable.calendar);// Calendar
		menu.add(Menu.NONE, Const.Menu_List, 2, getText(R.string.list)).setIcon(
				R.drawable.list);// List

		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case Const.Menu_Calendar:
			// Menu switching only swaps the decor view; both children stay alive and are not
			// restarted, except the calendar once finishFromChild has destroyed it.
			if (mManager.getActivity("calendar") == null) {
				// Starting it again appends "calendar" to mIdList once more.
				startChildActivity("calendar", new Intent(this, SceneCalendar.class));
			}
			window = mManager.getActivity("calendar").getWindow();
			setContentView(window.getDecorView());
			break;

		case Const.Menu_List:
			window = mManager.getActivity("list").getWindow();
			setContentView(window.getDecorView());
			break;

		case Const.Menu_Logout:
			logout();
			break;
		}
		return false;
	}

	// Logout
	protected void logout() {
		SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		// Overwriting both tokens with empty strings clears the stored login; commit writes
		// synchronously before finish.
		editor.putString("hrc.token", "");
		editor.putString("hrc.token_secret", "");
		editor.commit();
		finish();
	}
}
