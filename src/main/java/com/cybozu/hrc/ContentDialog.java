package com.cybozu.hrc;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * Title and body are chosen by an index from 0 to 3. Indexes 0 to 2 match the item positions in
 * MoreDialog.
 */
public class ContentDialog extends Dialog {
	private TextView tv;
	private int index = 0;
	private String[] dir;

	public ContentDialog(Context context, int index) {
		super(context);
		this.index = index;
		switch (index) {
		case 0:
			setTitle(getContext().getText(R.string.more));
			break;
		case 1:
			setTitle(getContext().getText(R.string.disclaimer));
			break;
		case 2:
			setTitle(getContext().getText(R.string.delete_cache));
			break;
		case 3:
			setTitle(getContext().getText(R.string.show_version));
			break;
		default:
			setTitle(getContext().getText(R.string.delete_cache));
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_dialog);

		tv = (TextView) findViewById(R.id.content_text);
		switch (index) {
		case 0:
			tv.setText(R.string.about_content);
			break;
		case 1:
			tv.setText(R.string.disclaimer_content);
			break;
		case 2:
			// Simply opening this dialog deletes every app-private file except huangli.ser, which
			// is the only file kept across a cache clear.
			dir = getContext().fileList();
			for (int i = 0; i < dir.length; i++) {
				if (!dir[i].equals("huangli.ser")) {
					getContext().deleteFile(dir[i]); // delete the cache files
				}
			}
			tv.setText(R.string.delete_done);
			break;
		case 3:
			tv.setText(R.string.app_version_name);
			break;
		// Any other index deletes the same files but leaves the body text as the layout defines
		// it.
		default:
			dir = getContext().fileList();
			for (int i = 0; i < dir.length; i++) {
				if (!dir[i].equals("huangli.ser")) {
					getContext().deleteFile(dir[i]); // delete the cache files
				}
			}
			break;
		}
	}

	@Override
	protected void onStop() {
		Log.d("dialog.stop", "========");
	}
}
