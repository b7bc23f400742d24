/*
 * Runs an Asia gateway payment in a WebView, keeping it hidden behind a loading panel until the
 * gateway's form page has loaded, and reads the outcome when one of three result pages finishes.
 * MyBrowser stores each finished URL in rurl and, on the fail, error or success page, injects
 * script that passes the page HTML to the HTMLOUT bridge. processHTML picks the status from rurl;
 * on the success page it splits the HTML on '@' and, if the fields pass its checks, starts
 * CompleteOrder on the UI thread to confirm the order on the server and store the returned
 * balance. The bridge ends every call by starting the activity named by the REDIRECTPAGE extra,
 * while Back instead returns to MainActivity.
 */
package com.jalnotor.pay4india;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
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

public class PGActivityAsia extends Activity {

	public String rurl;
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgactivity_cc);
		// context is used by the bridge's toast and by CompleteOrder, whose dialog is built when a
		// task object is created, so it must be set before any task exists.
		this.context=this;
		sp=getSharedPreferences(Net_Recharge_Constants.project_pref, MODE_PRIVATE);
		ed=sp.edit();
		
		mainIntent = getIntent();
		order_id =	getIntent().getStringExtra("order_id");
		cust_id=getIntent().getStringExtra("CUST_ID");
		Amount=getIntent().getStringExtra("amount");
		email=getIntent().getStringExtra("EMAIL");
		mobile=getIntent().getStringExtra("MOBILE");
		REDIRECT_PAGE=mainIntent.getStringExtra("REDIRECTPAGE");
		Log.d("orderididid", order_id+"-"+cust_id+"-"+Amount+"-"+email+"-"+mobile);
		loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);
		webView = (WebView) findViewById(R.id.webview);
		
		// stays hidden behind the loading panel until the payment form is loaded
		webView.setVisibility(View.GONE);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		webView.setWebViewClient(new MyBrowser());
		webView.setWebChromeClient(new WebChromeClient());	
		// The order id and amount from the intent are sent as query parameters of the gateway form
		// request.
		webView.loadUrl("https://www.rechargehub.example/asia.aspx?orderid="+order_id+"&amount="+Amount);		
		
		getActionBar().setTitle("");
		
		
		
		
	}
	
	@Override
	public void onBackPressed() {
		// Back closes this payment screen and opens MainActivity through an action built from
		// PackageConstants.packagename, with a bottom-in, top-out transition.
		super.onBackPressed();
		finish();
		startActivity(new Intent(PackageConstants.packagename+ ".MainActivity"));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	} 
	private String Amount,order_id,cust_id,email,mobile;
	public String trans_id;
	private LinearLayout loadingPanel;
	private WebView webView;
	private class MyBrowser extends WebViewClient {
		@Override
		public void onPageFinished(final WebView view, final String url) {
			super.onPageFinished(view, url);
			// processHTML branches on rurl, and the injected script is loaded only after this
			// assignment in the same callback, so rurl already holds the result page URL when the
			// bridge runs.
			rurl = url;
			Log.d("url", url);
			// Matching the form page is the only step that swaps the loading panel for the
			// WebView.
			if (url.contains("http://www.paydollar.com/b2c2/eng/payment/payForm.jsp")) {
				loadingPanel.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}else if (url.contains("https://www.rechargehub.example/asiafail.aspx")) {
				view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
			else if (url.contains("https://www.rechargehub.example/asiaerror.aspx")) {
				view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
			else if (url.contains("https://www.rechargehub.example/asiasuccess.aspx")) {
				view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
		}
	}

	class MyJavaScriptInterface {
		MyJavaScriptInterface() {
			
		}
		@JavascriptInterface
		public void processHTML(final String html) {
			// process the html as needed by the app
			Log.d("html", html);
			String status = null;
			// The fail and error pages are both reported as failed purely from the URL; the HTML
			// is only examined on the success page.
			if (rurl.contains("https://www.rechargehub.example/asiafail.aspx") || rurl.contains("https://www.rechargehub.example/asiaerror.aspx") ) {
				 status = "Transaction Failed!";
			} else if (rurl.contains("https://www.rechargehub.example/asiasuccess.aspx")){
				Log.d("enter", "enter");
				// success page carries '@'-separated fields; index 2 is the transaction id
				String[] m = html.split("@");
				Log.d("----", m[0].trim() + "-" + m[1].trim() + "-" + m[2].trim()+ "-");
				trans_id = m[2];
				// Example: HTML "x@s@12345@ok" gives m[1] "s", m[2] "12345" and m[3] "ok", which
				// passes; an id containing "NA", m[3] of one character or fewer after trimming, or
				// m[1] equal to "f" means failure. The HTML must split into at least four pieces
				// for these index reads.
				if (trans_id.contains("NA") || m[3].trim().length() <= 1 || m[1].trim().contentEquals("f"))
				{
					status = "Transaction Failed";
				}
				else
				{
				Log.d("trans_id", trans_id+"-");
				status = "Transaction Successful!";
				runOnUiThread(new Runnable() {
					public void run() {
						// trans_id is passed on as the untrimmed m[2], so any whitespace around
						// the field stays in it.
						new CompleteOrder().execute("0",trans_id,mainIntent.getStringExtra("order_id"),mainIntent.getStringExtra("amount"));
					}
				});
				}
			} else {
				status = "Status Not Known!";
			}
			Toast.makeText(context, "Toast: " + status , Toast.LENGTH_LONG).show();
			// The redirect starts for all outcomes, so on success it runs while CompleteOrder is
			// still working.
			final Intent in=new Intent("com.jalnotor.pay4india."+REDIRECT_PAGE);
			in.putExtra("transStatus", status);
			startActivity(in);
		}
	}

	private PGActivityAsia context;
	private Intent mainIntent;
	
	private String REDIRECT_PAGE;

	private class CompleteOrder extends
			AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
		/**
		 * Builds the progress dialog on context, which is this activity once onCreate has run.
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
		protected ArrayList<HashMap<String, String>> doInBackground(final String... arg) {
			// Sends "0", the transaction number, the order id and the amount with an empty last
			// argument; the reply is a list of maps read from its first entry.
			return AfterGetResponseFromPG.CompleteOrder(arg[0],arg[1], arg[2],arg[3], "");
		}

		@Override
		protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();

			// "Error" and "try again" only toast; any other Status is treated as a completed order
			// whose text becomes the alert message.
			HashMap<String, String> user_information=result.get(0);
			final String Status = user_information.get("Status");
			Log.d("currentbalanceu",user_information.get("Balance"));
			if(Status.equals("Error")) {
				Toast.makeText(context, "Server problem", Toast.LENGTH_SHORT).show();
			}
			else if(Status.equals("try again")) {
				Toast.makeText(context, "Please Try Again", Toast.LENGTH_SHORT).show();
			}
			else{
				
				final Intent in =new Intent("com.jalnotor.pay4india."+REDIRECT_PAGE);									
				// The returned balance is committed to the shared preferences before the alert is
				// shown.
				ed.putString("balance", user_information.get("Balance"));
				ed.commit();
			
			// The alert receives the redirect intent, so the user moves on from the status dialog.
			AlertDialogUtil.showAlertDialog(context,Status,"Transaction Status",in);
			
			}
			
		}
	}
	private SharedPreferences.Editor  ed;
	private SharedPreferences sp;

}
