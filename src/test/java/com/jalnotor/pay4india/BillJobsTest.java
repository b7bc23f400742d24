/*
 * Drives the six bill screens of the All activity under Robolectric the way a user would. tab
 * selects a page, fill types valid input into it, and pay presses its button; total, confirm and
 * the alert helpers then read the confirm dialog and whatever follows it. Each test checks the
 * result in two places: in the dialogs and toasts shown, and in the balance and recharge report
 * fetched from the service with the credentials loggedIn returned. A confirmed bill is paid from
 * the wallet when its total fits the balance; otherwise GetCouponCategory opens with a gateway
 * order that the report lists as PENDING.
 */
package com.jalnotor.pay4india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnotor.coupon.GetCouponCategory;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_RechargeReport;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_UpdateBalance;
import com.jalnotor.pay4indiaUtils.AlertDialogManager;
import com.jalnotor.pay4indiaUtils.ConnectionCheck;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The bills of the All screen, and the rules they rest on. */
public class BillJobsTest extends AppTest {
	/**
	 * Every screen shows this message for an amount outside the range;
	 * amountRangeAndLoginOnEveryScreen finds the bounds to be 10 and 5000, both accepted.
	 */
	static final String RANGE = "Please enter the amount not greater than: 5000 or less than 10!!";
	/**
	 * Shown when a third gateway order is placed on the same day, as dailyLimitOnEveryScreen
	 * checks.
	 */
	static final String LIMIT = "Only two transaction are aloowed in a day!!";

	static All all() {
		return open(All.class, new Intent("com.jalnotor.pay4india.All"));
	}

