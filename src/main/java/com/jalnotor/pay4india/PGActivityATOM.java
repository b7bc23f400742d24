/*
 * Runs a two-step hosted payment inside a WebView. onCreate picks login and product ids from the
 * REDIRECTPAGE extra and builds the first query URL. FirstUrl posts that URL, parses the XML reply
 * into the nNode_* fields and loads a second URL built from them. MyBrowser keeps all navigation
 * inside the WebView, and when the return page finishes loading it injects script that hands the
 * page HTML to MyJavaScriptInterface.processHTML. processHTML classifies the outcome from markers
 * in that HTML, starts CompleteOrder on a confirmed success, and then always toasts the status and
 * opens the redirect page.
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

import java.io.StringReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PGActivityATOM extends Activity {
	private WebView webView;
	private LinearLayout loadingPanel;
	private String url;
	private String url2;
	private String order_id;
	private String cust_id;
	private String Amount;
	private String email;
	private String mobile;
	private String REDIRECT_PAGE;
	/**
	 * Holds the launching Intent; processHTML reads order_id and amount back from it when starting
	 * CompleteOrder, because its own local variable of the same name shadows this field.
	 */
	Intent mainIntent;
	// Get Element nNode
	public String nNode_url;
	private String nNode_type;
	private String nNode_txnid;
	private String nNode_token;
	private String nNode_stage;
	private ProgressDialog dialog;
	private String trans_id;
	String userid, pass, pid;
	private String rurl;
	SharedPreferences sp;
	SharedPreferences.Editor ed;

	@Override
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pgactivity_cc);
		sp = getSharedPreferences(Net_Recharge_Constants.project_pref, MODE_PRIVATE);
		ed = sp.edit();

		mainIntent = getIntent();
		// The extra keys here are lowercase "order_id" and "amount", unlike the uppercase keys
		// used for the other values.
		order_id = getIntent().getStringExtra("order_id");
		cust_id = getIntent().getStringExtra("CUST_ID");
		Amount = getIntent().getStringExtra("amount");

		email = getIntent().getStringExtra("EMAIL");
		mobile = getIntent().getStringExtra("MOBILE");

		REDIRECT_PAGE = mainIntent.getStringExtra("REDIRECTPAGE");
		Log.d("redirect", REDIRECT_PAGE);

		webView = (WebView) findViewById(R.id.webview);
		// The WebView stays hidden, with loadingPanel in view, until a page from the gateway host
		// finishes loading.
		webView.setVisibility(View.GONE);
		loadingPanel = (LinearLayout) findViewById(R.id.loadingPanel);

		// "allrecharge" is matched ignoring case, while "Addmoney" is matched case-sensitively
		// anywhere in the name. For example, "AllRecharge" and "WalletAddmoney" both get the
		// recharge login pair, and any other page gets the default pair.
		if (REDIRECT_PAGE.equalsIgnoreCase("allrecharge")) {
			userid = "YOUR_ATOM_RECHARGE_LOGIN";
			pid = "YOUR_ATOM_RECHARGE_PRODUCT_ID";
		} else if (REDIRECT_PAGE.contains("Addmoney")) {
			userid = "YOUR_ATOM_RECHARGE_LOGIN";
			pid = "YOUR_ATOM_RECHARGE_PRODUCT_ID";
		} else {
			userid = "YOUR_ATOM_LOGIN";
			pid = "YOUR_ATOM_PRODUCT_ID";
		}

		// The amount, the order id as txnid, today's date, and email and mobile in udf2 and udf3
		// are joined into the query. The ru value is the return address whose host MyBrowser
		// watches for.
		url = "http://payment.atomtech.in/paynetz/epi/fts?"
				+ "login="
				+ userid
				+ "&pass=YOUR_ATOM_PASSWORD"
				+ "&ttype=NBFundTransfer"
				+ "&prodid="
				+ pid
				+ "&amt="
				+ Amount
				+ "&txncurr=INR"
				+ "&txnscamt=0"
				+ "&clientcode=TkFWSU4%3d"
				+ "&txnid=" + order_id
				+ "&date=" + getDate() + "&custacc=1234567890" + "&udf1=NA"
				+ "&udf2=" + email + "&udf3=" + mobile + "&udf4=NA"
				+ "&ru=https://www.payportal.example/atom.aspx";

		// FirstUrl fetches in the background, so the WebView is configured and loaded only later,
		// from its onPostExecute.
		new FirstUrl().execute();
		getActionBar().setTitle("");

	}

	@SuppressLint("SimpleDateFormat")
	private String getDate() {
		String date_str = "";
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
		Date date = new Date();
		date_str = dateFormat.format(date);
		return date_str;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		startActivity(new Intent(PackageConstants.packagename + "."
				+ REDIRECT_PAGE));
		overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
	}

	/**
	 * Same flow as the payment activity's task: it shows a wait dialog and passes ("0",
	 * transaction id, order id, amount) to AfterGetResponseFromPG.CompleteOrder. For any status
	 * other than "Error" or "try again", it saves Balance and shows the status.
	 */
	private class CompleteOrder
			extends
			AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
		private final ProgressDialog dialog = new ProgressDialog(
				PGActivityATOM.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			super.onPreExecute();
			this.dialog.setMessage("Please Wait...");
			this.dialog.show();
			this.dialog.setCanceledOnTouchOutside(false);
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... arg0) {

			return AfterGetResponseFromPG
					.CompleteOrder(arg0[0], arg0[1], arg0[2], arg0[3], "");

		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			if ((this.dialog).isShowing()) {
				(this.dialog).dismiss();
			}
			final HashMap<String, String> user_information = result.get(0);
			String Status = user_information.get("Status");

			if (Status.equals("Error")) {

				Toast.makeText(PGActivityATOM.this, "Server problem",
						Toast.LENGTH_SHORT).show();
			} else if (Status.equals("try again")) {
				Toast.makeText(PGActivityATOM.this, "Please Try Again",
						Toast.LENGTH_SHORT).show();
			} else {

				final Intent mainIntent = new Intent(

				"com.jalnotor.pay4india." + REDIRECT_PAGE

				);
				ed.putString("balance", user_information.get("Balance"));
				ed.commit();
				AlertDialogUtil.showAlertDialog(PGActivityATOM.this, Status,
						"Transaction Status", mainIntent);

			}

		}
	}

	// First get Url
	private class FirstUrl
			extends
			AsyncTask<String, ArrayList<HashMap<String, String>>, ArrayList<HashMap<String, String>>> {
		private final ProgressDialog dialog = new ProgressDialog(
				PGActivityATOM.this);
		/**
		 * Raw response body of the first request; the fields the next step needs are parsed out of
		 * it.
		 */
		private String result;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				String... arg0) {

			// The XML reply is parsed in this order: the text of the first RESPONSE element goes
			// to nNode_url, then the first four param elements in document order become type,
			// temporary transaction id, token and stage. Any exception is logged and stops parsing
			// at that point. For example, a reply with only three param elements leaves
			// nNode_stage unset. The method always returns null, so onPostExecute relies on the
			// fields rather than its argument.
			try {
				HttpClient httpclient = new DefaultHttpClient();
				HttpPost httppost = new HttpPost(url);
				HttpResponse httpResponse = httpclient.execute(httppost);

				HttpEntity entity = httpResponse.getEntity();
				result = EntityUtils.toString(entity);

				DocumentBuilderFactory dbFactory = DocumentBuilderFactory
						.newInstance();
				// Do not expand entity references from the server response
				dbFactory.setExpandEntityReferences(false);
				DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
				Document doc = dBuilder.parse(new InputSource(
						new StringReader(result)));
				// Merges adjacent text nodes so that getTextContent returns each value whole.
				doc.getDocumentElement().normalize();

				// Get other nodes inside document
				NodeList nList = doc.getElementsByTagName("RESPONSE");

				nNode_url = nList.item(0).getTextContent();

				NodeList nNode_list = doc.getElementsByTagName("param");

				nNode_type = nNode_list.item(0).getTextContent();
				nNode_txnid = nNode_list.item(1).getTextContent();
				nNode_token = nNode_list.item(2).getTextContent();
				nNode_stage = nNode_list.item(3).getTextContent();

			} catch (Exception e) {
				Log.d("InputStream", e.toString());
			}
			return null;
		}

		@SuppressLint("SetJavaScriptEnabled")
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			super.onPostExecute(result);
			// nNode_stage is the last field assigned, so a non-null value means type, txnid and
			// token were also read.
			if (nNode_stage == null) {
				// the first step failed: there is no second step to load
				Toast.makeText(PGActivityATOM.this, "Server problem",
						Toast.LENGTH_SHORT).show();
				return;
			}
			url2 = "https://payment.atomtech.in/paynetz/epi/fts?" + "ttype="
					+ nNode_type + "&tempTxnId=" + nNode_txnid + "&token="
					+ nNode_token + "&txnStage=" + nNode_stage;

			webView.getSettings().setJavaScriptEnabled(true);
			// The name "HTMLOUT" must match the window.HTMLOUT object that the script injected in
			// MyBrowser.onPageFinished calls.
			webView.addJavascriptInterface(
					new MyJavaScriptInterface(),
					"HTMLOUT");

			webView.setWebViewClient(new MyBrowser());
			webView.setWebChromeClient(new WebChromeClient());
			webView.loadUrl(url2);
		}
	}

	private class MyBrowser extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading every navigation in this WebView and returning true keeps the flow inside
			// the activity, so onPageFinished can watch for the return page.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			rurl = url;
			Log.d("url", url);
			// Reveals the WebView only once a gateway page has rendered, so the user never sees a
			// blank view.
			if (url.contains("https://payment.atomtech.in")) {
				loadingPanel.setVisibility(View.GONE);
				webView.setVisibility(View.VISIBLE);
			}
			if (url.contains("payportal.example")) {
				// On the return page, the script wraps the document's html inner markup in head
				// tags and passes it to processHTML.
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
		@SuppressWarnings("unused")
		public void processHTML(String html) {
			System.out.print(html);
			String status = "";
			// The checks run in order and the first marker found wins; for example, HTML
			// containing both TransactionFailed and TRANSACTIONSUCCESS is reported as declined.
			if (html.indexOf("TransactionFailed") != -1) {
				status = "Transaction Declined!";
			} else if (html.indexOf("images/pay4india_logo") != -1) {
				status = "Transaction Cancelled!";

			} else if (html.indexOf("TRANSACTIONSUCCESS") != -1) {

				Log.d("enter", "enter");
				// The page text is split on "=", with the second piece read as a flag and the
				// third as the transaction id. For example, "a=S=TX1=b" gives flag "S" and id
				// "TX1", which counts as success. A flag of "F" or "f", or an id containing "NA",
				// makes it "Transaction Failed". trans_id keeps the third piece exactly as split,
				// without trimming.
				String[] m = html.split("=");
				Log.d("----", m[0].trim() + "-" + m[1].trim() + "-"
						+ m[2].trim() + "-");
				trans_id = m[2];
				if (!trans_id.contains("NA") && !m[1].trim().contentEquals("F")
						&& !m[1].trim().contentEquals("f")) {
					Log.d("trans_id", trans_id + "-" + userid);
					status = "Transaction Successful!";

					// processHTML is called on the WebView's JavaScript bridge thread, so the
					// AsyncTask is started from the main thread through runOnUiThread.
					runOnUiThread(new Runnable() {
						public void run() {
							new CompleteOrder().execute(
									"0",
									trans_id,
									mainIntent.getStringExtra("order_id"),
									mainIntent.getStringExtra("amount"));
						}
					});

				} else {
					status = "Transaction Failed";
				}

			} else if (html.indexOf("TRANSACTIONFAILURE") != -1) {
				status = "Transaction FAILED!";

			} else if (html.indexOf("TRANSACTIONUNKNOWN") != -1) {
				status = "Transaction unknown!";

			} else {
				status = "Status Not Known!";
			}

			Toast.makeText(PGActivityATOM.this, "Toast: " + status,
					Toast.LENGTH_LONG).show();

			// This local Intent shadows the field. The redirect runs on every outcome and carries
			// the status text as the "transStatus" extra, even while CompleteOrder may still be
			// running.
			final Intent mainIntent = new Intent(
					"com.jalnotor.pay4india." + REDIRECT_PAGE);
			mainIntent.putExtra("transStatus", status);
			PGActivityATOM.this.startActivity(mainIntent);

		}

	}
}
