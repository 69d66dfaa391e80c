/*
 * Runs a check-in screen: the user types a message against a 140-unit counter, picks an option
 * from a popup, can attach a camera or gallery photo, and sends it. Option names and tags live in
 * the CheckInOptionManagerNew instance; onResume either reuses them or fetches them with
 * LoadOptData, and notifyOptData rebuilds the popup from them. On a confirmed send, setContent
 * builds the JSON text on the UI thread and a worker thread then calls checkIn. The worker reports
 * through errorCode and a Handler message back on the UI thread. That handler either shows an
 * error and keeps the screen, or clears the form and finishes.
 */
package com.cybozu.hrc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import biz.source_code.base64Coder.Base64Coder;

import com.cybozu.hrc.R;
import com.cybozu.hrc.api.Api;
import com.cybozu.hrc.api.QQApi;
import com.cybozu.hrc.api.SinaApi;
import com.cybozu.hrc.utils.CheckInOptionManagerNew;
import com.cybozu.hrc.utils.CheckInTDialog;
import com.cybozu.hrc.utils.Const;
import com.cybozu.hrc.utils.custompopupwindow.ActionItem;
import com.cybozu.hrc.utils.custompopupwindow.QuickAction;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class SceneCheckIn extends BaseActivityNew{
	
	
	public static final int ACTIVITY_GET_IMAGE = 0;
    public static final String MIME_TYPE_IMAGE_JPEG = "image/jpeg";
    
	/**
	 * Static, so it is shared by every instance of this screen: the help dialog is shown on the
	 * first onCreate only, for as long as the class stays loaded.
	 */
	private static boolean isfirst = true;
	private QuickAction quickAction;
	/**
	 * Replaced on each confirmed send; the worker thread of that send posts message 0 to it.
	 */
	protected Handler mHandler;
	private EditText mCheckInMsg;
	private TextView mCheckInOptName;
	private LinearLayout mCheckInSendPro;
	private TextView mCheckInMsgLsatWord;
	private ImageView mCheckInImg;
	private ImageView mCheckInImgBtn;
	private ImageView mDelectPicImg;
	private SharedPreferences mmSettings;
	/**
	 * Static, so the camera's output file is still known when the result arrives. onActivityResult
	 * uses it only when the result intent carries no URI.
	 */
	public static Uri imageUri = null;
	private CheckInOptionManagerNew checkOptManager = null;
	private Bitmap mBitmap = null;
	/**
	 * checkIn attaches a picture only when both this and mBitmap are non-null.
	 */
	private Uri originalUri = null;
	/**
	 * Tag of the chosen option, sent as sceneSubId; it stays 0 until the user picks one.
	 */
	private int checkinSelection = 0;
	/**
	 * Written by the worker thread and read by the handler; 0 means the send succeeded.
	 */
	private int errorCode = 0;
	/**
	 * JSON text from setContent, read by checkIn on the worker thread.
	 */
	private String checkInInfo;
	/*opt icon array*/
	private int[] checkinOptImg = { R.drawable.hi,
									R.drawable.selectcheckin_1,
									R.drawable.selectcheckin_2,
									R.drawable.selectcheckin_3,
									R.drawable.selectcheckin_4,
									R.drawable.selectcheckin_5,
									R.drawable.selectcheckin_6,
									R.drawable.selectcheckin_7,
									R.drawable.selectcheckin_8,
									R.drawable.selectcheckin_9,
									R.drawable.selectcheckin_10};
	
	/**
	 * GBK byte length halved with integer division. For example "ab" gives 2/2 = 1 and a two-byte
	 * character gives 1, so the counter shows 139 in both cases.
	 */
	private int MsgSize = 0;
	private TextWatcher watcher = new TextWatcher() {

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				// If GBK encoding fails, MsgSize keeps its previous value.
				MsgSize = s.toString().getBytes("gbk").length / 2;
			} catch (Exception e) {
			}
			// The counter is 140 - MsgSize and goes negative once the text passes 140 units.
			if (s.toString().getBytes().length > 0) {
				mCheckInMsgLsatWord.setText(Integer.toString(140 - MsgSize));
			} else {
				mCheckInMsgLsatWord.setText("140");
			}
		}

		public void afterTextChanged(Editable s) {

		}
	};
	
	/**
	 * Shows the dialog first, then stretches its window to the display's full width and height.
	 */
	public void showTDialog(){
		CheckInTDialog cdialog = new CheckInTDialog(this,R.style.leisuredialog);
		cdialog.setCanceledOnTouchOutside(true);
		cdialog.show();
		WindowManager windowManager = getWindowManager(); 
		Display display = windowManager.getDefaultDisplay(); 
		WindowManager.LayoutParams params = cdialog.getWindow().getAttributes(); 		
		params.height = display.getHeight(); 
		params.width = display.getWidth();
		cdialog.getWindow().setAttributes(params);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scene_checkin_selection);
		/*opt_setting*/
		setCheckinOptSetting();
		
		checkOptManager = CheckInOptionManagerNew.getInstance();
		mCheckInOptName = (TextView) findViewById(R.id.scene_checkin_optname);
		
		mCheckInMsg = (EditText) findViewById(R.id.scene_checkin_detailMsg);
		mCheckInMsg.addTextChangedListener(watcher);
		
		mCheckInMsgLsatWord = (TextView) findViewById(R.id.scene_checkin_lastword);
		mCheckInImg = (ImageView) findViewById(R.id.checkin_msg_img);
		
		mCheckInSendPro = (LinearLayout) findViewById(R.id.scene_checkin_send_progress);		
		mCheckInImgBtn = (ImageView) findViewById(R.id.checkin_select_show_pic); 
		mDelectPicImg = (ImageView) findViewById(R.id.checkin_delect);
		if(isfirst){
			showTDialog();
			isfirst = false;
		}
	}

	/**
	 * The listener reads checkOptManager only on a click, so it can be registered before onCreate
	 * assigns that field. Items are numbered from 1, so actionId 3 reads Opt_name[2] and
	 * Opt_tag[2].
	 */
	private void setCheckinOptSetting() {
		quickAction = new QuickAction(this, 0);
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
			public void onItemClick(QuickAction source, int pos,int actionId) {
				mCheckInOptName.setText(checkOptManager.Opt_name.get((actionId - 1)));
				// The tag must be numeric; otherwise Integer.valueOf throws NumberFormatException.
				checkinSelection = Integer.valueOf(checkOptManager.Opt_tag.get(actionId - 1));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		compareLoginTime();

		// Both lists must be non-empty for reuse. Otherwise both are cleared, so a half-filled
		// pair is never shown, and they are loaded again in the background.
		if (checkOptManager.Opt_name.size() > 0
				&& checkOptManager.Opt_tag.size() > 0) {
			notifyOptData();
		} else {
			checkOptManager.Opt_name.clear();
			checkOptManager.Opt_tag.clear();
			new LoadOptData().execute();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the soft keyboard so it does not stay open over the next screen.
		imm.hideSoftInputFromWindow(mCheckInMsg.getWindowToken(), 0);
	}
	@Override
	protected void doRefresh() {

	}

	public void DelectMsgImg(View v) throws Exception {
		// originalUri is left set, but checkIn needs mBitmap too, so the next send goes out as
		// text only.
		mBitmap = null ;
		mCheckInImg.setImageDrawable(getResources().getDrawable(R.drawable.help_01));
	}
	

	/**
	 * The photo is written to /sdcard/HRC/<millis>.jpg. The camera result goes through the same
	 * ACTIVITY_GET_IMAGE branch as a picked image.
	 */
	public void BtnCamera(View v) throws Exception {
		String filename = System.currentTimeMillis()+".jpg";
		imageUri = Uri.fromFile(new File("/sdcard/HRC",filename));
        // EXTRA_OUTPUT makes the camera write the full image to imageUri instead of returning it
        // in the intent.
        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); 
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, ACTIVITY_GET_IMAGE);     
	}
	
	public void BtnSelectPic(View v) throws Exception {
		// pick a JPEG image from a content provider
		Intent getImage = new Intent("android.intent.action.GET_CONTENT");
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to JPEG content.
        getImage.setType(MIME_TYPE_IMAGE_JPEG);
    	startActivityForResult(getImage, ACTIVITY_GET_IMAGE);
	}
	
	public void BtnSelectOpt(View v) throws Exception {
		quickAction.show(v);
	}
	
	/**
	 * Toggles the image and its delete button together and swaps the toggle icon to match.
	 */
	public void showPic(View v) throws Exception {
		if(mCheckInImg.getVisibility() == View.GONE){
			mDelectPicImg.setVisibility(View.VISIBLE);
			mCheckInImg.setVisibility(View.VISIBLE);
			mCheckInImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.close_show_pic));
		}else{
			mCheckInImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.selectpic));
			mDelectPicImg.setVisibility(View.GONE);
			mCheckInImg.setVisibility(View.GONE);
		}
	}
	
	
	public void toBack(View v) {
		finish();
	}
	
	/*finish checkin*/
	public void checkinFinish(){
		mCheckInMsg.clearFocus();
		mCheckInMsg.setText("");
		mBitmap = null ;
		mCheckInImg.setImageDrawable(getResources().getDrawable(R.drawable.help_01));
		// Sets the static flag on SceneMeeting before closing.
		SceneMeeting.checkResult = true; 
		finish();
	}
	
	/**
	 * Checks run in order: empty text, then no active network, then a Yes/NO confirmation. Text
	 * made only of spaces passes the length check.
	 */
	public void checkinSend(View v) throws Exception {
		ConnectivityManager mConManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (mCheckInMsg.getText().toString().length() <= 0) {
			Toast.makeText(this, getText(R.string.cannot_null_info), Toast.LENGTH_LONG)
					.show();// 显示具体明细不能为空的提示
		} else if (mConManager.getActiveNetworkInfo() == null) {
			Toast.makeText(this, getText(R.string.network_fail), Toast.LENGTH_LONG)
					.show();// 显示网络连接的提示
		} else {
			AlertDialog.Builder mBuilder = new AlertDialog.Builder(this);

			mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
			mBuilder.setTitle(R.string.checkIn);
			mBuilder.setMessage(R.string.is_send_checkininfo);
			mBuilder.setPositiveButton("Yes",
					new DialogInterface.OnClickListener() {
		
						public void onClick(DialogInterface dialog, int which) {
							// The progress bar is shown before setContent. A JSONException there
							// is only printed, and the send still goes ahead.
							mCheckInSendPro.setVisibility(View.VISIBLE);
								try {
									setContent(); 
								} catch (JSONException e) {
		
									e.printStackTrace();
								}
								// clear the result of a previous attempt
								errorCode = 0;
								// The network call runs off the UI thread, started once this
								// send's handler is set. Message 0 is sent whether checkIn
								// returns or throws. A false result sets errorCode -6 and a
								// throw -2.
								Thread send = new Thread() {
									public void run() {
										try {
											checkIn();
										} catch (Exception e) {
											errorCode = Const.ERR_NETWORK;
										}
										mHandler.sendEmptyMessage(0);
									}
		
								};
								// Created here on the UI thread, so handleMessage runs on it and
								// can update views and show toasts.
								mHandler = new Handler() {
									public void handleMessage(Message msg) {
										// -6 means the API returned false and -2 that the call
										// failed. The screen stays open so the user can edit and
										// resend. Any other value finishes the screen.
										if (errorCode == Const.ERR_SAME_MESSAGE) {
											Toast.makeText(SceneCheckIn.this,getText(R.string.duplicate_msg),
													Toast.LENGTH_SHORT).show();
										} else if (errorCode == Const.ERR_NETWORK) {
											Toast.makeText(SceneCheckIn.this,getText(R.string.network_fail),
													Toast.LENGTH_SHORT).show();
										} else {
											checkinFinish();
											Toast.makeText(SceneCheckIn.this, getText(R.string.success),Toast.LENGTH_SHORT).show();
										}											
										// Hidden and location saved for every outcome, error or
										// success.
										mCheckInSendPro.setVisibility(View.GONE);
										saveGPSLocation();
									}
								};
								send.start();
						}
					});
			mBuilder.setNegativeButton("NO",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}).show();
		}
}
		

	
	/**
	 * Each tap rotates the bitmap 90 degrees and replaces mBitmap, so width and height swap:
	 * 400x300 becomes 300x400. With no bitmap it does nothing.
	 */
	public void chkinImage(View v){
		if(mBitmap!=null){
			Matrix m = new Matrix();
			m.reset();
			m.setRotate(90);
			mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(),
					mBitmap.getHeight(), m, true);
			mCheckInImg.setImageBitmap(mBitmap);
		}
	}
	/**
	 * Runs on the worker thread. Any exception, including a failed image encode, reaches the
	 * thread's catch and becomes a network error. A picture is halved in each dimension, so
	 * 800x600 is sent as 400x300. It is JPEG-compressed at quality 100 and Base64-encoded into the
	 * request.
	 */
	private void checkIn() throws Exception {

			Api api;
			// The value "1" selects SinaApi; any other value selects QQApi.
			if (loginWeiboType.equals("1")) {
				api = new SinaApi();
			} else {
				api = new QQApi();
			}
			boolean result;
			ByteArrayOutputStream baos  = new ByteArrayOutputStream();
			if(originalUri == null || mBitmap == null){
				result = api.checkIn(mToken, mTokenAccess, checkInInfo);
			}else{
				Bitmap scaled = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth()/2 , mBitmap.getHeight()/2 , true);
				scaled.compress(Bitmap.CompressFormat.JPEG, 100, baos);
				String mEcode = String.valueOf(Base64Coder.encode(baos.toByteArray()));
				result = api.checkInPic(mToken, mTokenAccess, checkInInfo, mEcode);
			}
			// A false result from either API call is treated as a duplicate message.
			if (!result) {
				errorCode = Const.ERR_SAME_MESSAGE;
			}
	}
	
	/**
	 * Builds the request body from the current UI state. sceneId is always 1 and client_type
	 * always "1"; version_type comes from a string resource.
	 */
	private void setContent() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("sceneId", 1);
		o.put("sceneSubId", checkinSelection);
		o.put("detailMsg", mCheckInMsg.getText().toString());
		o.put("gpsLocation", mGpsLocation);
		o.put("version_type",getResources().getString(R.string.vip_type));
		o.put("client_type", "1");
		checkInInfo = o.toString();
	}

	private void saveGPSLocation(){
		// The key is prefixed with mToken, so each token keeps its own saved location in this
		// preference file.
		mmSettings = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
		SharedPreferences.Editor editor = mmSettings.edit();
		editor.putString(mToken + "settings.location",mGpsLocation);
		editor.commit();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i("rewult","resu");
		// Cancelled or failed results leave the current image untouched. On success the old bitmap
		// is recycled before the new decode, and a pick that can't be read drops the picture.
		if (resultCode == Activity.RESULT_OK) {
			if(mBitmap != null )mBitmap.recycle();
			if (requestCode == ACTIVITY_GET_IMAGE) {
				
				try {
					// A URI in the result intent wins over imageUri, which is the fallback. If
					// both are null, openInputStream fails, the catch runs and the picture is
					// dropped.
					originalUri = imageUri;
		            if (originalUri == null) {  
		                originalUri = data.getData();  
		            } else  
		                if (originalUri != null && data != null) {  
		                    originalUri = data.getData();  
		                    if (originalUri == null) {  
		                        originalUri = imageUri;  
		                    }  
		                }  
		            ContentResolver resolver = getContentResolver();
		            InputStream instream = resolver.openInputStream(originalUri);
		            BitmapFactory.Options options = new BitmapFactory.Options();
		            // A sample size above 1 makes the decoder return a smaller bitmap, which keeps
		            // memory use down.
		            options.inSampleSize = 3;
		            mBitmap = BitmapFactory.decodeStream(instream, null, options);
		            instream.close();
		            // Leaves the views in the same state as the open branch of showPic.
		            mCheckInImg.setImageBitmap(mBitmap);
					mCheckInImg.setVisibility(View.VISIBLE);
					mDelectPicImg.setVisibility(View.VISIBLE);
					mCheckInImgBtn.setImageDrawable(getResources().getDrawable(R.drawable.close_show_pic));
		        } catch (Exception e) {
		            System.out.println(e.getMessage());
		            mBitmap = null;
		            mCheckInImg.setImageDrawable(getResources().getDrawable(R.drawable.help_01));
		        } 
			}
		}
	}
	
	
	/* change opt name display */
	public void notifyOptData() {
		// Rebuilds only when the last load succeeded. A network error shows a toast, and any other
		// error value shows nothing.
		if (checkOptManager.error == 0) {
			// Resets the popup's items, track views and insert positions so a reload does not
			// append duplicates.
			quickAction.actionItems.clear();
			quickAction.mTrack.removeAllViews();
			quickAction.mChildPos = 0;
			quickAction.mInsertPos = 0;
			for (int i = 0; i < checkOptManager.Opt_name.size(); i++) {
				// Ids start at 1 to match actionId - 1 in the click listener. Icons cycle through
				// the 11-entry array, so the 12th option (i = 11) reuses the first icon.
				ActionItem aitem = new ActionItem(i + 1,
						checkOptManager.Opt_name.get(i), getResources()
								.getDrawable(
										checkinOptImg[(i)
												% checkinOptImg.length]));
				quickAction.addActionItem(aitem);
			}
		} else if (checkOptManager.error == Const.ERR_NETWORK) {
			Toast.makeText(this, getText(R.string.check_opt_neterror),
					Toast.LENGTH_SHORT).show();
		}
	}
	
	
	/**
	 * Runs the load off the UI thread. onPostExecute ignores the returned value; notifyOptData
	 * reads the manager's error field itself.
	 */
	protected class LoadOptData extends AsyncTask<Integer, Integer, Integer> {
		@Override
		protected Integer doInBackground(Integer... params) {
			checkOptManager.loadCheckInOpt(checkOptManager);

			return checkOptManager.error;
		}

		@Override
		protected void onPostExecute(Integer result) {
			notifyOptData();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, Const.Menu_readOptData, 5, getText(R.string.reload_opt)).setIcon(
				R.drawable.sync);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		switch (item.getItemId()) {
		case Const.Menu_readOptData:
			// Clears both lists first, as onResume does on its reload path, so the fetch refills
			// them from empty.
			checkOptManager.Opt_name.clear();
			checkOptManager.Opt_tag.clear();
			new LoadOptData().execute();
			break;
		}
		return false;
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event closes the screen; held-key repeats are ignored here.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&& event.getRepeatCount() == 0) {
			this.finish();
		}
		return false;
	}


}
