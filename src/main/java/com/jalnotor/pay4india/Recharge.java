/*
 * Lets a logged-in user recharge a mobile number either from a stored balance or through a payment
 * gateway. The wallet button validates the form and runs StateTask, which sends the request,
 * stores the returned amount as the new balance and reports the status. The gateway button first
 * runs CheckMaxLimit to fetch a per-transaction cap, repeats the same checks against that cap, and
 * then runs SaveOrder. SaveOrder creates an order and passes its id to one of three gateway
 * activities, chosen by the server's reply. Credentials and profile fields come from the shared
 * preferences opened in onCreate, and all three tasks read the form fields directly.
 */
package com.jalnotor.pay4india;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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

public class Recharge extends FragmentActivity {
	View actionbar_view;
	ImageView contactlist;
	private static final int PICK_CONTACT = 1;
	TextView back;
	ActionBar actionBar;
	EditText mobilenumber, rechargeamount;
	Button submit, pay;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ConnectionCheck cCheck;
	AlertDialogManager alert;
	private Spinner operators;
	/**
	 * Spinner labels where position i pairs with operators_opcodes[i], so both arrays must keep
	 * the same length and order. The first entry is the placeholder that the submit checks reject.
	 */
	private String[] mobile_operators = new String[] { "Select an option",
			"Aircel", "Airtel", "BSNL TopUp", "BSNL (Validity / Special)",
			"Loop Mobile", "MTS", "MTNL TopUp", "MTNL Validity",
			"Reliance GSM/CDMA", "TATA Docomo flexi", "TATA Docomo special",
			"T24 (Flexi)" ,"Tata Indicom","T24 (Special)", "Uninor",
			"Videocon Mobile (Flexi)", "Videocon Mobile (Special)", "Vodafone",
			"Virgin CDMA", "Virgin GSM Flexi", "Virgin GSM Special", "Idea" };
	/**
	 * Codes sent to the server, looked up by the spinner's selected position; the empty code at
	 * index 0 belongs to the placeholder, which validation keeps from ever being sent.
	 */
	private String[] operators_opcodes = new String[] { "", "AL", "AT", "BS",
			"BSS", "LM", "MS", "MTT", "MTV", "RL", "TDF", "TDS", "TF","TI","TS",
			"UN", "VDF", "VDS", "VF", "VG", "VGF", "VGS", "ID" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge);
		// These preferences hold the login flag, credentials and profile fields, plus the balance
		// that StateTask writes back.
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,
				Context.MODE_PRIVATE);
		ed = sp.edit();
		cCheck = new ConnectionCheck(this);
		alert = new AlertDialogManager();
		operators = (Spinner) findViewById(R.id.Operators);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, mobile_operators);
		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operators.setAdapter(spinnerArrayAdapter);
		back = (TextView) findViewById(R.id.back);
		mobilenumber = (EditText) findViewById(R.id.MobileNumber);
		rechargeamount = (EditText) findViewById(R.id.RechargeAmount);
		contactlist = (ImageButton) findViewById(R.id.contacts);
		submit = (Button) findViewById(R.id.RechargeButtonWallet);
		pay = (Button) findViewById(R.id.RechargeButtonPG);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Listeners are attached on every resume, each time replacing the ones set before.
		contactlist.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI);
				// The picked contact comes back through onActivityResult under request code
				// PICK_CONTACT.
				startActivityForResult(it, PICK_CONTACT);
			}
		});
            pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task is built for each click because an AsyncTask can run only once; the
				// form is validated only after the limit arrives, in onPostExecute.
				CheckMaxLimit c=new CheckMaxLimit();
				c.execute();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in this order: connection, a trimmed number of exactly 10 characters,
				// a non-empty amount, a chosen operator, then login. The first failure shows its
				// message and stops; setting the other field's error to null clears an error left
				// by an earlier attempt.
				if (cCheck.checkConnection()) {
					if (mobilenumber.getText().toString().trim().length() == 10) {
						if (rechargeamount.getText().toString().trim().length() > 0) {
							if (!(operators.getSelectedItem()
									.equals("Select an option"))) {
								if (sp.getBoolean("loginstatus",false)) {
									StateTask st = new StateTask();
									st.execute();
								} else {
									alert.showAlertDialog(Recharge.this,
											"Recharge Response",
											"Please Login First", false);
								}

							} else {
								Toast.makeText(Recharge.this,
										"Please Select The Operator",
										Toast.LENGTH_SHORT).show();
							}

						} else {
							mobilenumber.setError(null);
							rechargeamount
									.setError("Please Enter The Amount");
						}

					} else {
						mobilenumber
								.setError("Please Enter The Valid Mobile Number");
						rechargeamount.setError(null);
					}
				} else {
					alert.showAlertDialog(Recharge.this, "Check Connection",
							"Check Your Connection Setting", false);
				}

			}
		});
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Closes this screen and opens MainActivity by its action name, then applies the slide
		// animation.
		super.onBackPressed();
		finish();
		startActivity(new Intent(PackageConstants.packagename + ".MainActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		switch (reqCode) {
		case (PICK_CONTACT):
			if (resultCode == Activity.RESULT_OK) {
				Uri contactData = data.getData();
				// Reads the contact row for the picked URI; only the first row is used.
				Cursor c = managedQuery(contactData, null, null, null, null);
				if (c.moveToFirst()) {
					String id = c
							.getString(c
									.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

					String hasPhone = c
							.getString(c
									.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

					// HAS_PHONE_NUMBER is read as a string, and only "1" leads to the phone
					// lookup; other contacts leave the field unchanged.
					if (hasPhone.equalsIgnoreCase("1")) {
						// Selects phone rows whose CONTACT_ID equals the picked id; only the
						// number in the first row is used.
						Cursor phones = getContentResolver()
								.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID
												+ " = " + id, null, null);
						phones.moveToFirst();
						String phn_no = phones
								.getString(phones
										.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						phones.close();
						phn_no = phn_no.replaceAll("[^0-9]", ""); // digits only

						// Keeps at most the last ten digits. For example, "+91 98765 43210"
						// becomes 919876543210 (12 digits), so the start index is 2, which gives
						// 9876543210. Numbers of ten or fewer digits are kept whole because the
						// start index is clamped at 0.
						int len = Math.max(0, phn_no.length() - 10); // 11-10=1

						String last_ten = phn_no.substring(len, phn_no.length()); // phn_no.substring(1,11)

						mobilenumber.setText(last_ten);

					}

				}
			}
			break;
		}
	}
	/**
	 * Fetches the per-transaction cap in the background, then on the UI thread validates the form
	 * against it and starts SaveOrder.
	 */
	private class CheckMaxLimit extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(Recharge.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("saving you details,Please Wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

		}
		@Override
		protected String doInBackground(Void... arg0) {
	    	return GetMaxLimitPerTransaction.getMaxLimit();
	     }

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// An empty reply is reported as a server problem. Any other reply goes through the
			// same checks as the wallet button, and an amount of exactly "0" is also rejected.
			if(!result.equals("")){
			if (cCheck.checkConnection()) {
				if (mobilenumber.getText().toString().trim().length() == 10) {
					if (rechargeamount.getText().toString().trim().length() > 0 && !rechargeamount.getText().toString().trim().equals("0")) {
						if (!(operators.getSelectedItem()
								.equals("Select an option"))) {
							if (sp.getBoolean("loginstatus",false)) {
							   // Compares the amount with the reply when the reply is all digits,
							   // otherwise with 2500. With a reply of "2000", an amount of 1500
							   // goes on to SaveOrder and 3000 shows the limit message. parseInt
							   // requires the trimmed amount to be a plain integer.
							   if(Integer.parseInt(rechargeamount.getText().toString().trim())<=(result.matches("\\d+") ? Integer.parseInt(result) : 2500)){
								SaveOrder st = new SaveOrder();
								st.execute();
							   }
							   else{
								   alert.showAlertDialog(Recharge.this, "Failed!!",
											"Please enter the amount not greater than:"+result+"!!", false);
							   }
							} else {
								alert.showAlertDialog(Recharge.this,
										"Recharge Response",
										"Please Login First", false);
							}

						} else {
							Toast.makeText(Recharge.this,
									"Please Select The Operator",
									Toast.LENGTH_SHORT).show();
						}

					} else {
						mobilenumber.setError(null);
						rechargeamount
								.setError("Please Enter The Amount");
					}

				} else {
					mobilenumber
							.setError("Please Enter The Valid Mobile Number");
					rechargeamount.setError(null);
				}
			} else {
				alert.showAlertDialog(Recharge.this, "Check Connection",
						"Check Your Connection Setting", false);
			}

		
		}
			else {
				alert.showAlertDialog(Recharge.this, "Recharge Response",
						"Server Problem", false);
			}
		}
	}
	/** Async Thread of order id and pg and pay to bank **/
	private class SaveOrder extends AsyncTask<String, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(Recharge.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			super.onPreExecute();
			dialog.setMessage("saving you details,Please Wait...");
            dialog.show();
            dialog.setCanceledOnTouchOutside(false);

		}
		@Override
		protected String doInBackground(String... arg0) {
   			// Sends credentials (defaulting to "No" when missing), the number, the code at the
   			// selected spinner position, the amount and an empty final argument.
   			return FullPaymentFromPG.SaveOrder(sp.getString("username","No")
   			,sp.getString("password","No"),mobilenumber.getText().toString().trim(),
   			operators_opcodes[operators
					.getSelectedItemPosition()],rechargeamount.getText().toString().trim(),
					"");
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
            if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if(result!=null){
				// "INVALID" is the reply that triggers the daily-limit message; any other non-null
				// reply is parsed as comma-separated fields.
				if(result.equals("INVALID")){
					alert.showAlertDialog(Recharge.this, "Failed!!",
							"Only two transaction are aloowed in a day!!", false);
				}
				else{
			 // Splits on commas, so "12345,PT" gives order id 12345 and code PT. A code other than
			 // EMV, PT or PU leaves this screen open with nothing shown.
			 String[] result_array=result.split(",");
			 String order_id=result_array[0];
			 String pg=result_array[1];
			 Log.d("order_id",order_id);
			 Log.d("pg", pg);
			 if(pg.equals("EMV")){
				 // Each branch sends the same extras; the amount goes twice, as INCAMOUNT and
				 // AMOUNT, and REDIRECTPAGE is "Mobile".
				 Recharge.this.finish();
			    Intent intent=new Intent("com.jalnotor.pay4india.PGActivityEVM");
			    intent.putExtra("CUST_ID",sp.getString("CUST_ID","No"));
			    intent.putExtra("INCAMOUNT",rechargeamount.getText().toString().trim());
			    intent.putExtra("AMOUNT",rechargeamount.getText().toString().trim());
			    intent.putExtra("ORDER_ID",order_id);
			    intent.putExtra("EMAIL",sp.getString("EMAIL","No"));
			    intent.putExtra("MOBILE",sp.getString("MOBILE_NO","No"));
			    intent.putExtra("REDIRECTPAGE","Mobile");
				// If the target activity is already in the task, the activities above it are
				// cleared instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			 }
			 else if(pg.equals("PT")){
				 Recharge.this.finish();
				 Intent intent=new Intent("com.jalnotor.pay4india.PGActivity");
				    intent.putExtra("CUST_ID",sp.getString("CUST_ID","No"));
				    intent.putExtra("INCAMOUNT",rechargeamount.getText().toString().trim());
				    intent.putExtra("AMOUNT",rechargeamount.getText().toString().trim());
				    intent.putExtra("ORDER_ID",order_id);
				    intent.putExtra("EMAIL",sp.getString("EMAIL","No"));
				    intent.putExtra("MOBILE",sp.getString("MOBILE_NO","No"));
				    intent.putExtra("REDIRECTPAGE","Mobile");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
			 }
			 else if(pg.equals("PU")){
				 Recharge.this.finish();
				 Intent intent=new Intent("com.jalnotor.pay4india.PGActivityPayU");
				    intent.putExtra("CUST_ID",sp.getString("CUST_ID","No"));
				    intent.putExtra("INCAMOUNT",rechargeamount.getText().toString().trim());
				    intent.putExtra("AMOUNT",rechargeamount.getText().toString().trim());
				    intent.putExtra("ORDER_ID",order_id);
				    intent.putExtra("EMAIL",sp.getString("EMAIL","No"));
				    intent.putExtra("MOBILE",sp.getString("MOBILE_NO","No"));
				    intent.putExtra("REDIRECTPAGE","Mobile");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent); 
			 }
				}
			}


		}

	}

	/**
	 * Performs the wallet recharge in the background and reports the first result map's Status,
	 * Amount and UID.
	 */
	class StateTask
			extends
			AsyncTask<Void, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {

		int temp = 1;
		private final Dialog dialog = new Dialog( Recharge.this);
		@Override
		protected void onPreExecute() {

			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... unused) {

			return Bussiness_Logic_Recharge.RechargeStatus(sp.getString("username",
					"No"),	sp.getString("password","No"),mobilenumber.getText().toString().trim(),
					operators_opcodes[operators
							.getSelectedItemPosition()],rechargeamount.getText().toString().trim(),
							"");

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

		    dialog.dismiss();
		    
			// Only the first map is read, so the result list must hold at least one entry.
			Log.d("rechargereportlistsize", String.valueOf(result.size()));
			HashMap<String, String> user_information = result
					.get(0);
			String Status = user_information.get("Status");
			String Amount = user_information.get("Amount");
			String s = user_information.get("UID");
			
			// Status "Error" means the call failed. Amount "try again" shows the Status text as
			// the message. Any other reply saves Amount as the balance before the status is
			// reported.
			if(Status.equals("Error"))
				alert.showAlertDialog(Recharge.this, "Recharge Response",
						"Server Problem", false);
			else
			if(Amount.equals("try again"))
			{
				alert.showAlertDialog(Recharge.this, "Recharge Response",
						Status, false);
			}
			else {
				ed.putString("balance",
						user_information.get("Amount"));
				ed.commit();
				if (Status.equals("FAILED")) {
					
				    String response_msg="TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")
				    	+"  Current Balance is: "+user_information.get("Amount");
					alert.showAlertDialog(Recharge.this, "Recharge Response",
							response_msg, true);
				} else if (Status.equals("SUCCESS")) {
				
					 // context is the field below, which holds this activity.
					 Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();
				}
				
				else if(Status.equals("PENDING")){
					String response_msg="TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")
					    	+"  Current Balance is: "+user_information.get("Amount");
					alert.showAlertDialog(Recharge.this, "Recharge Response",
							response_msg, true);
						
				}
			}
		}
	}
	/**
	 * Set when the activity instance is built, so it already holds the activity by the time any
	 * task finishes.
	 */
	Context context = this;
}
