package com.cybozu.hrc;

import android.content.Context;
import android.view.View;
import android.widget.SimpleAdapter;

public class ListViewBinderProvince implements SimpleAdapter.ViewBinder {
	Context mContext;

	public ListViewBinderProvince(Context context) {
		mContext = context;
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		boolean bind = false;

		// Integer values, such as the province id, go into the view's tag rather than its text.
		// Other values get the default binding.
		if (data instanceof Integer) {
			view.setTag(data);
			bind = true;
		}
		return bind;
	}

}
