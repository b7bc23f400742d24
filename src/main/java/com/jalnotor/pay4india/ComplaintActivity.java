/*
 * Collects an order id, a subject and a message, checks each is non-empty and that a connection
 * exists, then runs StateTask. StateTask sends them off the main thread together with the stored
 * username, password, name and EMAIL, each going out as "No" when missing, and shows any non-empty
 * reply text as it came.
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

import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_Complaint;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

/**
 * Sends a complaint about an order to the service and shows its reply.
 */
public class ComplaintActivity extends ActionBarActivity {
	EditText order,subject,message;
	Button submit;
	SharedPreferences sp;
	ConnectionCheck cCheck;
	AlertDialogManager alert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,Context.MODE_PRIVATE);
		cCheck = new ConnectionCheck(this);
		alert = new AlertDialogManager();
		order = (EditText) findViewById(R.id.order);
		subject = (EditText) findViewById(R.id.subject);
		message = (EditText) findViewById(R.id.message);
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fields are checked top to bottom and only the first empty one gets an error.
				if(order.getText().toString().trim().length()==0)
					order.setError("Please Enter The Order Id");
				else if(subject.getText().toString().trim().length()==0)
					subject.setError("Please Enter The Subject");
				else if(message.getText().toString().trim().length()==0)
					message.setError("Please Enter The Message");
				else if(cCheck.checkConnection())
				{
					StateTask st = new StateTask();
					st.execute();
				}
				else
					alert.showAlertDialog(ComplaintActivity.this, "Check Connection", "Check Your Connection Setting", false);
			}
		});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Back goes to MyprofileActivity by action name rather than to the screen below.
		startActivity(new Intent(PackageConstants.packagename+".MyprofileActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	class StateTask extends AsyncTask<Void, String, String> {
		private final Dialog dialog = new Dialog(ComplaintActivity.this);

		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected String doInBackground(Void... unused) {
			// Argument order matters to complaint: username, password, order id, name, email,
			// subject, message.
			return Bussiness_Logic_Complaint.complaint(sp.getString("username", "No"),
					sp.getString("password", "No"), order.getText().toString().trim(),
					sp.getString("name", "No"), sp.getString("EMAIL", "No"),
					subject.getText().toString().trim(), message.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// An empty reply: the service could not be read.
			if(result.equals(""))
				alert.showAlertDialog(ComplaintActivity.this, "Complaint Response", "Server Problem", false);
			else
				alert.showAlertDialog(ComplaintActivity.this, "Complaint Response", result, true);
		}
	}
}
