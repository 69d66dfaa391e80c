package com.cybozu.hrc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Base of the list screens whose rows open a post with its replies (Retweet).
 */
public abstract class WeiboInfoActivity extends BaseActivityNew {

	protected int mError = 0;

	/**
	 * Row number of the row whose button was pressed.
	 */
	protected int mSelected = -1;

	/**
	 * The rows' retweet button: ListViewBinder put the row number in its tag.
	 */
	public void retweetClickHandler(View v) {
		mSelected = (Integer) v.getTag();
		Intent intent = new Intent(this, Retweet.class);
		intent.putExtras(setRetweetBundle(mSelected));
		startActivity(intent);
	}

	protected abstract Bundle setRetweetBundle(int position);

	protected abstract void msgClickHandler(View v);
}
