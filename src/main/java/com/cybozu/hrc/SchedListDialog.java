package com.cybozu.hrc;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.cybozu.hrc.activity.ScheduleView;
import com.cybozu.hrc.db.SchedDbAdapter;
import com.cybozu.hrc.utils.HuangManager;

import java.util.Map;

/**
 * Lists the schedules for one date, plus that date's nn, yi and ji fields from HuangManager.
 */
public class SchedListDialog extends Dialog {
	private TextView t_nn,t_yi,t_ji;
	private ListView l_list;
	private SchedDbAdapter mDb;
	private SimpleCursorAdapter cAdapter;
	private Cursor cCursor;
	private String date;

	public SchedListDialog(Context context, String date) {
    	super(context);
    	setTitle(R.string.list);
    	
    	mDb = new SchedDbAdapter(context);
    	this.date = date ;
	}
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedlistdialog);
        

        Map<String,Map<String,String>> huang = HuangManager.getInstance();
        t_nn = (TextView) findViewById(R.id.d_nn);
        t_yi = (TextView) findViewById(R.id.d_yi);
        t_ji = (TextView) findViewById(R.id.d_ji);
        l_list = (ListView) findViewById(R.id.d_list);
        
        // The database adapter is closed right after the query. The cursor is closed separately in
        // onStop.
        cCursor = mDb.open().fetchSchedByDate(date);
        mDb.close();
        // SimpleCursorAdapter needs an "_id" column in the cursor, and the click handler reads it
        // as the schedule id.
        cAdapter = new SimpleCursorAdapter(getContext(),R.layout.schedlistdialog_item,  
        		cCursor,new String[]{"sched_start_date","sched_title"},  
        		new int[] { R.id.sched_dialog_date, R.id.sched_dialog_title });
        l_list.setAdapter(cAdapter);
        l_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
            	// Because the adapter is unfiltered, the list position equals the cursor row.
            	cCursor.moveToPosition(position);
        		int schId = cCursor.getInt(cCursor.getColumnIndex("_id"));
        		moveToSchView(schId);
            }
        });
        
        // The date string must match HuangManager's keys. With no entry, the three views keep
        // their layout text.
        if(huang.get(date)!=null){
	        t_nn.setText(huang.get(date).get("nn"));
	        t_yi.setText(huang.get(date).get("yi"));
	        t_ji.setText(huang.get(date).get("ji"));
        }
    }
    
    @Override
    public void onStop(){
        cCursor.close();
    }
    
    /**
     * Closes this dialog, then opens ScheduleView with the id in the "sche_id" extra.
     */
    private void moveToSchView(int schId){
    	dismiss();
    	Intent i = new Intent(getContext(),ScheduleView.class);
    	Bundle b = new Bundle();
    	b.putInt("sche_id", schId);
    	i.putExtras(b);
    	getContext().startActivity(i);
    }

}
