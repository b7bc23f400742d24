/*
 * Collects a DTH recharge request (the operator from a spinner, plus mobile number, subscriber
 * number and amount) and either recharges from the account's stored credit or saves an order and
 * opens a payment gateway screen. A tap on pay checks the amount range and then starts
 * CheckMaxLimit, which fetches the per-transaction cap off the UI thread. Its onPostExecute checks
 * the fields, the login flag and the cap, then compares the amount with the stored balance to
 * start StateTask (recharge from credit) or SaveOrder (gateway). Every task reads the form views
 * and the shared preferences sp/ed at the moment it runs.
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

import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_Recharge;
import com.jalnotor.pay4indiaBussinessLogic.FullPaymentFromPG;
import com.jalnotor.pay4indiaBussinessLogic.GetMaxLimitPerTransaction;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This Fragment performs Recharge for DTH
 */
public class Dth extends Fragment
{

	/**
	 * Labels shown in the spinner, and index 0 is the placeholder that CheckMaxLimit rejects by
	 * its text. This array runs parallel to dth_operators_code (7 entries each), so both must keep
	 * the same order and length.
	 */
	private String[] dth_operators = new String[]{"Select an option","BIG TV","DISH TV","SUN TV","TATA SKY",
			
			"VideoconD2h","Airtel DTH"};
	/**
	 * Codes sent to the server, picked by the spinner's selected position. Index 0 is empty to
	 * match the placeholder, which validation stops from ever being sent.
	 */
	private String[] dth_operators_code = new String[]{"","BTV","DTV","STV","TSV","VTV",
			"ADT"};
	private Spinner dth_operator;
	ActionBar actionBar;
	View actionbar_view;
	private View rootview;
	private EditText mobilenumber,rechargeamount,subcribernum;
	TextView back;
	/**
	 * Balance string from the preferences key "balance". It is read again just before the
	 * credit-or-gateway choice, because StateTask rewrites that key after each recharge.
	 */
	private String credit_amount;
	SharedPreferences sp;
	SharedPreferences.Editor ed ;
	Context context;
	ConnectionCheck cCheck;
	AlertDialogManager alert;
	Button submit,pay;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		rootview = inflater.inflate(R.layout.dth, container, false);
		context = getActivity();
		cCheck = new ConnectionCheck(context);
		alert = new AlertDialogManager();
		// Preferences file that holds the login flag, credentials, balance and customer details
		// this fragment reads.
		sp = context.getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
		ed = sp.edit();
		// The "0.0" default keeps the later Double.parseDouble working when no balance has been
		// stored.
		credit_amount = sp.getString("balance", "0.0");
		dth_operator = (Spinner) rootview.findViewById(R.id.dth_Operators);
		// The adapter lists dth_operators in order, so the spinner position indexes
		// dth_operators_code directly.
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item, dth_operators);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dth_operator.setAdapter(spinnerArrayAdapter);
		mobilenumber=(EditText)rootview.findViewById(R.id.MobileNumber);
		rechargeamount=(EditText)rootview.findViewById(R.id.RechargeAmount);
		subcribernum = (EditText) rootview.findViewById(R.id.subscriberNumber);
		pay = (Button) rootview.findViewById(R.id.RechargeButtonPG);
		pay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Amount must lie between 10 and 1000
				boolean inRange;
				try {
					// Both bounds are inclusive: "10" and "1000" pass, while "9" and "1001" fail.
					// With the non-short-circuit & both comparisons are always evaluated.
					inRange = Integer.parseInt(rechargeamount.getText().toString().trim()) <= 1000 & Integer.parseInt(rechargeamount.getText().toString().trim()) >= 10;
				} catch (NumberFormatException e) {
					// empty, decimal or non-numeric amount
					inRange = false;
				}
				if (inRange){
					// Each click gets a new task, because an AsyncTask instance can execute only
					// once. All further checks wait until the server limit arrives.
					new CheckMaxLimit().execute();
				} else {
					alert.showAlertDialog(context, "Failed!!", "Please enter the amount not greater than: "
							+1000+" or less than " +10+"!!", false);
				}
			}
		});
		return rootview;
	}

	/**
	 * AsyncTask to fetch the Max Recharge limit per transaction
	 **/

	private class CheckMaxLimit extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(context);

		// can use UI thread here
		protected void onPreExecute(){
			super.onPreExecute();
			this.dialog.setMessage("saving you details,Please Wait...");
			this.dialog.show();
			this.dialog.setCanceledOnTouchOutside(false);

		}

		// automatically done on worker thread (separate from UI thread)
		@Override
		protected String doInBackground(final Void... params) {

			// Runs on the worker thread. onPostExecute treats an empty string from this call as a
			// server problem.
			return GetMaxLimitPerTransaction.getMaxLimit();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (this.dialog.isShowing())
				this.dialog.dismiss();

			// Checks run in a fixed order (connection, mobile, subscriber, amount, operator,
			// login, cap), and the first one that fails reports its message and stops.
			if (!result.equals("")){
				if(cCheck.checkConnection())
				{
					if(mobilenumber.getText().toString().trim().length()>0)
					{
						if(subcribernum.getText().toString().trim().length()>0)
						{
							// Besides being non-empty, the amount must exceed 1 here. The click
							// handler has already required 10 to 1000.
							if(rechargeamount.getText().toString().trim().length()>0 && Integer.parseInt(rechargeamount.getText().toString().trim())>1)
							{
								// Compares the selected label text, so renaming the placeholder in
								// dth_operators means changing this string too.
								if(!dth_operator.getSelectedItem().equals("Select an option")){
									if (sp.getBoolean("loginstatus",false)){
										// The cap is the fetched limit; 2500 stands in when the reply is not a number
										if (Integer.parseInt(rechargeamount.getText().toString().trim()) <= (result.matches("\\d+") ? Integer.parseInt(result) : 2500)) {
											// Pay from credit if it covers the amount, otherwise go through a payment gateway
											credit_amount = sp.getString("balance", "0.0");
											// Compared as doubles, so decimal balances work. For
											// example, amount "500" with balance "750.5" gives 500
											// <= 750.5 and runs StateTask, while balance "200.0"
											// runs SaveOrder.
											if (Double.parseDouble(rechargeamount.getText().toString().trim()) <= Double.parseDouble(credit_amount.trim())) {
												StateTask st = new StateTask();
												st.execute();
											}
											else {
												SaveOrder st = new SaveOrder();
												st.execute();
											}
										}else {
											alert.showAlertDialog(context, "Failed!!", "Please enter the amount not greater than:" + result + "!!", false);
										}

									}
									else{
										alert.showAlertDialog(context, "Recharge Response", "Please Login First", false);
									}
								}
								else{
									Toast.makeText(context, "Please Select The Operator", Toast.LENGTH_SHORT).show();
								}
							}

							else
							{
								// Only the failing field keeps an error, and the other two are
								// cleared so errors from an earlier attempt disappear.
								mobilenumber.setError(null);
								subcribernum.setError(null);
								rechargeamount.setError("Please Enter The Amount");
							}
						}
						else
						{
							mobilenumber.setError(null);
							subcribernum.setError("Please Enter The Subscriber Number");
							rechargeamount.setError(null);
						}
					}
					else
					{
						mobilenumber.setError("Please Enter The Mobile Number");
						rechargeamount.setError(null);
						subcribernum.setError(null);
					}
				}
				else
				{
					alert.showAlertDialog(context, "Check Connection", "Check Your Connection Setting", false);
				}
			}
			else
			{
				// Reached when the limit fetch returned an empty string.
				alert.showAlertDialog(context, "Recharge Response", "Server Problem", false);
			}
		}
	}


	/**
	 * AsyncTask to save the order and open the payment gateway
	 */
	private class SaveOrder extends AsyncTask<String, Void, String> {
		/**
		 * Declared with String parameters, but it is started with no arguments and doInBackground
		 * ignores them.
		 */
		private final ProgressDialog dialog = new ProgressDialog(context);

		// can use UI thread here
		protected void onPreExecute(){
			super.onPreExecute();
			super.onPreExecute();
			this.dialog.setMessage("saving you details,Please Wait...");
			this.dialog.show();
			this.dialog.setCanceledOnTouchOutside(false);

		}

		@Override
		protected String doInBackground(final String... args) {


			// Sends the stored credentials with the form values and the operator code for the
			// spinner position. The reply is either "INVALID" or an order id and a gateway code
			// joined by a comma.
			return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"),
					sp.getString("password", "No"),
					mobilenumber.getText().toString().trim(),
					dth_operators_code[dth_operator.getSelectedItemPosition()],
					rechargeamount.getText().toString().trim(),
					subcribernum.getText().toString().trim());

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (this.dialog.isShowing())
				this.dialog.dismiss();
			// A null reply shows nothing, and only the progress dialog is dismissed.
			if(result!=null)
			{
				if(result.equals("INVALID"))
				{
					alert.showAlertDialog(context, "Failed!!", "Only two transaction are aloowed in a day!!", false);
				}
				else
				{
					// For example, the reply "A17,PU" gives order_id "A17" and pg "PU", which
					// opens the PayU activity.
					String result_array[] = result.split(",");
					String order_id = result_array[0];
					String pg = result_array[1];
					Log.d("order_id", order_id);
					Log.d("pg", pg);
					// Each gateway code picks an activity by its action string, and all three
					// receive identical extras. Any other code launches nothing.
					if(pg.equals("EMV"))
					{
						Intent intent = new Intent("com.jalnotor.pay4india.PGActivityEVM");
						intent.putExtra("CUST_ID",sp.getString("CUST_ID", "No"));
						intent.putExtra("INCAMOUNT", rechargeamount.getText().toString().trim());
						// AMOUNT and INCAMOUNT both carry the entered amount unchanged.
						intent.putExtra("AMOUNT", rechargeamount.getText().toString().trim());
						intent.putExtra("ORDER_ID", order_id);
						intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
						intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
						intent.putExtra("REDIRECTPAGE","AllRecharge" );
						// With FLAG_ACTIVITY_CLEAR_TOP, if the target activity is already in the
						// task, the activities above it are closed and it comes to the front.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}

					else if(pg.equals("PT"))
					{
						Intent intent = new Intent("com.jalnotor.pay4india.PGActivity");
						intent.putExtra("CUST_ID",sp.getString("CUST_ID", "No"));
						intent.putExtra("INCAMOUNT", rechargeamount.getText().toString().trim());
						intent.putExtra("AMOUNT", rechargeamount.getText().toString().trim());
						intent.putExtra("ORDER_ID", order_id);
						intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
						intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
						intent.putExtra("REDIRECTPAGE","AllRecharge" );
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
					else if(pg.equals("PU"))
					{
						Intent intent = new Intent("com.jalnotor.pay4india.PGActivityPayU");
						intent.putExtra("CUST_ID",sp.getString("CUST_ID", "No"));
						intent.putExtra("INCAMOUNT", rechargeamount.getText().toString().trim());
						intent.putExtra("AMOUNT", rechargeamount.getText().toString().trim());
						intent.putExtra("ORDER_ID", order_id);
						intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
						intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
						intent.putExtra("REDIRECTPAGE","AllRecharge" );
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}
			}
		}
	}


	/**
	 *  AsyncTask called to perform recharge
	 */
	class  StateTask extends AsyncTask<Void,ArrayList<HashMap<String,String>>,ArrayList<HashMap<String, String>>>{
		int temp=1;


		/**
		 * A plain titled dialog that stays up until onPostExecute dismisses it.
		 */
		private final Dialog dialog = new Dialog(context);


		protected void onPreExecute(){
			this.dialog.setTitle("Please Wait.");
			this.dialog.show();

		}
		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... unused) {
			// Takes the same inputs as SaveOrder, but this call performs the recharge against
			// account credit. It returns a list of maps.
			return Bussiness_Logic_Recharge.RechargeStatus(sp.getString("username", "No"),
					sp.getString("password", "No"), mobilenumber.getText().toString().trim(), dth_operators_code[dth_operator.getSelectedItemPosition()], rechargeamount.getText().toString().trim(),subcribernum.getText().toString().trim());
		}
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			dialog.dismiss();
			Log.d("rechargereportlistsize", result.size()+"");
			// Only the first map is used, and it is read for the keys Status, Amount and UID.
			HashMap<String, String> user_information = result.get(0);
			String Status = user_information.get("Status");
			String Amount = user_information.get("Amount");
			// "Error" and an Amount of "try again" both leave the stored balance untouched. In the
			// second case Status holds the message that is shown.
			if (Status.equals("Error")){

				alert.showAlertDialog(context, "Recharge Response",
						"Server Problem", false);
			}
			else if (Amount.equals("try again")){
				alert.showAlertDialog(context, "Recharge Response", Status, false);
			}

			else {

				// In every other outcome Amount is the new balance. It is committed before the
				// status branch, so the next recharge's credit check sees it.
				ed.putString("balance", user_information.get("Amount"));
				ed.commit();
				// FAILED and PENDING show the transaction id, status and balance, and SUCCESS
				// shows only a toast. Any other status just updates the balance.
				if (Status.equals("FAILED")) {
					String response_msg = "TransactionId: "
							+ user_information.get("UID")+" "
							+ "Status: "
							+ user_information.get("Status") +"  "
							+"Current Balance is: "
							+ user_information.get("Amount");
					alert.showAlertDialog(context, "Recharge Response",
							response_msg, true);
				} else if (Status.equals("SUCCESS")) {
					Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();

				}
				else if (Status.equals("PENDING"))
				{
					String response_msg = "TransactionId: "
							+ user_information.get("UID")+" "
							+ "Status: "
							+ user_information.get("Status") +"  "
							+"Current Balance is: "
							+ user_information.get("Amount");
					alert.showAlertDialog(context, "Recharge Response",
							response_msg, true);
				}
			}
		}
	}
}
