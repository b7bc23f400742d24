/*
 * Runs the data card recharge screen: it builds the operator spinner and checks the Pay tap in a
 * fixed order (connection, a ten-character number, an amount of 10 to 5000, a chosen operator,
 * logged-in state). It then starts getsurcharge_forservice, which fetches the surcharge and shows
 * a confirmation dialog. On confirm, the total is compared with the stored balance: a covered
 * total recharges through StateTask, and a larger one goes to SaveOrder, which creates a gateway
 * order and opens GetCouponCategory. The field incamount carries the surcharge-inclusive total
 * between these tasks, and the spinner position indexes the opcode array.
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
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class Datacard_pd extends Fragment{

	Context context;
	ConnectionCheck cCheck;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	AlertDialogManager  alert;
	private Spinner operators;
	/**
	 * Parallel to datacard_operators_opcodes: the name at index i maps to the code at the same
	 * index, so the spinner position can be used directly as the opcode index. Index 0 is the
	 * placeholder with an empty code.
	 */
	private String[] datacard_operators = {"Select an option","Aircel","BSNL", "MTS","Reliance","TATA Docomo","Tata Indicom","Vodafone"};
	private String[] datacard_operators_opcodes = {"","ALC","BSC", "MSC","RLC","TDC","TIC","VFC"};
	TextView back;
	EditText mobilenumber,rechargeamount;
	ActionBar actionBar;
	View actionbar_view;
	/**
	 * Request code that onActivityResult matches to recognise a contact pick result.
	 */
	private static final int PICK_CONTACT =1;
	ImageView contactlist;
	Button submit,pay;
	private View rootview;
	/**
	 * Wallet balance kept as text from the preferences, defaulting to "0.0". It is parsed as a
	 * float when compared with incamount.
	 */
	private String credit_amount;
	public int total_incamount;
	/**
	 * Amount plus surcharge, set in getsurcharge_forservice.onPostExecute. It is read by the
	 * confirm click for the balance check and by SaveOrder, which sends it truncated to an int.
	 */
	float incamount;

	@Override
    public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview=inflater.inflate(R.layout.recharge,container,false);
		context = getActivity();
		cCheck = new ConnectionCheck(context);
		alert = new AlertDialogManager();
	    sp = context.getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		ed = sp.edit();
		// Initial balance read; the confirm click reads it again before comparing.
		credit_amount = sp.getString("balance","0.0");
		operators =(Spinner)rootview.findViewById(R.id.Operators);
        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context,android.R.layout.simple_spinner_item,datacard_operators);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        operators.setAdapter(spinnerArrayAdapter);
        back=(TextView)rootview.findViewById(R.id.back);
        mobilenumber=(EditText)rootview.findViewById(R.id.MobileNumber);
        rechargeamount=(EditText)rootview.findViewById(R.id.RechargeAmount);
        contactlist=(ImageButton)rootview.findViewById(R.id.contacts);
        submit=(Button)rootview.findViewById(R.id.RechargeButtonWallet);
        pay=(Button)rootview.findViewById(R.id.RechargeButtonPG);
        
        pay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Each check only runs if the previous one passed, so at most one error message is
				// shown per tap.
				if(cCheck.checkConnection()){

					// Only the character count is checked here, so any ten characters pass.
					if(mobilenumber.getText().toString().trim().length()==10){
						
						int amount;
						try {
							// Text that is not a whole number, such as "abc" or "99.5", becomes 0
							// and is then rejected by the minimum check.
							amount = Integer.parseInt(rechargeamount.getText().toString().trim());
						} catch (NumberFormatException e) {
							amount = 0;
						}
						boolean withinMax = amount<=5000;
						boolean belowMin = amount<10;
						// Accepts 10 through 5000 inclusive: 5000 passes, while 5001 and 9 both
						// show the range alert.
						if(withinMax&(!belowMin)){
							// Compares the displayed item text, so the placeholder at position 0
							// never reaches the tasks that index the opcode array.
							if(!operators.getSelectedItem().equals("Select an option")){
								
								if(sp.getBoolean("loginstatus",false)){
	                        		
	                        		// Runs asynchronously; the rest of the payment flow continues
	                        		// from its onPostExecute.
	                        		new getsurcharge_forservice().execute();
	                        		
	                        	}else{
	                        		alert.showAlertDialog(context,"Recharge Response", 
									        "Please Login First", false);
	                        	}
							}
							else{
								Toast.makeText(context, "Please Select The Operator", Toast.LENGTH_SHORT).show();
							
							}
						 }
						else{
							
							mobilenumber.setError(null);
							alert.showAlertDialog(context,"Failed!!", 
									"Please enter the amount not greater than: 5000 or less than 10!!", false);
						
						}
					}else{
						mobilenumber.setError("Please Enter The Valid Mobile Number");
						rechargeamount.setError(null);
					}
				 }else{
					 
					 alert.showAlertDialog(context,"Check Connection", 
							 "Check Your Connection Setting", false);
					
				 }
			}
		});
        
        return rootview;
	}  
	 @Override
	    public void onActivityResult(int reqCode, int resultCode, Intent data) {
	        super.onActivityResult(reqCode, resultCode, data);

	        switch (reqCode) {
	            // Only the contact-pick request is handled; other request codes fall through
	            // untouched.
	            case (PICK_CONTACT):
	                if (resultCode == Activity.RESULT_OK) {        
	                    Uri contactData = data.getData();
	                    Cursor c = getActivity().managedQuery(contactData, null, null, null, null);
	                   // Only the first row of the picked contact is used.
	                   if (c.moveToFirst()) {

	                String id = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

	                    String hasPhone = c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

	                    // The contact provider reports "1" when the contact has at least one phone
	                    // number; otherwise the field is left unchanged.
	                    if (hasPhone.equalsIgnoreCase("1")) {
	                    Cursor phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
	                   ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + id, null, null);
	                    // Only the first phone row of the contact is taken.
	                    phones.moveToFirst();
	                    // "data1" is the column that holds the number for phone data rows.
	                    String phn_no = phones.getString(phones.getColumnIndex("data1"));
	                    phones.close();
	                  // Keeps the digits and drops leading ones so that at most ten remain, e.g.
	                  // "+91 98765-43210" gives "919876543210", and substring(2) gives "9876543210".
	                  phn_no = phn_no.replaceAll("[^0-9]", "");
	                  // Numbers shorter than ten digits keep start 0 and are copied whole, e.g.
	                  // eight digits stay eight and later fail the length check on Pay.
	                  int len=Math.max(0, phn_no.length()-10);
	                   String last_ten = phn_no.substring(len,phn_no.length());

	                    mobilenumber.setText(last_ten);

	                }
	            }
	                    break;
	                }
	        }
	    }

	 /**
	  * Creates a gateway order for the surcharge-inclusive total when the wallet balance does not
	  * cover it. The server reply is either "INVALID" or a comma-separated "order id,gateway"
	  * pair.
	  */
	 private class SaveOrder extends AsyncTask<String,Void,String>{
			
			private final ProgressDialog dialog = new ProgressDialog(context);
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				super.onPreExecute();
			
			       this.dialog.setMessage("saving you details,Please Wait...");  
			       this.dialog.show();
			       // Touches outside the dialog do not dismiss it, so it stays until the task
			       // finishes.
			       this.dialog.setCanceledOnTouchOutside(false);
			}
			
			@Override
			protected String doInBackground(String... arg0) {
				Log.d("----", rechargeamount.getText().toString().trim()+"-"+(int)incamount);
				return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"),sp.getString("password", "No"),
						mobilenumber.getText().toString().trim(),
						datacard_operators_opcodes[operators.getSelectedItemPosition()], 
						""+(int)incamount, "");
			}
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if(dialog.isShowing())
				{
					dialog.dismiss();
				}
				// A null reply closes the progress dialog and shows nothing further.
				if(result!=null){
					if(result.equals("INVALID"))
					{
						alert.showAlertDialog(context,"Failed!!",
							 	"Only two transaction are aloowed in a day!!",false);
					}
					else
					{
						// Element 0 is the order id and element 1 the gateway name; both are
						// forwarded in the intent below.
						String[] result_array = result.split(",");
						Log.d("order_id", result+"-"+result_array.length);
				   	             String order_id = result_array[0];
				   	             String pg = result_array[1];

								Log.d("order_id", order_id);
								Log.d("pg", pg);
						Intent intent = new Intent(context, GetCouponCategory.class);
                        intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
                        // The next screen receives both the float total (e.g. "101.5") and the
                        // amount as typed, without surcharge.
                        intent.putExtra("INCAMOUNT", String.valueOf(incamount));
                        intent.putExtra("amount", rechargeamount.getText().toString().trim());
                        intent.putExtra("order_id", order_id);
                        intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
                        intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
                        intent.putExtra("REDIRECTPAGE", "All");
                        intent.putExtra("PG",pg);
                        // Clears any activities above an existing GetCouponCategory instance so
                        // the payment screen is not stacked twice.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        startActivity(intent);
					}
				}	
			}
		}

  /**
   * Fetches the surcharge for the entered amount and shows a Confirm Pay dialog with the total.
   * The confirm button chooses between wallet recharge and gateway order.
   */
  class getsurcharge_forservice extends AsyncTask<Void,String,String>{// to show confirmation dialog 
		
		int temp=1;
		private final Dialog dialog = new Dialog(context);
		@Override
		protected void onPreExecute() {
		  dialog.setTitle("Please Wait.");
	      dialog.show(); 
		}
		
		@Override
		protected String doInBackground(Void... unused){
		
			return Bussiness_Logic_my_getSurcharge.get_surcharges
													("POST",rechargeamount.getText().toString().trim());
		}
		
		@Override
		protected void onPostExecute(String result) {
		   dialog.dismiss();
		    // "Error" is the server-failure marker; any other reply is parsed as the surcharge in
		    // rupees.
		    if(result.equals("Error")){
			alert.showAlertDialog(context,"Confirm Pay",
					 "Server Problem",false);
			}else{
			
			     final Dialog dialog1 =  new Dialog(context);
	             dialog1.setContentView(R.layout.finalamount);
	             dialog1.setTitle("Confirm Pay");    		                   
	             TextView totalamount =(TextView)dialog1.findViewById(R.id.Totalamount);
	             TextView charges =(TextView)dialog1.findViewById(R.id.charges);
	             Button pay =(Button)dialog1.findViewById(R.id.ok);
	             Button cancel =(Button)dialog1.findViewById(R.id.cancel);
	             // amount including the surcharge returned by the server
	             incamount = Float.parseFloat(rechargeamount.getText().toString().trim())+
	            		 	((Float.parseFloat(result)));
	             // E.g. an amount of 100 and a reply of "2.5" give incamount 102.5, shown as "Rs.
	             // 102.5".
	             totalamount.setText("Rs. "+String.valueOf(incamount));
	             charges.setText("(Inc."+result+" Rs.Surcharge)");
	             dialog1.show();		        
	             pay.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
                		dialog1.dismiss();
                		
                        // The stored balance is read again here, so a top-up made after the view
                        // was created is reflected.
                        credit_amount = sp.getString("balance","0.0");
                        // The total is compared with the balance: 102.5 against "150.0" runs
                        // StateTask, while against "50.0" it runs SaveOrder. StateTask itself
                        // sends the entered amount, not the total.
                        if(incamount<=Float.parseFloat(credit_amount.trim())){
		                	StateTask st =new StateTask();
							st.execute();
	                	
						}else{
							SaveOrder st =new SaveOrder();
							st.execute();
						}
                		
					}
				});
	             cancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
					 dialog1.dismiss();
					}
				});
			 }							
		  }
	}

