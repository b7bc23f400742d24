/*
 * Checks that a connection exists and an amount was typed, then runs SaveOrder, which asks the
 * service for an order off the main thread. A reply shaped "orderId,pg" is forwarded to
 * GetCouponCategory with the amount and the customer details stored at login. The stored username
 * and password authenticate the request, and "No" is sent for any that is missing.
 */
package com.jalnotor.pay4india;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnotor.coupon.GetCouponCategory;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_orderid_for_addmoney;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

/**
 * Adds money to the wallet: the service makes a top-up order ("orderId,pg") and the payment goes
 * through GetCouponCategory, which comes back here through REDIRECTPAGE.
 */
public class Addmoney extends ActionBarActivity {
	EditText amount;
	Button add;
	/**
	 * Preferences written at login; read here for the credentials and the customer details sent
	 * with the payment.
	 */
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ConnectionCheck cCheck;
	AlertDialogManager alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addmoney);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		ed = sp.edit();
		cCheck = new ConnectionCheck(this);
		alert = new AlertDialogManager();
		amount = (EditText) findViewById(R.id.amount);
		add = (Button) findViewById(R.id.add);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(cCheck.checkConnection())
				{
					// Only emptiness is checked; the text is sent as typed, so the service decides
					// whether it is a valid amount.
					if(amount.getText().toString().trim().length()>0)
					{
						new SaveOrder().execute();
					}
					else
						amount.setError("Please Enter The Amount");
				}
				else
				{
					alert.showAlertDialog(Addmoney.this, "Check Connection", "Check Your Connection Setting", false);
				}
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back closes this screen and opens MyprofileActivity by action name, so the profile
		// screen is created anew rather than resumed.
		super.onBackPressed();
		finish();
		startActivity(new Intent(PackageConstants.packagename+".MyprofileActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	class SaveOrder extends AsyncTask<Void, Void, String> {
		private final Dialog dialog = new Dialog(Addmoney.this);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... unused) {
			// The amount is trimmed here and again in onPostExecute, so the order and the
			// forwarded extras use the same text unless the field changes while the request runs.
			return Bussiness_Logic_orderid_for_addmoney.orderid(sp.getString("username", "No"),
					sp.getString("password", "No"), amount.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// An empty reply: the service could not be read; a reply without a comma is the
			// service's refusal.
			if(!result.contains(","))
				alert.showAlertDialog(Addmoney.this, "Add Money Response", result.equals("") ? "Server Problem" : result, false);
			else
			{
				// E.g. "1234,PT" gives order_id "1234" and PG "PT"; anything after a second comma
				// is ignored.
				String[] result_array = result.split(",");
				Intent intent = new Intent(Addmoney.this, GetCouponCategory.class);
				intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
				intent.putExtra("INCAMOUNT", amount.getText().toString().trim());
				// The amount goes out under both INCAMOUNT and amount; GetCouponCategory shows
				// "amount" and passes every extra on.
				intent.putExtra("amount", amount.getText().toString().trim());
				intent.putExtra("order_id", result_array[0]);
				intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
				intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
				// Juspay_check prefixes this with com.jalnotor.pay4india. to build the action it
				// opens once the payment ends.
				intent.putExtra("REDIRECTPAGE", "Addmoney");
				intent.putExtra("PG", result_array[1]);
				// FLAG_ACTIVITY_CLEAR_TOP clears the screens above GetCouponCategory if an
				// instance of it is already in the task.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}
}
