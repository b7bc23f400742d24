/*
 * Shows the order id and amount from the starting intent and offers two payment routes. Tapping a
 * row starts the next payment screen with every extra of this screen copied forward, so values set
 * by the caller such as REDIRECTPAGE, CUST_ID and PG travel on unchanged.
 */
package com.jalnotor.coupon;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.pay4india.ListAdapter;
import com.jalnotor.pay4india.PGActivityCustom;
import com.jalnotor.pay4india.PackageConstants;
import com.jalnotor.pay4india.R;

public class GetCouponCategory extends ActionBarActivity {
	TextView orderId, amountid;
	ListView optionlist;
	/**
	 * Row order matters: onItemClick treats position 0 as Net Banking and every other position as
	 * card payment.
	 */
	private String[] optn = { "Net Banking", "Debit/Credit Card" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.getcouponcategory);
		getSupportActionBar().setTitle("");
		orderId = (TextView) findViewById(R.id.orderId);
		amountid = (TextView) findViewById(R.id.amountid);
		optionlist = (ListView) findViewById(R.id.optionlist);
		orderId.setText(getIntent().getStringExtra("order_id"));
		amountid.setText(getIntent().getStringExtra("amount"));
		optionlist.setAdapter(new ListAdapter(this, optn, "option"));
		optionlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent;
				if (position == 0) {
					// Net Banking: the gateway the order's PG code names
					String pg = getIntent().getStringExtra("PG");
					// PT goes to the plain PGActivity action and also gets ORDER_ID and AMOUNT
					// copied under upper-case keys. Any other code is appended to the action name,
					// e.g. PG "XY" gives packagename + ".PGActivityXY", and a missing PG gives
					// ".PGActivitynull".
					if ("PT".equals(pg)) {
						intent = new Intent(PackageConstants.packagename + ".PGActivity");
						intent.putExtras(getIntent());
						intent.putExtra("ORDER_ID", getIntent().getStringExtra("order_id"));
						intent.putExtra("AMOUNT", getIntent().getStringExtra("amount"));
					} else {
						intent = new Intent(PackageConstants.packagename + ".PGActivity" + pg);
						intent.putExtras(getIntent());
					}
				} else {
					// Card payments always go to PGActivityCustom, whatever the PG code.
					intent = new Intent(GetCouponCategory.this, PGActivityCustom.class);
					intent.putExtras(getIntent());
				}
				startActivity(intent);
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}
		});
	}
}
