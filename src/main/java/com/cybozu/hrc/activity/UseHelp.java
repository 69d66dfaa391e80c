/*
 * Shows a full-screen, swipeable tutorial and, when the user finishes it, records that the help
 * was read and opens the next screen. The action extra decides whether that next screen is Login
 * or HRC.
 */
package com.cybozu.hrc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.cybozu.hrc.R;
import com.cybozu.hrc.adapter.CircleFlowIndicatorAdapter;
import com.cybozu.hrc.utils.CircleFlowIndicator;
import com.cybozu.hrc.utils.ViewFlow;

public class UseHelp extends Activity implements ViewFlow.ViewSwitchListener{
	
	private ViewFlow mviewFlow;
	private CircleFlowIndicatorAdapter imageAdapter;
	private boolean action = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉Activity的标题栏
		// Both window settings are applied before setContentView, since a window feature cannot be
		// requested after content is set.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.help);
		// Defaults to true when the extra is absent. True continues to Login and false to HRC.
		action = getIntent().getBooleanExtra("action", true);
		mviewFlow = (ViewFlow)findViewById(R.id.help);
		imageAdapter = new CircleFlowIndicatorAdapter(this);
		mviewFlow.setAdapter(imageAdapter);
		mviewFlow.setOnViewSwitchListener(this);
		
		CircleFlowIndicator indic = (CircleFlowIndicator)findViewById(R.id.page);
		// The circle indicator is linked to the flow so it tracks the page shown.
		mviewFlow.setFlowIndicator(indic);
		Toast.makeText(UseHelp.this, "左右滑动浏览教程", Toast.LENGTH_SHORT).show();
	}
	
    public void onSwitched(View view, int position) {
    		
	}
    
    public void startHRC(View v){
    	// Both branches store user.readed.help as "true" in the same private preference file and
    	// commit it before leaving this screen.
    	SharedPreferences settings = getSharedPreferences("com.cybozu.hrc.preference",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
    	if(action){
		    Intent intent = new Intent(UseHelp.this,Login.class);
		    editor.putString("user.readed.help", "true");
		    editor.commit();
			finish();
			startActivity(intent);
    	}else{
			Intent intent = new Intent(UseHelp.this,HRC.class);
    		editor.putString("user.readed.help", "true");
			editor.commit();
        	finish();
			startActivity(intent);
    	}
    }
}
