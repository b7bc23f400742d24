/*
 * Shows the user's recharge history in a list. Each time the screen resumes, StateTask fetches the
 * report in the background using the stored credentials. Unless the first entry's Status is
 * "Error", the whole list goes to WalletreportAdapter. Back returns to MyprofileActivity.
 */
package com.jalnotor.pay4india;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.ListView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_RechargeReport;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;
import com.jalnotor.pay4indiaUtils.WalletreportAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class RechargeReportActivity extends ActionBarActivity {
	ListView rechargereport;
	TableRow t_r;
	ActionBar actionBar;
	Display display;
	SharedPreferences sp;
	TextView date, description, amount, balance, login, logout, back, myprofile;
	SharedPreferences.Editor ed;
	View actionbar_view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rechargereport);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,
				Context.MODE_PRIVATE);
		ed = sp.edit();
		rechargereport = (ListView) findViewById(R.id.report);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// Closes this screen and opens MyprofileActivity by its action name, with the slide
		// animation.
		startActivity(new Intent(PackageConstants.packagename + ".MyprofileActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh task runs on every resume, so the list is reloaded whenever the user comes back
		// to this screen.
		StateTask st = new StateTask();
		st.execute();
	}

	class StateTask
			extends
			AsyncTask<Void, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {

		int temp = 1;
		private final Dialog dialog = new Dialog( RechargeReportActivity.this);
		@Override
		protected void onPreExecute() {

			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... unused) {

			// Credentials default to "No" when missing; "ver1" is passed through unchanged as the
			// third argument.
			return Bussiness_Logic_RechargeReport.RechargeReportStatus(sp.getString("username",
					"No"),	sp.getString("password","No"),"ver1");

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

		    dialog.dismiss();
			Log.d("rechargereportlistsize", String.valueOf(result.size()));
			HashMap<String, String> user_information = result
					.get(0);
			String Status = user_information.get("Status");
			// Only the first map's Status is checked, so the list must hold at least one entry; an
			// "Error" status shows a short toast and leaves the list empty.
			if(Status.equals("Error"))
				Toast.makeText(RechargeReportActivity.this, "Server problem", Toast.LENGTH_SHORT).show();
			else{
				// The whole result, including the first map that was checked, becomes the list's
				// data.
				WalletreportAdapter adapter = new WalletreportAdapter(
						RechargeReportActivity.this, result);
				rechargereport.setAdapter(adapter);
			}
		}
	}
}
