package com.jalnotor.pay4india;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Tells that the screen asked for is under development; back returns to MyprofileActivity,
 * which closed itself to open this one.
 */
public class UnderDev extends ActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.underdev);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		startActivity(new Intent(PackageConstants.packagename+".MyprofileActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}
}
