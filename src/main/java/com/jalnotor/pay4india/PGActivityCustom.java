/*
 * Shows the order id and amount from the starting intent and collects card number, CVV, expiry
 * month and year, and issuing bank. Pressing pay trims each field and starts Juspay_check with
 * those values plus the amount, order id and redirect page taken from the starting intent.
 */
package com.jalnotor.pay4india;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

public class PGActivityCustom extends Activity {

	private TextView orderId, amountid;
	private LinearLayout carddetail;
	private EditText cardnumber, cardCVV, expiryMonth, expiryYear, issuingBank;
	private Button paybutton;
	/**
	 * Holds this activity for building the intent inside the click listener, where this refers to
	 * the listener.
	 */
	private PGActivityCustom context;
	private Intent startIntent;
	/**
	 * Payment choice labels with an empty first entry.
	 */
	private String[] optn = { "", "Net Banking", "Debit/Credit Card" };
	@SuppressWarnings("unused")
	private Spinner payoptn;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgactivity_custom);
		context = PGActivityCustom.this;
		startIntent = getIntent();
		getActionBar().setTitle("");
		orderId = (TextView) findViewById(R.id.orderId);
		amountid = (TextView) findViewById(R.id.amountid);
		carddetail = (LinearLayout) findViewById(R.id.cardDetails);
		cardnumber = (EditText) findViewById(R.id.cardNumber);
		cardCVV = (EditText) findViewById(R.id.cardCVV);
		expiryMonth = (EditText) findViewById(R.id.expiryMonth);
		expiryYear = (EditText) findViewById(R.id.expiryYear);
		issuingBank = (EditText) findViewById(R.id.issuingBank);
		paybutton = (Button) findViewById(R.id.paybutton);
		orderId.setText(startIntent.getStringExtra("order_id"));
		amountid.setText(startIntent.getStringExtra("amount"));
		Log.d("enterp", "enterc");
		paybutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d("enterc", "enterc");
				Intent intent = new Intent(context, Juspay_check.class);
				// Nothing is validated here, so empty fields are passed on as empty strings.
				intent.putExtra("CARDNUMBER", cardnumber.getText().toString().trim());
				intent.putExtra("CARDCVV", cardCVV.getText().toString().trim());
				intent.putExtra("MONTH", expiryMonth.getText().toString().trim());
				intent.putExtra("YEAR", expiryYear.getText().toString().trim());
				intent.putExtra("BANK", issuingBank.getText().toString().trim());
				// The amount is read under "amount" but passed as "AMOUNT", while order_id and
				// REDIRECTPAGE keep their key names; Juspay_check must read these exact keys.
				intent.putExtra("AMOUNT", startIntent.getStringExtra("amount"));
				intent.putExtra("order_id", startIntent.getStringExtra("order_id"));
				intent.putExtra("REDIRECTPAGE", startIntent.getStringExtra("REDIRECTPAGE"));
				startActivity(intent);
			}
		});

	}
}
