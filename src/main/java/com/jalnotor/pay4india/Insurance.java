/*
 * Collects an insurance payment for a chosen operator, policy number, date and amount, then pays
 * it either from the stored wallet balance or through a gateway order. Tapping the pay button runs
 * a chain of checks and then starts getsurcharge_forservice, which fetches a surcharge in the
 * background and shows a confirmation dialog with the total. That task stores amount plus
 * surcharge in incamount, and both the wallet check and SaveOrder read it afterwards, so the
 * surcharge step must finish before either payment path runs. DatePickerFragment writes the chosen
 * date into the static insurance_date field, which the validation and both payment tasks then
 * read.
 */
package com.jalnotor.pay4india;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.util.Calendar;
import java.util.HashMap;

/**
 * Fragment that builds the form in onCreateView; the inner AsyncTask classes reach its fields
 * directly to read the form and the shared preferences.
 */
public class Insurance extends Fragment 
{
	private View rootview;
	private String credit_amount;
	private Spinner operators;
	/**
	 * Display names for the spinner; index 0 is the placeholder that the pay handler rejects.
	 */
	private String[] insurance_company = { "Select an option","ICICI Pru Life", "Tata AIG Life"};
	/**
	 * Operator codes kept in step with insurance_company, so the spinner position picks the code;
	 * the placeholder at index 0 maps to an empty code.
	 */
	private String[] insurance_opcode = { "", "IPL", "TAL" };

	/**
	 * Static so the static DatePickerFragment can write to it; it holds the date field of the most
	 * recently created view.
	 */
	static EditText  insurance_date;
	EditText insurance_policy_amount, insurance_policy_number;

	Button pay, submit;

	SharedPreferences sp;
	SharedPreferences.Editor ed;
	AlertDialogManager alert;
	ConnectionCheck cCheck;
	Context context;
	TextView back;
	View actionbar_view;
	ActionBar actionBar;
	
	
	/**
	 * Amount plus surcharge, set only when the surcharge dialog is built, then read by the wallet
	 * check and sent by SaveOrder.
	 */
	float incamount;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		rootview = inflater.inflate(R.layout.insurance, container,false);
		context=getActivity();
		sp=context.getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		ed=sp.edit();
		// Wallet balance is read once when the view is created, as a string defaulting to "0.0",
		// and later parsed as a float for the wallet-or-gateway choice.
		credit_amount=sp.getString("balance", "0.0");
		
		
		
		cCheck = new ConnectionCheck(context);
		alert = new AlertDialogManager();

