/*
 * Draws a bottom-aligned, horizontally centred row of 22-pixel page-indicator dots spaced 7 pixels
 * apart, one per page, with the current page using a different drawable. The owner sets the page
 * count and the zero-based current page, and onDraw reads both on its next pass.
 */
package com.cybozu.hrc.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.cybozu.hrc.R;

public class CircleView extends View {
 
	private int mtotPage;
	private int mcurrtPage;
    public CircleView(Context context) {
        super(context);
    }
    
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void setTotPage(int totPage){
    	mtotPage=totPage;
    }
    
    public void setCurrtPage(int currtPage){
    	// Stored one-based because onDraw counts dots from 1, so passing 0 highlights the first
    	// dot.
    	mcurrtPage=currtPage+1;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    	int w=22;
    	int h=22;
    	int space=7;
    	int left=canvas.getWidth()/2;
    	// shift left so the row of page indicators is centred horizontally
    	if(mtotPage%2==0){
    		// With 4 pages, num is 3 and left moves back 7+3+44=54, half of the 109-pixel row,
    		// rounded down.
    		int num = mtotPage/2+1;
    		left=left-(num-2)*space-space/2-(num-1)*w;
    	}else{
    		int num = mtotPage/2+1;
    		// With 3 pages, num is 2 and left moves back 7+22+11=40, exactly half the 80-pixel
    		// row; 11 is half a dot.
    		left=left-(num-1)*space-(num-1)*w-11;
    	}
		int top=canvas.getHeight()-h;
    	Bitmap bitmap; 
    	for(int i=1;i<=mtotPage;i++){
    		if(i==mcurrtPage){
    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feature_point_cur);
    		}else{
    			bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.feature_point);    			
    		}
    		Rect rect=new Rect();
    		rect.left = left;
    		rect.top = top;
    		rect.right = left+w;
    		rect.bottom = top+h;
    		canvas.drawBitmap(bitmap, null, rect, null);
    		left = left + space +w;
    	}
    }
}
