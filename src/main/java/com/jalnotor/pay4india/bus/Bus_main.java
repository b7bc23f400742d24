/*
 * Hosts the bus booking web app, bundled as local assets, inside a WebView configured like the
 * booking-history screen. A WebViewClient catches navigation to the remote booking page and loads
 * the asset copy with the same query string instead. A chrome client turns JavaScript alerts into
 * native dialogs, and a bridge object named Android is attached before the start page loads. The
 * back key first walks the WebView history, and only with no history left does the activity return
 * to the main screen.
 */
package com.jalnotor.pay4india.bus;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jalnotor.pay4india.PackageConstants;
import com.jalnotor.pay4india.R;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

public class Bus_main extends Activity {
	private WebView myWebView;
	/**
	 * Tag used when logging alert messages.
	 */
	private String LOG_TAG ="AndroidWebViewActivity";
	 SharedPreferences sp;
	 SharedPreferences.Editor ed;
		@SuppressLint({ "NewApi", "JavascriptInterface" })
		public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.bus_main);
	        // CUST_ID from this preferences file becomes the user_id parameter of the start page.
	        // No is sent when the key is missing.
	        sp=getSharedPreferences(Net_Recharge_Constants.project_pref, MODE_PRIVATE);
			ed=sp.edit();
	        myWebView = (WebView) findViewById(R.id.asc);
	        myWebView.getSettings().setJavaScriptEnabled(true);
	        myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
	        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	        myWebView.getSettings().setBuiltInZoomControls(false);
	        myWebView.getSettings().setDisplayZoomControls(false);
	        myWebView.getSettings().setDatabaseEnabled(true);
	        myWebView.getSettings().setDomStorageEnabled(true);
	        String databasePath = getApplicationContext().getDir("databases",MODE_PRIVATE).getPath();
	        myWebView.getSettings().setDatabasePath(databasePath);
	        myWebView.getSettings().setUseWideViewPort(false);
	        myWebView.getSettings().setLoadWithOverviewMode(true);
	        ActionBar ab = getActionBar();
	        ab.hide();
	        myWebView.setWebViewClient(new WebViewClient() {
	        	      

				// Returning true stops the WebView from loading the requested URL, because a
				// replacement load was already issued. Returning false lets the WebView load the
				// URL as requested.
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					Log.e("URL",url);
					// Open the remote booking page from the bundled assets, keeping its query string
	        		if (url.startsWith("http://www.rechargeportal.example/travel/bus_booking.html")) {
						// For example, a URL ending in bus_booking.html?from=A&to=B splits into
						// two parts. The second part, ?from=A&to=B, is appended to the asset path.
						String[] urls = url.split("bus_booking.html");
						String query = urls[1];
						myWebView.loadUrl("file:///android_asset/bus/bus_booking.html"+query);
						return true;
					}
					Log.e("URL",
							"URL "
									+ url);
					return false;
				
	              
	           }
	    	});
	        // Both the chrome client and the bridge are registered before the first loadUrl. A
	        // JavaScript interface only takes effect for pages loaded after it is added.
	        myWebView.setWebChromeClient(new MyWebChromeClient());
	        myWebView.addJavascriptInterface(new JavaScriptInterface(this), "Android");
	        myWebView.loadUrl("file:///android_asset/bus/index.html?user_id="+sp.getString("CUST_ID", "No"));
	        
	       
	    }

	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // The back key pops WebView history first. When there is none, default handling runs,
	        // which leads to onBackPressed.
	        if (keyCode == KeyEvent.KEYCODE_BACK) {
	            if (myWebView.canGoBack()) {
	            	myWebView.goBack();
	                return true;
	            }
	        }
	        return super.onKeyDown(keyCode, event);
	    }
	    
	    /**
	     * Runs once the WebView has no history left. The activity is finished, MainActivity is
	     * started by its action string, and a slide animation is applied.
	     */
	    public void onBackPressed() {
			super.onBackPressed();
			finish();
			Intent i=new Intent(PackageConstants.packagename+".MainActivity");
			startActivity(i);
			overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			
		}
	    
		/**
		 * Bridge object exposed to page scripts under the name Android. closeMyActivity finishes
		 * the hosting activity without starting MainActivity.
		 */
		public class JavaScriptInterface {
	    	 Context mContext;
	        /** Instantiate the interface and set the context */
	        JavaScriptInterface(Context c) {
	            mContext = c;
	        }
	    
	        
	        public void closeMyActivity() {        
	            Bus_main.this.finish();
	        }
	    
	        
	    }
	    
	    private class MyWebChromeClient extends WebChromeClient {
	    	 
	        @Override
	        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	            Log.d(LOG_TAG, message);
	    
	            new AlertDialog.Builder(view.getContext())
	                .setMessage(message)
	                .setCancelable(true)
	                .show();
	            
	            result.confirm();
	            return true;
	        }
	    }

	    
	    
	    private class MyWebViewClient extends WebViewClient {
	    	      

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("1URL", url );
	        	Uri uri = Uri.parse(url);
	        	  if (!uri.getHost().equals("android_asset/bus/index.html")) {
	        	    Intent intent = new Intent(Intent.ACTION_VIEW,uri);
	        	    Bus_main. this.startActivity(intent);
	        	   
	        	  }
	        	  return false;
				
	              
	           }
	    	 
	        @Override
	        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
	        	myWebView.loadUrl("file:///android_asset/bus/error.html");
	        }
	    }
}
