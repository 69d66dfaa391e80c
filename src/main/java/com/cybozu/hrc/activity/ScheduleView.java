/*
 * Shows one schedule entry, read from the local database by the sche_id extra, and lets its
 * creator open it in ScheduleAdd for editing. onCreate fetches the row, binds the views, fills
 * them in showSchedule and then sets the modify button's visibility in canModify. Most fields fall
 * back to blank text when a column read throws. The modify button passes the whole row as a
 * ScheduleBean and closes this screen.
 */
package com.cybozu.hrc.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.bean.json.ScheduleBean;
import com.cybozu.hrc.db.SchedDbAdapter;
import com.cybozu.hrc.utils.AreaManager;
import com.cybozu.hrc.utils.CategoryManager;
import com.cybozu.hrc.utils.DateUtils;

import java.text.ParseException;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleView extends BaseActivityNew implements View.OnClickListener{

	private int mScheId;
	private TextView tvScheTitle;
	private TextView tvScheStartDate;
	private TextView tvScheParticipant;
	private TextView tvScheContent;
	private TextView tvScheAddress;
	private TextView tvScheCategory;
	private TextView tvScheArea;
	private TextView tvScheExpose;
	private Cursor mCursor;
	
	private String[] category;
	private Button btnModify;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheduleview);
		
		category = CategoryManager.getInstance();		
		SchedDbAdapter Db = new SchedDbAdapter(this);
		mScheId = getIntent().getExtras().getInt("sche_id");
		mCursor = Db.open().fetchSched(mScheId);
		Db.close();
		
		// startManagingCursor ties the fetched cursor to this activity's lifecycle.
		startManagingCursor(mCursor);
		getViews();
		showSchedule();
		btnModify.setOnClickListener(this);
		canModify();
	}
	
	private void canModify(){
		try{
			String creatorId =mCursor.getString(mCursor.getColumnIndex("sched_reg"));
			// Only the creator keeps the button visible. A different id hides it, and so does any
			// exception, such as a null creator value.
			if(!creatorId.equals(mHrcId)){
				btnModify.setVisibility(View.INVISIBLE);
			}
		}catch(Exception e){
			btnModify.setVisibility(View.INVISIBLE);
		}
	}
	
	public void onClick(View v){
		switch(v.getId()){
	    case R.id.sche_btn_modify:
	    	// The bean is built from the cursor's current row, the same row showSchedule
	    	// displayed. finish then closes this screen.
	    	ScheduleBean bean = new ScheduleBean(mCursor);
	    	Intent intent = new Intent(ScheduleView.this,ScheduleAdd.class);
	    	intent.putExtra("type", "modify");
	    	intent.putExtra("scheDetail", bean);
			startActivity(intent);
			finish();
			break;
		}
	}
	private void getViews(){
		tvScheStartDate = (TextView)findViewById(R.id.tvScheStartDate);
		tvScheParticipant = (TextView)findViewById(R.id.tvScheParticipant);
		tvScheContent = (TextView)findViewById(R.id.tvScheContent);
		tvScheAddress = (TextView)findViewById(R.id.tvScheAddress);
		tvScheCategory = (TextView)findViewById(R.id.tvScheCategory);
		tvScheArea = (TextView)findViewById(R.id.tvScheArea);
		tvScheTitle = (TextView)findViewById(R.id.tvScheTitle);
		btnModify = (Button)findViewById(R.id.sche_btn_modify);
		tvScheExpose = (TextView)findViewById(R.id.tvScheExpose);
	}
	private void showSchedule(){
		try{
		tvScheTitle.setText(mCursor.getString(mCursor.getColumnIndex("sched_title")));
		}catch(Exception e){
			tvScheTitle.setText("");
		}
		try{
		tvScheContent.setText(mCursor.getString(mCursor.getColumnIndex("sched_memo")));
		}catch(Exception e){
			tvScheContent.setText("");
		}
		try{
		tvScheAddress.setText(mCursor.getString(mCursor.getColumnIndex("sched_site")));
		}catch(Exception e){
			tvScheAddress.setText("");
		}		
		// sched_category is 1-based. Values 1 to 14 map to category[0] to category[13], so 1 shows
		// category[0], and any other value shows blank.
		int index = Integer.valueOf(mCursor.getString(mCursor.getColumnIndex("sched_category"))).intValue();
		index--;
		if(index<category.length&&index>=0){
			tvScheCategory.setText(category[index]);
		}else{
			tvScheCategory.setText("");
		}
		
		try{
			// Each date is parsed and formatted again with the same pattern, so both show in one
			// format. On a ParseException only the toast appears and the date line is not set.
			String startTime = DateUtils.date2Str(DateUtils.str2Date(mCursor.getString(mCursor.getColumnIndex("sched_start_date")),"yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm");
			String endTime = DateUtils.date2Str(DateUtils.str2Date(mCursor.getString(mCursor.getColumnIndex("sched_end_date")),"yyyy-MM-dd HH:mm"),"yyyy-MM-dd HH:mm");
			tvScheStartDate.setText(startTime+" -- "+endTime);
		}catch(ParseException e){
			Toast.makeText(ScheduleView.this, getText(R.string.error_time_format), Toast.LENGTH_LONG).show();
		}
		
		AreaManager.loadInstance(this);
		int pid = mCursor.getInt(mCursor.getColumnIndex("province_id"));
		int cid = mCursor.getInt(mCursor.getColumnIndex("city_id"));
		String Province="";
		String City="";
		// A province id of 0 leaves both names blank. Otherwise each name is used only when its
		// map lookup returns one, with the city looked up by province id and then city id.
		if(pid!=0){
				if(AreaManager.getProvince().get(pid)!=null)Province=AreaManager.getProvince().get(pid);
				if(AreaManager.getCity().get(pid).get(cid)!=null)City=AreaManager.getCity().get(pid).get(cid);
			}
		tvScheArea.setText(Province+"  "+City);
		
		String participant = "";	
		// The column holds a JSON object whose values are joined with ", ". For example, two
		// values "a" and "b" give "a, b, ", with the trailing separator kept.
		String jsonString = mCursor.getString(mCursor.getColumnIndex("sched_participant_id"));		
		if(jsonString!=null)
			try {				
				JSONObject json = new JSONObject(jsonString);
				Iterator<?> it = json.keys();
				while(it.hasNext()){
					participant += json.getString((String)it.next()) + ", ";
				}
			} catch (JSONException e) {
				// This blank text is overwritten just below by whatever values were joined before
				// the error.
				tvScheParticipant.setText("");
			}
		tvScheParticipant.setText(participant);
		
		try{
		String publicFlag = mCursor.getString(mCursor.getColumnIndex("sched_public_flag"));
		// Flag "2" shows the exposed label and any other value the not-exposed one; a null flag
		// throws and leaves the text blank.
		tvScheExpose.setText(publicFlag.equals("2")?getText(R.string.sche_const_expose):getText(R.string.sche_const_notexpose));
		}catch(Exception e){
			tvScheExpose.setText("");
		}
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void toBack(View v){
		finish();
	}
	
	@Override
	protected void doRefresh() {
		
	}
}
