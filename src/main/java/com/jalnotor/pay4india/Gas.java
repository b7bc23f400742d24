/*
 * Drives a gas bill payment screen. The pay button checks the connection, the amount range, the
 * account number, the provider and the login flag, then fetches a surcharge in the background and
 * shows a confirm dialog with the total. On confirm, the stored credit balance is compared with
 * that total: if it covers it, StateTask submits the payment; otherwise SaveOrder stores an order
 * and opens GetCouponCategory. The total is kept in incamount, and the spinner position indexes
 * gas_opcode, so both arrays must stay aligned.
 */
package com.jalnotor.pay4india;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.coupon.GetCouponCategory;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_Recharge;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_my_getSurcharge;
import com.jalnotor.pay4indiaBussinessLogic.FullPaymentFromPG;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class Gas extends Fragment{
	private View rootview;
	private Spinner operators;
	EditText Accountno,rechargeamount;
	ConnectionCheck cCheck;
	AlertDialogManager alert;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	Button pay,submit;
	Context context;
	TextView back;
	ActionBar actionBar;
	/**
	 * Amount plus surcharge, written by getsurcharge_forservice before its confirm dialog opens
	 * and then read by the credit check and by SaveOrder.
	 */
	float  incamount;
	View actionbar_view; 
	String[] gas_company = {"Select an option","Mahanagar Gas Limited","Indraprast Gas Limited"};
	/**
	 * Provider codes matched to gas_company by index: spinner position 2 gives "IGL", and the
	 * placeholder at position 0 maps to an empty code.
	 */
	String[] gas_opcode = {"","MGL","IGL"};
	// The surcharge service and the reply title; Electricity pays its bills through this screen with its own
	String service = "GAS", title = "Gas Bill Payment Response";
	private String credit_amount;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview = inflater.inflate(R.layout.gasbill, container, false);
		context = getActivity();
		sp = context.getSharedPreferences(Net_Recharge_Constants.project_pref,
				Context.MODE_PRIVATE);
		ed = sp.edit();
		// Credit is read here and again when the total is confirmed, so a balance stored later is
		// seen.
		credit_amount = sp.getString("balance", "0.0");
		cCheck = new ConnectionCheck(context);
		alert = new AlertDialogManager();

		operators = (Spinner) rootview.findViewById(R.id.provider);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item,
				gas_company); // Layout for All ROws of Spinner
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operators.setAdapter(spinnerArrayAdapter);
		Accountno = (EditText) rootview.findViewById(R.id.Accountno);
		rechargeamount = (EditText) rootview.findViewById(R.id.RechargeAmount);
		pay = (Button) rootview.findViewById(R.id.RechargeButtonPG);
	
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (cCheck.checkConnection()) {
					// Accepted amounts are 10 to 5000 inclusive; anything outside, or an empty or
					// non-numeric amount, shows the range alert.
					int amount;
					try {
						amount = Integer.parseInt(rechargeamount.getText().toString().trim());
					} catch (NumberFormatException e) {
						amount = -1;
					}
					// A parse failure leaves -1, which fails the lower bound, so "abc" or an empty
					// field reaches the same alert as 6000.
					if ((amount <= 5000) & (amount >= 10)) {

						if (Accountno.getText().toString().trim().length() > 0) {
							
							// The selected text is compared with the literal placeholder, so this
							// string must match gas_company[0] exactly.
							if (!(operators.getSelectedItem().equals("Select an option"))) {
								// The surcharge request runs only when the stored loginstatus flag
								// is true; its default is false when the key is absent.
								if(sp.getBoolean("loginstatus", false))
								  new getsurcharge_forservice().execute();	
								else
									alert.showAlertDialog(context, "Error!!", "Please Login First", false);
							} 
							else
Toast.makeText(context, "Please Select The Provider", Toast.LENGTH_SHORT).show();
						} else
						{

							// Clearing the amount error leaves only the account field marked.
							Accountno.setError("Please Enter The Valid Account Number");
							rechargeamount.setError(null);
						}
					} else {
						Accountno.setError(null);
						alert.showAlertDialog(
								context,
								"Failed!!",
								"Please enter the amount not greater than: 5000 or less than 10!!", false);

					 }
				} else
					alert.showAlertDialog(context, "Check Connection",
							"Check Your Connection Setting", false);

			}
		});

		return rootview;

	}

	/**
	 * Submits the payment through Bussiness_Logic_Recharge.RechargeStatus with the stored
	 * credentials, the account, the selected provider code and the typed amount without surcharge.
	 * It then reports the first returned map by its Status and Amount entries; a status matching
	 * none of the four branches shows nothing.
	 */
	class StateTask extends
	AsyncTask<Void,ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {

		int temp=1;
		/**
		 * Built when the task object is constructed, so context must already have been set in
		 * onCreateView.
		 */
		private final Dialog dialog = new Dialog(context);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();

		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... unused) {
			return Bussiness_Logic_Recharge.RechargeStatus(sp
					.getString("username", "No"), sp.getString("password", "No"), Accountno
					.getText().toString().trim(), gas_opcode[operators
					.getSelectedItemPosition()],rechargeamount.getText().toString().trim(),"");
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			dialog.dismiss();
			Log.d("rechargereportlistsize", String.valueOf(result.size()));
			// Only the first map is read; the list must hold at least one entry, or get(0) throws
			// IndexOutOfBoundsException.
			HashMap<String, String> user_information = result.get(0);
			String Status = user_information.get("Status");
			String Amount =user_information.get("Amount");
			if (Status.equals("Error")) {
				alert.showAlertDialog(context,
						title, "Server Problem", false);

			} 
			else if(Amount.equals("try again")) {

				
				// When Amount is "try again", the Status text itself becomes the message.
				alert.showAlertDialog(context,
						title, Status, false);
			} else if (Status.equals("FAILED")) {

				// On failure, Amount is shown as the current balance, e.g. "TransactionId: 77
				// Status: FAILED  Current Balance is: 40".
				String response_msg = "TransactionId: "
						+ user_information.get("UID") + " Status: "
						+ user_information.get("Status") + "  " + "Current Balance is: " +  user_information.get("Amount");
alert.showAlertDialog(context, "Recharge Response",response_msg, true);
			} else if (Status.equals("SUCCESS")) {

				Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();
			}
		}
	}
	/**
	 * Fetches the same surcharge and shows the same confirm dialog, but its confirm button starts
	 * StateTask directly, with no credit check, and it keeps the total in a local variable rather
	 * than in incamount.
	 */
	class ConfirmWalletPay extends AsyncTask<Void, String, String> {

		int temp = 1;
		private final Dialog dialog = new Dialog(context);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();

		}

		@Override
		protected String doInBackground(Void... unused) {
			return Bussiness_Logic_my_getSurcharge.get_surcharges(service,rechargeamount.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("Error")) {
				alert.showAlertDialog(context,
						"Confirm Pay", "Server Problem", false);

			} else {

				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.finalamount);
				dialog.setTitle("Confirm Pay");
				TextView totalamount = (TextView) dialog
						.findViewById(R.id.Totalamount);
				TextView charges = (TextView) dialog
						.findViewById(R.id.charges);
				Button pay = (Button) dialog.findViewById(R.id.ok);
				Button cancel = (Button) dialog.findViewById(R.id.cancel);

				// Total is the typed amount plus the surcharge string, e.g. 500 and "10.0" give
				// 510.0, displayed as "Rs. 510.0".
				Float total = (Float.parseFloat(rechargeamount.getText().toString()
						.trim()) + Float.parseFloat(result));
				
totalamount.setText("Rs. " + total);
				charges.setText("(Inc." + result + " Rs.Surcharge)");
				dialog.show();
				pay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						StateTask st = new StateTask();
						st.execute();
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

							dialog.dismiss();

						 
					}
				});

			}

		}

	}
	/**
	 * The task the pay button starts. The surcharge reply is either "Error" or a number, and its
	 * confirm button chooses between wallet payment and a saved order.
	 */
	class getsurcharge_forservice extends AsyncTask<Void, String, String> {

		int temp = 1;
		private final Dialog dialog = new Dialog(context);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();

		}

		@Override
		protected String doInBackground(Void... unused) {
			return Bussiness_Logic_my_getSurcharge.get_surcharges(service,rechargeamount.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result.equals("Error")) {
				alert.showAlertDialog(context,
						"Confirm Pay", "Server Problem", false);
			} else {

				final Dialog dialog = new Dialog(context);
				dialog.setContentView(R.layout.finalamount);
				dialog.setTitle("Confirm Pay");
				TextView totalamount = (TextView) dialog
						.findViewById(R.id.Totalamount);
				TextView charges = (TextView) dialog
						.findViewById(R.id.charges);
				Button pay = (Button) dialog.findViewById(R.id.ok);
				Button cancel = (Button) dialog.findViewById(R.id.cancel);

				// Any reply other than "Error" must parse as a float, or NumberFormatException is
				// thrown here; e.g. 1200 and "12.5" set incamount to 1212.5.
				incamount = (Float.parseFloat(rechargeamount.getText().toString()
						.trim()) + Float.parseFloat(result));
				
totalamount.setText("Rs. " + String.valueOf(incamount));
				charges.setText("(Inc." + result + " Rs.Surcharge)");
				dialog.show();
				pay.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// Pay from the stored credit when it covers the total, otherwise save an order for the payment gateway
						credit_amount = sp.getString("balance", "0.0");
						// With balance "1000.0" and incamount 1212.5 the credit falls short, so
						// SaveOrder runs; a total equal to the balance still pays from credit.
						if(incamount<=Float.parseFloat(credit_amount.trim()))
						{
							StateTask st = new StateTask();
							st.execute();
						}
						else
						{
							SaveOrder st = new SaveOrder();
							st.execute();
								
						}
						 
					}
				});
				cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

							dialog.dismiss();

						 
					}
				});
			}

		}

	}

	/**
	 * Saves an order for the full total including surcharge, sent as a string such as "1212.5",
	 * then hands the order to GetCouponCategory.
	 */
	private class SaveOrder extends AsyncTask<String, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(context);

		protected void onPreExecute() {
			super.onPreExecute();
			super.onPreExecute();
			this.dialog.setMessage("saving you details,Please Wait...");
			this.dialog.show();
			this.dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(String... arg0) {
			// Views are read here on the background thread, so the account and provider sent are
			// those shown at the moment the task runs.
			return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"),
					sp.getString("password", "No"),Accountno.getText().toString()
							.trim(), gas_opcode[operators.getSelectedItemPosition()], "" + incamount,
					"");
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (this.dialog.isShowing()) {
				this.dialog.dismiss();
			}
			// A null result dismisses the dialog and does nothing else.
			if (result != null) {
				if (result.equals("INVALID")) {
					alert.showAlertDialog(context,
							"Failed!!",
							"Only two transaction are aloowed in a day!!",
							false);
				} else {
					// Expects "orderId,gateway", e.g. "A1,X" gives order_id "A1" and pg "X"; a
					// reply with no comma throws ArrayIndexOutOfBoundsException at index 1.
					String[] result_array = result.split(",");
					String order_id = result_array[0];
					String pg = result_array[1];
					Log.d("order_id", order_id);
					Log.d("pg", pg);
					
					Intent intent = new Intent(context, GetCouponCategory.class);
					intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
					// INCAMOUNT carries the total with surcharge, while amount carries the bill
					// amount as typed.
					intent.putExtra("INCAMOUNT", String.valueOf(incamount));
					intent.putExtra("amount", rechargeamount.getText().toString().trim());
					intent.putExtra("order_id", order_id);
					intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
					intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
					intent.putExtra("REDIRECTPAGE", "All");
					intent.putExtra("PG", pg);
					// CLEAR_TOP removes activities stacked above an existing GetCouponCategory
					// instead of adding a second one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					
				}

			}
		}
	}


}
