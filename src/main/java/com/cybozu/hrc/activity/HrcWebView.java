package com.cybozu.hrc.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cybozu.hrc.R;

public class HrcWebView extends Activity{
	private WebView web_view;
	private String Url;
	private String type;
	private String app_title;
	
	private static final int CLEARCACHE = Menu.FIRST;
	private static final int REFRESH = Menu.FIRST+1;
	private static final int GO_BACK_HRC = Menu.FIRST+2;
	/**
	 * Back-key state: 1 is normal, 2 means no history is left, and 3 means the warning was shown
	 * and the next press closes the screen.
	 */
	private int switch_back = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hrc_webview);
		type = getIntent().getStringExtra("type");
		Url = getIntent().getStringExtra("Url");
		Log.i("Url", Url);
		app_title = getIntent().getStringExtra("title");

		// 打开webview的时候，提示进度。
		web_view = (WebView) findViewById(R.id.hrc_web);
		web_view.getSettings().setJavaScriptEnabled(true); 
		web_view.getSettings().setGeolocationEnabled(true);
		web_view.getSettings().setDomStorageEnabled(true);
		web_view.getSettings().setDatabaseEnabled(true);
		web_view.setWebChromeClient(new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);

				HrcWebView.this.setTitle(app_title + "页面加载中......" + newProgress +"%");
				
				// Activity progress runs from 0 to 10000, so a page progress of 42 becomes 4200.
				HrcWebView.this.setProgress(newProgress * 100);
				if (newProgress == 100) {
					HrcWebView.this.setTitle(app_title);
					
				}
				
			}
			
		    public void onGeolocationPermissionsShowPrompt(String origin,GeolocationPermissions.Callback callback) {
		        super.onGeolocationPermissionsShowPrompt(origin, callback);
		        // Only the site of the page this view opened gets the location; other origins are refused.
		        Uri page = Uri.parse(Url), asking = Uri.parse(origin);
		        callback.invoke(origin, page.getScheme().equals(asking.getScheme())
		        		&& page.getAuthority().equals(asking.getAuthority()), false);
		    }
		});
		
		web_view.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("Url", url);
				boolean flag = false;
				if (url.contains("hrc://")){
					Intent intent = new Intent(HrcWebView.this, OAuthActivity.class);
					intent.putExtra("URL", url);
					HrcWebView.this.startActivity(intent);
					// Finishing here means back from OAuthActivity doesn't return to this page.
					HrcWebView.this.finish();
					flag = true;
				} else {
					// The default result lets the WebView load the address itself.
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}
		});
		
		// Before KitKat's WebView, page script could reach the app's classes through the bridge's
		// getClass(), so the bridge is only added where that is blocked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			web_view.addJavascriptInterface(new Object(){
				
				
				
			}, "hrv_web_view");
		}
		// login page
		if (type.equals("login")){
			web_view.loadUrl(Url);
		}
		
		// group life OAuth
		if (type.equals("grouplife")){
			SharedPreferences user_info = getSharedPreferences("com.cybozu.hrc.preference", MODE_PRIVATE);
			String oauth_token = user_info.getString("hrc.token", "");
			String oauth_token_secret = user_info.getString("hrc.token_secret", "");
			String weibo_id = user_info.getString("settings.userid", "");
			String user_id = user_info.getString("user.hrcId", "");
			String user_name = user_info.getString("user.screenName", "");
			
			// Each value is escaped with Uri.encode, so a name such as "a b" is sent as "a%20b".
			// Any type other than "login" or "grouplife" loads no page.
			String Url_postData = 
				Url + "?"
				+ "oauth_token=" + Uri.encode(oauth_token)
				+ "&oauth_token_secret=" + Uri.encode(oauth_token_secret)
				+ "&weibo_id=" + Uri.encode(weibo_id)
				+ "&user_id=" + Uri.encode(user_id)
				+ "&user_name=" + Uri.encode(user_name);
			
			web_view.loadUrl(Url_postData);
		}
	}
	
	/** 
	* 在menu中添加清除缓存、刷新和返回的选项
	* @param menu 
	* @return...  
	*/  
	public boolean onCreateOptionsMenu(Menu menu){
		menu.add(Menu.NONE,CLEARCACHE,1,getText(R.string.delete_webview_cache)).setIcon(R.drawable.bin_closed);
		menu.add(Menu.NONE,REFRESH,2,getText(R.string.refresh_webview_page)).setIcon(R.drawable.refresh);
		menu.add(Menu.NONE,GO_BACK_HRC,3,getText(R.string.go_back_hrc)).setIcon(R.drawable.hrc);
		return super.onCreateOptionsMenu(menu);
	}

	/** 
	* 处理menu选项：清除webview中的cache、刷新或返回
	* @param item 
	* @return...  
	*/  
	public boolean onOptionsItemSelected(MenuItem item){
		
		switch (item.getItemId()){
		case CLEARCACHE:
			web_view.clearCache(true);
			Toast.makeText(HrcWebView.this,"clear success", Toast.LENGTH_LONG).show();
			break;
		case REFRESH:
			web_view.reload();
			break;
		case GO_BACK_HRC:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back goes back in the page history; pressing it twice at the start closes the view
		boolean flag = false ;
		// Only the first back event counts; auto-repeat events from a held key are ignored.
		if ((keyCode == KeyEvent.KEYCODE_BACK)&&(event.getRepeatCount() == 0)){
			
			// While there is history, back moves one page back and resets the state to 1. With no
			// history, the first press sets 2, and the switch turns that into 3 and shows the
			// toast. The next press keeps 3 and closes the screen.
			if (web_view.canGoBack()){
				switch_back = 1;
				web_view.goBack();
			}else if (switch_back != 3){
				switch_back = 2;
			}
			
			switch(switch_back){
			case 2:
				switch_back = 3;
				Toast.makeText(HrcWebView.this,"再按一次back健将返回好日程", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				switch_back = 1;
				finish();
				break;
			}
			
		}else{
			flag = super.onKeyDown(keyCode, event);
		}
		// For the back key this returns false, because the superclass is never called.
		return flag;
	}
	
}
