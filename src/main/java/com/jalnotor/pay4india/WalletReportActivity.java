/*
 * Lists the stored user's wallet top-ups. Each time the screen resumes, a StateTask shows a wait
 * dialog and fetches the rows from Bussiness_Logic_WalletReport in the background, using the
 * credentials held in the shared preferences. On the UI thread it then either shows a "Server
 * problem" toast or binds the rows to the list through WalletreportAdapter. Back closes the screen
 * and opens MyprofileActivity by its action string.
 */
package com.jalnotor.pay4india;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ListView;
import android.widget.Toast;

import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_WalletReport;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;
import com.jalnotor.pay4indiaUtils.WalletreportAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The wallet top-ups, listed as RechargeReportActivity lists the recharges.
 */
public class WalletReportActivity extends ActionBarActivity {
	/**
	 * Filled again with a new adapter after every successful load; a failed load leaves the
	 * previous adapter in place.
	 */
	ListView walletreport;
	SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the recharge report's layout, so the list is looked up under R.id.report, as in
		// that screen.
		setContentView(R.layout.rechargereport);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,
				Context.MODE_PRIVATE);
		walletreport = (ListView) findViewById(R.id.report);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The action is built from the package prefix, giving
		// "com.jalnotor.pay4india.MyprofileActivity", so the profile is reached by action rather
		// than by class.
		startActivity(new Intent(PackageConstants.packagename + ".MyprofileActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An AsyncTask runs only once, so a new task is created on each resume; this reloads the
		// list whenever the user comes back to the screen.
		StateTask st = new StateTask();
		st.execute();
	}

	class StateTask
			extends
			AsyncTask<Void, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {

		/**
		 * Built with the activity as context when the task is constructed; onPreExecute shows it
		 * and onPostExecute dismisses it, both on the UI thread.
		 */
		private final Dialog dialog = new Dialog(WalletReportActivity.this);
		@Override
		protected void onPreExecute() {
			dialog.setTitle("Please Wait.");
			dialog.show();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... unused) {
			// Runs off the UI thread; "No" is sent when no credential is stored, and "ver1" is
			// passed through unchanged.
			return Bussiness_Logic_WalletReport.WalletReportStatus(sp.getString("username",
					"No"),	sp.getString("password","No"),"ver1");
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
		    // Dismissed before the branch, so the dialog closes whether the list loads or not; the
		    // size check comes first so that get(0) is never reached on an empty result.
		    dialog.dismiss();
			// The service's own message (such as no record) comes as a row and is listed.
			if(result.size()==0 || result.get(0).get("Status").equals("Error"))
				Toast.makeText(WalletReportActivity.this, "Server problem", Toast.LENGTH_SHORT).show();
			else{
				WalletreportAdapter adapter = new WalletreportAdapter(
						WalletReportActivity.this, result);
				walletreport.setAdapter(adapter);
			}
		}
	}
}
