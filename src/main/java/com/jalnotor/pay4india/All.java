/*
 * Hosts six bill and recharge pages in one screen: a ViewPager filled by SectionsPagerAdapter,
 * with an action-bar tab strip kept in step with it both ways. onCreate stores the activity and
 * its SharedPreferences in static fields, and the nested fragment and AsyncTask classes read those
 * along with the static mobile-number field. Each task builds its dialog from that static context
 * when it is constructed, so onCreate must run before any task is created. A recharge runs
 * CheckMaxLimit, which validates input against a server limit, then SaveOrder, which books the
 * order and opens GetCouponCategory; bill payments go through getsurcharge_forservice, whose
 * confirm button starts SaveOrder with the surcharged total. A picked contact fills the mobile
 * number with its last ten digits.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.coupon.GetCouponCategory;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_Recharge;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_my_getSurcharge;
import com.jalnotor.pay4indiaBussinessLogic.FullPaymentFromPG;
import com.jalnotor.pay4indiaBussinessLogic.GetMaxLimitPerTransaction;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.AlertDialogUtil;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity is its own TabListener, so tab clicks arrive in onTabSelected below.
 */
public class All extends ActionBarActivity implements ActionBar.TabListener {

	SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * Static and shared: the recharge tasks read the number from it, and onActivityResult writes a
     * picked contact's digits into it.
     */
    static EditText mobilenumber;	
   protected Dialog dialog;
	/**
	 * Set to this activity in onCreate; the tasks build their dialogs and intents from it, and
	 * StateTask casts it to Activity.
	 */
	static Context context;
	
    /**
     * Request code matched in onActivityResult; results with any other code are passed to super
     * and otherwise ignored.
     */
    private static final int PICK_CONTACT=1;
    
    int positionp=0;
    
