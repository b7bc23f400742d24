/*
 * Fills three text views from the amount, currency and order_id extras of the starting intent and
 * wires the Pay button. No extra is checked or parsed, so the screen shows whatever text the
 * caller sent.
 */
package com.jalnotor.ccavenuekit.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalnotor.pay4india.R;

// Shows the order to be paid; Pay returns RESULT_OK to the screen that started it
public class BillingShippingActivity extends Activity {
	TextView amount, currency, order_id;
	Button pay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billing_shipping);
		Intent mainIntent = getIntent();
		amount = (TextView) findViewById(R.id.amount);
		currency = (TextView) findViewById(R.id.currency);
		order_id = (TextView) findViewById(R.id.order_id);
		pay = (Button) findViewById(R.id.pay);
		amount.setText(mainIntent.getStringExtra("amount"));
		currency.setText(mainIntent.getStringExtra("currency"));
		order_id.setText(mainIntent.getStringExtra("order_id"));
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result carries no data, so the caller learns only that Pay was tapped;
				// leaving with Back keeps the default RESULT_CANCELED.
				setResult(RESULT_OK);
				finish();
			}
		});
	}
}
