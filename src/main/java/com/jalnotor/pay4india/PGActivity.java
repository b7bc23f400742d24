/*
 * Takes order details from Intent extras, builds an order and a merchant configuration for the
 * payment gateway SDK's production service, and starts the payment with a callback object. Each
 * failure callback shows an alert and passes along an Intent whose action is the package prefix
 * plus the REDIRECTPAGE extra. On success, the gateway's TXNID goes to CompleteOrder.
 * CompleteOrder runs AfterGetResponseFromPG.CompleteOrder off the UI thread, saves the returned
 * balance in shared preferences and shows the status with the same kind of redirect Intent.
 */
package com.jalnotor.pay4india;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.paytm.pgsdk.PaytmMerchant;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPGService;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.jalnotor.pay4indiaBussinessLogic.AfterGetResponseFromPG;
import com.jalnotor.pay4indiaUtils.AlertDialogUtil;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;
import com.jalnotor.pay4indiaUtils.WSConfig;

import java.util.ArrayList;
import java.util.HashMap;

public class PGActivity extends Activity {
	String cust_name;
	String cust_id;
	String order_id;
	String amount;
	/**
	 * Amount comes from the AMOUNT extra and is what CompleteOrder reports after success, while
	 * the gateway order itself is built with incamount from the INCAMOUNT extra.
	 */
	String Amount;
	String vehical_no;
	String mobile;
	String email;
	String incamount;
	String bill_purpose;
	SharedPreferences sp;
	/**
	 * Editor for sp; CompleteOrder.onPostExecute writes the "balance" key through it.
	 */
	SharedPreferences.Editor ed;
	/**
	 * Suffix of the Intent action used for every redirect; for example, a value of "Home" gives
	 * the action "com.jalnotor.pay4india.Home".
	 */
	String REDIRECT_PAGE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref, MODE_PRIVATE);
		ed = sp.edit();
		order_id = getIntent().getStringExtra("ORDER_ID");
		cust_id = getIntent().getStringExtra("CUST_ID");
		Amount = getIntent().getStringExtra("AMOUNT");
		incamount = getIntent().getStringExtra("INCAMOUNT");
		email = getIntent().getStringExtra("EMAIL");
		mobile = getIntent().getStringExtra("MOBILE");
		REDIRECT_PAGE = getIntent().getStringExtra("REDIRECTPAGE");

		Log.d("pgactivityincamouny", incamount);
		Log.d("pgactivitycamouny", Amount);
		// Service Initialization

		PaytmPGService Service = PaytmPGService.getProductionService();

		// Order Initialization
		PaytmOrder Order = new PaytmOrder(order_id, cust_id, incamount, email,
				mobile);

		// Merchant Initialisation

		PaytmMerchant Merchant = new PaytmMerchant(

		WSConfig.MID, WSConfig.CHANNEL_ID, WSConfig.INDUSTRY_TYPE_ID,
				WSConfig.WEBSITE,

				WSConfig.THEME,

				WSConfig.CHECKSUM_GENERATION_URL, 

				WSConfig.CHECKSUM_VERIFICATION_URL

		);

		// The order and merchant must be set before startPaymentTransaction is called, so this
		// call has to come first.
		Service.initialize(Order, Merchant, null);

		// Payment
		Service.startPaymentTransaction(this, true, true,
				new PaytmPaymentTransactionCallback() {
					// The callback's error paths build the same redirect Intent and differ only in
					// the alert's message and title.
					@Override
					public void someUIErrorOccurred(String message) {
						Log.d("someUIErrorOccurred", message);
						final Intent mainIntent = new Intent(

						"com.jalnotor.pay4india." + REDIRECT_PAGE

						);
						AlertDialogUtil.showAlertDialog(PGActivity.this,
								message, "Oops,Error!", mainIntent);

					}

					@Override
					public void onTransactionSuccess(Bundle bundle) {
						// After successful transaction

						Log.d("onTransactionSuccess", bundle.toString());
						bundle.getString("TXNAMOUNT");
						bundle.getString("STATUS");
						bundle.getString("RESPMSG");
						String trans_no = bundle.getString("TXNID");
						// doInBackground forwards these four values by position, so the order must
						// stay: the constant "0", the gateway transaction id, the order id, then
						// Amount rather than incamount.
						new CompleteOrder().execute("0", trans_no, order_id,
								Amount);
					}

					@Override
					public void onTransactionFailure(String message, Bundle bundle) {
						Log.d("onTransactionFailure",
								message + bundle.toString());
						final Intent mainIntent = new Intent(

						"com.jalnotor.pay4india." + REDIRECT_PAGE

						);
						AlertDialogUtil.showAlertDialog(PGActivity.this,
								message, "Transaction Failure!", mainIntent);
					}

					@Override
					public void networkNotAvailable() {

						final Intent mainIntent = new Intent(

						"com.jalnotor.pay4india." + REDIRECT_PAGE

						);
						AlertDialogUtil.showAlertDialog(PGActivity.this,
								"Please check your connection settings",
								"Network Unavailable!", mainIntent);
					}

					@Override
					public void clientAuthenticationFailed(String message) {
						Log.d("onErrorLoadingWebPage",

						message

						);
						final Intent mainIntent = new Intent(

						"com.jalnotor.pay4india." + REDIRECT_PAGE

						);
						AlertDialogUtil.showAlertDialog(PGActivity.this, message,
								"Client Authentication Failed!", mainIntent);
					}

					@Override
					public void onErrorLoadingWebPage(int errorCode, String description,
							String failingUrl) {
						Log.d("onErrorLoadingWebPage",

						failingUrl + description

						);
						final Intent mainIntent = new Intent(

						"com.jalnotor.pay4india." + REDIRECT_PAGE

						);
						// Here the failing URL is the alert's message and the error description is
						// its title.
						AlertDialogUtil.showAlertDialog(PGActivity.this, failingUrl,
								description, mainIntent);
					}

				});

	}

	/**
	 * Reports a completed payment to the backend on a worker thread and turns the first returned
	 * row into UI feedback.
	 */
	private class CompleteOrder
			extends
			AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
		/**
		 * Created with the activity as context when the task is constructed; it is shown in
		 * onPreExecute and dismissed in onPostExecute.
		 */
		private final ProgressDialog dialog = new ProgressDialog(
				PGActivity.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			super.onPreExecute();
			this.dialog.setMessage("Please Wait...");
			this.dialog.show();
			// Keeps the wait dialog from being dismissed by a stray touch while the request is
			// still running.
			this.dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... arg0) {

			// Only the first map of the returned list is read later, so the backend result is
			// expected to carry at least one row.
			return AfterGetResponseFromPG
					.CompleteOrder(arg0[0], arg0[1], arg0[2], arg0[3], "");

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			if ((this.dialog).isShowing()) {
				(this.dialog).dismiss();
			}
			final HashMap<String, String> user_information = result.get(0);
			String Status = user_information.get("Status");

			Log.d("currentbalanceu", user_information.get("Balance"));
			// "Error" and "try again" only toast and leave the user on this screen. Any other
			// Status text counts as a result: for example, "Recharge done" saves Balance and shows
			// an alert titled "Transaction Status" with that text.
			if (Status.equals("Error")) {

				Toast.makeText(PGActivity.this, "Server problem",
						Toast.LENGTH_SHORT).show();
			} else if (Status.equals("try again")) {
				Toast.makeText(PGActivity.this, "Please Try Again",
						Toast.LENGTH_SHORT).show();
			} else {

				final Intent mainIntent = new Intent(

				"com.jalnotor.pay4india." + REDIRECT_PAGE

				);
				// commit writes the balance synchronously, before the alert is shown.
				ed.putString("balance", user_information.get("Balance"));
				ed.commit();
				AlertDialogUtil.showAlertDialog(PGActivity.this, Status,
						"Transaction Status", mainIntent);

			}

		}
	}
}
