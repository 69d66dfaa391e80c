/*
 * Shows a dialog for choosing a text size and an RGB color with four seek bars, previewing each
 * change on a sample text view. The constructor stores the starting color and size; onCreate
 * splits the color into red, green and blue bar positions, and every bar move rewrites one byte of
 * mColor, or mTSize, and updates the preview. OK passes the current color and size to the confirm
 * listener's setText and dismisses; the other button only dismisses.
 */
package com.cybozu.hrc;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

public class TextAttrDialog extends Dialog implements SeekBar.OnSeekBarChangeListener,DialogInterface.OnClickListener
{
	private TextView mTv ;
	private SeekBar mSize;
	private SeekBar mRed;
	private SeekBar mGreen;
	private SeekBar mBlue;

	private Button mOK;
	private Button mNO;
	/**
	 * Packed color: red in bits 16 to 23, green in 8 to 15, blue in 0 to 7. The top byte is never
	 * changed by the masks, so it keeps whatever the caller passed in.
	 */
	private Integer mColor;
	private Integer mTSize;
	private onConfirmListener mConfirm;

	public TextAttrDialog(Context context,Integer color, Integer size,onConfirmListener confirmListener)
	{
		super(context);
		mColor = color;
		mTSize = size;
		mConfirm = confirmListener;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testattrdialog);

		mTv = (TextView)findViewById(R.id.demo_text);
		mSize = (SeekBar) findViewById(R.id.text_size);
		mRed = (SeekBar) findViewById(R.id.text_red);
		mGreen = (SeekBar) findViewById(R.id.text_green);
		mBlue = (SeekBar) findViewById(R.id.text_blue);

		// The size bar runs 0 to 25, but onProgressChanged raises anything below 5 to 5. The
		// maxima are set before the listeners, as setMax reports progress 0 to a listener.
		mSize.setMax(25);
		mRed.setMax(255);
		mGreen.setMax(255);
		mBlue.setMax(255);

		mSize.setOnSeekBarChangeListener(this);
		mRed.setOnSeekBarChangeListener(this);
		mGreen.setOnSeekBarChangeListener(this);
		mBlue.setOnSeekBarChangeListener(this);

		// The listeners are already attached, so these calls run onProgressChanged for values that
		// move a bar, which sets the preview. For example, color 0xFF336699 puts red at 0x33 (51),
		// green at 0x66 (102) and blue at 0x99 (153).
		mSize.setProgress(mTSize);
		mRed.setProgress((mColor & 0xff0000)>>16);
		mGreen.setProgress((mColor & 0x00ff00)>>8);
		mBlue.setProgress((mColor & 0x0000ff));

		mOK = (Button)findViewById(R.id.attr_ok);
		mNO = (Button)findViewById(R.id.attr_no);

		mOK.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only this path reports values, so moving the bars and then pressing the other
				// button leaves the caller's text unchanged.
				mConfirm.setText(mColor,mTSize);
				dismiss();
			}
		});
		mNO.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser)
	{
		// One listener serves all four bars, so the bar is told apart by its view id.
		switch(seekBar.getId())
		{
		case R.id.text_size:
				if(progress <5)
				{
					progress = 5;
				}
				mTv.setTextSize(progress);
				mTSize = progress;
				break;
		case R.id.text_red:
				// Example: red progress 200 is 0xC8, and shifting gives 0x00C80000. The mask
				// clears the old red byte, then the OR puts in the new one. Progress is at most
				// 255, so the shifted value never reaches the top byte.
				progress<<=16;
				mColor = mColor & 0xff00ffff;
				mColor = mColor | progress;
				mTv.setTextColor(mColor);
				break;
		case R.id.text_green:
				progress<<=8;
				mColor = mColor & 0xffff00ff;
				mColor = mColor | progress;
				mTv.setTextColor(mColor);
				break;
		case R.id.text_blue:
				mColor = mColor & 0xffffff00;
				mColor = mColor | progress;
				mTv.setTextColor(mColor);
				break;
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		// The which value is compared with view ids. attr_ok dismisses, attr_no cancels, and any
		// other value does nothing.
		switch(which)
		{
		case R.id.attr_ok:
				dialog.dismiss();
				return;
		case R.id.attr_no:
				dialog.cancel();
				return;
		}

	}
	/**
	 * Receives the final color and size only when OK is pressed.
	 */
	public interface onConfirmListener
	{
		public void setText(int color,int size);
	}

}
