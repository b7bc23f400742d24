/*
 * Runs a landline bill payment screen as a fragment. The pay button checks the connection, the STD
 * code, the number, an amount from 10 to 5000, a chosen operator and the stored login flag, then
 * joins code and number and starts a surcharge lookup. Its confirm dialog stores amount plus
 * surcharge in incamount; on pay, that total is compared with the wallet balance preference, and
 * StateTask submits the payment while SaveOrder creates a gateway order and opens the coupon
 * screen. The background tasks read the spinner and text fields when they run, so the values on
 * screen at that moment are what gets sent.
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

public class Landline extends Fragment{
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	AlertDialogManager alert;
	 private View rootview;
	private Spinner operators;
	EditText STD_code,landnumber,rechargeamount,Accountno;
	Button pay,submit;
    /**
     * Amount plus surcharge, set when the surcharge reply arrives; it decides wallet or gateway,
     * and SaveOrder sends it and passes it to the next screen.
     */
    float incamount;
    ActionBar actionBar;
	View actionbar_view;
	ConnectionCheck cCheck;
	TextView back;
	/**
	 * STD code followed by the landline number with no separator, from the untrimmed text, e.g.
	 * "011" and "23456789" give "01123456789"; set just before the surcharge lookup and sent by
	 * StateTask and SaveOrder.
	 */
	String stdcodelandlinenumber;
	/**
	 * Spinner labels; index 0 is the placeholder that the pay handler rejects by comparing its
	 * text.
	 */
	private String[] landline_operators = { 
            "Select an option",
            "Airtel Landline",
            "MTNL Delhi"
    };
	/**
	 * Operator codes matched to landline_operators by index, so the spinner position picks the
	 * code sent, e.g. position 2 "MTNL Delhi" gives "MLD"; both arrays must keep the same length
	 * and order.
	 */
	private String[] landline_opcodes = { 
            "",
            "ALD",
            "MLD"
    };
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
            Bundle savedInstanceState) {
		   super.onCreate(savedInstanceState);
		   rootview = inflater.inflate(R.layout.landlinebill, container, false);
		  
		   context=getActivity();
		   sp = context.getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
			ed = sp.edit();
			credit_amount = sp.getString("balance", "0.0");
			cCheck = new ConnectionCheck(context);
			alert=new AlertDialogManager();
			operators=(Spinner)rootview.findViewById(R.id.provider);
	        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
	       		 context, android.R.layout.simple_spinner_item, landline_operators);
	       spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	       operators.setAdapter(spinnerArrayAdapter);
	       STD_code=(EditText)rootview.findViewById(R.id.STD_code);
			landnumber=(EditText)rootview.findViewById(R.id.land_number);
			rechargeamount=(EditText)rootview.findViewById(R.id.RechargeAmount);
			Accountno=(EditText)rootview.findViewById(R.id.Accountno);
			
		 
		   pay=(Button)rootview.findViewById(R.id.RechargeButtonPG);
		   pay.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Checks run in the order connection, STD code, number, amount, operator,
					// login; only the first failing one is reported, and the field errors for the
					// other inputs are cleared.
					if(cCheck.checkConnection())
                	{
					if(STD_code.getText().toString().trim().length()>0){
						if(landnumber.getText().toString().trim().length()>0){
							// an empty or non-numeric amount is treated as out of range
							int amount;
							try {
								amount=Integer.parseInt(rechargeamount.getText().toString().trim());
							} catch (NumberFormatException e) {
								amount=-1;
							}
							// Both bounds are inclusive: 10 and 5000 pass, while 9, 5001 or the -1
							// from an unreadable entry fail.
							if((amount<=5000)&(amount>=10)){
								// Compares against the placeholder text itself, so renaming entry
								// 0 of landline_operators means changing this string too.
								if(!operators.getSelectedItem().equals("Select an option"))
								{
									// The login flag is read from preferences on the device before
									// any network call is made.
									if(sp.getBoolean("loginstatus", false))
									{
										stdcodelandlinenumber=STD_code.getText().toString()+landnumber.getText().toString();
										new getsurcharge_forservice().execute();
									}
									else
									{
										alert.showAlertDialog(context,
		                                        "Alert","Please Login First",
		                                        false);
									}
								}
								else
								{
									Toast.makeText(context, "Please Select The Provider", Toast.LENGTH_SHORT).show();
								}
							}
							else
							{
								 STD_code.setError(null);
								landnumber.setError(null);
								alert.showAlertDialog(context,
										"Failed!!",
		                                "Please enter the amount not greater than: 5000 or less than 10!!",
		                                false);
								Accountno.setError(null);
							}
						}
						else{
							 STD_code.setError(null);
							landnumber.setError("Please Fill The Landline Number");
							rechargeamount.setError(null);
							Accountno.setError(null);
						}
					 }
					else{
						STD_code.setError("Please Fill The STD Code");
						landnumber.setError(null);
						rechargeamount.setError(null);
						Accountno.setError(null);
					}
                	 }
					else
					{
						alert.showAlertDialog(context,
                                "Check Connection","Check Your Connection Setting",
                                false);
					}
					
					
				}
			});
		   return rootview;
	   }
	/**
	 * Creates a payment gateway order for the total, used when the wallet balance does not cover
	 * it. The reply is either the text INVALID or a comma-separated order id and gateway value,
	 * which are passed to the coupon screen.
	 */
	private class SaveOrder extends AsyncTask<String, Void, String> {

	    private final ProgressDialog dialog = new ProgressDialog(context);
	  
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        super.onPreExecute();
            this.dialog.setMessage("saving you details,Please Wait...");
            this.dialog.show();
            this.dialog.setCanceledOnTouchOutside(false);
	    }

	    @Override
	    protected String doInBackground(String... arg0) {

	   
	        // The amount sent is the total with any fractional surcharge, e.g. 505.5 is sent as
	        // "505.5".
	        return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"),sp.getString("password", "No"),stdcodelandlinenumber,landline_opcodes[operators.getSelectedItemPosition()],""+incamount,Accountno.getText().toString().trim());


	    }

	    @Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        if (this.dialog.isShowing()) {
	            this.dialog.dismiss();
	        }
	        // A null reply only dismisses the progress dialog; nothing else is shown.
	        if(result!=null)
            {

                if (result.equals("INVALID"))
                {
                    alert.showAlertDialog(context, "Failed!!",
                            "Only two transaction are aloowed in a day!!", false);
                }
                else
                {
                    // Only the first two comma fields are used, e.g. "ORD1,GW" gives order id ORD1
                    // and PG GW.
                    String result_array[] = result.split(",");
                    String order_id = result_array[0];
                    String pg = result_array[1];
                    
            	    Log.d("order_id",order_id);
            	    Log.d("pg",pg);
            	    
            	    Intent i = new Intent(context, GetCouponCategory.class);
            	    i.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
            		// The next screen gets both the total with surcharge and the entered amount,
            		// e.g. "505.5" and "500".
            		i.putExtra("INCAMOUNT", String.valueOf(incamount));
            		i.putExtra("amount", rechargeamount.getText().toString().trim());
            		i.putExtra("order_id", order_id);
            		i.putExtra("EMAIL",sp.getString("EMAIL", "No"));
            		i.putExtra("MOBILE",sp.getString("MOBILE_NO", "No"));
            		i.putExtra("REDIRECTPAGE","All");
            		i.putExtra("PG",pg);
                    // If the target activity is already in the task, the activities above it are
                    // cleared.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);

                }

            }
	    }

	}

	/**
	 * Submits the payment with the entered amount (not incamount) and shows the outcome from the
	 * first map of the returned list.
	 */
	class StateTask extends AsyncTask<Void,ArrayList<HashMap<String,String>>,ArrayList<HashMap<String,String>>>
	  {int temp=1;
	   private final Dialog dialog=new Dialog(context);
	  @Override
	  protected void onPreExecute()
	  {
	   dialog.setTitle("Please Wait.");
	   dialog.show();
	   }

	  protected ArrayList<HashMap<String, String>> doInBackground(Void... unused)
	  {return Bussiness_Logic_Recharge.RechargeStatus(sp.getString("username", "No"), sp.getString("password", "No"), stdcodelandlinenumber, landline_opcodes[operators.getSelectedItemPosition()], rechargeamount.getText().toString().trim(), Accountno.getText().toString().trim());
	  }
	    protected void onPostExecute(ArrayList<HashMap<String, String>>result)
	          {
	              dialog.dismiss();
	              Log.d("rechargereportlistsize", String.valueOf(result.size()));
	            	  // Only the first entry is read. Error is checked first and shows a server
	            	  // problem; an Amount of "try again" shows the Status text; FAILED shows the
	            	  // transaction id, status and the Amount field labelled as current balance;
	            	  // SUCCESS shows a toast; any other status shows nothing.
	            	  HashMap<String, String> user_information=result.get(0);
	            	  String Status=user_information.get("Status");
	            	  String Amount=user_information.get("Amount");
	            	  if(Status.equals("Error"))
	            	  {
	          		    alert.showAlertDialog(context, "Landline Payment Bill Response","Server Problem",false);      
	            	  }else if(Amount.equals("try again"))
	            	  {
	            		  alert.showAlertDialog(context, "Landline Payment Bill Response",Status,false);
	            	  }
	            	  else if(Status.equals("FAILED"))
	            	   {
	            	  String response_msg="TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")+"  "+"Current Balance is: "+user_information.get("Amount");
	          		   alert.showAlertDialog(context, "Recharge Response",response_msg,true);
	                   }
	                   else if(Status.equals("SUCCESS"))
	                   {
	                   Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();
	                   }
		
	          }          
	  }

	/**
	 * Fetches the surcharge like getsurcharge_forservice but keeps the total in a local value and
	 * sends the pay choice straight to StateTask with no balance check.
	 */
	class ConfirmWalletPay extends AsyncTask<Void,String,String>
	  {int temp=1;
	   private final Dialog dialog=new Dialog(context);
	  @Override
	  protected void onPreExecute()
	  {
	   dialog.setTitle("Please Wait.");
	   dialog.show();
	   }

	  protected String doInBackground(Void... unused)
	  {return Bussiness_Logic_my_getSurcharge.get_surcharges("LAND",rechargeamount.getText().toString().trim());
	  }
	    protected void onPostExecute(String result)
	          {
	              dialog.dismiss();
	            	  if(result.equals("Error"))
	            	  {
	          		    alert.showAlertDialog(context, "Confirm Pay","Server Problem",false);      
	            	  }
	            	  else
	            	  {
	            	  final Dialog dialog=new Dialog(context);
	          		  dialog.setContentView(R.layout.finalamount);
	          		  dialog.setTitle("Confirm Pay");
	          		  TextView totalamount=(TextView)dialog.findViewById(R.id.Totalamount);
	          		  TextView charges=(TextView)dialog.findViewById(R.id.charges);
	          		  Button pay=(Button)dialog.findViewById(R.id.ok);
	          		  Button cancel=(Button)dialog.findViewById(R.id.cancel);
	          		  // e.g. entered "500" with surcharge "5.5" gives 505.5.
	          		  Float total=(Float.parseFloat(rechargeamount.getText().toString().trim()))+(Float.parseFloat(result));
	          		  totalamount.setText("Rs. "+total);
	          		  charges.setText("(Inc."+result+" Rs.Surcharge)");
	          		  dialog.show();
	          		  pay.setOnClickListener(new View.OnClickListener() {
	              			@Override
	              			public void onClick(View v) {
	              				dialog.dismiss();
	              				StateTask st=new StateTask();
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
	 * Looks up the LAND surcharge for the entered amount; the reply is either a number as text or
	 * "Error".
	 */
	class getsurcharge_forservice extends AsyncTask<Void,String,String>
	  {int temp=1;
	   private final Dialog dialog=new Dialog(context);
	  @Override
	  protected void onPreExecute()
	  {
	   dialog.setTitle("Please Wait.");
	   dialog.show();
	   }

	  protected String doInBackground(Void... unused)
	  {return Bussiness_Logic_my_getSurcharge.get_surcharges("LAND",rechargeamount.getText().toString().trim());
	  }
	    protected void onPostExecute(String result)
	          {
	              dialog.dismiss();
	            	  if(result.equals("Error"))
	            	  {
	          		    alert.showAlertDialog(context, "Confirm Pay","Server Problem",false);      
	            	  }
	            	  else
	            	  {
	            	  // This local dialog shadows the wait dialog field, which is already
	            	  // dismissed above; the buttons below close this confirm dialog.
	            	  final Dialog dialog=new Dialog(context);
	          		  dialog.setContentView(R.layout.finalamount);
	          		  dialog.setTitle("Confirm Pay");
	          		  TextView totalamount=(TextView)dialog.findViewById(R.id.Totalamount);
	          		  TextView charges=(TextView)dialog.findViewById(R.id.charges);
	          		  Button pay=(Button)dialog.findViewById(R.id.ok);
	          		  Button cancel=(Button)dialog.findViewById(R.id.cancel);
	          		  // Stored in the field so the balance check and SaveOrder use the same total,
	          		  // e.g. 500 plus "5.5" gives 505.5.
	          		  incamount=(Float.parseFloat(rechargeamount.getText().toString().trim()))+(Float.parseFloat(result));
	          		  totalamount.setText("Rs. "+String.valueOf(incamount));
	          		  charges.setText("(Inc."+result+" Rs.Surcharge)");
	          		  dialog.show();
	          		 
	          		  pay.setOnClickListener(new View.OnClickListener() {
	              			@Override
	              			public void onClick(View v) {
                                dialog.dismiss();
                            // pay from wallet balance if it covers the total, otherwise go through the payment gateway
                            credit_amount = sp.getString("balance", "0.0");
                            // A balance equal to the total is enough, e.g. total 505.5 with
                            // balance "505.5" uses StateTask, while balance "505.0" uses
                            // SaveOrder.
                            if(incamount<=(Float.parseFloat(credit_amount.trim())))
							{
								StateTask st=new StateTask();
								st.execute();
							}
							else
							{
								SaveOrder st=new SaveOrder();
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
	 * Wallet balance as text, read from the "balance" preference when the view is created and again
	 * when the total is confirmed. It is parsed as a float when deciding how to pay.
	 */
	private String credit_amount;
}
