/*
 * Tapping Login checks only for a connection, then StateTask sends the typed username and password
 * with the device's ANDROID_ID to the service off the main thread. A good reply is saved to the
 * preferences with loginstatus set true, which MainActivity checks before showing anything, and
 * MainActivity replaces this screen. Any other reply shows an alert and leaves the form as it is.
 */
package com.jalnotor.pay4india;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_LoginStatus;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Logs in with a mobile number or e-mail and the password, and stores what the other screens
 * read from the preferences.
 */
public class Login extends ActionBarActivity {
	EditText username,password;
	Button login;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ConnectionCheck cCheck;
	AlertDialogManager alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		ed = sp.edit();
		cCheck = new ConnectionCheck(this);
		alert = new AlertDialogManager();
		username = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		login.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The fields are not checked for emptiness; empty text is sent and the service's
				// reply decides.
				if(cCheck.checkConnection())
				{
					StateTask st = new StateTask();
					st.execute();
				}
				else
				{
					alert.showAlertDialog(Login.this, "Check Connection", "Check Your Connection Setting", false);
				}
			}
		});
	}

	class StateTask extends AsyncTask<Void, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
		private final Dialog dialog = new Dialog(Login.this);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... unused) {
			// ANDROID_ID identifies the device to the service alongside the credentials.
			return Bussiness_Logic_LoginStatus.LoginStatus(username.getText().toString().trim(),
					password.getText().toString().trim(),
					Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			dialog.dismiss();
			// No row, or an "Error" row: the service could not be read. A row without "email"
			// carries the service's error in "rid".
			if(result.size()==0 || "Error".equals(result.get(0).get("rid")))
				alert.showAlertDialog(Login.this, "Login Response", "Server Problem", false);
			else if(result.get(0).get("email")==null)
				alert.showAlertDialog(Login.this, "Login Response", result.get(0).get("rid"), false);
			else
			{
				// Only the first row is used. The typed password is saved because later requests,
				// such as those from Addmoney and ComplaintActivity, send it again.
				HashMap<String, String> user_information = result.get(0);
				ed.putString("username", username.getText().toString().trim());
				ed.putString("password", password.getText().toString().trim());
				ed.putBoolean("loginstatus", true);
				ed.putString("balance", user_information.get("balance"));
				ed.putString("ref_balance", user_information.get("ref_balance"));
				ed.putString("down_balance", user_information.get("down_balance"));
				ed.putString("name", user_information.get("name"));
				// The row's rid is saved as CUST_ID, which Addmoney passes on under the same key.
				ed.putString("CUST_ID", user_information.get("rid"));
				ed.putString("EMAIL", user_information.get("email"));
				ed.putString("MOBILE_NO", user_information.get("mobileno"));
				// commit is synchronous, so MainActivity's loginstatus check sees true when it
				// starts next.
				ed.commit();
				// finish removes Login from the stack, so Back from MainActivity does not return
				// to the form.
				finish();
				startActivity(new Intent(Login.this,MainActivity.class));
				overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
			}
		}
	}
}
