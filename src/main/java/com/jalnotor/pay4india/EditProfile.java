/*
 * Shows the user's profile from shared preferences and lets them change name and email after
 * confirming with their password. Save checks the connection and a non-empty name, then opens a
 * half-screen dialog for the password. Confirming runs StateTask, which sends email, name and
 * password to Bussiness_Logic_UpdateProfile and writes the edited fields back to preferences when
 * the reply is "UPDATED". The save and cancel listeners are attached only in onResume, and the
 * change-password listener in both onCreate and onResume.
 */
package com.jalnotor.pay4india;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_UpdateProfile;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

public class EditProfile extends Activity
{
	
	private EditText username,email,pn;
	private TextView rs,name;
	private Button save,chngepswd,cancel;

	SharedPreferences sp;
	SharedPreferences.Editor ed ;
	ConnectionCheck cCheck;
	
	private AlertDialogManager alert;
	/**
	 * Filled from the password dialog before StateTask starts, and read by its doInBackground.
	 */
	protected String password;



	@SuppressLint("NewApi") 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_profile);
		cCheck = new ConnectionCheck(this);

		alert = new AlertDialogManager();
		// Same preferences file as the rest of the app. The fields below fall back to placeholder
		// text when a key is absent.
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,MODE_PRIVATE);
		ed = sp.edit();
		
		getActionBar().setTitle("");



		chngepswd = (Button) findViewById(R.id.pass);
		save = (Button) findViewById(R.id.save);
		cancel = (Button) findViewById(R.id.cancel);
		username = (EditText) findViewById(R.id.username);
		email = (EditText) findViewById(R.id.email);
		pn = (EditText) findViewById(R.id.pn);
		name = (TextView) findViewById(R.id.name);
		rs = (TextView) findViewById(R.id.rs);

		name.setText(sp.getString("name", "User"));
		rs.setText("Your Current P4I Credit is Rs. "+sp.getString("balance", "0.0"));
		username.setText(sp.getString("name", "Not Found"));
		email.setText(sp.getString("EMAIL", "Not Found"));
		pn.setText(sp.getString("MOBILE_NO", "Not Found"));
		chngepswd.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Log.d("oncreate----------", "oncreate");
				// The action string is built from PackageConstants.packagename, and finish()
				// removes this screen from the back stack.
				startActivity(new Intent(PackageConstants.packagename+".ChangePasswordActivity"));
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
				finish();
			}
		});





	}
	@Override
	protected void onResume()
	{
		super.onResume();
		// Replaces the onCreate listener with the same behaviour; only the log tag differs.
		chngepswd.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				Log.d("enter----------", "enter");
				startActivity(new Intent(PackageConstants.packagename+".ChangePasswordActivity"));
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
				finish();
			}
		});

		save.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0)
			{
				
				if(cCheck.checkConnection())
				{
					// Only the name is required, and the email may be left empty.
					if(username.getText().toString().trim().length()>0)
					{
						smsbox_alert();
					}
					else
					{
						username.setError("Please Enter The UserName");
					}
				}
				else
				{
					alert.showAlertDialog(EditProfile.this, "Check Connection", "Check Your Connection Setting", false);
				}
			}

			
		});
		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				// Finishes this screen and opens MainActivity with the same slide animation.
				finish();
				startActivity(new Intent(EditProfile.this,MainActivity.class));
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}
		});
		
		
	}
public void smsbox_alert()
{
		 // Dialog on a translucent theme with no title, sized to the full display width and half
		 // its height. For example, a 1080x1920 display gives 1080x960.
		 final Dialog alertDialog = new Dialog(new ContextThemeWrapper(this, android.R.style.Theme_Translucent));
	     alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	     alertDialog.setCancelable(true);
	     alertDialog.setContentView(R.layout.popuppswd);
	     // Use your display metrics to calculate dynamic height
	     Display display = getWindowManager().getDefaultDisplay();
	      
	     WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	     lp.copyFrom(alertDialog.getWindow().getAttributes());
	     lp.width = display.getWidth();
	     lp.height = display.getHeight() / 2;
	      
	     alertDialog.show();
	     alertDialog.getWindow().setAttributes(lp);      
	     alertDialog.setTitle("Enter OTP");	      
	     final EditText pwd = (EditText) alertDialog.findViewById(R.id.pswd);	    
	     Button ok = (Button) alertDialog.findViewById(R.id.btn_otp);
	     ok.setOnClickListener(new View.OnClickListener() 
	     {
				
				@Override
				public void onClick(View arg0)
				{
					// Empty input keeps the dialog open and shows a toast. Otherwise the dialog
					// closes, the password is stored and the update starts.
					if(!TextUtils.isEmpty(pwd.getText()))
					{
						alertDialog.cancel();
						password=pwd.getText().toString().trim();
						StateTask st = new StateTask();
						st.execute();
					}
					else
					{
						Toast.makeText(EditProfile.this, "Please enter password", Toast.LENGTH_LONG).show();
					}
				}
	     });
}

class  StateTask extends AsyncTask<Void,String,String>
{
		int temp=1;
   
		
		private final Dialog dialog = new Dialog(EditProfile.this);

  
		protected void onPreExecute()
		{
      		this.dialog.setTitle("Please Wait.");
      		this.dialog.show();
     
     
		}
		@Override
		protected String doInBackground(Void... unused) 
		{
			// Sends email, name and password; the mobile field is not part of this call.
			return Bussiness_Logic_UpdateProfile.UpdateProfileStatus(email.getText().toString().trim(),
    				username.getText().toString().trim(), password); 
    	}
		@Override
		protected void onPostExecute(String result)
		{
			dialog.dismiss();
		    // The server reply is shown verbatim, whatever it is.
		    alert.showAlertDialog(EditProfile.this, "Profile Update Response", result, true);
			// Only "UPDATED" saves the values, and MOBILE_NO is written from the pn field as well.
			if(result.equals("UPDATED"))
			{
				ed.putString("name", username.getText().toString().trim());
				ed.putString("EMAIL", email.getText().toString().trim());
				ed.putString("MOBILE_NO",pn.getText().toString().trim());
				ed.commit();
			}
	    }

		

}

}
