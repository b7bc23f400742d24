/*
 * Shows the bus booking history page, bundled in the app's assets, in a full-screen WebView for
 * the customer whose ID is stored in shared preferences. The ID is appended to the page address,
 * so the page receives it as its user_id query parameter. Pressing back returns to the main
 * screen.
 */
package com.jalnotor.pay4india.bus;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebView;

import com.jalnotor.pay4india.PackageConstants;
import com.jalnotor.pay4india.R;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

public class Bus_loadurl extends Activity {
	
	/**
	 * Base address of the history page. The customer ID is concatenated directly to the end, so
	 * user_id must stay the last query parameter here.
	 */
	String url="file:///android_asset/bus/booking_history.html?status=booked&user_id=";
	 private WebView myWebView;
	 SharedPreferences sp;
	 SharedPreferences.Editor ed;
		 @SuppressLint("NewApi")
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.bus_main);
	        // CUST_ID is read from this preferences file. When the key is absent, the literal No
	        // is sent, so the page receives user_id=No.
	        sp=getSharedPreferences(Net_Recharge_Constants.project_pref, MODE_PRIVATE);
			ed=sp.edit();
	        myWebView = (WebView) findViewById(R.id.asc);
	        myWebView.getSettings().setJavaScriptEnabled(true);
	        // These two settings keep a file-URL page from reaching other file or remote origins.
	        // JavaScript and DOM storage stay enabled for the page's own use.
	        myWebView.getSettings().setAllowFileAccessFromFileURLs(false);
	        myWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
	        myWebView.getSettings().setBuiltInZoomControls(false);
	        myWebView.getSettings().setDisplayZoomControls(false);
	        myWebView.getSettings().setDatabaseEnabled(true);
	        myWebView.getSettings().setDomStorageEnabled(true);
	        // Web SQL storage for the page is placed in the app's private databases directory.
	        String databasePath = getApplicationContext().getDir("databases",MODE_PRIVATE).getPath();
	        myWebView.getSettings().setDatabasePath(databasePath);
	        myWebView.getSettings().setUseWideViewPort(false);
	        myWebView.getSettings().setLoadWithOverviewMode(true);
	        ActionBar ab = getActionBar();
	        // The action bar is hidden so the WebView fills the screen.
	        ab.hide();
	        myWebView.loadUrl(url +sp.getString("CUST_ID", "No"));
	       
	 }
	 
	 /**
	  * After the default back handling, finish is called. MainActivity is then started by an
	  * action string built from the package constant, and a slide animation is applied to the
	  * switch.
	  */
	 public void onBackPressed() {
			super.onBackPressed();
			finish();
			Intent i=new Intent(PackageConstants.packagename+".MainActivity");
			startActivity(i);
			overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			
		}


}