    /**
     * Supplies login status, username, password and customer details to the tasks, with "No" or
     * false as the fallback when a key is absent.
     */
    static SharedPreferences sp;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all);
		
		 sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		
		 // Must be set before any task object exists, because the task dialogs are built from this
		 // field in their field initialisers.
		 context=this;
		 
		 final ActionBar actionBar = getSupportActionBar();
	        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
	        actionBar.setDisplayShowTitleEnabled(false);
	        // Create the adapter that will return a fragment for each of the six primary sections
	        // of the activity.
	        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
	        
	        // Set up the ViewPager with the sections adapter.
	        mViewPager = (ViewPager) findViewById(R.id.pager);
	        mViewPager.setAdapter(mSectionsPagerAdapter);
	       
	        // Together with onTabSelected this keeps paging and tabs in sync: a swipe selects the
	        // matching tab here, and a tab click moves the pager there.
	        mViewPager
			.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					
					actionBar.setSelectedNavigationItem(position);
					if(position==0)
					{
					positionp=position;
					
				}}
				
				
			});

	        // Adds one tab per adapter page, in page order, so a tab's index equals its page index
	        // and onTabSelected can pass tab.getPosition() straight to the pager.
	        for (int i = 0; i < mSectionsPagerAdapter.getCount(); i++) {
	            // Create a tab with text corresponding to the page title defined by
	            // the adapter. Also specify this Activity object, which implements
	            // the TabListener interface, as the callback (listener) for when
	            // this tab is selected.
	            actionBar.addTab(
	                    actionBar.newTab()
	                            .setText(mSectionsPagerAdapter.getPageTitle(i))
	                            .setTabListener(this));
	        }
		
		
	}
	
	

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// When the given tab is selected, switch to the corresponding page in
        // the ViewPager.
        mViewPager.setCurrentItem(tab.getPosition());
		
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		
	}
	/**
	 * FragmentPagerAdapter keeps created fragments in the FragmentManager, so getItem builds a
	 * page only when no fragment for that position is attached yet.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

       

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
        	 Fragment fragment = null;
     		
             // Positions 0 to 5 map to the six service pages; the default Mobile branch is not
             // reached by the pager because getCount returns 6.
             switch (position) {            
             case 0:            	
                 fragment = new postpaid();
                 break;
             case 1:
            	   fragment = new  Datacard_pd();
                 break;
             case 2:
                 fragment = new Landline();
                 break;                         
             case 3:            	
                 fragment = new Electricity();
                 break;
             case 4:
                 fragment = new Gas();
                 break;
             case 5:
                 fragment = new Insurance();
                 break;
             default:
                 fragment = new Mobile();
                 
                 
             }
            
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixes both the page count and the number of tabs built in onCreate; changing it
            // needs matching cases in getItem and getPageTitle.
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
        	
        	
        	
            // Titles are upper-cased with the device's default locale; any position outside 0 to 5
            // gets null.
            Locale l = Locale.getDefault();
            switch (position) {     
            case 0:
                return getString(R.string.mobile).toUpperCase(l);
            case 1:
                return getString(R.string.datacard).toUpperCase(l);
            case 2:
                return getString(R.string.landline).toUpperCase(l);
            case 3:
                return getString(R.string.electricity).toUpperCase(l);
            case 4:
                return getString(R.string.gas).toUpperCase(l);
            case 5:
                return getString(R.string.insurance).toUpperCase(l);

            }
            return null;
        }
    }

	
	/**
	 * Static with an empty constructor so the framework can recreate it; per-instance input
	 * travels only in the arguments bundle set by newInstance.
	 */
	public static class PlaceholderFragment extends Fragment {

		private static final String ARG_SECTION_NUMBER = "section_number";
		private View rootView;

		ImageView contactlist;
		TextView back;
		
		Button pay,submit;
		
		EditText Accountno;
		EditText Cycle;
		EditText STD_code,rechargeamount;
		EditText insurance_policy_number,insurance_policy_amount;
		EditText insurance_date;
		private Spinner operators, datacard_operator;
		
		
		/**
		 * Indexed by the operator spinner's selected position, so the spinner entries must stay in
		 * this order; index 0 is an empty code matching the prompt entry.
		 */
		private String[] operators_opcodes={"","AL","AT","BS","BSS","LM","MS","MTT","MTV","RL","TDF","TDS","TF","TI","TS","UN","VDF","VDS","VF","VG","VGF","VGS","ID"};
		
		/**
		 * Indexed the same way by the data card spinner's position.
		 */
		private String[] datacard_operators_opcodes={"","ALC","BSC","MSC","RLC","TDC","TIC","VFC"};
		
		 AlertDialogManager alert;
		 ConnectionCheck cCheck;
		 EditText landnumber;
		 /**
		  * Null until getsurcharge_forservice computes amount plus surcharge; once set, SaveOrder
		  * sends it and the coupon screen receives it in place of the typed amount.
		  */
		 Float incamount;
		 SharedPreferences.Editor ed;
		 ActionBar actionBar;
		 View actionbar_view;
		 String service;
		 String stdcodelandlinenumber;
		public PlaceholderFragment() {
		}

		/**
		 * Returns a new instance of this fragment for the given section number.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			getArguments().getInt(ARG_SECTION_NUMBER);

			return rootView;
		}
		/**
		 * Fetches the per-transaction limit off the main thread, then on the main thread runs the
		 * input checks in a fixed order and starts SaveOrder only when every check passes.
		 */
		class CheckMaxLimit extends AsyncTask<Void, Void, String> {
			private final ProgressDialog dialog = new ProgressDialog(context);
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				this.dialog.setMessage("saving you details,Please Wait...");
				this.dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected String doInBackground(Void... arg0) {
				return GetMaxLimitPerTransaction.getMaxLimit();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (this.dialog.isShowing()) {
					this.dialog.dismiss();
				}
				// An empty reply ends the task once the dialog is dismissed, with no message to
				// the user.
				if (!result.equals("")) {
					if (cCheck.checkConnection()) {

						// Only the length is checked, exactly ten characters after trimming; the
						// characters themselves are not tested for digits.
						if (mobilenumber.getText().toString().trim()
								.length() == 10) {

							if (rechargeamount.getText().toString()
									.trim().length() > 0) {

								// Rejects an unselected operator only if the spinner's prompt
								// entry is exactly this string.
								if (!operators.getSelectedItem().equals(
										"Select an option")) {

									if (sp.getBoolean("loginstatus",
											false)) {
										// The amount is compared as a decimal with the fetched limit (2500
										// when the reply is not a number), so a value such as 10.5 is accepted too.
										if (Float.parseFloat(rechargeamount.getText().toString()) <= (result.matches("\\d+") ? Integer.parseInt(result) : 2500)) {
											SaveOrder st = new SaveOrder();
											st.execute();
										}
										else {
											alert.showAlertDialog(
													context,
													"Failed!!",
													"Please enter the amount not greater than:" + result + "!!",
													false);
										}
									} else {
										alert.showAlertDialog(context,
												"Recharge Response",
												"Please Login First", false);
									}
								} else {
									Toast.makeText(context,
											"Please Select The Operator",
											Toast.LENGTH_SHORT).show();
								}

							} else {
								// Clears the number error before flagging the amount, so only one
								// field shows an error at a time.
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
						alert.showAlertDialog(context, "Check Connection",
								"Check Your Connection Setting", false);
					}
				}

			}

		}

		/**
		 * Books the order and hands the order id to the coupon screen; the surcharge dialog's pay
		 * button also starts it directly, without the CheckMaxLimit checks.
		 */
		class SaveOrder extends AsyncTask<String, Void, String> {
			private final ProgressDialog dialog = new ProgressDialog(context);
			private String code;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

				super.onPreExecute();
				this.dialog.setMessage("saving you details,Please Wait...");
				this.dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}

			@Override
			protected String doInBackground(String... arg0) {

				// service decides which spinner and code table apply; for any other service, code
				// keeps its current value, which is null on a fresh task.
				if (service.contains("Mobile") ) {
					code = operators_opcodes[operators.getSelectedItemPosition()];
				}
				else if (service.contains("Datacard")) {
					code = datacard_operators_opcodes[datacard_operator.getSelectedItemPosition()];
				}

				// Sends the stored credentials, the number, the operator code and the amount,
				// which is incamount when set and the typed amount otherwise. For example, a typed
				// 100 with a surcharge total of 102.5 sends 102.5.
				return FullPaymentFromPG.SaveOrder(
						sp.getString("username", "No"),
						sp.getString("password","No"),
						mobilenumber.getText().toString().trim(),
						code,incamount==null?rechargeamount.getText().toString().trim():String.valueOf(incamount), ""
				);
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				if (this.dialog.isShowing()) {
					this.dialog.dismiss();
				}
				// A null reply only dismisses the dialog and leaves the screen as it is.
				if (result != null) {
					if (result.equals("INVALID")) {
						alert.showAlertDialog(context, "Failed!!",
								"Only two transaction are aloowed in a day!!",
								false);
					}
					else {
					// The reply is expected as "orderId,pg". A reply without a comma throws at
					// result_array[1]. pg picks the gateway on the next screen.
					String[] result_array = result.split(",");
					String order_id = result_array[0];

					String pg = result_array[1];

					Log.d("order_id", order_id);
					Log.d("pg", pg);
					Log.d("enter", "enter");
					Intent intent = new Intent(context, GetCouponCategory.class);

					// INCAMOUNT carries the total charged and amount carries the typed value
					// before surcharge; REDIRECTPAGE is set to this activity's name.
					intent.putExtra("CUST_ID",sp.getString("CUST_ID","No"));
					intent.putExtra("INCAMOUNT", incamount==null?rechargeamount.getText().toString().trim():String.valueOf(incamount));
					intent.putExtra("amount",rechargeamount.getText().toString().trim());
					intent.putExtra("order_id", order_id);
					intent.putExtra("EMAIL",sp.getString("EMAIL","No"));
					intent.putExtra("MOBILE",sp.getString("MOBILE_NO", "No"));
					intent.putExtra("REDIRECTPAGE", "All");
					intent.putExtra("PG", pg);
					// With CLEAR_TOP, if GetCouponCategory is already in the task, the activities
					// above it are finished instead of stacking another copy.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);

				}

			}
			
		}
		
		}
		/**
		 * Requests the recharge itself and reports its outcome from the first map in the returned
		 * list.
		 */
		class StateTask extends AsyncTask<Void, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>>
		{
			
			private final Dialog dialog = new Dialog(context);
			int temp=1;
			private String code;

			@Override
			protected void onPreExecute() {
				 
				this.dialog.setTitle("Please Wait.");
				this.dialog.show();
				
			}
			@Override
			protected ArrayList<HashMap<String, String>> doInBackground(Void... unused) {

				if (service.contains("Mobile") ) {
					code = operators_opcodes[operators.getSelectedItemPosition()];
				}
				else if (service.contains("Datacard")) {
					code = datacard_operators_opcodes[datacard_operator.getSelectedItemPosition()];
				}
				
				// Unlike SaveOrder, this always sends the typed amount, never incamount.
				return Bussiness_Logic_Recharge.RechargeStatus(
						sp.getString("username","No"),sp.getString("password","No"),
						mobilenumber.getText().toString().trim(),
						code,rechargeamount.getText().toString().trim(),"");
			}

			@Override
			protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			
				dialog.dismiss();
				// The list must hold at least one map, because get(0) below throws on an empty
				// list.
				Log.d("rechargereportlistsize", String.valueOf(result.size()));				
					
				HashMap<String, String> user_information = result.get(0);				  
					  String Status=user_information.get("Status");
					  String Amount=user_information.get("Amount");
					  String UID=user_information.get("UID");
					
					 // The order of checks matters. An Error status wins. Next, an Amount of "try
					 // again" shows Status as the message. Only other replies update the stored
					 // balance and reach the status-specific dialogs.
					 if(Status.equals("Error"))
						 alert.showAlertDialog(context, "Recharge Response","Server Problem", false);
					 else if(Amount.equals("try again"))
					 {
						 alert.showAlertDialog(context, "Recharge Response",Status, false);
						 
					 }
					 else 
					 {
					 // The balance is saved before branching, so it updates for every status here,
					 // including values other than FAILED, SUCCESS and PENDING, which then show no
					 // dialog.
					 ed.putString("balance", user_information.get("Amount"));
					 ed.commit();
						if(Status.equals("FAILED"))
						 {
							 String response_msg="TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")+"  Current Balance is: "+user_information.get("Amount"); 
							 
							 alert.showAlertDialog(context, "Recharge Response",response_msg , true);
						 }
						 else if(Status.equals("SUCCESS"))
						 {
						 	// The report dialog needs an Activity, hence the cast of the static
						 	// context.
						 	AlertDialogUtil.showAlertDialogForRechargeReport((Activity) context, mobilenumber.getText().toString(), UID, Amount, rechargeamount.getText().toString(),AlertDialogManager.currdate(), "");
						 }
						 else if(Status.equals("PENDING"))
						 {
							 String response_msg="TransactionId: "+user_information.get("UID")+" Status: "+user_information.get("Status")+"  Current Balance is: "+user_information.get("Amount"); 
								 
							 alert.showAlertDialog(context, "Recharge Response", response_msg, true);
							
						 }
					 }
					
				
			}
		}
		/**
		 * Gets the surcharge for the bill service, shows the total in a confirm dialog, and starts
		 * SaveOrder when the user pays.
		 */
		class  getsurcharge_forservice extends  AsyncTask<Void, String, String>
		{
			
			private final Dialog dialog = new Dialog(context);
			int temp=1;
			private String type;

			@Override
			protected void onPreExecute() {
				 
				this.dialog.setTitle("Please Wait.");
				this.dialog.show();
				
			}
			@Override
			protected String doInBackground(Void... unused) {

				

				// Maps the service to a surcharge type; if none matches, type stays null and is
				// passed on as null.
				if(service.contains("Electricity"))
				{
					type="ELECTRIC";
				}
				else if(service.contains("Landline"))
				{
					type="LAND";
				}
				else if(service.contains("Gas"))
				{
					type="GAS";
				}
				else if(service.contains("Insurance"))
				{
					type="INSUR";
				}
				
				
				return Bussiness_Logic_my_getSurcharge.get_surcharges(
						type,rechargeamount.getText().toString().trim());
			
			}

			@Override
			protected void onPostExecute(String result) {
			
				dialog.dismiss();
				
				if(result.equals("Error"))
				alert.showAlertDialog(context, "Confirm Pay","Server Problem", false);
				else 
				{
				
				
				// This local dialog shadows the task's wait dialog, which is already dismissed by
				// this point.
				final Dialog dialog=new Dialog(context);
				dialog.setContentView(R.layout.finalamount);
				dialog.setTitle("Confirm Pay");
				TextView totalamount=(TextView) dialog.findViewById(R.id.Totalamount);	
				TextView charges=(TextView) dialog.findViewById(R.id.charges);
				Button pay=(Button) dialog.findViewById(R.id.ok);
				Button cancel=(Button) dialog.findViewById(R.id.cancel);				
				// The total is the typed amount plus the surcharge as floats; for example, 100 and
				// 2.5 give 102.5, shown as "Rs. 102.5". A non-numeric reply other than Error
				// throws here. The total stays in incamount for SaveOrder.
				incamount=Float.parseFloat(rechargeamount.getText().toString().trim())+Float.parseFloat(result);
				totalamount.setText("Rs. "+incamount);
				charges.setText("(Inc."+result+" Rs.Surcharge)");
				dialog.show();
				pay.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						dialog.dismiss();		
						// Each click builds a new SaveOrder, because an AsyncTask instance can
						// execute only once.
						SaveOrder st = new SaveOrder();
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
	}
		/**
		 * Finishes this screen and opens MainActivity through an action string built from the
		 * package constant, so an activity must declare that action in an intent filter.
		 */
		@Override
		public void onBackPressed() {
			super.onBackPressed();
			finish();
			startActivity(new Intent(PackageConstants.packagename+".MainActivity"));
			 // Sets the slide animation for this switch; it has to follow the startActivity and
			 // finish calls.
			 this.overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
		}


		@Override
		public void onActivityResult(int reqCode, int resultCode, Intent data) {

		    super.onActivityResult(reqCode, resultCode, data);

		    switch (reqCode) {

		        case (PICK_CONTACT) :
		            if (resultCode == Activity.RESULT_OK) {

		                Uri contactData = data.getData();
		                // managedQuery hands the contact cursor's lifecycle to the activity, so it
		                // is not closed here, unlike the phone cursor below.
		                Cursor c =  managedQuery(contactData, null, null, null, null);
		                if (c.moveToFirst()) {
		                    String id =c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts._ID));

		                    String hasPhone =c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER));

		                    // HAS_PHONE_NUMBER is read as text and compared with "1"; a contact
		                    // without a number leaves the field unchanged.
		                    if (hasPhone.equalsIgnoreCase("1")) {
		                        // Fetches the contact's phone rows by contact id; only the first
		                        // row is used.
		                        Cursor phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " +id, null, null);
		                        phones.moveToFirst();
		                        // data1 holds the number, and every non-digit is stripped, so "+91
		                        // 98765-43210" becomes "919876543210".
		                        String phn_no =phones.getString(phones.getColumnIndex("data1")).replaceAll("\\D", "");
		                        phones.close();
		                        // Keep only the last ten digits of the number
		                        int len=Math.max(0, phn_no.length()-10);
		                     // With 12 digits len is 2, so the result is "9876543210"; a number of
		                     // ten digits or fewer has len 0 and is kept whole.
		                     String last_ten=   phn_no.substring(len,phn_no.length());
		                        mobilenumber.setText(last_ten);
		                    }
		                }
		            }
		            break;

		    }
		}
}