	/** Selects tab i as a user would and returns its shown screen. */
	static Fragment tab(All a, int i) {
		// Selecting through the action bar runs the same navigation listener a tap does; idle lets
		// the fragment transaction it starts complete before the search below.
		a.getSupportActionBar().setSelectedNavigationItem(i);
		idle();
		// The order of this array fixes the tab indices used throughout: 0 postpaid, 1 data card,
		// 2 landline, 3 electricity, 4 gas, 5 insurance.
		Class<?> c = new Class<?>[] {postpaid.class, Datacard_pd.class, Landline.class, Electricity.class, Gas.class, Insurance.class}[i];
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// Only a fragment of exactly that class with a created view can be filled, so an
			// instance without a view is passed over.
			if (f.getClass() == c && f.getView() != null) {
				return f;
			}
		}
		throw new AssertionError(c + " not shown");
	}

	static View v(Fragment f, int id) {
		return f.getView().findViewById(id);
	}

	static void set(Fragment f, int id, String text) {
		((TextView) v(f, id)).setText(text);
	}

	static void spin(Fragment f, int id, int item) {
		((Spinner) v(f, id)).setSelection(item);
		idle();
	}

	static String error(Fragment f, int id) {
		// Gives the inline error the screen's validation set on the field, or null when there is
		// none, so tests compare exact text.
		CharSequence e = ((TextView) v(f, id)).getError();
		return e == null ? null : e.toString();
	}

	/** Clicks the date field, sets the date in the picker shown and confirms it. */
	static void pickDate(Fragment f, int year, int month, int day) {
		click(v(f, R.id.insurance_date));
		// Clicking the date field is what opens the picker, so it is the latest dialog; updateDate
		// takes a month counted from zero, as DatePicker does.
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(year, month, day);
		// The positive button hands the date to the screen's listener, which writes it into the
		// field.
		click(d.getButton(DialogInterface.BUTTON_POSITIVE));
	}

	/** Opens tab i and fills it with good input and the amount. */
	static Fragment fill(All a, int i, String amount) {
		Fragment f = tab(a, i);
		// Tabs 0 and 1 share one layout of operator, mobile number and amount.
		if (i < 2) {
			spin(f, R.id.Operators, 3);
			set(f, R.id.MobileNumber, "9876543210");
			set(f, R.id.RechargeAmount, amount);
		} else if (i == 2) {
			// Landline also needs an STD code and a number, which are joined: 011 and 23456789
			// become 01123456789 in the report.
			spin(f, R.id.provider, 2);
			set(f, R.id.STD_code, "011");
			set(f, R.id.land_number, "23456789");
			set(f, R.id.Accountno, "AC42");
			set(f, R.id.RechargeAmount, amount);
		} else if (i < 5) {
			// Electricity and gas take only a provider and an account number.
			spin(f, R.id.provider, 1);
			set(f, R.id.Accountno, "CA1001");
			set(f, R.id.RechargeAmount, amount);
		} else {
			// Insurance uses its own field ids and needs a date; month 2 in pickDate is March.
			spin(f, R.id.spinner_insurance, 1);
			set(f, R.id.insurance_policy_number, "POL77");
			pickDate(f, 2025, 2, 5);
			set(f, R.id.insurance_policy_amount, amount);
		}
		return f;
	}

	static void pay(Fragment f) {
		click(v(f, R.id.RechargeButtonPG));
	}

	/** Pays and gives the message of the alert this shows (null when none). */
	static String payAlert(Fragment f) {
		// The alert shown before and the one shown after are compared by identity, so an alert
		// left over from an earlier step is not taken for a new one.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		pay(f);
		return before == ShadowAlertDialog.getLatestAlertDialog() ? null : alert();
	}

	/** The total of the confirm dialog shown. */
	static String total() {
		Dialog d = ShadowDialog.getLatestDialog();
		// If pay stopped at validation, the latest dialog may be an older one that is already
		// dismissed, and this assertion catches that.
		assertTrue(d.isShowing());
		return ((TextView) d.findViewById(R.id.Totalamount)).getText().toString();
	}

	static void confirm() {
		click(ShadowDialog.getLatestDialog().findViewById(R.id.ok));
	}

	/** Confirms and gives the message of the alert this shows (null when none). */
	static String confirmAlert() {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		confirm();
		return before == ShadowAlertDialog.getLatestAlertDialog() ? null : alert();
	}

	static String balance(String[] u) {
		// Asks the service for the balance rather than reading the copy the app stores, so it
		// shows what was actually debited.
		return Bussiness_Logic_UpdateBalance.updatebalance(u[0], u[1]).get(0).get("balance");
	}

	/** The user's recharges as the service lists them, oldest first. */
	static List<HashMap<String, String>> report(String[] u) {
		return Bussiness_Logic_RechargeReport.RechargeReportStatus(u[0], u[1], "ver1");
	}

	static void assertRow(HashMap<String, String> row, String number, String op, String amount, String status) {
		// The four columns are joined into one string so that a mismatch shows every field at
		// once.
		assertEquals(number + " " + op + " " + amount + " " + status,
				row.get("Number") + " " + row.get("ServiceName") + " " + row.get("Amount") + " " + row.get("Status"));
	}

	/** The gateway order's screen was opened with the total and the typed amount. */
	static Intent assertOrder(All a, String incamount, String amount) {
		Intent n = next(a);
		assertEquals(GetCouponCategory.class.getName(), n.getComponent().getClassName());
		// INCAMOUNT carries the total with the surcharge and amount carries the typed value, for
		// example 1010.0 against 1000.
		assertEquals(incamount, n.getStringExtra("INCAMOUNT"));
		assertEquals(amount, n.getStringExtra("amount"));
		assertEquals("All", n.getStringExtra("REDIRECTPAGE"));
		assertEquals("PT", n.getStringExtra("PG"));
		return n;
	}

	@Test
	public void postpaidBillFromWalletAndThroughOrder() {
		String[] u = loggedIn(1000);
		All a = all();
		Fragment f = fill(a, 0, "200");
		set(f, R.id.MobileNumber, "98765");
		// A five-digit number fails the mobile check, which puts its error on the field and opens
		// no dialog.
		pay(f);
		assertEquals("Please Enter The Valid Mobile Number", error(f, R.id.MobileNumber));
		set(f, R.id.MobileNumber, "9876543210");
		spin(f, R.id.Operators, 7);
		pay(f);
		// 200 plus 1 percent is 202.0, and the charges line states that surcharge as 2 Rs.
		assertEquals("Rs. 202.0", total());
		assertEquals("(Inc.2 Rs.Surcharge)", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.charges)).getText().toString());
		confirm();
		// The wallet is debited by the typed 200, not the 202 total, which leaves 800.00.
		assertTrue(alert(), alert().contains("Amount: Rs. 200\nCurrent Balance: Rs. 800.00"));
		assertEquals("800.00", balance(u));
		// the wallet is still thought to hold 1000: a total of 1010 goes to the gateway
		set(f, R.id.RechargeAmount, "1000");
		pay(f);
		assertEquals("Rs. 1010.0", total());
		confirm();
		Intent n = assertOrder(a, "1010.0", "1000");
		List<HashMap<String, String>> r = report(u);
		assertRow(r.get(0), "9876543210", "VPD", "200.00", "SUCCESS");
		// The gateway row records the total, 1010.00, while the wallet row keeps the typed 200.00;
		// this row's orderId is the order_id handed to the next screen.
		assertRow(r.get(1), "9876543210", "VPD", "1010.00", "PENDING");
		assertEquals(r.get(1).get("orderId"), n.getStringExtra("order_id"));
	}

	@Test
	public void datacardBillFromWallet() {
		String[] u = loggedIn(500);
		All a = all();
		Fragment f = fill(a, 1, "5");
		// 5 is below the minimum of 10, so an alert appears before any confirm dialog.
		assertEquals(RANGE, payAlert(f));
		set(f, R.id.RechargeAmount, "300");
		spin(f, R.id.Operators, 4);
		pay(f);
		// 300 at 1 percent is 303.0, within the 500 balance; the wallet loses the typed 300, which
		// leaves 200.00.
		assertEquals("Rs. 303.0", total());
		confirm();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertEquals("200.00", balance(u));
		assertRow(report(u).get(0), "9876543210", "RLC", "300.00", "SUCCESS");
	}

	@Test
	public void landlineBillJoinsStdCodeAndNumber() {
		// With a zero balance every confirmed bill goes to the gateway.
		String[] u = loggedIn(0);
		All a = all();
		Fragment f = fill(a, 2, "400");
		set(f, R.id.STD_code, "");
		pay(f);
		assertEquals("Please Fill The STD Code", error(f, R.id.STD_code));
		set(f, R.id.STD_code, "022");
		pay(f);
		// Landline adds 1.5 percent, so 400 gives 406.0; the report keeps 022 joined to 23456789
		// as the number.
		assertEquals("Rs. 406.0", total());
		confirm();
		assertOrder(a, "406.0", "400");
		assertRow(report(u).get(0), "02223456789", "MLD", "406.00", "PENDING");
	}

	@Test
	public void electricityBillFromWallet() {
		String[] u = loggedIn(1000);
		All a = all();
		Fragment f = fill(a, 3, "700");
		set(f, R.id.Accountno, " ");
		pay(f);
		// A single space is refused the same way as an empty account number.
		assertEquals("Please Enter The Valid Account Number", error(f, R.id.Accountno));
		set(f, R.id.Accountno, "CA2002");
		spin(f, R.id.provider, 3);
		pay(f);
		// Electricity adds 1.25 percent, so 700 gives 708.75; that fits 1000, the wallet pays the
		// typed 700 and 300.00 remains.
		assertEquals("Rs. 708.75", total());
		confirm();
		assertEquals("SUCCESS", ShadowToast.getTextOfLatestToast());
		assertEquals("300.00", balance(u));
		assertRow(report(u).get(0), "CA2002", "TPE", "700.00", "SUCCESS");
	}

	@Test
	public void gasBillThroughOrder() {
		String[] u = loggedIn(0);
		All a = all();
		Fragment f = fill(a, 4, "250");
		spin(f, R.id.provider, 0);
		pay(f);
		// Index 0 of the provider spinner is not a provider, so the screen refuses with a toast
		// and opens no dialog.
		assertEquals("Please Select The Provider", ShadowToast.getTextOfLatestToast());
		spin(f, R.id.provider, 2);
		pay(f);
		// Gas adds 2 percent, so 250 gives 255.0.
		assertEquals("Rs. 255.0", total());
		confirm();
		assertOrder(a, "255.0", "250");
		assertRow(report(u).get(0), "CA1001", "IGL", "255.00", "PENDING");
	}

	@Test
	public void insurancePremiumWithPickedDate() {
		String[] u = loggedIn(0);
		All a = all();
		Fragment f = tab(a, 5);
		// The fields are filled by hand rather than with fill, so that the date can stay empty at
		// first.
		spin(f, R.id.spinner_insurance, 2);
		set(f, R.id.insurance_policy_number, "POL9");
		set(f, R.id.insurance_policy_amount, "400");
		pay(f);
		assertEquals("Please Enter The Date", error(f, R.id.insurance_date));
		pickDate(f, 2025, 11, 24);
		// Month 11 from the picker is shown as 12, because the picker counts months from zero and
		// the field from one.
		assertEquals("24-12-2025", ((TextView) v(f, R.id.insurance_date)).getText().toString());
		pay(f);
		// Insurance adds 2.5 percent, so 400 gives 410.0.
		assertEquals("Rs. 410.0", total());
		confirm();
		assertOrder(a, "410.0", "400");
		assertRow(report(u).get(0), "POL9", "TAL", "410.00", "PENDING");
	}

	/** Each screen: 10 to 5000 only, its message outside; logged out, "Please Login First". */
	@Test
	public void amountRangeAndLoginOnEveryScreen() {
		loggedIn(0);
		// The user keeps valid credentials but the stored login flag is cleared, so a valid amount
		// runs into the login check.
		prefs().edit().putBoolean("loginstatus", false).commit();
		All a = all();
		for (int i = 0; i < 6; i++) {
			for (String amount : new String[] {"9", "10", "5001", "5000"}) {
				// "10" and "5000" end in 0, lie inside the range and reach the login check; "9"
				// and "5001" get the range message, which shows the range check runs first.
				assertEquals(i + ": " + amount, amount.endsWith("0") ? "Please Login First" : RANGE, payAlert(fill(a, i, amount)));
			}
		}
		// an empty or decimal amount on the postpaid, electricity and gas screens
		for (int i : new int[] {0, 3, 4}) {
			for (String amount : new String[] {"", "10.5"}) {
				// On these three screens an empty amount and a decimal amount both get the range
				// message.
				assertEquals(i + ": " + amount, RANGE, payAlert(fill(a, i, amount)));
			}
		}
	}

	/** A fractional surcharge stays in the gateway order's amount. */
	@Test
	public void gatewayOrderKeepsTheFractionalTotal() {
		String[] u = loggedIn(0);
		All a = all();
		pay(fill(a, 3, "700"));
		assertEquals("Rs. 708.75", total());
		confirm();
		assertOrder(a, "708.75", "700");
		pay(fill(a, 2, "401"));
		// 401 at 1.5 percent is 407.015, shown as 407.02, and the order and the report keep that
		// fractional value.
		assertEquals("Rs. 407.02", total());
		confirm();
		assertOrder(a, "407.02", "401");
		// The report lists the orders in the order they were placed; the electricity row is named
		// BRE by provider index 1 from fill.
		assertRow(report(u).get(0), "CA1001", "BRE", "708.75", "PENDING");
		assertRow(report(u).get(1), "01123456789", "MLD", "407.02", "PENDING");
	}

	/** All's own fragment holds the amount, decimals too, to the limit the service gives. */
	@Test
	public void ownFragmentKeepsToTheFetchedLimit() throws Exception {
		loggedIn(0);
		All a = all();
		All.PlaceholderFragment p = All.PlaceholderFragment.newInstance(1);
		// commitNow adds the fragment with no container, so it has no inflated views, and the
		// fields it uses are set by hand below.
		a.getSupportFragmentManager().beginTransaction().add(p, "p").commitNow();
		All.mobilenumber = new EditText(a);
		All.mobilenumber.setText("9876543210");
		p.rechargeamount = new EditText(a);
		p.alert = new AlertDialogManager();
		p.cCheck = new ConnectionCheck(a);
		p.service = "Mobile";
		Spinner s = new Spinner(a);
		s.setAdapter(new ArrayAdapter<String>(a, android.R.layout.simple_spinner_item, new String[] {"Select an option", "Airtel"}));
		s.setSelection(1);
		// The operator spinner is private, so it is set through reflection; its item 1 follows the
		// prompt at 0.
		Field f = All.PlaceholderFragment.class.getDeclaredField("operators");
		f.setAccessible(true);
		f.set(p, s);
		String before = System.getProperty("standin.limit");
		try {
			System.setProperty("standin.limit", "2000");
			// With the limit at 2000, both 2200 and 2000.5 are refused, so a decimal just over the
			// limit counts as over.
			for (String amount : new String[] {"2200", "2000.5"}) {
				p.rechargeamount.setText(amount);
				assertEquals(amount, "Please enter the amount not greater than:2000!!", limitAlert(p));
			}
			System.setProperty("standin.limit", "3000");
			p.rechargeamount.setText("2800");
			limitAlert(p);
			// At 3000, 2800 passes, and the order carries 2800 as both total and amount, with no
			// surcharge on this path.
			assertOrder(a, "2800", "2800");
		} finally {
			restoreProperty("standin.limit", before);
		}
	}

	static String limitAlert(All.PlaceholderFragment p) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// CheckMaxLimit is an inner class of the fragment, so it is created through p; idle runs
		// its work on the looper before the alert is read.
		p.new CheckMaxLimit().execute();
		idle();
		return before == ShadowAlertDialog.getLatestAlertDialog() ? null : alert();
	}

	/** The total shown carries the surcharge of the service each screen names. */
	@Test
	public void surchargeOfEachScreensService() {
		loggedIn(0);
		All a = all();
		// These are 5000 plus each screen's surcharge: 1 percent for postpaid and data card, 1.5
		// for landline, 1.25 for electricity, 2 for gas and 2.5 for insurance.
		String[] totals = {"5050.0", "5050.0", "5075.0", "5062.5", "5100.0", "5125.0"};
		for (int i = 0; i < 6; i++) {
			pay(fill(a, i, "5000"));
			assertEquals("Rs. " + totals[i], total());
			// Cancel closes the dialog without paying, so the next screen starts with nothing
			// charged.
			click(ShadowDialog.getLatestDialog().findViewById(R.id.cancel));
		}
	}

	/** The wallet pays when it covers the total with the surcharge; a smaller amount alone is not enough. */
	@Test
	public void walletOrGatewayOnTheTotal() {
		for (int i = 0; i < 6; i++) {
			// A new user and a new activity each round, so every screen starts from a balance of
			// 1000.
			String[] u = loggedIn(1000);
			All a = all();
			// 975 plus even the largest surcharge, 2.5 percent, is 999.375, within 1000, so the
			// wallet pays and 25.00 is left.
			pay(fill(a, i, "975"));
			confirm();
			assertEquals(i + " wallet", "25.00", balance(u));
			// 995 plus the smallest surcharge, 1 percent, is 1004.95, above 1000, so the gateway
			// opens and the balance stays at 25.00.
			pay(fill(a, i, "995"));
			confirm();
			assertEquals(GetCouponCategory.class.getName(), next(a).getComponent().getClassName());
			assertEquals(i + " gateway", "25.00", balance(u));
			assertEquals("PENDING", report(u).get(1).get("Status"));
		}
	}

	/** Two gateway orders a day: the third, on any screen, is refused with the daily limit's message. */
	@Test
	public void dailyLimitOnEveryScreen() {
		String[] u = loggedIn(0);
		All a = all();
		for (int i = 0; i < 6; i++) {
			pay(fill(a, i, "100"));
			String message = confirmAlert();
			// Tabs 0 and 1 place the day's first two gateway orders, and every later screen is
			// refused.
			if (i < 2) {
				assertEquals(GetCouponCategory.class.getName(), next(a).getComponent().getClassName());
			} else {
				assertEquals(i + "", LIMIT, message);
				assertEquals(null, next(a));
			}
		}
		// Only the two accepted orders reach the report; refused ones leave no row.
		assertEquals(2, report(u).size());
	}

	/** The service's refusal is shown as it says; a service that cannot be reached is a "Server Problem". */
	@Test
	public void errorReplies() {
		String[] u = loggedIn(0);
		// the stored balance says 1000, the service's wallet is empty
		prefs().edit().putString("balance", "1000.0").commit();
		All a = all();
		for (int i = 0; i < 6; i++) {
			pay(fill(a, i, "100"));
			// Each screen tries the wallet and shows the service's own refusal text.
			assertEquals(i + "", "Insufficient Balance", confirmAlert());
		}
		// Refused wallet payments leave no row, and the service answers with a single row whose
		// Status is No Record Found.
		assertEquals("No Record Found", report(u).get(0).get("Status"));
		// the service goes away after the total was shown (wallet payment), then before it (surcharge)
		String endpoint = System.getProperty("soap.endpoint");
		for (int i = 0; i < 6; i++) {
			Fragment f = fill(a, i, "100");
			pay(f);
			// Reading the total here makes the round fail at once if the confirm dialog never
			// appeared.
			total();
			System.setProperty("soap.endpoint", endpoint + ":1");
			try {
				assertEquals(i + " wallet", "Server Problem", confirmAlert());
				// This second pay needs the surcharge again, and that request now fails before any
				// dialog opens.
				assertEquals(i + " surcharge", "Server Problem", payAlert(f));
			} finally {
				// Restored in finally so that a failed assertion does not leave later rounds or
				// tests pointing at the wrong endpoint.
				System.setProperty("soap.endpoint", endpoint);
			}
		}
	}
}
