/*
 * Runs the mobile recharge form: the user picks an operator, enters or picks a ten-digit number
 * and an amount, and taps pay. The pay button first checks the amount is between 10 and 1000, then
 * CheckMaxLimit fetches the server's per-transaction limit and validates the form in order. If the
 * stored wallet balance covers the amount, StateTask recharges from the wallet and saves the new
 * balance. Otherwise SaveOrder creates a gateway order and hands it to GetCouponCategory. All
 * three tasks read the same preferences for credentials, login status and balance.
 */
package com.jalnotor.pay4india;

import android.annotation.SuppressLint;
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
import android.support.v4.app.Fragment;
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

import com.jalnotor.coupon.GetCouponCategory;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_Recharge;
import com.jalnotor.pay4indiaBussinessLogic.FullPaymentFromPG;
import com.jalnotor.pay4indiaBussinessLogic.GetMaxLimitPerTransaction;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("NewApi")
public class Mobile extends Fragment{
	
	private View rootview;
	private Spinner operators;
	/**
	 * Parallel to operators_opcodes: the spinner shows these labels and its selected position
	 * indexes the code array, so both arrays must keep the same order and length (23 each).
	 * Position 0 is the prompt and maps to an empty code.
	 */
	private String [] mobile_operators ={"Select an option","Aircel","Airtel","BSNL TopUp","BSNL (Validity / Special)","Loop Mobile","MTS","MTNL TopUp","MTNL Validity","Reliance GSM/CDMA","TATA Docomo flexi","TATA Docomo special","T24 (Flexi)","Tata Indicom","T24 (Special)","Uninor","Videocon Mobile (Flexi)","Videocon Mobile (Special)","Vodafone",
			"Virgin CDMA","Virgin GSM Flexi","Virgin GSM Special","Idea" };
	private String[] operators_opcodes = {"","AL","AT","BS","BSS","LM","MS","MTT","MTV","RL","TDF","TDS","TF","TI","TS","UN","VDF","VDS","VF","VG","VGF","VGS","ID"};

	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ConnectionCheck cCheck;
	EditText mobilenumber,rechargeamount;
	Button pay,submit;
	AlertDialogManager alert;
	ActionBar actionBar;
	View actionbar_view;
	TextView back;
	ImageView contactlist;
	/**
	 * Request code that onActivityResult matches to recognise the contact picker's reply.
	 */
	private static final int PICK_CONTACT = 0x1;
	/**
	 * Balance is kept as text, with "0.0" when none is stored; CheckMaxLimit re-reads it before
	 * comparing, because StateTask rewrites it after each wallet recharge.
	 */
	private String credit_amount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview = inflater.inflate(R.layout.recharge, container, false);
		context = getActivity();
		// Shared Prefereces
		sp = getActivity().getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
		ed = sp.edit();		
		credit_amount = sp.getString("balance", "0.0");
		// Internet Check
		cCheck = new ConnectionCheck(getActivity());

		// AlertDialog
		alert = new AlertDialogManager();
		
		// Operators
		operators = (Spinner)rootview.findViewById(R.id.Operators);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(getActivity(),
		        android.R.layout.simple_spinner_item, mobile_operators);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operators.setAdapter(spinnerArrayAdapter);
		
		// Recharge Amount
		mobilenumber = (EditText)rootview.findViewById(R.id.MobileNumber);
		rechargeamount = (EditText)rootview.findViewById(R.id.RechargeAmount);
		contactlist = (ImageButton)rootview.findViewById(R.id.contacts);
		pay = (Button) rootview.findViewById(R.id.RechargeButtonPG);
		
