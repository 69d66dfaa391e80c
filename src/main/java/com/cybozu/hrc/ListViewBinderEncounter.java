package com.cybozu.hrc;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import com.cybozu.hrc.utils.PictureManager;

/**
 * Pictures load through PictureManager. A missing image shows the default user icon instead of
 * being hidden.
 */
public class ListViewBinderEncounter implements SimpleAdapter.ViewBinder {
	private Context mContext;

	public ListViewBinderEncounter(Context context) {
		mContext = context;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		boolean bind = false;
		if (view instanceof ImageView) {
			ImageView iv = ((ImageView) view);
			// Both branches set the default icon, so a null value always shows it.
			if (data == null) {
				if(iv.getId() == R.id.item_user_pic||iv.getId() == R.id.retweet_item_pic){
					iv.setImageResource(R.drawable.default_user_icon);
				} else{
					iv.setImageResource(R.drawable.default_user_icon);
				}
				return true;
			} else if (data instanceof Bitmap) {
				iv.setVisibility(View.VISIBLE);
				iv.setImageBitmap((Bitmap) data);
				return true;
			} else if (data instanceof String) {
				// The literal string "null" is treated as no picture.
				if("null".equals(data.toString())||"".equals(data.toString())){
					iv.setImageResource(R.drawable.default_user_icon);
				} else{
					PictureManager.getDrawableLazy(data.toString(), mContext,iv);
				}				
				return true;
			}

		}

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
		}
		// Booleans on ImageViews and all TextViews reach this point and get the default binding.
		return bind;

	}

}
