/*
 * Shows a month calendar and, below it, the locally stored schedules for the selected day, with a
 * header giving that day's almanac entry. Tapping a day moves the calendar to it and calls
 * getSchedule. getSchedule builds a yyyy-MM-dd key, queries SchedDbAdapter for that date, swaps
 * the cursor into the list adapter, and fills the header from HuangManager's map. Tapping a row
 * opens ScheduleView with the row's _id. LoadData fetches schedule data through ScheduleDao in the
 * background and only marks the calendar for refresh.
 */
package com.cybozu.hrc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cybozu.hrc.R;
import com.cybozu.hrc.calendar.CalendarView;
import com.cybozu.hrc.calendar.DateWidgetDayCell;
import com.cybozu.hrc.dao.ScheduleDao;
import com.cybozu.hrc.db.SchedDbAdapter;
import com.cybozu.hrc.utils.HuangManager;

import java.util.Map;

/**
 * Scene calendar list
 * 
 */
public class SceneCalendar extends BaseActivityNew {

	private ListView lv;

	private CalendarView cadView;

	/**
	 * Constructed with the activity as context; opened only around each query in getSchedule.
	 */
	SchedDbAdapter mDb = new SchedDbAdapter(this);

	private SimpleCursorAdapter mAdapter;

	/**
	 * Cursor of the shown day's schedules; null until the first getSchedule, which runs at the end
	 * of onCreate.
	 */
	private Cursor mCursor;

	private TextView mCadtxt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar);
		cadView = (CalendarView) findViewById(R.id.calendar);
		cadView.setOnDayClick(new DateWidgetDayCell.OnItemClick() {
			public void OnClick(DateWidgetDayCell item) {
				cadView.mCalendar.setTimeInMillis(item
						.getDate()
						.getTimeInMillis());
				cadView.updateControlsState();
				cadView.updateCalendar();
				cadView.mRefresh = true;
				getSchedule();
			}
		});

		lv = (ListView) findViewById(R.id.sched_cad);
		// The header is not selectable, so the first schedule sits at list position 1.
		lv.addHeaderView(generateHeader(), null, false);
		mAdapter = new SimpleCursorAdapter(this, R.layout.histroyitem,
				mCursor, new String[] { "sched_start_date", "sched_title" },
				new int[] { R.id.histroy_date, R.id.histroy_title });
		lv.setAdapter(mAdapter);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header view
				mCursor.moveToPosition(position - 1);
				// The cursor is moved to the row's index so its _id column identifies the schedule
				// to show.
				moveToSchView(mCursor
						.getInt(mCursor.getColumnIndex("_id")));
			}
		});

		getSchedule();
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
	}
	
	/**
	 * Get schedule of the selected day.
	 */
	private void getSchedule() {

		// getMonth is offset by one and month and day are padded; for example, year Y, month value
		// 2 and day 5 give Y-03-05.
		String date = new StringBuilder()
				.append(cadView.getYear())
				.append("-")
				.append(format(cadView.getMonth() + 1))
				.append("-")
				.append(format(cadView.getDay()))
				.toString();

		mCursor = mDb.open().fetchSchedByDate(date);
		mDb.close();
		// changeCursor closes the previous cursor as it swaps in the new one.
		mAdapter.changeCursor(mCursor);

		// 根据黄历记录现实每日详情
		HuangManager.loadInstance(this);
		// HuangManager is loaded again on every call; its map is keyed by the same date string
		// built above.
		Map<String, Map<String, String>> huang = HuangManager.getInstance();
		// The header shows the date's almanac entry, and is empty when the almanac has none.
		if (huang.get(date) != null)
			mCadtxt.setText(new StringBuilder().append(huang.get(date).get("nn"))
					.append("\n").append("宜：").append(huang.get(date).get("yi"))
					.append("\n").append("忌： ").append(huang.get(date).get("ji"))
					.toString());
		else
			mCadtxt.setText("");
	}

	private void moveToSchView(int schId) {
		Intent i = new Intent(this, ScheduleView.class);
		Bundle b = new Bundle();
		b.putInt("sche_id", schId);
		i.putExtras(b);
		startActivity(i);
	}

	private String format(int x) {
		// Pads a single digit: 7 gives 07, while 12 stays 12.
		String s = "" + x;
		if (s.length() == 1)
			s = "0" + s;
		return s;
	}

	/**
	 * The no-argument refresh does nothing here; loading goes through doRefresh(int).
	 */
	@Override
	protected void doRefresh() {
	}

	protected void doRefresh(int queryMode) {
		new LoadData().execute(queryMode);
	}

	protected class LoadData extends AsyncTask<Integer, Integer, Cursor> {
		@Override
		protected Cursor doInBackground(Integer... params) {

			ScheduleDao.setParams(mToken, mTokenAccess, mUserId,
					SceneCalendar.this);
			// params[0] is the query mode passed to doRefresh(int).
			return ScheduleDao.getScheduleData(params[0]);

		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Cursor result) {
			// The loaded cursor is not used and is closed; the task only sets the calendar's refresh
			// flag.
			result.close();
			cadView.mRefresh = true;
		}
	}

	private View generateHeader() {
		mCadtxt = new TextView(this);
		mCadtxt.setTextColor(Color.BLACK);
		return mCadtxt;
	}

	public void toBack(View v) {
		finish();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// The back key closes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
		}

		return false;
	}
	
	
}
