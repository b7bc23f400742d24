/*
 * Recharges a data card from a form of operator, number and amount, using one of two payment
 * paths. A click checks that the amount is within 10 to 1000, then CheckMaxLimit fetches the
 * per-transaction limit in the background. When the limit returns, further checks run in turn. If
 * they all pass, StateTask recharges directly from the stored balance, or SaveOrder creates an
 * order and opens a payment gateway activity. All the tasks share the views, the operator arrays
 * and the SharedPreferences set up in onCreateView, so that method must run before any task is
 * created.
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

public class Datacard extends Fragment{
	
	Button pay,submit;
	 ActionBar actionBar;
	 ConnectionCheck cCheck;
 	 AlertDialogManager alert;
	 View actionbar_view;
	 Context context;
	 TextView back;
	private View rootview;
	EditText mobilenumber,rechargeamount;
	/**
	 * Balance read from preferences. It is read again just before it is compared with the amount,
	 * so a balance saved by StateTask after an earlier recharge is taken into account.
	 */
	private String credit_amount;
	private Spinner datacard_operator;
	/**
	 * Labels shown in the operator spinner. Index 0 is a placeholder that the later check rejects
	 * by its text.
	 */
	private String[] datacard_operators={"Select an option","Aircel","BSNL","MTS","Reliance","TATA Docomo","Tata Indicom","Vodafone"};
	/**
	 * Operator codes sent to the server, matched to datacard_operators by index: choosing BSNL at
	 * position 2 sends BSC. The empty code at index 0 pairs with the placeholder.
	 */
	private String[] datacard_operators_opcodes={"","ALC","BSC","MSC","RLC","TDC","TIC","VFC"};
	
	    
	    /**
	     * Preferences supply the login flag, credentials, balance and customer profile to the
	     * tasks, and ed writes the new balance back.
	     */
	    SharedPreferences sp;
	  	SharedPreferences.Editor ed;

 public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootview = inflater.inflate(R.layout.datacard, container, false); 
		context = getActivity();
		sp = context.getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
		ed=sp.edit();
		// The balance is kept as a string in preferences, defaults to "0.0" when absent, and is
		// read again before each choice of payment path.
		credit_amount=sp.getString("balance", "0.0");
		cCheck = new ConnectionCheck(context);
		 alert = new AlertDialogManager();
	
			datacard_operator=(Spinner)rootview.findViewById(R.id.datacard_Operators);
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, datacard_operators); 
			spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			datacard_operator.setAdapter(spinnerArrayAdapter);
		
			mobilenumber = (EditText)rootview.findViewById(R.id.datacard_MobileNumber);
			rechargeamount=(EditText)rootview.findViewById(R.id.datacard_RechargeAmount);
 	         
			 pay=(Button) rootview.findViewById(R.id.RechargeButtonPG);	
	 pay.setOnClickListener(new View.OnClickListener() {
		
		public void onClick(View v) {
			
			boolean inRange;
			try {
				// The amount must parse as a whole number from 10 to 1000 inclusive: 500 passes,
				// while 5, 1500 and 12.5 all fail.
				inRange = (Integer.parseInt(rechargeamount.getText().toString().trim()) <=1000) & (Integer.parseInt(rechargeamount.getText().toString().trim()) >= 10);
			} catch (NumberFormatException e) {
				// empty or non-numeric amount
				inRange = false;
			}
			if(inRange){
		        
				// All further checks wait for the server's limit, so the rest of the validation
				// runs in CheckMaxLimit.onPostExecute on the UI thread.
				new CheckMaxLimit().execute();
		        
			}
			else{
				alert.showAlertDialog(context, "Failed!!","Please enter the amount not greater than: 1000 or less than 10!!", false);
			}


		}
	});
		
		return rootview;
	}
	
	

	
	

	/**
	 * Fetches the per-transaction limit off the UI thread. The remaining checks then run in a
	 * fixed order, and each failure shows its own message and stops: connection, number, amount,
	 * operator, login, limit, and finally the choice of payment path.
	 */
	private class CheckMaxLimit extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
	    	 dialog.setMessage("saving you details,Please Wait...");
	    	 dialog.show();
	    	 dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected String doInBackground(Void... params) {
			return GetMaxLimitPerTransaction.getMaxLimit();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (dialog.isShowing())
				dialog.dismiss();
			
		    // An empty limit stops here with a server problem shown to the user.
		    if(!result.equals("")){
		    	 
		    	 // Connectivity is checked only after the limit call has returned, so an offline
		    	 // device reaches this message only if the limit reply was not empty.
		    	 if(cCheck.checkConnection()){
		    		  if(mobilenumber.getText().toString().trim().length()>0)
				      {
		    			  
		    			  if(rechargeamount.getText().toString().trim().length() > 0 && Integer.parseInt(rechargeamount.getText().toString().trim()) > 1){
		    			    
		    				    // The placeholder is detected by comparing label text, so this
		    				    // string must match datacard_operators[0].
		    				    if(!datacard_operator.getSelectedItem().equals("Select an option"))
							    {
		    				    	
		    				    	   // The login flag defaults to false, so a user who has never
		    				    	   // logged in is stopped here.
		    				    	   if(sp.getBoolean("loginstatus", false)){

			    						   // The cap is the fetched limit; 2500 stands in when the reply is not a number.
			    						   if(Integer.parseInt(rechargeamount.getText().toString().trim())<=(result.matches("\\d+") ? Integer.parseInt(result) : 2500)){
			    						   
			    						   // Pay from the stored balance when it covers the amount, otherwise go through a payment gateway
			    						   credit_amount=sp.getString("balance", "0.0");
			    						   // Example: an amount of 500 with a stored balance of
			    						   // "300.0" gives 500 > 300, so SaveOrder sends the user
			    						   // to a gateway. With a balance of "800.0", StateTask
			    						   // recharges directly.
			    						   if((Double.parseDouble(rechargeamount.getText().toString().trim()) <= (Double.parseDouble(credit_amount.trim())))){
			    							   StateTask st=new StateTask();
		 									st.execute();  
			    						   }
			    						   else{
			    							   SaveOrder st=new SaveOrder();
			 								   st.execute();
			    						   }

			    						
		
					    				}
					    				else{
					    					alert.showAlertDialog(context, "Failed!!","Please enter the amount not greater than:"+result+"!!", false);
					    				}
		    				    	   }
			    				    	   else{
				    							alert.showAlertDialog(context, "Recharge Response","Please Login First", false);  
				    				       }
		    				    
							    }
							    else{
								Toast.makeText(context, "Please Select The Operator", Toast.LENGTH_SHORT).show();
				                  }
		    				    
		    			     }
		    			     else{
		    			          // Only one field shows an error at a time, and the other field's
		    			          // error is cleared.
		    			          mobilenumber.setError(null);
		    			          rechargeamount.setError("Please Enter The Amount");
		    			       }
		    			     
		    		    }
		    		    else{
				    		mobilenumber.setError("Please Enter The Valid Mobile Number");
				        	rechargeamount.setError(null);
				          }
		    		 }
		    		 else{
		    			 alert.showAlertDialog(context, "Check Connection", "Check Your Connection Setting", false);
		    		       }
		    	}
		    	else{
		    		alert.showAlertDialog(context, "Recharge Response", "Server Problem", false);
		    	}
		
		
		}

		/**
		 * The dialog is built when the task is constructed and uses the fragment's context field,
		 * so the task must not be created before onCreateView has set that field.
		 */
		private final ProgressDialog dialog = new ProgressDialog(context);

	}
	
