/*
 * Draws the bitmap given to SetBitmapImage stretched over the view's whole canvas. SetBitmapImage
 * does not request a redraw, so a new image appears at the next draw.
 */
package com.cybozu.hrc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ChangePicToScreen extends View {
	private Bitmap mBmp;
	
	public ChangePicToScreen(Context context) {
		super(context);
	}

	public ChangePicToScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void SetBitmapImage(Bitmap bmp)
	{
		mBmp = bmp;
	}
	
	@Override
    protected void onDraw(Canvas canvas){
		super.onDraw(canvas);        
		
		int width = canvas.getWidth(); 
        int height = canvas.getHeight();         
        Rect rect = new Rect();  
		rect.left = 0;
	    rect.top = 0;
	    rect.right = width;
	    rect.bottom = height;	    
	    // A null source rect takes the whole bitmap and scales it to fill the width and height
	    // without keeping its aspect ratio. A bitmap must be set before the first draw.
	    canvas.drawBitmap(mBmp, null, rect, null);
    }
}
