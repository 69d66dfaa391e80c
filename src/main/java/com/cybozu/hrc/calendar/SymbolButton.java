package com.cybozu.hrc.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.widget.Button;

/**
 * A Button that draws its symbol, a triangle pointing left or right, in its middle.
 */
public class SymbolButton extends Button {

	public enum symbol {
		arrowLeft, arrowRight
	}

	private final symbol mSymbol;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SymbolButton(Context context, symbol s) {
		super(context);
		mSymbol = s;
		mPaint.setColor(Color.DKGRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float d = Math.min(getWidth(), getHeight()) / 5f;
		float tip = mSymbol == symbol.arrowLeft ? -d : d;
		Path path = new Path();
		path.moveTo(cx + tip, cy);
		path.lineTo(cx - tip, cy - d);
		path.lineTo(cx - tip, cy + d);
		path.close();
		canvas.drawPath(path, mPaint);
	}
}
