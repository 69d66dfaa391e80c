/*
 * Backs the "more" screen, whose public methods taking a View act as click handlers. They open the
 * settings, friend weibo and official weibo screens, show content dialogs, clear cached files in
 * the background, or confirm logout. Each resume also detaches the shared location listener from
 * both location managers.
 */
package com.cybozu.hrc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.cybozu.hrc.ContentDialog;
import com.cybozu.hrc.ListViewBinder;
import com.cybozu.hrc.R;
import com.cybozu.hrc.preference.HrcSettings;
import com.cybozu.hrc.utils.AddVoteDialog;

public class SceneMore extends BaseActivityNew{

	/**
	 * Filled by ClearFileCache with the names from fileList(); only that task reads it.
	 */
	private String[] dir;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scenemore);

    }
    
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// 停止GPS自动百分百定位
    	gpsManager.removeUpdates(locationListener);
    	netManager.removeUpdates(locationListener);
    }

    // 空定义
	@Override
	protected void doRefresh() {
		
	}
	
	public void moreSetting(View view) throws Exception{
	    Intent intent = new Intent(this, HrcSettings.class);
	    startActivity(intent);
	}
	
	public void showfriendweibo(View view) throws Exception{
	    Intent intent = new Intent(this, SceneWeibo.class);
	    startActivity(intent);
	}
	
	public void showofficialweibo(View view) throws Exception{
	    Intent intent = new Intent(this, SceneOfficial.class);
	    startActivity(intent);
	}
	
	/**
	 * ContentDialog is built with 0 here, 1 for the disclaimer and 3 for the version, so the
	 * integer selects which content it shows.
	 */
	public void moreAbout(View view) throws Exception{
	    new ContentDialog(this,0).show();
	}
	
	public void moreDisclaimer(View view) throws Exception{
	    new ContentDialog(this,1).show();
	}
	
	public void moreDeleteCache(View view) throws Exception{
	    new ClearFileCache().execute();
	}
	
	public void showVersion(View view) throws Exception{
	    new ContentDialog(this,3).show();
	}
	
	/**
	 * Does the deletion off the UI thread and reports back through onPostExecute on the UI thread;
	 * the Intent params are never read, so execute() is called with none.
	 */
	protected class ClearFileCache extends AsyncTask<Intent, Integer, Boolean> {
	    
	    @Override
	    protected Boolean doInBackground(Intent... params) {
	        //清除缓存
	        dir=fileList();  
	        for (int i=0;i<dir.length;i++)
	        {
	            // huangli.ser is the only private file kept; every other name returned by
	            // fileList() is deleted.
	            if(!dir[i].equals("huangli.ser"))
	            {
	                deleteFile(dir[i]);
	            }
	         }
	        //清除私喜项目的图片缓存
	        if (AddVoteDialog.locArry.size()>0) {
	            AddVoteDialog.locArry.clear();
	        }
	        if(ListViewBinder.imageLoader!=null){
	            ListViewBinder.imageLoader.clearCache();
	        }
	        // No step reports failure, so the toast always announces success.
	        return true;
	    }
	    
	    @Override
        protected void onPostExecute(Boolean result) {
            Toast.makeText(SceneMore.this,
                    "清除缓存成功",
                    Toast.LENGTH_SHORT).show();
       }
	}
	
	public void moreLogout(View view) throws Exception{
	    //确认是否退出
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(SceneMore.this);
        mBuilder.setIcon(android.R.drawable.ic_dialog_alert);
        mBuilder.setTitle(R.string.logout);
        mBuilder.setMessage(R.string.whether_logout);
        // Only Yes runs logout() from the base activity; No just cancels the dialog.
        mBuilder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        logout();
                    }
                }).setNegativeButton("No",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }).show();
	}
	
	
}
