/*
 * Shows a bundled HTML contact page in a WebView, and on Back leaves this screen and opens the
 * main activity, named by the package constant, with a slide transition.
 */
package com.jalnotor.pay4india;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;

public class Contactus extends ActionBarActivity{
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contactus);
		getSupportActionBar().setTitle(""); 
		WebView wb = (WebView) findViewById(R.id.contactus);
		wb.loadUrl("file:///android_asset/contactus.html");
	}

	
	public void onBackPressed (){
		super.onBackPressed();
	
		// Finishing before starting the main activity keeps this page out of the back stack, so
		// Back always returns to the main screen.
		finish();
		startActivity(new Intent(PackageConstants.packagename+".MainActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
		
	}
}