		// Contacts
		contactlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked contact comes back through onActivityResult under PICK_CONTACT.
				Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			    startActivityForResult(it, PICK_CONTACT);
					
				}
			});
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean inRange;
				try {
					// Accepts 10 to 1000 inclusive, so "5" or "1500" fail, and an empty or
					// non-numeric entry throws and counts as out of range. Only an in-range amount
					// starts the server limit fetch.
					inRange = Integer.parseInt(rechargeamount.getText().toString().trim())<=1000 
							& Integer.parseInt(rechargeamount.getText().toString().trim())>=10;
				} catch (NumberFormatException e) {
					// empty or non-numeric amount
					inRange = false;
				}
				if(inRange)
				{	new CheckMaxLimit().execute();
				}else{
					alert.showAlertDialog(context, "Failed!!",
							"Please enter the amount not greater than: "+1000 +" or less than "+10+"!!",false);}
			}
		});
		return rootview;
	}

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data)
{
    super.onActivityResult(requestCode, resultCode, data);
    String last_ten;
    switch (requestCode) {
    case (PICK_CONTACT):
        if (resultCode == Activity.RESULT_OK) {
            Uri contactData = data.getData();
            // Reads the picked contact's row to get its id and whether it has a phone number,
            // which HAS_PHONE_NUMBER reports as "1".
            Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
            if (c.moveToFirst()) {
                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

                String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

                if (hasPhone.equalsIgnoreCase("1")) {
                    // Queries the phone rows for that contact id and uses only the first one;
                    // column "data1" holds its number.
                    Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
                    phones.moveToFirst();
                    String phn_no = phones.getString(phones.getColumnIndex("data1"));
                    phones.close();
                    // keep the digits and take the last ten
                    phn_no = phn_no.replaceAll("[^0-9]", "");
                    // Keeps the last ten digits, e.g. "+91 12345 67890" becomes "911234567890", 12
                    // digits, so len is 2 and "1234567890" is set. Numbers shorter than ten digits
                    // give len 0 and are kept whole.
                    int len = Math.max(0, phn_no.length()-10);
                    last_ten = phn_no.substring(len, phn_no.length());
                    mobilenumber.setText(last_ten);
                }
            }
        }
    }
}
/**
 * Fetches the per-transaction limit off the UI thread; onPostExecute then checks connection,
 * number, amount, operator and login in that order, and routes to a wallet or gateway payment.
 */
private class CheckMaxLimit extends AsyncTask<Void,Void, String>
{
	private final ProgressDialog dialog = new ProgressDialog(context);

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
	protected void onPostExecute(String result)  {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		// An empty reply is reported as a server problem before the connection is even checked.
		if (!result.equals("")) {
			if (cCheck.checkConnection()) {
				// check mobile number validations
				if (mobilenumber.getText().toString().trim().length() == 10) {
					// check recharge amount is greater than 1
					if (rechargeamount.getText().toString().trim().length() > 0
							&& Integer.parseInt(rechargeamount.getText().toString().trim()) > 1) {
						// all okay and call for recharge
						// 1.check for operators
						if (!operators.getSelectedItem().equals(
								"Select an option")) {
							// 2.check for login
							boolean loginstatus = sp.getBoolean("loginstatus",false);
							// MyprofileActivity's logout sets this flag false, which blocks
							// recharges here until the next login.
							if (loginstatus) {
									// the fetched limit; 2500 stands in when the reply is not a number
									if (Integer.parseInt(rechargeamount.getText().toString().trim()) <= (result.matches("\\d+") ? Integer.parseInt(result) : 2500)) {
										credit_amount = sp.getString("balance", "0.0");
										// The balance picks the route: if it covers the amount,
										// StateTask debits the wallet, else SaveOrder pays through
										// the gateway. For example, balance "250.5" with amount
										// 300 goes to SaveOrder.
										if (Double.parseDouble(rechargeamount.getText().toString().trim()) <= Double.parseDouble(credit_amount.trim())) {
											StateTask st = new StateTask();
											st.execute();
										} else {
											SaveOrder st = new SaveOrder();
											st.execute();
										}
									} else {
										alert.showAlertDialog(context, "Failed!!",
												"Please enter the amount not greater than:"+result +"!!",false);
									}
							} else {
								alert.showAlertDialog(context, "Recharge Response",
										"Please Login First", false);
							}
						} else {

							// no operator selected
							Toast.makeText(context,
									"Please Select The Operator",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						// Clears the other field's error so only the failing field is marked.
						mobilenumber.setError(null);
						rechargeamount
								.setError("Please Enter The Amount");
					}
				} else {
					mobilenumber.setError("Please Enter The Valid Mobile Number");
					rechargeamount.setError(null);
				}
			}
			else
			{
				alert.showAlertDialog(context, "Check Connection", "Check Your Connection Setting", false);
			}
		}
		else
		{
			alert.showAlertDialog(context, "Recharge Response", "Server Problem", false);
		}
	}
}

/**
 * Creates a gateway order from the credentials, number, operator code and amount; the reply is
 * either "INVALID" or an order id and gateway name separated by a comma.
 */
private class SaveOrder extends AsyncTask<String, Void, String> {
	private final ProgressDialog dialog = new ProgressDialog(context);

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
		// Missing credentials are sent as "No"; the operator code comes from the spinner position
		// through operators_opcodes.
		return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"), 
				sp.getString("password", "No"), mobilenumber.getText()
						.toString().trim(), operators_opcodes[operators.getSelectedItemPosition()],
						rechargeamount.getText().toString().trim(), "");
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (result != null) {
			// A null reply shows nothing and leaves the dialog dismissed.
			if (result.equals("INVALID")) {
				alert.showAlertDialog(context, "Failed!!",
						"Only two transaction are aloowed in a day!!",false);
			} else {
				// The reply must hold at least two comma-separated fields: the order id first,
				// then the gateway name passed on as the PG extra.
				String[] result_array = result.split(",");
				String order_id = result_array[0];
				String pg = result_array[1];
				Log.d("order_id", order_id);
				Log.d("pg", pg);
				// GetCouponCategory receives the amount under both INCAMOUNT and amount, plus
				// REDIRECTPAGE "AllRecharge" and customer details from preferences.
				Intent intent=new Intent(context,GetCouponCategory.class);
				intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
				intent.putExtra("INCAMOUNT", rechargeamount.getText().toString().trim());
				intent.putExtra("amount", rechargeamount.getText().toString().trim());
				intent.putExtra("order_id", order_id);
				intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
				intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
				intent.putExtra("REDIRECTPAGE","AllRecharge");
				intent.putExtra("PG",pg);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		}
	}
}

/**
 * Recharges straight from the wallet; only the first map of the returned list is read, for its
 * Status, Amount and UID.
 */
class StateTask extends AsyncTask<Void, ArrayList<HashMap<String,String>>,ArrayList<HashMap<String,String>>>
{
	int temp=1;
	private final Dialog dialog = new Dialog(getActivity());
	
