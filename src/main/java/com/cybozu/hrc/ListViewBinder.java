package com.cybozu.hrc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybozu.hrc.lazyList.ImageLoader;

/**
 * Picks how a row value is shown from the view type and the value type. Returning false lets
 * SimpleAdapter apply its default binding.
 */
public class ListViewBinder implements SimpleAdapter.ViewBinder {
	Context mContext;
	/**
	 * Static, so each new binder replaces the loader used everywhere.
	 */
	public static ImageLoader imageLoader;
	public ListViewBinder(Context context) {
		
		mContext = context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		boolean bind = false;
		if (view instanceof ImageView) {
			ImageView iv = ((ImageView) view);
			
			// A missing value gives user pictures the default icon and hides any other image.
			if (data == null) {
				if(iv.getId() == R.id.item_user_pic||iv.getId() == R.id.retweet_item_pic){
					iv.setImageResource(R.drawable.default_user_icon);
				} else{
					iv.setVisibility(View.GONE);
				}
				return true;
			} else if (data instanceof Bitmap) {

				// Visibility is restored because a recycled row may have been hidden by the null
				// branch.
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap((Bitmap) data);
				return true;
			} else if (data instanceof String) {
				iv.setTag(data);	
				// The literal string "null" is treated the same as an empty URL.
				if("null".equals(data.toString())||"".equals(data.toString())){
					iv.setImageResource(R.drawable.blank);
				}else{
					// The default icon shows until DisplayImage supplies the picture.
					iv.setImageResource(R.drawable.default_user_icon);
					imageLoader.DisplayImage((String)data, iv);
				}
				return true;
			} else if (data instanceof Boolean) {
				boolean show = (Boolean) data;
				if (show) {
					view.setVisibility(View.VISIBLE);
				} else {
					view.setVisibility(View.GONE);
				}
				return true;
			}

		}

		// A true value hides the button, so it shows only when the row has no image.
		if (view instanceof Button && data instanceof Boolean) {
			boolean haveImage = (Boolean) data;
			if (haveImage) {
				view.setVisibility(View.GONE);
			} else {
				view.setVisibility(View.VISIBLE);
			}
			return true;
		} else if (view instanceof Button && data instanceof Integer) {
			view.setTag(data);
			return true;
		} else if (view instanceof TextView) {
			if (data instanceof Integer) {
				int num = (Integer) data;

				// Integers only style the text. Returning true keeps SimpleAdapter from writing
				// the number itself.
				if (num > 0) {
					((TextView) view).setTextColor(0xffff6600);
					((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_DIP,
							16);
				} else {
					((TextView) view).setTextColor(Color.BLACK);
				}
			} else if (data instanceof String) {
				((TextView) view).setText((String) data);
			}

			return true;
		}

		// Every other view and value combination falls back to the default binding.
		return bind;
	}

}
