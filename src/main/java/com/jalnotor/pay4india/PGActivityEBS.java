/*
 * Runs a payment in a WebView that opens the payments server's Pay.aspx with order id, amount,
 * email and mobile from the starting intent in the query string. The WebView stays hidden behind a
 * loading panel until a gateway page finishes loading. When the server's Response.aspx page
 * finishes, its HTML goes to the HTMLOUT bridge, which sorts out the outcome by text markers and,
 * on a valid success, runs CompleteOrder to report the transaction id and store the returned
 * balance. Every outcome ends with a toast and a jump to the screen named by REDIRECTPAGE.
 */
package com.jalnotor.pay4india;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalnotor.pay4indiaBussinessLogic.AfterGetResponseFromPG;
import com.jalnotor.pay4indiaUtils.AlertDialogUtil;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

public class PGActivityEBS extends Activity {

	private String order_id, cust_id, Amount, email, mobile, REDIRECT_PAGE;
	private WebView webView;
	private PGActivityEBS context;
	private SharedPreferences sp;
	public String trans_id, rurl;
	private LinearLayout loadingPanel;
	private SharedPreferences.Editor ed;
	private Intent mainIntent;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgactivity_cc);
		context = PGActivityEBS.this;
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
		ed = sp.edit();
		mainIntent = getIntent();

		order_id=getIntent().getStringExtra("order_id");
		cust_id=getIntent().getStringExtra("CUST_ID");
		Amount=getIntent().getStringExtra("amount");
		email=getIntent().getStringExtra("EMAIL");
		mobile=getIntent().getStringExtra("MOBILE");
		REDIRECT_PAGE = mainIntent.getStringExtra("REDIRECTPAGE");
		Log.d("orderididid", order_id+"-"+cust_id+"-"+Amount+"-"+email+"-"+mobile);
		
		loadingPanel=(LinearLayout)findViewById(R.id.loadingPanel);
		webView = (WebView) findViewById(R.id.webview);
		// Hidden at first; MyBrowser shows it once a gateway page has loaded.
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		webView.setWebViewClient(new MyBrowser());
		webView.setWebChromeClient(new WebChromeClient());
		webView.loadUrl("https://www.payments.example/ebs/Pay.aspx?orderid="+order_id+"&amount="+Amount+"&email="+email+"&mobile="+mobile);
		getActionBar().setTitle(""); 
	}

	private class MyBrowser extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			rurl=url;
			Log.d("url",url);
			// Pages loaded before the gateway host, such as the server's own Pay.aspx, stay hidden
			// behind the loading panel.
			if(url.contains("http://secure.ebs.in")){
				loadingPanel.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);	
			}
			if (url.contains("https://www.payments.example/ebs/Response.aspx")) {

				// Wraps the page's inner HTML in head tags and hands it to processHTML through the
				// bridge.
				view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Toast.makeText(getApplicationContext(), "Oh no! " + description,
					Toast.LENGTH_SHORT).show();
		}

	}

	// this is an inner class...
	class MyJavaScriptInterface {

		@SuppressWarnings("unused")
		@JavascriptInterface
		public void processHTML(String html) {
			// process the html as needed by the app
			String status = null;
			Log.d("html", html);
			// Order matters: "Failed" wins first, the logo marker is treated as a cancel before
			// "Successful" is tested, and only then come the failure and unknown markers.
			if (html.indexOf("Failed") != -1) {
				status = "Transaction Declined!";
			} else if (html.indexOf("images/pay4india_logo") != -1) {
				status = "Transaction Cancelled!";
			} else if (html.indexOf("Successful") != -1) {
				Log.d("enter", "enter");
				// Fields are split on "@": m[1] is a flag, m[2] the transaction id, and m[3] must
				// hold more than one character. For example, "x@t@123@ok" succeeds, while a flag
				// of "f" or an id containing "NA" gives "Transaction Failed".
				String[] m = html.split("@");
				Log.d("----", m[0].trim() + "-" + m[1].trim() + "-"
						+ m[2].trim() + "-");
				// trans_id keeps m[2] untrimmed, spaces included, even though the log line trims
				// it.
				trans_id = m[2];
				if (trans_id.contains("NA")||m[3].trim().length() <=1||m[1].trim().contentEquals("f")) {
					status = "Transaction Failed";
				} else {
					Log.d("trans_id", trans_id + "-");
					status = "Transaction Successful!";

					// The bridge runs on a background thread, so the AsyncTask is started on the
					// UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							new CompleteOrder().execute("0", trans_id,
									mainIntent.getStringExtra("order_id"),
									mainIntent.getStringExtra("amount"));
						}
					});

				}
			} else if (html.indexOf("TRANSACTIONFAILURE") != -1) {
				status = "Transaction FAILED!";

			} else if (html.indexOf("TRANSACTIONUNKNOWN") != -1) {
				status = "Transaction unknown!";

			} else {
				status = "Status Not Known!";
			}
			Toast.makeText(context, "Toast: " + status, Toast.LENGTH_LONG).show();

			// Runs for every outcome, so on success the redirect screen opens while CompleteOrder
			// is still working.
			Intent intent = new Intent("com.jalnotor.pay4india."
					+ REDIRECT_PAGE);
			intent.putExtra("transStatus", status);
			startActivity(intent);
		}
		
	}

	private class CompleteOrder
	extends
	AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {

		/**
		 * Built from the context field, which onCreate sets before any task can start.
		 */
		private final ProgressDialog dialog = new ProgressDialog(context);

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			super.onPreExecute();
			dialog.setMessage("Please Wait...");
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... params) {

			return AfterGetResponseFromPG.CompleteOrder(params[0], params[1],
					params[2], params[3],"");
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();

			HashMap<String, String> user_information = result.get(0);

			String Status = user_information.get("Status");
			Log.d("currentbalanceu", user_information.get("Balance"));

			// "Error" and "try again" only show a toast; any other Status is shown in the dialog
			// after the balance is committed.
			if (Status.equals("Error")) {
				Toast.makeText(context, "Server problem",
						Toast.LENGTH_SHORT).show();
			} else if (Status.equals("try again")) {
				Toast.makeText(context, "Please Try Again",
						Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent("com.jalnotor.pay4india."
						+ REDIRECT_PAGE);

				ed.putString("balance", user_information.get("Balance"));
				ed.commit();

				AlertDialogUtil.showAlertDialog(context, Status,
						"Transaction Status", intent);

			}
		}
	}

	
	
	/**
	 * Back finishes this screen and starts MainActivity by an action name built from
	 * PackageConstants.packagename, using a bottom-in and top-out transition.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		startActivity(new Intent(PackageConstants.packagename+".MainActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}
}
