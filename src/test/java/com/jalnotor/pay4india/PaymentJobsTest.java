/*
 * Exercises adding money and every payment gateway screen under Robolectric. coupon creates a
 * user, sets the gateway code through a system property, orders an amount on Addmoney and opens
 * GetCouponCategory; choose picks net banking or card and returns the Intent of the gateway
 * screen. page plays the WebView's part by finishing a page and feeding its HTML to the HTMLOUT
 * interface, while PostShadow records what gets posted. assertCompleted checks the status alert
 * and the stored balance, and restore resets the Paytm flag and the property after each test.
 */
package com.jalnotor.pay4india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.ccavenuekit.activity.BillingShippingActivity;
import com.jalnotor.coupon.GetCouponCategory;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_UpdateBalance;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_orderid_for_addmoney;
import com.jalnotor.pay4indiaBussinessLogic.FullPaymentFromPG;
import com.paytm.pgsdk.PaytmPGService;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Calendar;

import javax.crypto.Cipher;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import standin.RechargeService;

/** Adding money and the payment gateways; then the rules they rest on. */
@Config(shadows = PaymentJobsTest.PostShadow.class)
public class PaymentJobsTest extends AppTest {
	/** Keeps what a WebView posts (under Robolectric a WebView posts nothing). */
	@Implements(WebView.class)
	public static class PostShadow extends ShadowWebView {
		/**
		 * Both stay null until postUrl is called, which lets tests assert that nothing was posted.
		 */
		String postedUrl, posted;

		@Implementation
		protected void postUrl(String url, byte[] data) {
			postedUrl = url;
			// The posted bytes are read as UTF-8 text so that tests can search the form fields.
			posted = new String(data, StandardCharsets.UTF_8);
		}
	}

	static final String PKG = "com.jalnotor.pay4india.";
	/**
	 * Read when the test instance is created, so restore can put back the value from before the
	 * test.
	 */
	final String pg = System.getProperty("standin.pg");
	String[] user;

	@After
	public void restore() {
		// Clears the paid flag so that a later test's Paytm order is not completed.
		PaytmPGService.setPaidForTest(false);
		restoreProperty("standin.pg", pg);
	}

	/** A new user adds money: Addmoney's order (gateway code pg) shown on GetCouponCategory. */
	GetCouponCategory coupon(String gateway, String amount) {
		// Set before Addmoney opens, so the order and the options on GetCouponCategory follow this
		// gateway.
		System.setProperty("standin.pg", gateway);
		user = loggedIn(0);
		Addmoney add = open(Addmoney.class, new Intent(PKG + "Addmoney"));
		type(add, R.id.amount, amount);
		click(add.findViewById(R.id.add));
		// next(add) is the Intent Addmoney started; opening it shows the order.
		return open(GetCouponCategory.class, next(add));
	}

	/** Clicks an option of GetCouponCategory (0 Net Banking, 1 card); the screen it starts. */
	static Intent choose(GetCouponCategory coupon, int item) {
		ListView list = (ListView) coupon.findViewById(R.id.optionlist);
		// performItemClick needs a view for the row, and the adapter builds one so the list's
		// click listener runs as it would on a tap.
		list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
		return next(coupon);
	}

	/** What the payment screens get for an order of the user (a good card for the card check). */
	Intent extras(String action, String order, String amount) {
		// The amount goes under both amount and AMOUNT, and the expiry year is next year, so the
		// card check passes unless a test overrides a field.
		return new Intent(action).putExtra("order_id", order).putExtra("amount", amount).putExtra("AMOUNT", amount)
				.putExtra("REDIRECTPAGE", "Addmoney").putExtra("EMAIL", user[2]).putExtra("MOBILE", user[0])
				.putExtra("CARDNUMBER", "4111111111111111").putExtra("CARDCVV", "123").putExtra("MONTH", "12")
				.putExtra("YEAR", "" + (Calendar.getInstance().get(Calendar.YEAR) + 1)).putExtra("BANK", "Bank");
	}

