/*
 * Checks that the new password is non-empty and matches the confirmation, then runs StateTask,
 * which sends the stored username with the old and new passwords off the main thread. The reply
 * text is shown in a dialog whatever it is, and no other reply than UPDATED touches the stored
 * password.
 */
package com.jalnotor.pay4india;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_PasswordUpdate;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

/**
 * Changes the password with the service; on "UPDATED" the new one is stored for the next
 * requests.
 */
public class ChangePasswordActivity extends ActionBarActivity {
	EditText oldpassword,newpassword,confirmpassword;
	Button change;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	ConnectionCheck cCheck;
	AlertDialogManager alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changepassword);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		ed = sp.edit();
		cCheck = new ConnectionCheck(this);
		alert = new AlertDialogManager();
		oldpassword = (EditText) findViewById(R.id.oldpassword);
		newpassword = (EditText) findViewById(R.id.newpassword);
		confirmpassword = (EditText) findViewById(R.id.confirmpassword);
		change = (Button) findViewById(R.id.change);
		change.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so one error shows at a time;
				// both fields are compared after trimming, and the old password is left for the
				// service to judge.
				if(newpassword.getText().toString().trim().length()==0)
					newpassword.setError("Please Enter The New Password");
				else if(!newpassword.getText().toString().trim().equals(confirmpassword.getText().toString().trim()))
					confirmpassword.setError("Passwords Do Not Match");
				else if(cCheck.checkConnection())
				{
					StateTask st = new StateTask();
					st.execute();
				}
				else
					alert.showAlertDialog(ChangePasswordActivity.this, "Check Connection", "Check Your Connection Setting", false);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Back returns to EditProfile, not the previous screen on the stack.
		startActivity(new Intent(ChangePasswordActivity.this,EditProfile.class));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	class StateTask extends AsyncTask<Void, String, String> {
		private final Dialog dialog = new Dialog(ChangePasswordActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... unused) {
			// The username comes from the preferences, not the form; "No" is sent if none was
			// stored.
			return Bussiness_Logic_PasswordUpdate.ChangePassword(sp.getString("username", "No"),
					oldpassword.getText().toString().trim(), newpassword.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			if(result.equals("UPDATED"))
			{
				ed.putString("password", newpassword.getText().toString().trim());
				// commit writes synchronously, so the new password is saved before the dialog
				// appears and later requests send it.
				ed.commit();
				alert.showAlertDialog(ChangePasswordActivity.this, "Change Password Response", result, true);
			}
			else
				alert.showAlertDialog(ChangePasswordActivity.this, "Change Password Response", result, false);
		}
	}
}
