/*
 * A fragment for postpaid mobile recharges. It takes an operator, a ten-digit number (typed, or
 * filled in from a picked contact) and an amount. Pressing pay checks the connection, the number,
 * the amount range, the operator choice and the login flag, then runs getsurcharge_forservice.
 * That task stores amount plus surcharge in incamount and shows a confirm dialog. On confirm, the
 * total is compared with the stored balance: StateTask recharges from the wallet, while SaveOrder
 * saves an order and opens GetCouponCategory for gateway payment. The tasks share the views, the
 * incamount field and the preferences object for credentials and balance.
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
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_my_getSurcharge;
import com.jalnotor.pay4indiaBussinessLogic.FullPaymentFromPG;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.AlertDialogUtil;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class postpaid extends Fragment {
	private Spinner operators;
	/**
	 * Labels shown in the spinner, parallel to postpaid_opcodes: the spinner position indexes both
	 * arrays, and position 0 is the prompt, whose code is empty.
	 */
	private String[] postpaid_operators = new String[] {"Select an option","Cellone PostPaid","Docomo Postpaid",
		"IDEA Postpaid","Loop Mobile PostPaid","Reliance Postpaid","Tata TeleServices PostPaid","Vodafone Postpaid", "Airtel"};
	/**
	 * Operator codes sent to the server; "IDEA Postpaid" at position 3 maps to "IPD".
	 */
	private String[] postpaid_opcodes = new String[] {"","COP","DCP","IPD","LMP","RPD","TTP","VPD", "AMP"};
	/**
	 * Request code given to startActivityForResult and matched again in onActivityResult.
	 */
	private static final int PICK_CONTACT=1;
	private View rootview;
	Context context;
	/**
	 * Balance as a string from preferences, parsed as a float only when the confirm dialog
	 * compares it with the total.
	 */
	private String credit_amount;
	public int total_incamount;
	/**
	 * Amount plus surcharge, written by getsurcharge_forservice and read later by SaveOrder, so
	 * SaveOrder relies on that task having run first.
	 */
	float incamount;
    TextView back;
    EditText mobilenumber,rechargeamount;
    ImageView contactlist;
    Button submit,pay;
	View actionbar_view;
	ActionBar actionBar;
	AlertDialogManager alert;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ConnectionCheck cCheck;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview  = inflater.inflate(R.layout.recharge, container, false);
		 context = getActivity();
		cCheck = new ConnectionCheck(context);
		alert = new AlertDialogManager();
		// This private preference file supplies loginstatus, username, password, balance, CUST_ID,
		// EMAIL and MOBILE_NO to the click handlers and tasks below.
		sp=context.getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
		ed=sp.edit();
		// The wallet balance is read here and again when the pay dialog compares the total
		// against it, so a balance stored after the view is created is seen.
		credit_amount = sp.getString("balance", "0.0");
		operators=(Spinner)rootview.findViewById(R.id.Operators);
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, postpaid_operators);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operators.setAdapter(spinnerArrayAdapter);
		
		back=(TextView)rootview.findViewById(R.id.back);
		mobilenumber=(EditText)rootview.findViewById(R.id.MobileNumber);
		rechargeamount=(EditText)rootview.findViewById(R.id.RechargeAmount);
		contactlist=(ImageButton)rootview.findViewById(R.id.contacts);
		submit=(Button)rootview.findViewById(R.id.RechargeButtonWallet);
		pay=(Button)rootview.findViewById(R.id.RechargeButtonPG);
		
		// Opens the system contact picker; the chosen contact comes back through onActivityResult
		// under PICK_CONTACT.
		contactlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(it, PICK_CONTACT);
			}
		});
		pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (cCheck.checkConnection()) {
					// The trimmed text must be exactly ten characters; its digits are not checked
					// here.
					if (mobilenumber.getText().toString().trim().length()==10) {
						Boolean outOfRange =false;
						// The amount must be a whole number from 10 to 5000, both bounds
						// inclusive; an empty or non-numeric amount is out of range.
						int amount;
						try {
							amount=Integer.parseInt(rechargeamount.getText().toString().trim());
						} catch (NumberFormatException e) {
							amount=-1;
						}
						// For example, "5000" and "10" pass, while "4", "5001" and "abc" (parsed
						// as -1) are out of range.
						outOfRange = (amount>5000) |
								(amount<10);
						if (!outOfRange) {
							// The operator check compares the selected label text, so it depends
							// on the prompt string matching the first array entry.
							if (!operators.getSelectedItem().equals("Select an option")) {
								// Only a stored loginstatus of true lets the surcharge lookup
								// start; when the key is absent, the default false shows the login
								// prompt.
								Boolean status = sp.getBoolean("loginstatus", false);
						        if(status==true)
						        {
								// Starts the chain: surcharge lookup, then the confirm dialog,
								// then either a wallet recharge or a saved gateway order.
								new getsurcharge_forservice().execute();							
						      }else{
							    	alert.showAlertDialog(context, "Recharge Response", "Please Login First", false);
							      }
							}else{
								Toast.makeText(context, "Please Select The Operator", Toast.LENGTH_SHORT).show();
							}
						}else{
							// Clears any earlier number error, since the number has passed by this
							// point.
							mobilenumber.setError(null);
							alert.showAlertDialog(context, "Failed!!", "Please enter the amount not greater than: 5000 or less than 10!!", false);
						  }
					}else{
						mobilenumber.setError("Please Enter The Valid Mobile Number");
						rechargeamount.setError(null);
						}
				}else{
					alert.showAlertDialog(context, "Check Connection", "Check Your Connection Setting", false);
				}
			}
		});
		
		return rootview;
	}
    
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
    super.onActivityResult(reqCode, resultCode, data);    
    
    // Only PICK_CONTACT results with RESULT_OK are handled; any other request or a cancelled pick
    // changes nothing.
    switch (reqCode) {
    case (PICK_CONTACT) :
        if (resultCode == Activity.RESULT_OK) {
        	
            Uri contactData = data.getData();
            Cursor c =  getActivity().managedQuery(contactData, null, null, null, null);
        	if (c.moveToFirst()) 
        	{    
        	        // The contact _ID is read so the phone table can be queried for that contact's
        	        // numbers.
        	        String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

        	        String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

        	        // HAS_PHONE_NUMBER is compared as the text "1"; contacts without a number
        	        // leave the field untouched.
        	        if (hasPhone.equalsIgnoreCase("1")) 
        	        { 
        	            // The selection builds CONTACT_ID equal to the id. Only the first matching
        	            // row is read, so a contact with several numbers contributes just one.
        	            Cursor phones = getActivity().getContentResolver().query(

        	            ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
        	            ContactsContract.CommonDataKinds.Phone.CONTACT_ID +" = "+id, null, null);
        	        
        	            phones.moveToFirst();

        	            // Every non-digit character is removed before the last ten digits are
        	            // taken below.
        	            String phn_no = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll("\\D", "");
        	            phones.close();
        	            
        	            // keep only the digits, and of them the last ten
        	            int len = Math.max(0, phn_no.length()-10);
        	            // For example, "+91 98765-43210" keeps "919876543210", 12 digits, so
        	            // "9876543210" remains.
        	            String last_ten=phn_no.substring(len,phn_no.length());
        	            mobilenumber.setText(last_ten);
        	        }
        	}
        }
        break;
    }

}
    
    /**
     * Saves an order for gateway payment and opens the coupon screen with its details. The server
     * result is either "INVALID" or a comma-separated order id and gateway value.
     */
    private class SaveOrder extends AsyncTask<String, Void, String> {
		
		/**
		 * The dialog is built from the context field when the task is constructed, so the task
		 * must be created after onCreateView has set context.
		 */
		private final ProgressDialog dialog = new ProgressDialog(context);

		protected void onPreExecute() {
			super.onPreExecute();
			super.onPreExecute();
			dialog.setMessage("saving you details,Please Wait...");
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		}

		protected String doInBackground(String... arg0) {
			Log.d("----", rechargeamount.getText().toString().trim()+"-"+((int)incamount));
			// The amount sent is incamount with its decimal part. For example, 500 + 12.5 = 512.5 is
			// sent as "512.5".
			return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"),
					sp.getString("password", "No"),
					mobilenumber.getText().toString().trim(), 
					postpaid_opcodes[operators.getSelectedItemPosition()],
					incamount+"","");
		}

		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
            if (dialog.isShowing()) {
				dialog.dismiss();
			}
            if (result != null) {
            	// "INVALID" is reported as the daily transaction limit, and no order screen opens.
            	if (result.equals("INVALID")) {
            		alert.showAlertDialog(context, "Failed!!", "Only two transaction are aloowed in a day!!", false);
            		
				}else{
            	// Only the first two comma-separated fields are used; for example, "ORD1,PGX"
            	// gives order_id "ORD1" and pg "PGX".
            	String[] result_array = result.split(",");
            	Log.d("order_id", result+"-"+result_array.length);
 	            String order_id = result_array[0];
 	            String pg = result_array[1];
 	            Log.d("order_id", order_id);
 	            Log.d("pg", pg);
            // The next screen gets the customer details from preferences, plus the entered amount,
            // the total with surcharge, and the order id and gateway just returned.
            Intent intent = new Intent(context, GetCouponCategory.class);
            intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
            // Passes the same float total as the saved order, for example "512.5".
            intent.putExtra("INCAMOUNT", ""+incamount);
            intent.putExtra("amount", rechargeamount.getText().toString().trim());
            intent.putExtra("order_id", order_id);
            intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
            intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
            intent.putExtra("REDIRECTPAGE", "All");
            intent.putExtra("PG", pg);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
				}
            }
		}
	}

    /**
     * Runs the wallet recharge on a background thread and reports the server's answer in a dialog.
     */
    class StateTask extends AsyncTask<Void, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
 		int temp = 1;
 		private final Dialog dialog = new Dialog(context);		

 	protected void onPreExecute() 
 	{
 	dialog.setTitle("Please Wait.");
 	dialog.show();
 	}

 		protected ArrayList<HashMap<String, String>> doInBackground(Void... unused) 
 		{
 			// Unlike SaveOrder, this sends the amount as typed, without the surcharge held in
 			// incamount.
 			return Bussiness_Logic_Recharge.RechargeStatus(sp.getString("username", "No"),
 					sp.getString("password", "No"), mobilenumber.getText().toString().trim(),
 					postpaid_opcodes[operators.getSelectedItemPosition()],
 					rechargeamount.getText().toString().trim(), "");
 			
 		}
 		
 		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
 			
 			dialog.dismiss();
 			Log.d("rechargereportlistsize", String.valueOf(result.size()));
 			
 				// Only the first map in the result is read, using its Status, Amount and UID keys.
 				HashMap<String, String> user_information = result.get(0);
 				String Status=user_information.get("Status");
 				String Amount=user_information.get("Amount");
 				// The checks run in order: "Error" means a server problem; an Amount of "try
 				// again" shows Status as the message; FAILED shows the transaction id and the
 				// balance carried in Amount; SUCCESS opens the report dialog; any other status
 				// shows nothing.
 				if(Status.equals("Error")){
 					alert.showAlertDialog(context, "Recharge Response", "Server Problem", false);
 				}else if (Amount.equals("try again")) {
 					alert.showAlertDialog(context, "Recharge Response", Status, false);
 				}else if (Status.equals("FAILED")) {
 					String response_msg= "TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")+"  Current Balance is: "+user_information.get("Amount");
 					alert.showAlertDialog(context, "Recharge Response",response_msg, true);
 				}else if (Status.equals("SUCCESS")) {
 					AlertDialogUtil.showAlertDialogForRechargeReport(
							   getActivity(), mobilenumber.getText().toString(),
							   user_information.get("UID"), Amount,
							   rechargeamount.getText().toString(),
							   AlertDialogManager.currdate(),"");
 				}
 			
  		}
 }
    
    /**
     * Fetches the surcharge and shows the same confirm dialog as getsurcharge_forservice. Here the
     * total stays local and confirming starts StateTask with no balance comparison.
     */
    class ConfirmWalletPay extends AsyncTask<Void, String,String> {
 		int temp = 1;
 		private final Dialog dialog = new Dialog(context);	
 		
 	protected void onPreExecute() 
 	{
 	dialog.setTitle("Please Wait.");
 	dialog.show();
 	}

 		protected String doInBackground(Void... unused) 
 		{
 			return Bussiness_Logic_my_getSurcharge.get_surcharges("POST",rechargeamount.getText().toString().trim());
 			
 		}
 		
 		protected void onPostExecute(String result) {
 			
 			dialog.dismiss();			
 			// The string "Error" is the failure marker; any other result is parsed as the
 			// surcharge amount.
 			if (result.equals("Error")) {
 				alert.showAlertDialog(context, "Confirm Pay", "Server Problem", false);
			}else {
					final Dialog dialog = new Dialog(context);					
					dialog.setContentView(R.layout.finalamount);
					dialog.setTitle("Confirm Pay");							
					TextView totalamount = (TextView)dialog.findViewById(R.id.Totalamount);
					TextView charges = (TextView)dialog.findViewById(R.id.charges);
					Button pay = (Button)dialog.findViewById(R.id.ok);
			        Button cancel = (Button)dialog.findViewById(R.id.cancel);
			        
			        Float total=Float.parseFloat(rechargeamount.getText().toString().trim()) +Float.parseFloat(result);
			        totalamount.setText("Rs. "+total);
				    charges.setText("(Inc."+result+" Rs.Surcharge)");
				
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
     * Fetches the surcharge for service type "POST" and the entered amount, then asks the user to
     * confirm the total before payment is routed.
     */
    class getsurcharge_forservice extends AsyncTask<Void,String, String> {
 		int temp = 1;
 		private final Dialog dialog = new Dialog(context);	
 		
 	protected void onPreExecute() 
 	{
 	dialog.setTitle("Please Wait.");
 	dialog.show();
 	}

 		protected String doInBackground(Void... unused) 
 		{
 			return Bussiness_Logic_my_getSurcharge.get_surcharges("POST",rechargeamount.getText().toString().trim());
 			
 		}
 		
 		protected void onPostExecute(String result) {
 			
 			dialog.dismiss();			
 			// A result of "Error" stops the flow with a server-problem alert; otherwise the result
 			// must parse as a float.
 			if (result.equals("Error")) {
 				alert.showAlertDialog(context, "Confirm Pay", "Server Problem", false);
			}else {
					// This local dialog holds the confirm layout and hides the task's "Please
					// Wait." dialog, which has already been dismissed.
					final Dialog dialog = new Dialog(context);					
					dialog.setContentView(R.layout.finalamount);
					dialog.setTitle("Confirm Pay");							
					TextView totalamount = (TextView)dialog.findViewById(R.id.Totalamount);
					TextView charges = (TextView)dialog.findViewById(R.id.charges);
					Button pay = (Button)dialog.findViewById(R.id.ok);
			        Button cancel = (Button)dialog.findViewById(R.id.cancel);
			        
			        
			        // For example, an amount of "500" with a surcharge of "12.5" gives incamount
			        // 512.5, shown as "Rs. 512.5" with "(Inc.12.5 Rs.Surcharge)".
			        incamount=Float.parseFloat(rechargeamount.getText().toString().trim()) +Float.parseFloat(result);
			        totalamount.setText("Rs. "+String.valueOf(incamount));
				    charges.setText("(Inc."+result+" Rs.Surcharge)");
				
					dialog.show();
						pay.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The total is compared with the balance stored now. A
							// total equal to the balance still goes to the wallet.
							dialog.dismiss();
							// pay from wallet when the balance covers it, otherwise go through the payment gateway
							credit_amount = sp.getString("balance", "0.0");
							// With the 512.5 total, a stored balance of "600.0" goes to StateTask,
							// while "500.0" goes to SaveOrder and the payment gateway.
							if (incamount<=Float.parseFloat(credit_amount.trim())) {
								StateTask st = new StateTask();
								st.execute();
							}else{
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
}
