/*
 * Pays an order by card inside a WebView. onCreate checks the card fields from the intent, stops
 * with an alert on any problem, and otherwise posts the order and card data as a form to the
 * payment page. MyBrowser keeps each finished page URL in rurl and, on the response page, runs
 * JavaScript that passes the page's HTML to MyJavaScriptInterface. On success that interface takes
 * TransactionNo from rurl and runs CompleteOrder, which completes the order with the service,
 * stores the new balance and leads to the REDIRECTPAGE activity.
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
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.AlertDialogUtil;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class Juspay_check extends Activity {
	/**
	 * rurl and trans_id are set from the WebView callbacks and read later on the UI thread in
	 * processHTML.
	 */
	private String Amount, order_id, trans_id, rurl, REDIRECT_PAGE;
	private String cardnumber, cvv, month, year, bank;
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	AlertDialogManager alert;
	Intent mainIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.juspay_check);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref, MODE_PRIVATE);
		ed = sp.edit();
		alert = new AlertDialogManager();
		mainIntent = getIntent();
		cardnumber = mainIntent.getStringExtra("CARDNUMBER");
		cvv = mainIntent.getStringExtra("CARDCVV");
		month = mainIntent.getStringExtra("MONTH");
		year = mainIntent.getStringExtra("YEAR");
		bank = mainIntent.getStringExtra("BANK");
		Amount = mainIntent.getStringExtra("AMOUNT");
		order_id = mainIntent.getStringExtra("order_id");
		// Appended to com.jalnotor.pay4india. to name the activity opened when the payment ends,
		// e.g. Addmoney.
		REDIRECT_PAGE = mainIntent.getStringExtra("REDIRECTPAGE");

		// Returning early leaves this screen under the alert with no page loaded.
		String fault = checkCard();
		if (fault.length() > 0) {
			alert.showAlertDialog(Juspay_check.this, "Invalid Card", fault, false);
			return;
		}

		WebView webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		// Registers the bridge under the name HTMLOUT, which the javascript: URL in MyBrowser
		// calls.
		webview.addJavascriptInterface(new MyJavaScriptInterface(), "HTMLOUT");
		webview.setWebViewClient(new MyBrowser());
		webview.setWebChromeClient(new WebChromeClient());
		try {
			// Order id, amount and bank are URL-encoded; the card fields are sent as they are,
			// which works because checkCard lets only digits through.
			String params = "order_id=" + URLEncoder.encode(order_id, "UTF-8")
					+ "&amount=" + URLEncoder.encode(Amount, "UTF-8")
					+ "&card_number=" + cardnumber
					+ "&card_exp_month=" + month
					+ "&card_exp_year=" + year
					+ "&card_security_code=" + cvv
					+ "&bank=" + URLEncoder.encode(bank, "UTF-8");
			webview.postUrl("https://www.payments.example/card/pay", params.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			Log.d("Juspay_check", e.toString());
		}
	}

	// What is wrong with the card, one line each; empty when it is good
	private String checkCard() {
		String fault = "";
		// Needs 12 to 19 digits and a passing Luhn check; the regex runs first, so luhn only ever
		// sees digits.
		if (!cardnumber.matches("\\d{12,19}") || !luhn(cardnumber))
			fault += "Please enter a valid card number\n";
		if (!cvv.matches("\\d{3,4}"))
			fault += "CVV must be 3 or 4 digits\n";
		// The regex guards parseInt, so text such as "ab" adds a message instead of throwing.
		if (!month.matches("\\d{1,2}") || Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12)
			fault += "Expiry month must be 1 to 12\n";
		// Two-digit years are read as 20xx, e.g. "27" becomes 2027; a year before the current one
		// is rejected, while the current year passes whatever the month.
		if (!year.matches("\\d{2}|\\d{4}")
				|| (year.length() == 2 ? 2000 + Integer.parseInt(year) : Integer.parseInt(year)) < Calendar.getInstance().get(Calendar.YEAR))
			fault += "Card has expired or expiry year is invalid\n";
		// trim drops the last newline, so a good card gives "" and onCreate tests the length.
		return fault.trim();
	}

	// Luhn sum: every second digit from the right doubled, the total a multiple of 10
	private boolean luhn(String number) {
		int sum = 0;
		boolean twice = false;
		// E.g. 4242424242424242: reading from the right the 2s stay (8 × 2 = 16) and the 4s double
		// to 8 (8 × 8 = 64), 80 in all, so it passes.
		for (int i = number.length() - 1; i >= 0; i--) {
			int d = number.charAt(i) - '0';
			if (twice) {
				d *= 2;
				// Subtracting 9 equals adding the two digits of the doubled value, e.g. 7 doubles
				// to 14 and counts as 5.
				if (d > 9)
					d -= 9;
			}
			sum += d;
			twice = !twice;
		}
		return sum % 10 == 0;
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Every finished page overwrites rurl, so processHTML reads the URL of the latest
			// page.
			rurl = url;
			Log.d("url", url);
			// A substring test, so any URL containing the response address, with a query string or
			// not, triggers the read.
			if (url.contains("https://www.payments.example/card/response")) {
				// hand the result page's HTML to MyJavaScriptInterface.processHTML
				view.loadUrl("javascript:window.HTMLOUT.processHTML('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');");
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Only a toast; the screen stays where it is.
			Toast.makeText(getApplicationContext(), "Oh no! " + description, Toast.LENGTH_SHORT).show();
		}
	}

	class MyJavaScriptInterface {

		@JavascriptInterface
		public void processHTML(final String html) {
			// the page calls in on its own thread; the result is handled on the screen's
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String status = null;
					// Checked in the order Failure, Success, Aborted, so a page containing both
					// Failure and Success counts as declined.
					if (html.indexOf("Failure") != -1) {
						status = "Transaction Declined!";
					} else if (html.indexOf("Success") != -1) {
						// E.g. a rurl ending "&TransactionNo=98765&x=1" gives trans_id "98765";
						// the last matching part wins, and with none trans_id stays null.
						String urlParams[] = rurl.split("&");
						for (int k = 0; k < urlParams.length; k++) {
							if (urlParams[k].contains("TransactionNo")) {
								String m[] = urlParams[k].split("=");
								trans_id = m[1];
							}
						}
						// the status is shown when the order is completed
						new CompleteOrder().execute("0", trans_id, order_id, Amount);
						// Returning skips the toast and redirect below; CompleteOrder shows the
						// outcome instead.
						return;
					} else if (html.indexOf("Aborted") != -1) {
						status = "Transaction Cancelled!";
					} else {
						status = "Status Not Known!";
					}
					Toast.makeText(Juspay_check.this, "Toast: " + status, Toast.LENGTH_LONG).show();
					// Declined, cancelled and unknown outcomes all go to the REDIRECTPAGE screen
					// with the message in transStatus.
					Intent in = new Intent("com.jalnotor.pay4india." + REDIRECT_PAGE);
					in.putExtra("transStatus", status);
					finish();
					startActivity(in);
					overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
				}
			});
		}
	}

	private class CompleteOrder extends
			AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
		private final ProgressDialog dialog = new ProgressDialog(Juspay_check.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please Wait...");
			dialog.show();
			// Touches outside the progress dialog do not dismiss it while the order is being
			// completed.
			dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(String... arg) {
			// Arguments in execute order: "0", trans_id, order_id, Amount, plus an empty last
			// value.
			return AfterGetResponseFromPG.CompleteOrder(arg[0], arg[1], arg[2], arg[3], "");
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			if (dialog.isShowing())
				dialog.dismiss();
			// Only the first row is read; its Status chooses the outcome.
			HashMap<String, String> user_information = result.get(0);
			String Status = user_information.get("Status");
			// On "Error" or "try again" only a toast shows and the user stays on this screen.
			if (Status.equals("Error")) {
				Toast.makeText(Juspay_check.this, "Server problem", Toast.LENGTH_SHORT).show();
			} else if (Status.equals("try again")) {
				Toast.makeText(Juspay_check.this, "Please Try Again", Toast.LENGTH_SHORT).show();
			} else {
				Intent in = new Intent("com.jalnotor.pay4india." + REDIRECT_PAGE);
				// Any other status counts as done: the returned Balance replaces the stored wallet
				// balance before the status dialog, which is handed the intent for the
				// REDIRECTPAGE screen.
				ed.putString("balance", user_information.get("Balance"));
				ed.commit();
				AlertDialogUtil.showAlertDialog(Juspay_check.this, Status, "Transaction Status", in);
			}
		}
	}
}
