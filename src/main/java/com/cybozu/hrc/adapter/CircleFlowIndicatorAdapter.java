package com.cybozu.hrc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.cybozu.hrc.R;

/**
 * The help pages UseHelp pages through: one picture each; the last page also shows the button
 * that leaves the help (wired to UseHelp.startHRC in help_continer_view).
 */
public class CircleFlowIndicatorAdapter extends BaseAdapter {

	private static final int[] pages = { R.drawable.help_01, R.drawable.help_02,
			R.drawable.help_03, R.drawable.help_04, R.drawable.help_05 };

	private LayoutInflater mInflater;

	public CircleFlowIndicatorAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return pages.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View page = mInflater.inflate(R.layout.help_continer_view, parent, false);
		((ImageView) page.findViewById(R.id.help_pic)).setImageResource(pages[position]);
		page.findViewById(R.id.help_start).setVisibility(
				position == pages.length - 1 ? View.VISIBLE : View.GONE);
		return page;
	}
}
