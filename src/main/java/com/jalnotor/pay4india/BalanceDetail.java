/*
 * Reads the wallet, referral and downline balances saved at login and shows each beside their sum.
 * A missing value counts as "0.0", while a stored value that is not a number makes
 * Float.parseFloat throw NumberFormatException in onCreate.
 */
package com.jalnotor.pay4india;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

/**
 * The three stored balances and their sum, the credit Header shows.
 */
public class BalanceDetail extends ActionBarActivity {
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.balancedetail);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		String balance = sp.getString("balance", "0.0");
		String ref_balance = sp.getString("ref_balance", "0.0");
		String down_balance = sp.getString("down_balance", "0.0");
		// The sum is a float printed with its default text, e.g. 10.5 + 2.25 + 0.0 shows as
		// "Total: Rs. 12.75".
		float total = Float.parseFloat(balance)+Float.parseFloat(ref_balance)+Float.parseFloat(down_balance);
		((TextView) findViewById(R.id.balance)).setText("Wallet Balance: Rs. "+balance);
		((TextView) findViewById(R.id.ref_balance)).setText("Referral Balance: Rs. "+ref_balance);
		((TextView) findViewById(R.id.down_balance)).setText("Downline Balance: Rs. "+down_balance);
		((TextView) findViewById(R.id.total)).setText("Total: Rs. "+total);
	}
}