/**
 * Follows the same surcharge fetch and dialog as getsurcharge_forservice, but keeps the total in a
 * local variable instead of incamount. Its confirm button always runs StateTask, with no balance
 * comparison.
 */
class ConfirmWalletPay extends AsyncTask<Void,String,String>{// to show confirmation dialog 
	
	int temp=1;
	private final Dialog dialog = new Dialog(context);
	@Override
	protected void onPreExecute() {
	  dialog.setTitle("Please Wait.");
       dialog.show(); 
	}
	
	@Override
	protected String doInBackground(Void... unused){
	
		return Bussiness_Logic_my_getSurcharge.get_surcharges
												("POST",rechargeamount.getText().toString().trim());
	}
	
	@Override
	protected void onPostExecute(String result) {
	 dialog.dismiss();
	 if(result.equals("Error")){
		alert.showAlertDialog(context,"Confirm Pay",
				 "Server Problem",false);
			}else{
			
		   final Dialog dialog1 =  new Dialog(context);
	       dialog1.setContentView(R.layout.finalamount);
	       dialog1.setTitle("Confirm Pay");    
				                   
	       TextView totalamount =(TextView)dialog1.findViewById(R.id.Totalamount);
	       TextView charges =(TextView)dialog1.findViewById(R.id.charges);
	       Button pay =(Button)dialog1.findViewById(R.id.ok);
	       Button cancel =(Button)dialog1.findViewById(R.id.cancel);
	       
	       // Held only for display; unlike getsurcharge_forservice, this total is not stored in
	       // incamount.
	       Float total = Float.parseFloat(rechargeamount.getText().toString().trim())
				                     + Float.parseFloat(result);
				         					    
	       totalamount.setText("Rs. "+total);
	       charges.setText("(Inc."+result+" Rs.Surcharge)");
				                   
	       dialog1.show();
				         
	         pay.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
                		dialog1.dismiss();
                		// Starts the wallet recharge directly, without consulting the stored
                		// balance.
                		StateTask st =new StateTask();
						st.execute();
					}
				 });
	             cancel.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
					 dialog1.dismiss();
					}
				 });
			 }							
		    }
	    }