/**
 * Creates a gateway order on the server for the typed recharge, then opens the payment activity
 * that the server's reply names.
 */
private class SaveOrder extends AsyncTask<String, Void, String> {

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		super.onPreExecute();
    	 dialog.setMessage("saving you details,Please Wait...");
    	 dialog.show();
    	 dialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected String doInBackground(String... params) {
				// Sends the stored username and password (each "No" when absent), the number, the
				// operator code at the spinner's position, the amount and an empty last argument.
				return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"), sp.getString("password", "No"), mobilenumber.getText().toString().trim(),datacard_operators_opcodes[datacard_operator.getSelectedItemPosition()], rechargeamount.getText().toString().trim(), "");
			
}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if (dialog.isShowing())
			dialog.dismiss();
		
		if(result!=null){
			
			// The reply INVALID is shown to the user as the daily transaction limit being reached.
			if(result.equals("INVALID")){
				alert.showAlertDialog(context, "Failed!!","Only two transaction are aloowed in a day!!", false);
			}
			else{
		
			// Other replies are read as order id and gateway code separated by a comma: "123,PT"
			// gives order 123 and opens PGActivity. A gateway code other than EMV, PT or PU opens
			// nothing.
			String[] result_array=result.split(","); 
			String order_id=result_array[0];
			String pg=result_array[1];
			Log.d("order_id", order_id);
			Log.d("pg", pg);
			// Each gateway activity receives the same extras: AMOUNT and INCAMOUNT both carry the
			// typed amount, and REDIRECTPAGE names the page to return to. FLAG_ACTIVITY_CLEAR_TOP
			// closes any activities above an existing instance of the target in the task.
			if(pg.equals("EMV")){
			Intent intent=new Intent("com.jalnotor.pay4india.PGActivityEVM");
			intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
			intent.putExtra("AMOUNT", rechargeamount.getText().toString().trim());
			intent.putExtra("INCAMOUNT", rechargeamount.getText().toString().trim());
			intent.putExtra("ORDER_ID", order_id);
			intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
			intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
			intent.putExtra("REDIRECTPAGE", "AllRecharge");
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent); 
			}
			
			else if(pg.equals("PT")){
				Intent intent=new Intent("com.jalnotor.pay4india.PGActivity");
				intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
				intent.putExtra("AMOUNT", rechargeamount.getText().toString().trim());
				intent.putExtra("INCAMOUNT", rechargeamount.getText().toString().trim());
				intent.putExtra("ORDER_ID", order_id);
				intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
				intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
				intent.putExtra("REDIRECTPAGE", "AllRecharge");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent); 
				}
			else if(pg.equals("PU")){
				Intent intent=new Intent("com.jalnotor.pay4india.PGActivityPayU");
				intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
				intent.putExtra("AMOUNT", rechargeamount.getText().toString().trim());
				intent.putExtra("INCAMOUNT", rechargeamount.getText().toString().trim());
				intent.putExtra("ORDER_ID", order_id);
				intent.putExtra("EMAIL", sp.getString("EMAIL", "No"));
				intent.putExtra("MOBILE", sp.getString("MOBILE_NO", "No"));
				intent.putExtra("REDIRECTPAGE", "AllRecharge");
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent); 
				}
		
		}
		
		}
		
	}
	
	private final ProgressDialog dialog = new ProgressDialog(context);

}

