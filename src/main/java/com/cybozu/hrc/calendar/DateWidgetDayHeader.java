package com.cybozu.hrc.calendar;

import java.util.Calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One cell of the calendar's header row: the name of a week day, weekends in red.
 */
public class DateWidgetDayHeader extends View {

	private static final String[] NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int iWeekDay = Calendar.SUNDAY;

	public DateWidgetDayHeader(Context context, LinearLayout.LayoutParams params) {
		super(context);
		setLayoutParams(params);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** Sets the Calendar week day (SUNDAY = 1 .. SATURDAY = 7) this cell names. */
	public void setData(int weekday) {
		iWeekDay = weekday;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float size = mPaint.getTextSize();
		setMeasuredDimension(resolveSize((int) (size * 2), widthMeasureSpec),
				resolveSize((int) (size * 2), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		boolean weekend = iWeekDay == Calendar.SUNDAY || iWeekDay == Calendar.SATURDAY;
		mPaint.setColor(weekend ? Color.RED : Color.DKGRAY);
		canvas.drawText(NAMES[iWeekDay - 1], getWidth() / 2f,
				(getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
	}
}