	@Override
	protected void onPreExecute() {
		// Pre Code
	    dialog.setTitle("Please Wait.");
		dialog.show();
	}
	@Override
	protected ArrayList<HashMap<String, String>>doInBackground(
			Void... unused) {
		// Background Code
		return Bussiness_Logic_Recharge.RechargeStatus(sp.getString("username", "No"), sp.getString("password", "No"),
				mobilenumber.getText().toString().trim(),operators_opcodes[operators.getSelectedItemPosition()], rechargeamount.getText().toString().trim(), "");
	}
	
	@Override
	protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
		// Post Code
		dialog.dismiss();
		Log.d("rechargereportlistsize",String.valueOf(result.size()));
		 HashMap<String,String> user_information = result.get(0);
		 String Status = user_information.get("Status");
		 String Amount = user_information.get("Amount");
		 String s = user_information.get("UID");	
		 // Status "Error" reports a server problem and leaves the stored balance unchanged.
		 if(Status.equals("Error"))
		 {
			 alert.showAlertDialog(context, "Recharge Response",
						"Server Problem",false);
		 }else{

		 // Here Amount "try again" means the Status field carries the message to show, and the
		 // balance is not updated.
		 if(Amount.equals("try again"))
		 {
			 alert.showAlertDialog(context, "Recharge Response",
						Status,false);
			}
		 else
		 {
			// In every other case Amount holds the new balance and is saved before the status is
			// checked, so later CheckMaxLimit runs compare against it; a status other than FAILED,
			// SUCCESS or PENDING updates the balance without any message.
			ed.putString("balance", user_information.get("Amount"));		
			ed.commit();	
			if(Status.equals("FAILED"))
			{
				String response_msg = "TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")+"  Current Balance is: "+user_information.get("Amount");
				alert.showAlertDialog(context, "Recharge Response",
						response_msg,true);
			}
			else if(Status.equals("SUCCESS"))
			{
				Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();}
			else if(Status.equals("PENDING"))
			{
				String response_msg = "TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")+"  Current Balance is: "+user_information.get("Amount");
				alert.showAlertDialog(context, "Recharge Response",
						response_msg, true);
			}
		 }
	}
}
}
	
}