		operators = (Spinner) rootview.findViewById(R.id.spinner_insurance);

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				context, android.R.layout.simple_spinner_item,insurance_company);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		operators.setAdapter(spinnerArrayAdapter);

		insurance_date = (EditText) rootview.findViewById(R.id.insurance_date);

		insurance_policy_amount = (EditText) rootview.findViewById(R.id.insurance_policy_amount);
		insurance_policy_number = (EditText) rootview.findViewById(R.id.insurance_policy_number);

		pay = (Button) rootview.findViewById(R.id.RechargeButtonPG);

		pay.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				// Checks run in a fixed order (connection, operator, policy number, date, amount
				// range, login), and only the first failing one is reported.
				if (cCheck.checkConnection())
				{
						// Compares the selected display string against the placeholder text at
						// index 0.
						if (!operators.getSelectedItem().equals("Select an option")) 
						{
							if (insurance_policy_number.getText().toString().trim().length() > 0) 
							{
								if (insurance_date.getText().toString().trim().length() > 0) 
									{
										// an empty or non-numeric amount is treated as out of range
										int amount;
										try {
											// Leading and trailing spaces are trimmed before
											// parsing, so " 250 " gives 250, while "12.5" throws
											// and falls back to 0.
											amount = Integer.parseInt(insurance_policy_amount.getText().toString().trim());
										} catch (NumberFormatException e) {
											amount = 0;
										}
									 	// Accepts 10 through 5000 inclusive: 10 and 5000 pass, 9
									 	// and 5001 fail.
									 	if(amount <=5000 & amount>= 10)
										{
											// Login flag from preferences; a missing value counts
											// as logged out.
											if (sp.getBoolean("loginstatus",false)) 
											{
												 // Only fetches the surcharge; which payment path
												 // runs is decided later, when the user confirms the
												 // dialog.
												 new getsurcharge_forservice().execute();	
											}
											else
											{
												alert.showAlertDialog(context, "Error!!", "Please Login First", false);
											}
										}
										else
										{
											// Clears the leftover field errors, because a range
											// failure is reported through an alert rather than on
											// a field.
											insurance_policy_number.setError(null);
											alert.showAlertDialog(context, "Failed!!","Please enter the amount not greater than: 5000 or less than 10!!", false);
											insurance_date.setError(null);
										}
									
										
									} 
									else 
									{
									 insurance_policy_amount.setError(null);
									 insurance_policy_number.setError(null);
									 insurance_date.setError("Please Enter The Date");
									}
								} 
								else 
								{
									 insurance_date.setError(null);
									 insurance_policy_amount.setError(null);
									 insurance_policy_number.setError("Please Enter The Policy Number");
								}
						} 
						else 
						{
							Toast.makeText(context, "Please Select The Operator",Toast.LENGTH_SHORT).show();
						}
				}
				else 
				{
					alert.showAlertDialog(context, "Check Connection", "Check Your Connection Setting",false);
				}

			}
		});
		// Dates come only from the picker dialog opened on tap.
		insurance_date.setOnClickListener(new View.OnClickListener() 
    	{

				@Override
				public void onClick(View view) 
				{
					DialogFragment newFragment = new DatePickerFragment();
					newFragment.show(getChildFragmentManager(), "datePicker");
					
				}
				
    	});
		return rootview;
	}
	
	/**
	 * Date picker dialog whose result goes into the shared static date field.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener 
    {
		 @Override
		 public Dialog onCreateDialog(Bundle savedInstanceState) 
		 {
	            // Use the current date as the default date in the picker
	           final Calendar c = Calendar.getInstance();
	           int year = c.get(Calendar.YEAR);
	           int month = c.get(Calendar.MONTH);
	           int day = c.get(Calendar.DAY_OF_MONTH);
	           // The picker opens on today's date, and this fragment receives the chosen date
	           // through onDateSet.
	           return new DatePickerDialog(getActivity(), this, year, month, day);
	     }
	     public void onDateSet(DatePicker view, int year, int month, int day) 
	     {
	           // The picker month is 0-based, so 1 is added; nothing is zero-padded, so day 7 of
	           // the first month gives "7-1-" followed by the year.
	           String outputDateStr = day+"-"+(month+1)+"-"+ year;
	           insurance_date.setText(outputDateStr);
	     }
    }
	
		/**
		 * Gateway path: registers an order on the server, then opens the coupon screen with the
		 * order details.
		 */
		private class SaveOrder extends AsyncTask<String, Void, String> 
		{
			private final ProgressDialog dialog = new ProgressDialog(context);

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				super.onPreExecute();
				dialog.setMessage("saving you details,Please Wait...");
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected String doInBackground(String... args) 
			{
				// Sends the surcharge-inclusive total (incamount), not the raw amount field,
				// together with the opcode for the selected spinner position.
				return FullPaymentFromPG.SaveOrder(sp.getString("username", "No"),sp.getString("password", "No"),insurance_policy_number.getText().toString().trim(),insurance_opcode[operators.getSelectedItemPosition()],String.valueOf(incamount),""+ insurance_date.getText().toString().trim());
			}

			@Override
			protected void onPostExecute(String response)
			{
				super.onPostExecute(response);

				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				if (response != null)
				{
					// The server answers "INVALID" when the daily transaction limit is hit; any
					// other non-null reply is treated as an order.
					if (response.equals("INVALID"))
					{
						alert.showAlertDialog(context, "Failed!!", "Only two transaction are aloowed in a day!!", false);
					}
					else
					{
						// Expects "orderId,gateway" separated by a comma; a reply of "A1,B" gives
						// order_id "A1" and pg "B".
						String[] result_array = response.split(",");
						String order_id = result_array[0];
						String pg = result_array[1];
						Log.d("order_id", order_id);
						Log.d("pg", pg);
						
						// Passes both the surcharge-inclusive total and the raw amount, so the
						// next screen receives both figures.
						Intent intent = new Intent(context,GetCouponCategory.class);
						intent.putExtra("CUST_ID", sp.getString("CUST_ID", "No"));
						intent.putExtra("INCAMOUNT",String.valueOf(incamount));
						intent.putExtra("amount", insurance_policy_amount.getText().toString().trim());
						intent.putExtra("order_id", order_id);
						intent.putExtra("EMAIL",sp.getString("EMAIL", "No"));
						intent.putExtra("MOBILE",sp.getString("MOBILE_NO", "No"));
						intent.putExtra("REDIRECTPAGE", "All");
						intent.putExtra("PG", pg);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
					}
				}

			}		
		}
		
		
		/**
		 * Wallet path: asks the server to pay from the balance and reports the status it returns.
		 */
		class StateTask extends AsyncTask<Void,ArrayList<HashMap<String,String>>, ArrayList<HashMap<String,String>>> 
		{
				int temp = 1;

				private final Dialog dialog = new Dialog(context);
				@Override
				protected void onPreExecute() 
				{
					dialog.setTitle("Please Wait.");
					dialog.show();

				}

				protected ArrayList<HashMap<String, String>> doInBackground(Void... unused) 
				{

					// Unlike SaveOrder, this sends the raw amount field, not incamount.
					return Bussiness_Logic_Recharge.RechargeStatus(sp.getString("username","No"),sp.getString("password", "No"),insurance_policy_number.getText().toString().trim(),insurance_opcode[operators.getSelectedItemPosition()],insurance_policy_amount.getText().toString().trim(),insurance_date.getText().toString().trim());
				}

				@Override
				protected void onPostExecute(ArrayList<HashMap<String, String>> result) 
				{
					dialog.dismiss();
					Log.d("rechargereportlistsize",String.valueOf(result.size()));
					// Only the first entry of the returned list is inspected.
					HashMap<String, String> user_information = result.get(0);
					String Status = user_information.get("Status");
					String Amount = user_information.get("Amount");

					// Order matters: a Status of "Error" wins first, then an Amount of "try again"
					// shows Status itself as the message, then FAILED and SUCCESS are handled; any
					// other status shows nothing.
					if (Status.equals("Error")) 
					{
						alert.showAlertDialog(context,"Insurance Bill Payment Response","Server Problem",false);
					} 
					else if (Amount.equals("try again")) 
					{
						alert.showAlertDialog(context,"Insurance Bill Payment Response", Status, false);
					} 
					else if (Status.equals("FAILED")) 
					{
						// For a failed payment the Amount entry carries the current balance, which
						// is shown with the transaction id.
						String response_msg = "TransactionId: "+ user_information.get("UID")+ " Status: " + user_information.get("Status") + "  Current Balance is: "+ user_information.get("Amount");
						alert.showAlertDialog(context,"Recharge Response", response_msg, true);
					} 
					else if (Status.equals("SUCCESS")) 
					{

						Toast.makeText(context, "SUCCESS", Toast.LENGTH_LONG).show();
					}
				}
		}

		/**
		 * Same surcharge fetch and dialog as getsurcharge_forservice, but the total stays local
		 * and confirming always takes the wallet path.
		 */
		class ConfirmWalletPay extends AsyncTask<Void, String, String> 
		{
			int temp = 1;

			private final Dialog dialog = new Dialog(context);

			@Override
			protected void onPreExecute() 
			{
				dialog.setTitle("Please Wait.");
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... unused)
			{
				return Bussiness_Logic_my_getSurcharge.get_surcharges("INSUR",insurance_policy_amount.getText().toString().trim());
			}

			@Override
			protected void onPostExecute(String result) 
			{
				dialog.dismiss();
				
				if (result.equals("Error")) 
				{
					alert.showAlertDialog(context, "Confirm Pay","Server Problem", false);
				} 
				else 
				{
					Dialog dialog = new Dialog(context);

					dialog.setContentView(R.layout.finalamount);

					dialog.setTitle("Confirm Pay");

					TextView totalamount = (TextView) dialog.findViewById(R.id.Totalamount);
					TextView charges = (TextView) dialog.findViewById(R.id.charges);
					Button pay = (Button) dialog.findViewById(R.id.ok);
					Button cancel = (Button) dialog.findViewById(R.id.cancel);

					
					// With an amount of "100" and a surcharge of "2.5" the total is 102.5, shown
					// as "Rs. 102.5".
					Float total =Float.parseFloat(insurance_policy_amount.getText().toString().trim())+ Float.parseFloat(result);

					totalamount.setText("Rs. " + total);
					charges.setText("(Inc." + result+ " Rs.Surcharge)");

					dialog.show();

					pay.setOnClickListener(new View.OnClickListener() 
					{

						@Override
						public void onClick(View arg0) 
						{
							dialog.dismiss();
							StateTask st = new StateTask();
							st.execute();

						}
					});

					cancel.setOnClickListener(new View.OnClickListener() 
					{

						@Override
						public void onClick(View arg0) 
						{
							dialog.dismiss();
						}
					});

				}
			}

		}
		
		/**
		 * Started by the pay button; fetches the surcharge, sets incamount and lets the user
		 * choose to proceed.
		 */
		class getsurcharge_forservice extends AsyncTask<Void, String, String> 
		{
			int temp = 1;

			private final Dialog dialog = new Dialog(context);

			@Override
			protected void onPreExecute() 
			{
				dialog.setTitle("Please Wait.");
				dialog.show();
			}

			@Override
			protected String doInBackground(Void... unused)
			{
				// Surcharge is requested for service code "INSUR" using the raw amount typed in.
				return Bussiness_Logic_my_getSurcharge.get_surcharges("INSUR",insurance_policy_amount.getText().toString().trim());
			}

			@Override
			protected void onPostExecute(String result) 
			{
				dialog.dismiss();
				
				// The literal "Error" signals a failed lookup; any other reply is parsed as the
				// surcharge in rupees.
				if (result.equals("Error")) 
				{
					alert.showAlertDialog(context, "Confirm Pay","Server Problem", false);
				} 
				else 
				{
					// This local dialog shadows the progress dialog field; the button listeners
					// below dismiss this one.
					Dialog dialog = new Dialog(context);

					dialog.setContentView(R.layout.finalamount);

					dialog.setTitle("Confirm Pay");

					TextView totalamount = (TextView) dialog.findViewById(R.id.Totalamount);
					TextView charges = (TextView) dialog.findViewById(R.id.charges);
					Button pay = (Button) dialog.findViewById(R.id.ok);
					Button cancel = (Button) dialog.findViewById(R.id.cancel);

					
					// With an amount of "100" and a surcharge of "2.5", incamount becomes 102.5
					// and the label reads "Rs. 102.5".
					incamount =Float.parseFloat(insurance_policy_amount.getText().toString().trim())+ Float.parseFloat(result);

					totalamount.setText("Rs. " + String.valueOf(incamount));
					charges.setText("(Inc." + result+ " Rs.Surcharge)");

					dialog.show();

					pay.setOnClickListener(new View.OnClickListener() 
					{

						@Override
						public void onClick(View arg0) 
						{
							// With a stored balance of "150.0" and a total of 102.5 the wallet
							// task runs; with "50.0" an order is saved instead.
							dialog.dismiss();
							// pay from wallet balance if it covers the total, otherwise go through the payment gateway
							if (incamount<=Float.parseFloat(credit_amount.trim())) 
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

					cancel.setOnClickListener(new View.OnClickListener() 
					{

						@Override
						public void onClick(View arg0) 
						{
							dialog.dismiss();
						}
					});

				}
			}

		}
}
