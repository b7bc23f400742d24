/*
 * Runs an Axis card payment in a WebView for the order id taken from the launching intent, then
 * reads the outcome from the gateway's result page. When a page at the result address finishes
 * loading, MyBrowser injects script that passes the page HTML to the bridge registered as HTMLOUT,
 * and the bridge sorts the outcome by keyword. On success it takes TransactionNo from the last
 * finished URL kept in rurl and runs CompleteOrder on the UI thread, which confirms the order on
 * the server, saves the returned balance and shows a status dialog. Whatever the outcome, the
 * bridge then starts the activity named by the REDIRECTPAGE extra with the status text.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalnotor.pay4indiaBussinessLogic.AfterGetResponseFromPG;
import com.jalnotor.pay4indiaUtils.AlertDialogUtil;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class PGActivityAXIS extends Activity {

	
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgactivity_cc);
		
		// The editor is kept so CompleteOrder can store the server's balance after a confirmed
		// order.
		sp=getSharedPreferences(Net_Recharge_Constants.project_pref, MODE_PRIVATE);
		ed=sp.edit();
		order_id=getIntent().getStringExtra("order_id");
		cust_id=getIntent().getStringExtra("CUST_ID");
		Amount=getIntent().getStringExtra("amount");
		email=getIntent().getStringExtra("EMAIL");
		mobile=getIntent().getStringExtra("MOBILE");
		Log.d("orderididid", order_id+"-"+cust_id+"-"+Amount+"-"+email+"-"+mobile);
		WebView webView = (WebView) findViewById(R.id.webview);
		// JavaScript must be enabled both for the payment page and for the injected javascript:
		// URL, and the bridge name "HTMLOUT" must match the name that script calls.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.addJavascriptInterface(new MyJavaScriptInterface(),
				"HTMLOUT");
		webView.setWebViewClient(new MyBrowser());	
		webView.setWebChromeClient(new WebChromeClient());	
		webView.loadUrl("https://www.rechargehub.example/axis.html?orderid="+order_id);	
		
			
			
		getActionBar().setTitle("");
		mainIntent=getIntent();
		// REDIRECT_PAGE supplies the action suffix of the Intent started after a result; for
		// example, the extra "Home" gives the action com.jalnotor.pay4india.Home.
		REDIRECT_PAGE=mainIntent.getStringExtra("REDIRECTPAGE");
	
		
	}
	        	
	
	String acces_code = "YOUR_ACCESS_CODE";

	
	
	private class MyBrowser extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// rurl keeps the last finished URL so processHTML, which WebView runs on its bridge
			// thread, can parse the transaction number from the query string.
			rurl=url;
			Log.d("url",url);
			if (url.contains("https://www.rechargehub.example/axisdr.aspx")){				
			// hand the result page's HTML to MyJavaScriptInterface.processHTML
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

	class MyJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(String html) {
			// process the html as needed by the app
			String status = null;
			
			// The checks run in order, so a page holding both "Failure" and "Success" counts as
			// declined.
			if(html.indexOf("Failure") != -1){
				status = "Transaction Declined!";
			}else if(html.indexOf("Success") != -1){
				// Example: an rurl containing "&TransactionNo=123&" splits on '&' into a piece
				// "TransactionNo=123", whose second '=' part gives trans_id "123"; if no piece
				// matches, trans_id keeps its previous value.
				String urlParams[] = rurl.split("&");
				for(int k=0;k<urlParams.length;k++)
				{
					if (urlParams[k].contains("TransactionNo"))
					{
						String m[] = urlParams[k].split("=");
						trans_id = m[1];
					}
				}
				status = "Transaction Successful!";
				// The AsyncTask is created and started on the UI thread because processHTML is
				// called on the WebView bridge thread.
				runOnUiThread(new Runnable() {
					public void run() {
						new CompleteOrder().execute("0",trans_id,mainIntent.getStringExtra("order_id"),mainIntent.getStringExtra("amount"));
					}
				});
			}else if(html.indexOf("Aborted") != -1){
				status = "Transaction Cancelled!";
			}else{
				status = "Status Not Known!";
			}
			Toast.makeText(PGActivityAXIS.this, "Toast: " + status , Toast.LENGTH_LONG).show();
			// The redirect starts for every outcome, including success, so it runs while the
			// CompleteOrder request is still pending.
			Intent in=new Intent("com.jalnotor.pay4india."+REDIRECT_PAGE);
			in.putExtra("transStatus", status);
			startActivity(in);
	} 
		}
	private String Amount,order_id,cust_id,email,mobile,trans_id;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	String merchant_id="YOUR_MERCHANT_ID";	
	Intent mainIntent;
	
	
	/**
	 * Confirms the order on the server off the UI thread and reports the result through a progress
	 * dialog, toasts or a status alert.
	 */
	private class CompleteOrder extends
AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
private final ProgressDialog dialog = new ProgressDialog(PGActivityAXIS.this);

@Override
protected void onPreExecute() {
super.onPreExecute();
super.onPreExecute();
dialog.setMessage("Please Wait...");
dialog.show();
dialog.setCanceledOnTouchOutside(false);
}

@Override
protected ArrayList<HashMap<String, String>> doInBackground(String... arg) {

// The arguments are "0", the transaction number, the order id and the amount, plus an empty last
// argument; the result is a list of maps whose first entry holds Status and Balance.
return AfterGetResponseFromPG.CompleteOrder(arg[0],arg[1], arg[2], arg[3],"");
}

@Override
protected void onPostExecute(final ArrayList<HashMap<String, String>> result) {
super.onPostExecute(result);
if (dialog.isShowing())
dialog.dismiss();

// Only the first map is read; "Error" and "try again" just show a toast, and any other Status is
// shown as the dialog message once the balance has been saved.
HashMap<String, String> user_information=result.get(0);
String Status = user_information.get("Status");
Log.d("currentbalanceu",user_information.get("Balance"));
if(Status.equals("Error")) {
Toast.makeText(PGActivityAXIS.this, "Server problem", Toast.LENGTH_SHORT).show();
}
else if(Status.equals("try again")) {
Toast.makeText(PGActivityAXIS.this, "Please Try Again", Toast.LENGTH_SHORT).show();
}
else{

Intent in =new Intent("com.jalnotor.pay4india."+REDIRECT_PAGE);									
// commit writes the balance synchronously before the alert that carries the redirect intent
// appears.
ed.putString("balance", user_information.get("Balance"));
ed.commit();
AlertDialogUtil.showAlertDialog(PGActivityAXIS.this,Status,"Transaction Status",in);
}	
}
}

private String rurl;
private String REDIRECT_PAGE;

}
