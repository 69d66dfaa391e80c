package com.cybozu.hrc.calendar;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One day of the month grid. It draws its day number: today and the selected day on their own
 * backgrounds, holidays in red, days of other months in grey, and a mark under days that have
 * schedules. A click hands the cell to the OnItemClick set on it.
 */
public class DateWidgetDayCell extends View {

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Calendar mDate = Calendar.getInstance();
	private boolean bToday;
	private boolean bHoliday;
	private boolean bSelected;
	private boolean bHasSchedule;
	private boolean bOtherMonth;
	private OnItemClick itemClick;

	public DateWidgetDayCell(Context context, LinearLayout.LayoutParams params) {
		super(context);
		setLayoutParams(params);
		setFocusable(true);
		mPaint.setTextSize(16 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (itemClick != null) {
					itemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/** The day this cell shows, at midnight. */
	public Calendar getDate() {
		return mDate;
	}

	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday,
			boolean bSelected, boolean bHasSchedule, int iMonthViewCurrentMonth) {
		mDate.clear();
		mDate.set(iYear, iMonth, iDay);
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		this.bSelected = bSelected;
		this.bHasSchedule = bHasSchedule;
		this.bOtherMonth = iMonth != iMonthViewCurrentMonth;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float size = mPaint.getTextSize();
		setMeasuredDimension(resolveSize((int) (size * 2), widthMeasureSpec),
				resolveSize((int) (size * 2.5f), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int w = getWidth();
		int h = getHeight();

		if (bSelected) {
			mPaint.setColor(Color.rgb(255, 153, 0));
			canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
		} else if (bToday) {
			mPaint.setColor(Color.rgb(153, 204, 255));
			canvas.drawRect(1, 1, w - 1, h - 1, mPaint);
		}

		if (bOtherMonth) {
			mPaint.setColor(Color.LTGRAY);
		} else if (bHoliday) {
			mPaint.setColor(Color.RED);
		} else {
			mPaint.setColor(Color.BLACK);
		}
		canvas.drawText(String.valueOf(mDate.get(Calendar.DAY_OF_MONTH)), w / 2f,
				(h - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);

		if (bHasSchedule) {
			mPaint.setColor(Color.rgb(0, 153, 51));
			canvas.drawRect(w / 2f - w / 6f, h - 5, w / 2f + w / 6f, h - 2, mPaint);
		}
	}
}
