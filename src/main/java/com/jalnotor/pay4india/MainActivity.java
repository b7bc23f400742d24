/*
 * Each list row and options item opens its screen through open, which also finishes MainActivity,
 * so the other screens return by starting MainActivity again. Logged in, it starts the
 * UpdateBalance service each time it is created. Logout clears only loginstatus, leaving the
 * stored credentials and balances in the preferences until the next login overwrites them.
 */
package com.jalnotor.pay4india;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.jalnotor.pay4india.bus.Bus_loadurl;
import com.jalnotor.pay4india.bus.Bus_main;
import com.jalnotor.pay4indiaBussinessLogic.UpdateBalance;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

/**
 * The start screen. Logged out, it hands over to Login; logged in, it shows the header and the
 * list of the app's parts, in the icon order of ListAdapter's "nav" list.
 */
public class MainActivity extends ActionBarActivity {
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ListView list;
	/**
	 * Positions match the switch in onItemClick, 0 for Recharge through 4 for Logout, so
	 * reordering needs both changed.
	 */
	private String[] items = {"Recharge","Pay Bills","My Account","Contact Us","Logout"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		ed = sp.edit();
		// Checked before setContentView so a logged-out user never sees the main layout; the
		// return stops the rest of onCreate.
		if(!sp.getBoolean("loginstatus", false))
		{
			finish();
			startActivity(new Intent(MainActivity.this,Login.class));
			overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			return;
		}
		setContentView(R.layout.activity_main);
		// Runs on every creation of this screen, which happens again each time another screen
		// returns here.
		startService(new Intent(MainActivity.this,UpdateBalance.class));
		list = (ListView) findViewById(R.id.list);
		list.setAdapter(new ListAdapter(this, items, "nav"));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					open(new Intent(MainActivity.this,AllRecharge.class));
					break;
				case 1:
					open(new Intent(MainActivity.this,All.class));
					break;
				case 2:
					open(new Intent(MainActivity.this,MyprofileActivity.class));
					break;
				case 3:
					open(new Intent(MainActivity.this,Contactus.class));
					break;
				case 4:
					Logout();
				}
			}
		});
	}

	// The screens opened here come back to MainActivity by starting it anew.
	private void open(Intent intent){
		finish();
		startActivity(intent);
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.editprofile:
			open(new Intent(MainActivity.this,EditProfile.class));
			return true;
		case R.id.bus:
			open(new Intent(MainActivity.this,Bus_main.class));
			return true;
		case R.id.bookinghistory:
			open(new Intent(MainActivity.this,Bus_loadurl.class));
			return true;
		case R.id.mobilerecharge:
			// Opened by action name rather than by class, unlike the other items.
			open(new Intent(PackageConstants.packagename+".Mobile"));
			return true;
		}
		// Returning false lets the default handling process any other item.
		return false;
	}

	private void Logout(){
		// Only the flag is cleared; with it false, the next start of MainActivity goes straight to
		// Login.
		ed.putBoolean("loginstatus", false);
		ed.commit();
		Intent intent = new Intent(MainActivity.this,Login.class);
		finish();
		startActivity(intent);
	}
}
