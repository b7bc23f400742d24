/*
 * Shows the profile menu and sends the user to the wallet top-up, wallet history, recharge
 * history, password, complaint and promo balance screens. Most screens are opened by action
 * strings built from PackageConstants.packagename, and this activity finishes itself first, except
 * for the promo balance screen. Logout clears the loginstatus flag in the shared preferences file,
 * the same flag Mobile checks before any recharge, then opens Login.
 */
package com.jalnotor.pay4india;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

public class MyprofileActivity extends ActionBarActivity {
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ConnectionCheck cCheck;
	AlertDialogManager alert;
	TextView addmoney,wallethistory,rechargethistory,changepassword,complaint;
	private TextView promobalance;
	TextView back,logout;
	View actionbar_view;
	ActionBar actionBar;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myprofile);
		// Shared Prefereces
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		// The editor is used only by Logout.
		ed = sp.edit();		

		// Internet Check
		cCheck = new ConnectionCheck(this);

		// AlertDialog
		alert = new AlertDialogManager();
		
		addmoney =(TextView)findViewById(R.id.addmoney);
		wallethistory =(TextView)findViewById(R.id.wallethistory);
		rechargethistory =(TextView)findViewById(R.id.rechargehistory);
		changepassword =(TextView)findViewById(R.id.changepassword);
		complaint =(TextView)findViewById(R.id.complaint);
		promobalance =(TextView)findViewById(R.id.promobalance);
		actionBar = getSupportActionBar();
		actionBar.setTitle("");
	}
	@Override
	public void onBackPressed() {
		// Finishing and then starting MainActivity returns the user to the main screen with the
		// slide animation, not to whatever screen was below.
		super.onBackPressed();
		finish();
		startActivity(new Intent(PackageConstants.packagename+".MainActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume; each setOnClickListener replaces the previous
		// one, so repeats are harmless.
		addmoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// The action string is the package prefix plus the class name and must match the
				// intent filter that activity declares.
				startActivity(new Intent(PackageConstants.packagename+".Addmoney"));
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}
		});
		wallethistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the two history screens check the connection before opening.
				if(cCheck.checkConnection())
				{
					finish();
					startActivity(new Intent(PackageConstants.packagename+".WalletReportActivity"));
					overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
				}
				else
				{
					alert.showAlertDialog(MyprofileActivity.this, "Check Connection", "Check Your Connection Setting", false);
				}
			}
		});
		rechargethistory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cCheck.checkConnection())
				{
					finish();
					startActivity(new Intent(PackageConstants.packagename+".RechargeReportActivity"));
					overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
				}
				else
				{
					alert.showAlertDialog(MyprofileActivity.this, "Check Connection", "Check Your Connection Setting", false);
				}
			}
		});
		changepassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Password change opens UnderDev by class, not by action string.
				startActivity(new Intent(MyprofileActivity.this,UnderDev.class));
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}
		});
		complaint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				startActivity(new Intent(PackageConstants.packagename+".ComplaintActivity"));
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}
		});
		promobalance.setOnClickListener(new View.OnClickListener(){
		private Intent intent;

		@Override
		public void onClick(View v) {
			// Unlike the other entries this does not finish the profile screen, so back returns
			// here.
			intent = new Intent(MyprofileActivity.this,BalanceDetail.class);
			startActivity(intent);
			overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
		}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.myprofile, menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	        case R.id.log:
	            Logout();
	    }
		// Returns false for every item, logout included.
		return false;
	}
	
	private void Logout(){
		// commit writes the flag synchronously, so it is saved before the activity finishes and
		// Login starts.
		ed.putBoolean("loginstatus", false);
		ed.commit();
		Intent intent = new Intent(MyprofileActivity.this,Login.class);
		finish();
		startActivity(intent);
		
	}
}
