package com.cybozu.hrc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Tapping an item opens ContentDialog with the item's position as its index. The list order must
 * therefore match that dialog's cases: 0 about, 1 disclaimer, 2 delete cache.
 */
public class MoreDialog extends Dialog {
	private ListView mList;
	private ArrayList<Map<String, Object>> mData;
	private SimpleAdapter mAdapter;
	public Context context;
	
	protected static final String TEXT = "more.text";
	protected static final String IMAGE = "more.image";

	public MoreDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(getContext().getText(R.string.more));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dialog);

		mData = new ArrayList<Map<String, Object>>();
		setData();
		mList = (ListView) findViewById(R.id.more_list);

		mAdapter = new SimpleAdapter(getContext(), mData, R.layout.more_item,
				new String[] { TEXT, IMAGE }, new int[] { R.id.more_text,
						R.id.more_image });
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// This dialog is dismissed first so that only the content dialog stays on screen.
				dismiss();
				new ContentDialog(getContext(), position).show();
			}
		});
	}

	/**
	 * Item order sets the positions passed to ContentDialog. IMAGE values are drawable resource
	 * ids that SimpleAdapter loads into the ImageView.
	 */
	private void setData() {
		Map<String, Object> temp = new HashMap<String, Object>();
		temp.put(IMAGE, R.drawable.hrc_about);
		temp.put(TEXT, getContext().getString(R.string.about));
		mData.add(temp);

		temp = new HashMap<String, Object>();
		temp.put(IMAGE,R.drawable.mzsm);
		temp.put(TEXT, getContext().getString(R.string.disclaimer));
		mData.add(temp);
		
		temp = new HashMap<String, Object>();
		temp.put(IMAGE,R.drawable.bin_closed);
		temp.put(TEXT, getContext().getString(R.string.delete_cache));
		mData.add(temp);

	}
}