/**
 * Recharges directly against the stored balance and reports the server's answer. Only the first
 * map in the returned list is read, through its Status, Amount and UID keys.
 */
class StateTask extends AsyncTask<Void, ArrayList<HashMap<String,String>>, ArrayList<HashMap<String,String>>>
{
    private final Dialog dialog = new Dialog(context );
    int temp=1;
    @Override
    protected void onPreExecute() {
    	dialog.setTitle("Please Wait.");
        dialog.show();
    }

    @Override
    protected ArrayList<HashMap<String,String>> doInBackground(Void... unused) {
    	// Uses the same arguments as SaveOrder, read from the views and preferences at the moment
    	// the background call runs.
    	return Bussiness_Logic_Recharge.RechargeStatus(sp.getString("username", "No"), sp.getString("password", "No"), mobilenumber.getText().toString().trim(),datacard_operators_opcodes[datacard_operator.getSelectedItemPosition()], rechargeamount.getText().toString().trim(), "");
    	}
    
    @Override
    protected void onPostExecute(ArrayList<HashMap<String,String>> result) {
        dialog.dismiss();  
       
        Log.d("rechargereportlistsize", String.valueOf(result.size()));
        
    	HashMap<String,String> user_information=result.get(0);
      	String Status=user_information.get("Status");
      	String Amount=user_information.get("Amount");
    	
	    	   // A Status of Error is shown as a server problem. An Amount of "try again" means
	    	   // the server declined, and its Status text becomes the message.
	    	   if(Status.equals("Error")){
	    	     	  alert.showAlertDialog(context, "Recharge Response", "Server Problem",false);  
					   }
		    	   
		    	   else if(Amount.equals("try again")){
		    		   alert.showAlertDialog(context, "Recharge Response", Status, false);
		    	   }
					   else
					   {
						   // Any other reply carries the new balance in Amount. It is saved before
						   // the status is shown, so the next choice of payment path compares
						   // against it.
						   ed.putString("balance", user_information.get("Amount"));
						   ed.commit();
						// FAILED and PENDING show the transaction id, status and balance in a
						// dialog, and SUCCESS shows only a toast. Any other status saves the
						// balance and shows nothing.
						if(Status.equals("FAILED"))
						{
							String infostatus = "TransactionId: "+user_information.get("UID") +" Status: "+user_information.get("Status") +"  Current Balance is: "+user_information.get("Amount");
									alert.showAlertDialog(context, "Recharge Response", infostatus,true);  
						}
						else if(Status.equals("SUCCESS"))
						{
							Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();
						}
						else if(Status.equals("PENDING"))
						{
							String infostatus = "TransactionId: "+user_information.get("UID") +" Status: "+user_information.get("Status") +"  Current Balance is: "+user_information.get("Amount");
									alert.showAlertDialog(context, "Recharge Response", infostatus,true);  
						}
					   }
					
    
  	
   }
   }
}
