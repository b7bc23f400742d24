package com.jalnotor.pay4india;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

/**
 * Electricity bill payment, as Gas pays gas bills: Pay checks the input, fetches the surcharge,
 * shows the total for confirmation, then pays from stored credit when it covers the total, or
 * saves an order for the payment gateway.
 */
public class Electricity extends Fragment{
	private View rootview;
	private Spinner operators;
	EditText Accountno,rechargeamount;
	ConnectionCheck cCheck;
	AlertDialogManager alert;
	SharedPreferences sp;
	Button pay;
	Context context;
	float  incamount;
	/**
	 * Parallel to electricity_opcode by index, because the spinner position selects the
	 * operator code.
	 */
	private String[] electricity_company = {"Select an option","BSES Rajdhani","BSES Yamuna","Tata Power Delhi","Reliance Energy Mumbai"};
	private String[] electricity_opcode = {"","BRE","BYE","TPE","REE"};
	private String credit_amount;
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.gasbill, container, false);
		context = getActivity();
		sp = context.getSharedPreferences(Net_Recharge_Constants.project_pref,
				Context.MODE_PRIVATE);
		credit_amount = sp.getString("balance", "0.0");
		cCheck = new ConnectionCheck(context);
		alert = new AlertDialogManager();

		operators = (Spinner) rootview.findViewById(R.id.provider);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item,
				electricity_company);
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
					// Accepted amounts are 10 to 5000 inclusive.
					if ((Integer
							.parseInt(rechargeamount.getText().toString()
									.trim()) <= 5000)
							& (Integer.parseInt(rechargeamount.getText()
									.toString().trim()) >= 10)) {

						if (Accountno.getText().toString().trim().length() > 0) {

							if (!(operators.getSelectedItem().equals("Select an option"))) {
								if(sp.getBoolean("loginstatus", false))
								  new getsurcharge_forservice().execute();
								else
									alert.showAlertDialog(context, "Error!!", "Please Login First", false);
							}
							else
Toast.makeText(context, "Please Select The Provider", Toast.LENGTH_SHORT).show();
						} else
						{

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
	 * Pays the bill from stored credit. The reply's first map carries "Status", "Amount" and
	 * "UID".
	 */
	class StateTask extends
	AsyncTask<Void,ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {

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
					.getText().toString().trim(), electricity_opcode[operators
					.getSelectedItemPosition()],rechargeamount.getText().toString().trim(),"");
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			dialog.dismiss();
			HashMap<String, String> user_information = result.get(0);
			String Status = user_information.get("Status");
			String Amount =user_information.get("Amount");
			if (Status.equals("Error")) {
				alert.showAlertDialog(context,
						"Electricity Bill Payment Response", "Server Problem", false);

			}
			else if(Amount.equals("try again")) {

				alert.showAlertDialog(context,
						"Electricity Bill Payment Response", Status, false);
			} else if (Status.equals("FAILED")) {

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
	 * Started by the Pay button. It fetches the surcharge for the entered amount and asks for
	 * confirmation of the total.
	 */
	class getsurcharge_forservice extends AsyncTask<Void, String, String> {

		private final Dialog dialog = new Dialog(context);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();

		}

		@Override
		protected String doInBackground(Void... unused) {
			return Bussiness_Logic_my_getSurcharge.get_surcharges("ELECTRIC",rechargeamount.getText().toString().trim());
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

				// Kept in a field because the Pay listener and SaveOrder both read it.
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
	 * Saves an order for a gateway payment and opens GetCouponCategory with the order details.
	 */
	private class SaveOrder extends AsyncTask<String, Void, String> {
		private final Dialog dialog = new Dialog(context);

		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected String doInBackground(String... arg0) {
			return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"),
					sp.getString("password", "No"),Accountno.getText().toString()
							.trim(), electricity_opcode[operators.getSelectedItemPosition()], "" + (int)incamount,
					"");
		}

		protected void onPostExecute(String result) {
			dialog.dismiss();
			if (result != null) {
				if (result.equals("INVALID")) {
					alert.showAlertDialog(context,
							"Failed!!",
							"Only two transaction are aloowed in a day!!",
							false);
				} else {
					// The reply is expected as "order id,gateway".
					String[] result_array = result.split(",");
					String order_id = result_array[0];
					String pg = result_array[1];
					Log.d("order_id", order_id);
					Log.d("pg", pg);

					Intent copy = new Intent(context, GetCouponCategory.class);
					copy.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
					copy.putExtra("INCAMOUNT", String.valueOf(incamount));
					copy.putExtra("amount", rechargeamount.getText().toString().trim());
					copy.putExtra("order_id", order_id);
					copy.putExtra("EMAIL", sp.getString("EMAIL", "No"));
					copy.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
					copy.putExtra("REDIRECTPAGE", "All");
					copy.putExtra("PG", pg);
					copy.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(copy);

				}

			}
		}
	}


}
