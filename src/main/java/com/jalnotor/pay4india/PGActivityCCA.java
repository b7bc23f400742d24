/*
 * Runs a card payment through a hosted gateway page shown in a WebView. onCreate hands the amount,
 * order id and redirect page to BillingShippingActivity for a result. On RESULT_OK, RenderView
 * fetches an RSA key from the payments server, encrypts the amount and currency with it, and posts
 * the encrypted value with the access code, merchant id and order id to the gateway's initTrans
 * page. When the response handler page finishes loading, its HTML goes to a JavaScript bridge that
 * sorts out the outcome; on success, CompleteOrder reports the tracking id and stores the returned
 * balance in shared preferences.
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
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalnotor.ccavenuekit.activity.BillingShippingActivity;
import com.jalnotor.ccavenuekit.utility.RSAUtility;
import com.jalnotor.ccavenuekit.utility.ServiceHandler;
import com.jalnotor.ccavenuekit.utility.ServiceUtility;
import com.jalnotor.pay4indiaBussinessLogic.AfterGetResponseFromPG;
import com.jalnotor.pay4indiaUtils.AlertDialogUtil;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EncodingUtils;
import org.apache.http.util.EntityUtils;

public class PGActivityCCA extends Activity {
	/**
	 * encVal is set only when the key request returns usable text; otherwise it stays null, and
	 * onPostExecute stops before posting anything.
	 */
	String html, encVal;
	private ProgressDialog dialog;
	/**
	 * Suffix of the action name "com.jalnotor.pay4india." + REDIRECT_PAGE, used to open the screen
	 * shown after a payment outcome.
	 */
	private String REDIRECT_PAGE;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	Intent mainIntent;
	String url;
	/**
	 * Both codes go to the billing screen and are posted again to the gateway, so each must hold
	 * the same value in both places.
	 */
	String acces_code = "YOUR_ACCESS_CODE";
	String merchant_id = "YOUR_MERCHANT_ID";
	
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgactivity_cc);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref,
				Context.MODE_PRIVATE);
		ed = sp.edit();
		getActionBar().setTitle("");
		mainIntent = getIntent();
		REDIRECT_PAGE = mainIntent.getStringExtra("REDIRECTPAGE");
		Intent intent = new Intent(this, BillingShippingActivity.class);
		intent.putExtra("access_code", acces_code);
		intent.putExtra("merchant_id", merchant_id);
		intent.putExtra("currency", "INR");
		intent.putExtra("amount", mainIntent.getStringExtra("amount"));
		intent.putExtra("order_id", mainIntent.getStringExtra("order_id"));
		intent.putExtra("REDIRECTPAGE", REDIRECT_PAGE);
		// Request code 1 is not checked in onActivityResult; only the result code decides what
		// happens next.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result other than RESULT_OK, including a cancelled billing screen, closes this
		// activity without contacting the gateway.
		if (resultCode == RESULT_OK)
			new RenderView().execute();
		else
			finish();
	}

	public void showToast(String msg) {
		Toast.makeText(this, "Toast: " + msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fetches the encryption key off the UI thread; its onPreExecute stores a non-cancelable
	 * dialog in the outer dialog field, which onPostExecute dismisses.
	 */
	private class RenderView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(PGActivityCCA.this);
			dialog.setMessage("Please wait...");
			dialog.setCancelable(false);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... arg0) {
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("access_code",
					acces_code));
			// The key request carries the same order id that is posted to the gateway later.
			params.add(new BasicNameValuePair("order_id", mainIntent.getStringExtra("order_id")));

			// vResponse is the rsa key response from server.
			String vResponse = sh.makeServiceCall(
					"http://payments.example/CcavenueRsa.aspx",
					ServiceHandler.POST, params);

			System.out.println(vResponse);
			// A response that chkNull turns into an empty string, or one containing "ERROR", is
			// treated as no key, so encVal is left null.
			if (!ServiceUtility.chkNull(vResponse).equals("")
					&& ServiceUtility.chkNull(vResponse).toString()
							.indexOf("ERROR") == -1) {
				StringBuffer vEncVal = new StringBuffer("");
				vEncVal.append(ServiceUtility.addToPostParams(
						"amount", mainIntent.getStringExtra("amount")));
				vEncVal.append(ServiceUtility.addToPostParams(
						"currency", "INR"));
				Log.d("ENTER22",vEncVal.substring(0, vEncVal.length() - 1));
				// The last character of the joined pairs is cut before encrypting; the same cut is
				// made on the posted parameters further down.
				encVal = RSAUtility.encrypt(
						vEncVal.substring(0, vEncVal.length() - 1), vResponse); // encrypt
																				// amount
																				// and
																				// currency
			}

			return null;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();

			WebView webview = (WebView) findViewById(R.id.webview);

			// JavaScript must be on for the injected javascript: URL that calls
			// HTMLOUT.processHTML to run.
			webview.getSettings().setJavaScriptEnabled(true);

			// processHTML is called from page script, which WebView runs on a background thread
			// rather than the UI thread; that is why CompleteOrder is started through
			// runOnUiThread.
			class MyJavaScriptInterface {

				@JavascriptInterface
				public void processHTML(String html) {
					// process the html as needed by the app
					String status = null;

					String[] lines = null;
					String[] pair = null;

					// Markers are checked in order, so a page containing both "Failure" and
					// "Success" counts as declined.
					if (html.indexOf("Failure") != -1) {
						status = "Transaction Declined!";
					} else if (html.indexOf("Success") != -1) {
						// For example, a page holding "...<br>tracking_id=123<br>..." gives
						// lines[1] = "tracking_id=123" and pair[1] = "123", the tracking id passed
						// on.
						lines = html.split("<br>");
						pair = lines[1].split("=");
						status = "Transaction Successful!";
						final String tracking_id = pair[1];
						runOnUiThread(new Runnable() {
							public void run() {
								// Arguments in order: a fixed "0", the tracking id, the order id,
								// the amount.
								new CompleteOrder().execute("0", tracking_id,
										mainIntent.getStringExtra("order_id"),
										mainIntent.getStringExtra("amount"));
							}
						});
					} else if (html.indexOf("Aborted") != -1) {
						status = "Transaction Cancelled!";
					} else {
						status = "Status Not Known!";
					}
					// The toast and the redirect run for every outcome, so on success the redirect
					// screen opens while CompleteOrder is still working.
					showToast(status);
					Intent intent = new Intent("com.jalnotor.pay4india."
							+ REDIRECT_PAGE);
					intent.putExtra("transStatus", status);
					startActivity(intent);
				}
			}

			// The name "HTMLOUT" must match window.HTMLOUT in the injected script.
			webview.addJavascriptInterface(new MyJavaScriptInterface(),
					"HTMLOUT");

			webview.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(webview, url);

					// Only the response handler page is read back; gateway pages loaded along the
					// way are ignored.
					if (url.indexOf("/ccavResponseHandler.aspx") != -1) {
						webview.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");

					}
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// A load error only shows a toast; the WebView stays open and nothing is
					// retried.
					Toast.makeText(getApplicationContext(),
							"Oh no! " + description, Toast.LENGTH_SHORT).show();
				}

			});
			if (encVal == null) {
				// the key could not be had: nothing is encrypted to post
				showToast("Server problem");
				return;
			}
			StringBuffer params = new StringBuffer();
			params.append(ServiceUtility.addToPostParams("access_code", acces_code));
			params.append(ServiceUtility.addToPostParams("merchant_id", merchant_id));
			params.append(ServiceUtility.addToPostParams("order_id", mainIntent.getStringExtra("order_id")));
			// Redirect and cancel point to the same handler page, so both success and cancellation
			// end on the page matched in onPageFinished.
			params.append(ServiceUtility.addToPostParams("redirect_url", "https://payments.example/ccavResponseHandler.aspx"));
			params.append(ServiceUtility.addToPostParams("cancel_url","https://payments.example/ccavResponseHandler.aspx"));
			// The encrypted text is URL-encoded so that characters reserved in form data cannot
			// break this pair.
			params.append(ServiceUtility.addToPostParams("enc_val", URLEncoder.encode(encVal)));

			String vPostParams = params.substring(0, params.length() - 1);
			try {
				// postUrl sends the UTF-8 bytes as a form POST body and shows the gateway's reply
				// in the WebView.
				webview.postUrl(
						"https://secure.ccavenue.com/transaction/initTrans",

						EncodingUtils.getBytes(vPostParams, "UTF-8"));
			} catch (Exception e) {

				showToast("Exception occured while opening webview.");
			}

		}

	}

	/**
	 * Reports a finished payment through AfterGetResponseFromPG.CompleteOrder in the background,
	 * then acts on the Status and Balance entries of the first returned map.
	 */
	private class CompleteOrder
	extends
	AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {

		private final ProgressDialog dialog = new ProgressDialog(PGActivityCCA.this);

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

			// Only the first map of the result is read.
			HashMap<String, String> user_information = result.get(0);

			String Status = user_information.get("Status");
			Log.d("currentbalanceu", user_information.get("Balance"));

			// "Error" and "try again" only show a toast; any other Status text is shown as the
			// dialog message, and the balance is saved.
			if (Status.equals("Error")) {
				Toast.makeText(PGActivityCCA.this, "Server problem",
						Toast.LENGTH_SHORT).show();
			} else if (Status.equals("try again")) {
				Toast.makeText(PGActivityCCA.this, "Please Try Again",
						Toast.LENGTH_SHORT).show();
			} else {

				Intent intent = new Intent("com.jalnotor.pay4india."
						+ REDIRECT_PAGE);

				// commit writes synchronously, so the new balance is stored before the dialog
				// appears.
				ed.putString("balance", user_information.get("Balance"));
				ed.commit();

				AlertDialogUtil.showAlertDialog(PGActivityCCA.this, Status,
						"Transaction Status", intent);

			}
		}
	}

	/**
	 * Posts an empty request to the url field and keeps the response body in its result field;
	 * doInBackground always returns null.
	 */
	private class FirstUrl
	extends
	AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
		private final ProgressDialog dialog = new ProgressDialog(PGActivityCCA.this);
		private String result;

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

			try {
				HttpClient httpclient = new DefaultHttpClient();
				Log.d("url-1", url);
				HttpPost httppost = new HttpPost(url);

				// Execute HTTP Post Request
				HttpResponse response = httpclient.execute(httppost);
				HttpEntity entity = response.getEntity();
				result = EntityUtils.toString(entity);
				Log.d("result", result);

			} catch (Exception e) {
				// A failed request is only logged, and result keeps its earlier value.
				Log.d("InputStream", e.getLocalizedMessage());

			}
			return null;

		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {

			super.onPostExecute(result);
			dialog.dismiss();

		}
	}

}
