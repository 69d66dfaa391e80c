package com.cybozu.hrc.utils;

import android.view.View;

/**
 * A view that shows where a ViewFlow stands: it is told of each page switch and each scroll.
 */
public interface FlowIndicator {

	/** The page at the given adapter position has become the current one. */
	void onSwitched(View view, int position);

	/** Called when the indicator is attached to the ViewFlow it follows. */
	void setViewFlow(ViewFlow view);

	/**
	 * The ViewFlow scrolled; h and oldh count from the left edge of its first page.
	 */
	void onScrolled(int h, int v, int oldh, int oldv);
}
