package com.cybozu.hrc.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.cybozu.hrc.R;

/**
 * Simple FlowIndicator, which draws an underline that follows the scroll
 * position of the ViewFlow.
 */
public class TitleUnderLineFlowIndicator extends View implements FlowIndicator {

	/** The Paint used to draw the underline. */
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** The ViewFlow whose scrolling is tracked. */
	private ViewFlow viewFlow;

	private int flowWidth = 0;
	private int flowHeight = 0;

	/** The current horizontal scroll of the ViewFlow. */
	private int currentScroll = 0;

	/**
	 * Default constructor
	 */
	public TitleUnderLineFlowIndicator(Context context) {
		super(context);
		initColors();
	}

	/**
	 * The constructor used with an inflater.
	 */
	public TitleUnderLineFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		initColors();
	}

	/**
	 * Sets the fill style and color of the underline Paint.
	 */
	private void initColors() {
		mPaintFill.setStyle(Paint.Style.FILL);
		mPaintFill.setColor(getResources().getColor(R.color.dRed));

	}

	/** {@inheritDoc} */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Draw the filled underline
		canvas.drawRect(currentScroll / 2, 0, currentScroll / 2 + canvas.getWidth() / 2,
				5, mPaintFill);
	}

	/** {@inheritDoc} */
	@Override
	public void onSwitched(View view, int position) {
	}

	/** {@inheritDoc} */
	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		flowWidth = viewFlow.getWidth();
		flowHeight = viewFlow.getHeight();
		invalidate();
	}

	/** {@inheritDoc} */
	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		currentScroll = h;
		flowWidth = viewFlow.getWidth();
		invalidate();
	}
}
