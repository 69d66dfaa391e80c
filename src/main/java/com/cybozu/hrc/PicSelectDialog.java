package com.cybozu.hrc;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cybozu.hrc.activity.PictureEdit;
import com.cybozu.hrc.activity.SceneCheckIn;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Offers three picture sources. Every choice starts an activity for result with
 * ACTIVITY_GET_IMAGE, so the host must be an Activity, because context is cast to one.
 */
public class PicSelectDialog extends Dialog {
    public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
    public static final String KEY_FILE_NAME = "name";
    public static final String KEY_FILE_TYPE = "type";
    public static final String KEY_FILE_URL = "url";
    public static final String KEY_FILE_BITS = "bits";
    public static final String KEY_FILE_OVERWRITE = "overwrite";
	private ListView mList;
	private ArrayList<Map<String, Object>> mData;
	private SimpleAdapter mAdapter;
	private TextView mText;
	public Context context;
	public static final int ACTIVITY_GET_IMAGE = 0;
	
	protected static final String TEXT = "more.text";
	protected static final String IMAGE = "more.image";

	public PicSelectDialog(Context context) {
		super(context);
		this.context = context;
		setTitle(getContext().getText(R.string.checkin_pic));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_dialog);

		mData = new ArrayList<Map<String, Object>>();
		setData();
		mList = (ListView) findViewById(R.id.more_list);
		mText = (TextView) findViewById(R.id.more_infotext);

		mAdapter = new SimpleAdapter(getContext(), mData, R.layout.more_item,
				new String[] { TEXT, IMAGE }, new int[] { R.id.more_text,
						R.id.more_image });
		mList.setAdapter(mAdapter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dismiss();
				// Positions follow setData's order: 0 is the camera, 1 is the gallery and 2 is the
				// editor.
				if(position == 1){
					// The pick is limited to JPEG. CATEGORY_OPENABLE asks only for content that
					// can be opened as a stream.
					Intent getImage = new Intent(Intent.ACTION_GET_CONTENT);
					getImage.addCategory(Intent.CATEGORY_OPENABLE);
					getImage.setType(MIME_TYPE_IMAGE_JPEG);
					((Activity)context).startActivityForResult(getImage, ACTIVITY_GET_IMAGE);
				} else if(position == 0){
          //use the current time as the filename
				    String filename = String.valueOf(System.currentTimeMillis()) + ".jpg";   
				    //store the image into /sdcard/HRC directory (folder)
				     SceneCheckIn.imageUri = Uri.fromFile(new File("/sdcard/HRC", filename));
				     // With EXTRA_OUTPUT set, the camera writes the photo to this URI. The URI is
				     // kept in a static on SceneCheckIn so it outlives this dialog. The file name
				     // is a millisecond timestamp, such as 1234567890123.jpg.
				     Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); 				     
				     intent.putExtra(MediaStore.EXTRA_OUTPUT, SceneCheckIn.imageUri);
				     ((Activity)context).startActivityForResult(intent, ACTIVITY_GET_IMAGE);
				} else{
				    // The editor reports back under the same request code as the camera and the
				    // gallery.
				    Intent i = new Intent(context,PictureEdit.class);
		        ((Activity)context).startActivityForResult(i, ACTIVITY_GET_IMAGE);
				}
			}
		});
		mText.setText(context.getText(R.string.pic_more_info));
	}

	/**
	 * The order of the entries here defines the positions checked in onItemClick.
	 */
	private void setData() {
	    
	      Map<String, Object> temp = new HashMap<String, Object>();
		temp = new HashMap<String, Object>();
		temp.put(IMAGE,R.drawable.camera);
		temp.put(TEXT, context.getText(R.string.from_camera));
		mData.add(temp);
		
		temp = new HashMap<String, Object>();
		temp.put(IMAGE, R.drawable.photo);
		temp.put(TEXT, context.getText(R.string.from_pic));
		mData.add(temp);
		
		temp = new HashMap<String, Object>();
		temp.put(IMAGE,R.drawable.picture_edit);
		temp.put(TEXT, context.getText(R.string.from_edit));
		mData.add(temp);

	}
}