	/** The WebView's part: the page at url finished, its HTML handed to HTMLOUT as the page's script does. */
	static void page(WebView web, String url, String html) throws Exception {
		// Finishing a page is where the screen asks for its HTML, by loading a javascript: URL
		// that calls HTMLOUT.processHTML; the assertion checks for that request.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertTrue(url, shadowOf(web).getLastLoadedUrl().startsWith("javascript:window.HTMLOUT.processHTML("));
		Object out = shadowOf(web).getJavascriptInterface("HTMLOUT");
		// No script runs under Robolectric, so processHTML is called directly with the given HTML,
		// and reflection reaches it whatever the class's access.
		Method m = out.getClass().getMethod("processHTML", String.class);
		m.setAccessible(true);
		m.invoke(out, html);
		// idle runs what processHTML posted, such as the service call and the start of the next
		// screen.
		idle();
	}

	static WebView web(Activity a) {
		return (WebView) a.findViewById(R.id.webview);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String title() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	static void ok() {
		// idle lets the button's handler start the next screen before the test looks for it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** The service completed the order: its balance stored, the status shown. */
	static void assertCompleted(String balance) {
		assertEquals("Transaction Status", title());
		assertEquals("SUCCESS", alert());
		// The stored balance must equal the service's balance string, for example 150.00 after
		// adding 150 to an empty wallet.
		assertEquals(balance, prefs().getString("balance", null));
	}

	@Test
	public void addMoneyThroughGatewayCreditsWallet() {
		user = loggedIn(0);
		Addmoney add = open(Addmoney.class, new Intent(PKG + "Addmoney"));
		click(add.findViewById(R.id.add));
		// An empty amount is flagged on the field itself.
		assertEquals("Please Enter The Amount", ((EditText) add.findViewById(R.id.amount)).getError().toString());
		type(add, R.id.amount, "0");
		click(add.findViewById(R.id.add));
		// Zero gets an alert and starts no screen.
		assertEquals("Invalid Amount", alert());
		assertNull(next(add));

		Intent gateway = choose(coupon("PT", "150"), 0);
		// With PaytmPGService's paid flag set, opening PGActivity completes the order with no
		// further step.
		PaytmPGService.setPaidForTest(true);
		PGActivity pay = open(PGActivity.class, gateway);
		assertCompleted("150.00");
		// The service holds 150.00 as well, not only the stored copy.
		assertEquals("150.00", Bussiness_Logic_UpdateBalance.updatebalance(user[0], user[1]).get(0).get("balance"));
		ok();
		// OK returns to the screen named by REDIRECTPAGE, here Addmoney.
		assertEquals(PKG + "Addmoney", next(pay).getAction());
	}

	@Test
	public void couponCategoryShowsOrderAndOpensItsGateway() {
		GetCouponCategory coupon = coupon("AXIS", "75");
		String order = text(coupon, R.id.orderId);
		assertTrue(order, order.matches("\\d+"));
		assertEquals("75", text(coupon, R.id.amountid));
		Intent bank = choose(coupon, 0), card = choose(coupon, 1);
		// Net banking opens the gateway's own screen by action, while card opens PGActivityCustom
		// by class.
		assertEquals(PKG + "PGActivityAXIS", bank.getAction());
		assertEquals(PGActivityCustom.class.getName(), card.getComponent().getClassName());
		for (Intent i : new Intent[] { bank, card }) {
			assertEquals(order, i.getStringExtra("order_id"));
			assertEquals("75", i.getStringExtra("amount"));
			assertEquals("Addmoney", i.getStringExtra("REDIRECTPAGE"));
		}
	}

	@Test
	public void paytmUnpaidFailsThenPaidCompletes() {
		user = loggedIn(300);
		// SaveOrder answers with comma-separated fields, the order id first.
		String order = FullPaymentFromPG.SaveOrder(user[0], user[1], "9876543210", "AT", "50", "").split(",")[0];
		// as the recharge screens start it
		Intent gateway = new Intent(PKG + "PGActivity").putExtra("ORDER_ID", order).putExtra("AMOUNT", "50").putExtra("INCAMOUNT", "50")
				.putExtra("CUST_ID", prefs().getString("CUST_ID", "No")).putExtra("EMAIL", user[2]).putExtra("MOBILE", user[0])
				.putExtra("REDIRECTPAGE", "AllRecharge");
		// The stored balance is set to 0 so that only a completed order writes a new value.
		prefs().edit().putString("balance", "0").commit();
		PGActivity unpaid = open(PGActivity.class, gateway);
		// Without the paid flag the screen shows a failure, and OK returns to AllRecharge, the
		// REDIRECTPAGE given.
		assertEquals("Transaction Failure!", title());
		ok();
		assertEquals(PKG + "AllRecharge", next(unpaid).getAction());
		assertEquals("0", prefs().getString("balance", null));

		PaytmPGService.setPaidForTest(true);
		open(PGActivity.class, gateway);
		// Completion stores the balance the service reports, here 300.00.
		assertCompleted("300.00");
	}

	@Test
	public void atomSecondStepFromFirstAnswerThenResultPage() throws Exception {
		PGActivityATOM atom = open(PGActivityATOM.class, choose(coupon("ATOM", "120"), 0));
		WebView web = web(atom);
		String second = shadowOf(web).getLastLoadedUrl();
		// The first step's answer becomes the next URL: a nine-digit temporary transaction id, a
		// hex token and stage 1.
		assertTrue(second, second.matches("https://payment\\.atomtech\\.in/paynetz/epi/fts\\?ttype=NBFundTransfer&tempTxnId=\\d{9}&token=[0-9a-f]+&txnStage=1"));
		shadowOf(web).getWebViewClient().onPageFinished(web, second);
		// Once that page finishes, the WebView is made visible to the user.
		assertEquals(View.VISIBLE, web.getVisibility());
		// Success needs Y followed by a transaction id; F, or NA in place of the id, fails, as the
		// cases in paymentPagesReadTheirStatusMarkers show.
		page(web, "https://www.payportal.example/atom.aspx", "<head><body>TRANSACTIONSUCCESS=Y=ATM4711</body></head>");
		assertEquals("Transaction Successful!", next(atom).getStringExtra("transStatus"));
		assertCompleted("120.00");
	}

	/** The page loaded for the order; a failing result ends at REDIRECTPAGE, a good one completes the order. */
	void webGateway(String gateway, Class<? extends Activity> screen, String loaded, String failUrl, String failHtml, String failStatus,
			String okUrl, String okHtml) throws Exception {
		Intent intent = choose(coupon(gateway, "80"), 0);
		Activity failed = open(screen, intent);
		// The first page loaded ends with the order id.
		assertTrue(shadowOf(web(failed)).getLastLoadedUrl().startsWith(loaded + intent.getStringExtra("order_id")));
		page(web(failed), failUrl, failHtml);
		Intent end = next(failed);
		assertEquals(PKG + "Addmoney", end.getAction());
		assertEquals(failStatus, end.getStringExtra("transStatus"));
		// A failed result leaves the stored balance at 0.0.
		assertEquals("0.0", prefs().getString("balance", null));

		// The same order can still be paid from a new screen after a failure.
		Activity paid = open(screen, intent);
		page(web(paid), okUrl, okHtml);
		assertEquals("Transaction Successful!", next(paid).getStringExtra("transStatus"));
		assertCompleted("80.00");
	}

	@Test
	public void axisPageDeclinedThenPaid() throws Exception {
		webGateway("AXIS", PGActivityAXIS.class, "https://www.rechargehub.example/axis.html?orderid=",
				"https://www.rechargehub.example/axisdr.aspx?status=1", "<head>Payment Failure</head>", "Transaction Declined!",
				"https://www.rechargehub.example/axisdr.aspx?status=0&TransactionNo=AX9001", "<head>Payment Success</head>");
	}

	@Test
	public void asiaPageDeclinedThenPaid() throws Exception {
		// The Asia and EBS success pages carry @-separated fields; Y followed by a transaction id
		// such as AS5501 completes the order.
		webGateway("Asia", PGActivityAsia.class, "https://www.rechargehub.example/asia.aspx?orderid=",
				"https://www.rechargehub.example/asiafail.aspx?Ref=1", "<head>Declined</head>", "Transaction Failed!",
				"https://www.rechargehub.example/asiasuccess.aspx?Ref=1", "<head>Ref@Y@AS5501@Paid</head>");
	}

	@Test
	public void ebsPageDeclinedThenPaid() throws Exception {
		webGateway("EBS", PGActivityEBS.class, "https://www.payments.example/ebs/Pay.aspx?orderid=",
				"https://www.payments.example/ebs/Response.aspx", "<head>Payment Failed</head>", "Transaction Declined!",
				"https://www.payments.example/ebs/Response.aspx", "<head>Successful@Y@EB3301@Captured</head>");
	}

	@Test
	public void ccavenueBillingEncryptedPostAndResult() throws Exception {
		Intent gateway = choose(coupon("CCA", "90"), 0);
		PGActivityCCA cca = open(PGActivityCCA.class, gateway);
		// PGActivityCCA starts the billing screen first and waits for its result.
		Intent billing = next(cca);
		BillingShippingActivity bill = open(BillingShippingActivity.class, billing);
		assertEquals("90 INR " + gateway.getStringExtra("order_id"), text(bill, R.id.amount) + " " + text(bill, R.id.currency) + " " + text(bill, R.id.order_id));
		click(bill.findViewById(R.id.pay));
		assertEquals(Activity.RESULT_OK, shadowOf(bill).getResultCode());
		// receiveResult delivers the billing screen's answer to PGActivityCCA, which then posts
		// the order.
		shadowOf(cca).receiveResult(billing, Activity.RESULT_OK, null);
		idle();

		PostShadow post = Shadow.extract(web(cca));
		assertEquals("https://secure.ccavenue.com/transaction/initTrans", post.postedUrl);
		assertTrue(post.posted, post.posted.contains("&order_id=" + gateway.getStringExtra("order_id") + "&"));
		// enc_val is the last form field; its URL-decoded value is Base64 of RSA ciphertext.
		String enc = URLDecoder.decode(post.posted.substring(post.posted.indexOf("enc_val=") + 8), "UTF-8");
		Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		rsa.init(Cipher.DECRYPT_MODE, RechargeService.rsaPrivateKey());
		// Decrypting with RechargeService's private key gives only amount and currency, while
		// order_id travels as a plain form field.
		assertEquals("amount=90&currency=INR", new String(rsa.doFinal(Base64.getDecoder().decode(enc)), StandardCharsets.UTF_8));
		page(web(cca), "https://payments.example/ccavResponseHandler.aspx", "<head>Success<br>tracking_id=CC8801<br></head>");
		assertEquals("Transaction Successful!", next(cca).getStringExtra("transStatus"));
		assertCompleted("90.00");

		// leaving the billing screen without paying closes the gateway
		PGActivityCCA left = open(PGActivityCCA.class, gateway);
		shadowOf(left).receiveResult(next(left), Activity.RESULT_CANCELED, null);
		assertTrue(left.isFinishing());
	}

	@Test
	public void cardCheckedPostedAndResultRead() throws Exception {
		PGActivityCustom custom = open(PGActivityCustom.class, choose(coupon("PT", "60"), 1));
		// Two years ahead keeps the expiry valid.
		String order = text(custom, R.id.orderId), year = "" + (Calendar.getInstance().get(Calendar.YEAR) + 2);
		assertEquals("60", text(custom, R.id.amountid));
		int[] ids = { R.id.cardNumber, R.id.cardCVV, R.id.expiryMonth, R.id.expiryYear, R.id.issuingBank };
		// 4111111111111112 fails Luhn: 4111111111111111 sums to 30 (the doubled 4 gives 8, seven
		// doubled 1s give 14, eight plain 1s give 8), and raising the last digit makes 31.
		String[] card = { "4111111111111112", "123", "12", year, "Bank" };
		for (int i = 0; i < ids.length; i++) {
			type(custom, ids[i], card[i]);
		}
		click(custom.findViewById(R.id.paybutton));
		Juspay_check refused = open(Juspay_check.class, next(custom));
		assertEquals("Invalid Card", title());
		assertEquals("Please enter a valid card number", alert());
		// A refused card posts nothing.
		assertNull(((PostShadow) Shadow.extract(web(refused))).postedUrl);

		type(custom, R.id.cardNumber, "4111111111111111");
		click(custom.findViewById(R.id.paybutton));
		Juspay_check paid = open(Juspay_check.class, next(custom));
		PostShadow post = Shadow.extract(web(paid));
		assertEquals("https://www.payments.example/card/pay", post.postedUrl);
		// The form begins with order_id, amount, card number and expiry month, in that order.
		assertTrue(post.posted, post.posted.startsWith("order_id=" + order + "&amount=60&card_number=4111111111111111&card_exp_month=12"));
		page(web(paid), "https://www.payments.example/card/response?order_id=" + order + "&TransactionNo=JP2201", "<head>Payment Success</head>");
		assertCompleted("60.00");
		ok();
		assertEquals(PKG + "Addmoney", next(paid).getAction());
	}

	@Test
	public void paymentPagesReadTheirStatusMarkers() throws Exception {
		user = loggedIn(0);
		// orderid answers with comma-separated fields, the order id first; every case below uses
		// this order.
		String order = Bussiness_Logic_orderid_for_addmoney.orderid(user[0], user[1], "40").split(",")[0];
		String axis = "https://www.rechargehub.example/axisdr.aspx", atom = "https://www.payportal.example/atom.aspx",
				asia = "https://www.rechargehub.example/asiasuccess.aspx", ebs = "https://www.payments.example/ebs/Response.aspx",
				card = "https://www.payments.example/card/response";
		// Each case gives the screen, the result URL, the marker in the page head and the expected
		// transStatus.
		String[][] cases = { { "PGActivityAXIS", axis, "Aborted", "Transaction Cancelled!" },
				{ "PGActivityAXIS", axis, "Pending", "Status Not Known!" },
				{ "PGActivityATOM", atom, "TransactionFailed", "Transaction Declined!" },
				{ "PGActivityATOM", atom, "images/pay4india_logo", "Transaction Cancelled!" },
				{ "PGActivityATOM", atom, "TRANSACTIONSUCCESS=F=ATM1", "Transaction Failed" },
				{ "PGActivityATOM", atom, "TRANSACTIONSUCCESS=Y=NA", "Transaction Failed" },
				{ "PGActivityATOM", atom, "TRANSACTIONFAILURE", "Transaction FAILED!" },
				{ "PGActivityATOM", atom, "TRANSACTIONUNKNOWN", "Transaction unknown!" },
				{ "PGActivityAsia", "https://www.rechargehub.example/asiaerror.aspx", "Error", "Transaction Failed!" },
				{ "PGActivityAsia", asia, "Ref@f@AS1@Paid", "Transaction Failed" },
				{ "PGActivityEBS", ebs, "images/pay4india_logo", "Transaction Cancelled!" },
				{ "PGActivityEBS", ebs, "Successful@Y@NA@Paid", "Transaction Failed" },
				{ "PGActivityEBS", ebs, "Pending", "Status Not Known!" },
				{ "Juspay_check", card, "Payment Failure", "Transaction Declined!" },
				{ "Juspay_check", card, "Aborted", "Transaction Cancelled!" },
				{ "Juspay_check", card, "Pending", "Status Not Known!" } };
		for (String[] c : cases) {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(PKG + c[0]);
			// Built directly from extras, so the screen starts as if it had been chosen on
			// GetCouponCategory.
			Activity a = Robolectric.buildActivity(screen, extras(PKG + c[0], order, "40")).setup().get();
			idle();
			page(web(a), c[1], "<head>" + c[2] + "</head>");
			Intent end = next(a);
			assertEquals(c[2], PKG + "Addmoney", end.getAction());
			assertEquals(c[2], c[3], end.getStringExtra("transStatus"));
		}
		assertEquals("0.0", prefs().getString("balance", null));
		// No failing marker credits the wallet, either in the stored copy or at the service.
		assertEquals("0.00", Bussiness_Logic_UpdateBalance.updatebalance(user[0], user[1]).get(0).get("balance"));
	}

	@Test
	public void cardCheckRules() {
		user = loggedIn(0);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		String good = "4111111111111111", card = "Please enter a valid card number", cvv = "CVV must be 3 or 4 digits",
				month = "Expiry month must be 1 to 12", expired = "Card has expired or expiry year is invalid";
		// Each case gives card, CVV, month, year and the expected message, or null when the card
		// is posted; in the first card the doubled 2 adds 4 instead of 2, so the sum is 32.
		String[][] cases = { { "4111111111111121", "123", "12", "" + year, card }, // Luhn sum off
				{ "41111111111", "123", "12", "" + year, card }, // 11 digits
				{ good, "12", "12", "" + year, cvv },
				{ good, "1234", "13", "" + year, month }, { good, "123", "0", "" + year, month },
				{ good, "123", "1", "" + (year - 1), expired }, { good, "123", "1", "" + (year % 100 - 1), expired },
				{ "", "", "", "", card + "\n" + cvv + "\n" + month + "\n" + expired },
				{ "5500000000000004", "1234", "1", "" + year % 100, null } };
		for (String[] c : cases) {
			Juspay_check check = open(Juspay_check.class, extras(null, "1", "10").putExtra("CARDNUMBER", c[0]).putExtra("CARDCVV", c[1])
					.putExtra("MONTH", c[2]).putExtra("YEAR", c[3]));
			PostShadow post = Shadow.extract(web(check));
			if (c[4] == null) {
				// A valid card is posted to the card gateway straight away.
				assertEquals(c[0], "https://www.payments.example/card/pay", post.postedUrl);
			} else {
				assertEquals(c[0] + "/" + c[1] + "/" + c[2] + "/" + c[3], c[4], alert());
				assertNull(post.postedUrl);
			}
		}
	}

	@Test
	public void completionErrorsShowTheirToastAndStoreNothing() throws Exception {
		user = loggedIn(0);
		String order = Bussiness_Logic_orderid_for_addmoney.orderid(user[0], user[1], "150").split(",")[0];
		String result = "https://www.rechargehub.example/axisdr.aspx?TransactionNo=AX77";
		// an unknown order, a wrong amount, the right one (completed), the same again (done already)
		String[][] cases = { { "99999999", "150", "Please Try Again" }, { order, "100", "Please Try Again" }, { order, "150", null },
				{ order, "150", "Please Try Again" } };
		for (String[] c : cases) {
			// Each case opens the Axis screen for an order and amount and shows it a success page.
			Activity axis = open(PGActivityAXIS.class, extras(PKG + "PGActivityAXIS", c[0], c[1]));
			page(web(axis), result, "<head>Success</head>");
			if (c[2] == null) {
				assertCompleted("150.00");
			} else {
				// A refused completion shows the toast and stores nothing.
				assertEquals(c[0] + "/" + c[1], c[2], ShadowToast.getTextOfLatestToast());
			}
		}
		// the service out of reach: a port just closed on its host
		String endpoint = System.getProperty("soap.endpoint"), host = URI.create(endpoint).getHost();
		// Port 0 lets the system choose a free port; after close, the socket still reports that
		// port, and the endpoint is pointed there.
		ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName(host));
		s.close();
		System.setProperty("soap.endpoint", "http://" + host + ":" + s.getLocalPort());
		try {
			Activity axis = open(PGActivityAXIS.class, extras(PKG + "PGActivityAXIS", order, "150"));
			page(web(axis), result, "<head>Success</head>");
			assertEquals("Server problem", ShadowToast.getTextOfLatestToast());
		} finally {
			System.setProperty("soap.endpoint", endpoint);
		}
		// The failed call leaves the balance stored by the completed case.
		assertEquals("150.00", prefs().getString("balance", null));
	}

	/** A gateway that refuses the order (no key, no first step) shows "Server problem" and loads or posts nothing. */
	@Test
	public void refusedFirstStepLoadsNothing() {
		user = loggedIn(0);
		// Order 99999999 is unknown to the service, so the first step is refused.
		PGActivityATOM atom = open(PGActivityATOM.class, extras(PKG + "PGActivityATOM", "99999999", "50"));
		assertNull(shadowOf(web(atom)).getLastLoadedUrl());
		assertEquals("Server problem", ShadowToast.getTextOfLatestToast());
		PGActivityCCA cca = open(PGActivityCCA.class, extras(PKG + "PGActivityCCA", "99999999", "50"));
		// The billing result comes back as OK, yet nothing is posted.
		shadowOf(cca).receiveResult(next(cca), Activity.RESULT_OK, null);
		idle();
		assertNull(((PostShadow) Shadow.extract(web(cca))).postedUrl);
		// The CCA screen's toast text carries a Toast: prefix.
		assertEquals("Toast: Server problem", ShadowToast.getTextOfLatestToast());
	}
}