/**
 * Sends the wallet recharge request using the stored credentials, the number, the opcode for the
 * selected spinner position and the amount as typed. It reports the outcome from the first map of
 * the returned list.
 */
class StateTask extends AsyncTask<Void,ArrayList<HashMap<String,String>>,ArrayList<HashMap<String,String>>>{
	
	int temp=1;
	private final Dialog dialog = new Dialog(context);
	@Override
	protected void onPreExecute() {
	dialog.setTitle("Please Wait.");
	dialog.show(); 
				
	 }
	
	@Override
	protected ArrayList<HashMap<String,String>> doInBackground(Void... unused){
		
		// Credentials default to "No" when absent from the preferences.
		return Bussiness_Logic_Recharge.RechargeStatus
							(sp.getString("username", "No"), sp.getString("password", "No"),
								mobilenumber.getText().toString().trim(),
								datacard_operators_opcodes[operators.getSelectedItemPosition()], 
								rechargeamount.getText().toString().trim(),""); 
	 }

	@Override
	protected void onPostExecute(ArrayList<HashMap<String,String>> result) {
	   dialog.dismiss();
	   Log.d("rechargereportlistsize",String.valueOf(result.size()));
	   // Only the first entry is read; its "Status", "Amount" and "UID" keys drive the messages
	   // below.
	   HashMap<String,String> user_information = result.get(0);
	   String Status = user_information.get("Status");
	   String Amount = user_information.get("Amount");
            
       // The branches are checked in this order: "Error" status, then an Amount of "try again",
       // then "FAILED", then "SUCCESS". Any other status shows nothing.
       if(Status.equals("Error")){
       alert.showAlertDialog(context,"Recharge Response",
		 "Server Problem",false);                
            }
       else{
            	// In this case the server text in Status is shown directly as the message.
            	if(Amount.equals("try again")){
				alert.showAlertDialog(context,"Recharge Response", 
				Status,false);
                     }
            	else{
            		if(Status.equals("FAILED")){
            			// E.g. UID "123", status FAILED and amount "40" produce "TransactionId:
            			// 123 Status: FAILED  Current Balance is: 40", so Amount holds the balance
            			// here.
            			String response_msg = "TransactionId: "+user_information.get("UID")+
                      		    " Status: "+user_information.get("Status")+"  Current Balance is: "+
                      		    user_information.get("Amount");                               
                           alert.showAlertDialog(context,"Recharge Response",
                        		                  response_msg,true);
                          }	
            			else{
            				
                     // Success only shows a toast; the stored balance preference is not updated
                     // here.
                     if(Status.equals("SUCCESS")){
                    	 
                   
                   Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();			
                  }
            	   }
            	}
              } 
			}
		}
}
