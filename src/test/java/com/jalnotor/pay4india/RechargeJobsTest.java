/*
 * Drives the AllRecharge tabs (Mobile, DTH, Datacard) and the Recharge screen the way a user
 * would. Each test selects a tab, chooses an operator by its spinner position, types a number and
 * an amount, and presses a button. It then checks the toast, the alert, the field error, the
 * stored balance, the next started intent and the service's recharge report. The helpers tab, fill
 * and press do the shared steps, and press clears the toast and alert records first, so each check
 * sees only that press's output. Tests that change the standin.limit or standin.pg system property
 * restore it in a finally block, so later tests see the earlier value.
 */
package com.jalnotor.pay4india;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalnotor.coupon.GetCouponCategory;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_RechargeReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Prepaid recharges on the AllRecharge tabs and on the Recharge screen, and the rules they rest on. */
public class RechargeJobsTest extends AppTest {
	/**
	 * The action the tests expect on the intent that opens the gateway screen, in every test that
	 * leaves standin.pg unset.
	 */
	static final String PG = "com.jalnotor.pay4india.PGActivity";
	/**
	 * The alert an AllRecharge tab shows for an amount outside 10 to 1000: amountRanges rejects 9
	 * and 1001, accepts 10, and also gets this text for an empty or decimal amount.
	 */
	static final String RANGE = "Please enter the amount not greater than: 1000 or less than 10!!";

	static AllRecharge openAll() {
		return open(AllRecharge.class, new Intent("com.jalnotor.pay4india.AllRecharge"));
	}

	/**
	 * Recharge is reached through the action ending in Mobile, and its gateway intent later
	 * carries REDIRECTPAGE "Mobile" rather than "AllRecharge".
	 */
	static Recharge openRecharge() {
		return open(Recharge.class, new Intent("com.jalnotor.pay4india.Mobile"));
	}

	/** The tab of that title selected as the user selects it; the view of the fragment its page shows. */
	static View tab(AllRecharge a, String title, Class<? extends Fragment> type) {
		ActionBar bar = a.getSupportActionBar();
		// The loop has no break, so every tab whose title matches, ignoring case, is selected in
		// turn; with duplicate titles the last one ends up selected.
		for (int i = 0; i < bar.getTabCount(); i++) {
			if (title.equalsIgnoreCase(bar.getTabAt(i).getText().toString())) {
				bar.selectTab(bar.getTabAt(i));
			}
		}
		// The fragment scan comes after idle(), so it sees the fragments as they stand after the
		// selection.
		idle();
		for (Fragment f : a.getSupportFragmentManager().getFragments()) {
			// The first fragment whose user-visible hint is true counts as the shown page; a page
			// of another type fails the assertion, and no visible page reaches the AssertionError
			// below.
			if (f.getUserVisibleHint()) {
				assertTrue(title + " shows " + f, type.isInstance(f));
				return f.getView();
			}
		}
		throw new AssertionError(title + " not shown");
	}

	/** The operator at its spinner position, then text fields given as id, text, id, text... */
	static void fill(View form, int spinner, int operator, Object... idsAndTexts) {
		((Spinner) form.findViewById(spinner)).setSelection(operator);
		// idle() runs between choosing the operator and typing, so the selection has taken effect
		// before the fields change.
		idle();
		// Even indexes hold ids and odd indexes hold texts, and an odd-length list fails on its
		// last id. Fields that are not named keep their earlier text, which later calls rely on:
		// fill(m, R.id.Operators, 18, R.id.RechargeAmount, "600") keeps the number 9812345678.
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((TextView) form.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	static void press(View form, int button) {
		// Without these resets an earlier "SUCCESS" toast or alert could satisfy the check that
		// follows a later press.
		ShadowAlertDialog.reset();
		ShadowToast.reset();
		click(form.findViewById(button));
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static String error(View form, int field) {
		// A field with no error gives null here, and the test compares that with assertNull or a
		// message.
		CharSequence e = ((TextView) form.findViewById(field)).getError();
		return e == null ? null : e.toString();
	}

	/** The user's recharges as the service reports them: "orderId number operator amount status". */
	static List<String> recharges(String[] user) {
		List<String> rows = new ArrayList<String>();
		// Each row is joined in the order the service returns it, and a key the row lacks shows as
		// "null". The tests expect the wallet recharge first and the gateway order second. user[0]
		// is also the MOBILE extra and user[1] is passed with it, so the pair identifies the
		// logged-in user.
		for (HashMap<String, String> r : Bussiness_Logic_RechargeReport.RechargeReportStatus(user[0], user[1], "ver1")) {
			rows.add(r.get("orderId") + " " + r.get("Number") + " " + r.get("ServiceName") + " " + r.get("Amount") + " " + r.get("Status"));
		}
		return rows;
	}

	@Test
	public void mobileTabPaysFromWalletOrOrders() {
		// The test expects a wallet of 500: paying 100 leaves "400.00".
		String[] user = loggedIn(500);
		AllRecharge a = openAll();
		View m = tab(a, "Mobile", Mobile.class);
		// Operator position 2 is reported by the service as AT, and position 18 below as VF.
		fill(m, R.id.Operators, 2, R.id.MobileNumber, "9812345678", R.id.RechargeAmount, "100");
		press(m, R.id.RechargeButtonPG);
		assertEquals("SUCCESS", toast());
		assertEquals("400.00", prefs().getString("balance", null));
		// more than the wallet held when the tab opened: an order, paid through GetCouponCategory
		fill(m, R.id.Operators, 18, R.id.RechargeAmount, "600");
		press(m, R.id.RechargeButtonPG);
		// The Mobile tab's order goes to GetCouponCategory, not the gateway screen. Its amount and
		// INCAMOUNT are both 600 and PG is "PT", with the customer id, email (user[2]) and mobile
		// (user[0]) of the logged-in user.
		Intent order = next(a);
		assertEquals(GetCouponCategory.class.getName(), order.getComponent().getClassName());
		assertEquals(asList("600", "600", "PT", "AllRecharge", prefs().getString("CUST_ID", null), user[2], user[0]),
				asList(order.getStringExtra("amount"), order.getStringExtra("INCAMOUNT"), order.getStringExtra("PG"),
						order.getStringExtra("REDIRECTPAGE"), order.getStringExtra("CUST_ID"), order.getStringExtra("EMAIL"),
						order.getStringExtra("MOBILE")));
		List<String> rows = recharges(user);
		assertEquals(2, rows.size());
		assertTrue(rows.get(0), rows.get(0).endsWith(" 9812345678 AT 100.00 SUCCESS"));
		// The order is recorded as PENDING under the lowercase order_id extra of the intent.
		assertEquals(order.getStringExtra("order_id") + " 9812345678 VF 600.00 PENDING", rows.get(1));
		// a short number, an empty amount, no operator
		fill(m, R.id.Operators, 2, R.id.MobileNumber, "98123", R.id.RechargeAmount, "100");
		press(m, R.id.RechargeButtonPG);
		assertEquals("Please Enter The Valid Mobile Number", error(m, R.id.MobileNumber));
		fill(m, R.id.Operators, 2, R.id.MobileNumber, "9812345678", R.id.RechargeAmount, "");
		press(m, R.id.RechargeButtonPG);
		// An empty amount gives the range alert rather than a field error.
		assertEquals(RANGE, alert());
		fill(m, R.id.Operators, 0, R.id.RechargeAmount, "100");
		press(m, R.id.RechargeButtonPG);
		assertEquals("Please Select The Operator", toast());
		// None of the three refused presses started an activity or added a row, so the report
		// still holds the two earlier recharges.
		assertNull(next(a));
		assertEquals(2, recharges(user).size());
	}

	@Test
	public void dthTabPaysFromWalletOrOpensTheGateway() {
		// With 300 in the wallet, 200 is paid from the wallet (leaving "100.00") and 400 exceeds
		// what remains, so it goes to the gateway.
		String[] user = loggedIn(300);
		AllRecharge a = openAll();
		View d = tab(a, "DTH", Dth.class);
		// Every other field is valid, so the only error left is the empty subscriber number, shown
		// on its own field.
		fill(d, R.id.dth_Operators, 4, R.id.MobileNumber, "9811111111", R.id.subscriberNumber, "", R.id.RechargeAmount, "200");
		press(d, R.id.RechargeButtonPG);
		assertEquals("Please Enter The Subscriber Number", error(d, R.id.subscriberNumber));
		fill(d, R.id.dth_Operators, 4, R.id.subscriberNumber, "1020304050");
		press(d, R.id.RechargeButtonPG);
		assertEquals("SUCCESS", toast());
		assertEquals("100.00", prefs().getString("balance", null));
		fill(d, R.id.dth_Operators, 6, R.id.RechargeAmount, "400");
		press(d, R.id.RechargeButtonPG);
		// Unlike the Mobile tab, a DTH order opens the gateway screen directly, and its order id
		// is in the uppercase ORDER_ID extra.
		Intent pg = next(a);
		assertEquals(PG, pg.getAction());
		assertEquals(asList("400", "400", "AllRecharge", user[0]), asList(pg.getStringExtra("AMOUNT"), pg.getStringExtra("INCAMOUNT"),
				pg.getStringExtra("REDIRECTPAGE"), pg.getStringExtra("MOBILE")));
		List<String> rows = recharges(user);
		assertTrue(rows.get(0), rows.get(0).endsWith(" 9811111111 TSV 200.00 SUCCESS"));
		assertEquals(pg.getStringExtra("ORDER_ID") + " 9811111111 ADT 400.00 PENDING", rows.get(1));
	}

	@Test
	public void datacardTabPaysFromWalletOrOpensTheGateway() {
		// The wallet of 300 covers 150, leaving "150.00", but not 500.
		String[] user = loggedIn(300);
		AllRecharge a = openAll();
		View c = tab(a, "Datacard", Datacard.class);
		// An empty number is refused with the same field error as a short one.
		fill(c, R.id.datacard_Operators, 7, R.id.datacard_MobileNumber, "", R.id.datacard_RechargeAmount, "150");
		press(c, R.id.RechargeButtonPG);
		assertEquals("Please Enter The Valid Mobile Number", error(c, R.id.datacard_MobileNumber));
		fill(c, R.id.datacard_Operators, 7, R.id.datacard_MobileNumber, "9855555555");
		press(c, R.id.RechargeButtonPG);
		assertEquals("SUCCESS", toast());
		assertEquals("150.00", prefs().getString("balance", null));
		fill(c, R.id.datacard_Operators, 2, R.id.datacard_RechargeAmount, "500");
		press(c, R.id.RechargeButtonPG);
		Intent pg = next(a);
		assertEquals(PG, pg.getAction());
		assertEquals(asList("500", "AllRecharge"), asList(pg.getStringExtra("AMOUNT"), pg.getStringExtra("REDIRECTPAGE")));
		List<String> rows = recharges(user);
		assertTrue(rows.get(0), rows.get(0).endsWith(" 9855555555 VFC 150.00 SUCCESS"));
		assertEquals(pg.getStringExtra("ORDER_ID") + " 9855555555 BSC 500.00 PENDING", rows.get(1));
	}

	@Test
	public void rechargeScreenWalletAndGatewayButtons() {
		// Here the wallet has its own button: with 100 held, 60 leaves "40.00"; operator 22 is
		// reported as ID and operator 3 as BS.
		String[] user = loggedIn(100);
		Recharge r = openRecharge();
		View f = r.getWindow().getDecorView();
		fill(f, R.id.Operators, 0, R.id.MobileNumber, "9822222222", R.id.RechargeAmount, "60");
		press(f, R.id.RechargeButtonWallet);
		assertEquals("Please Select The Operator", toast());
		fill(f, R.id.Operators, 22);
		press(f, R.id.RechargeButtonWallet);
		assertEquals("SUCCESS", toast());
		assertEquals("40.00", prefs().getString("balance", null));
		fill(f, R.id.Operators, 3, R.id.RechargeAmount, "80");
		press(f, R.id.RechargeButtonPG);
		Intent pg = next(r);
		assertEquals(PG, pg.getAction());
		assertEquals(asList("80", "Mobile"), asList(pg.getStringExtra("AMOUNT"), pg.getStringExtra("REDIRECTPAGE")));
		// Opening the gateway from the Recharge screen also finishes that screen.
		assertTrue(r.isFinishing());
		List<String> rows = recharges(user);
		assertTrue(rows.get(0), rows.get(0).endsWith(" 9822222222 ID 60.00 SUCCESS"));
		assertEquals(pg.getStringExtra("ORDER_ID") + " 9822222222 BS 80.00 PENDING", rows.get(1));
	}

	@Test
	public void amountRanges() {
		// A wallet of 10 makes the lowest accepted amount, 10, succeed from the wallet, which
		// leaves nothing for the later Datacard press.
		loggedIn(10);
		AllRecharge a = openAll();
		View m = tab(a, "Mobile", Mobile.class);
		for (String amount : asList("9", "1001")) {
			fill(m, R.id.Operators, 2, R.id.MobileNumber, "9866666666", R.id.RechargeAmount, amount);
			press(m, R.id.RechargeButtonPG);
			// The amount is the assertion message, so a failure names which boundary broke.
			assertEquals(amount, RANGE, alert());
		}
		fill(m, R.id.Operators, 2, R.id.RechargeAmount, "10");
		press(m, R.id.RechargeButtonPG);
		assertEquals("SUCCESS", toast());
		View d = tab(a, "DTH", Dth.class);
		// The DTH tab has the same 1000 ceiling as the Mobile tab.
		fill(d, R.id.dth_Operators, 1, R.id.MobileNumber, "9866666666", R.id.subscriberNumber, "77", R.id.RechargeAmount, "1001");
		press(d, R.id.RechargeButtonPG);
		assertEquals(RANGE, alert());
		// an empty or decimal amount is out of range too, on the DTH and Datacard tabs
		for (String amount : asList("", "10.5")) {
			fill(d, R.id.dth_Operators, 1, R.id.RechargeAmount, amount);
			press(d, R.id.RechargeButtonPG);
			assertEquals(amount, RANGE, alert());
		}
		View c = tab(a, "Datacard", Datacard.class);
		fill(c, R.id.datacard_Operators, 1, R.id.datacard_MobileNumber, "9866666666", R.id.datacard_RechargeAmount, "");
		press(c, R.id.RechargeButtonPG);
		assertEquals(RANGE, alert());
		// None of the out-of-range presses opened anything.
		assertNull(next(a));
		// spaces around a valid amount are dropped
		fill(c, R.id.datacard_Operators, 1, R.id.datacard_RechargeAmount, " 50 ");
		press(c, R.id.RechargeButtonPG);
		// The wallet is empty after paying 10, so the trimmed 50 goes to the gateway as "50".
		assertEquals("50", next(a).getStringExtra("AMOUNT"));
		// the Recharge screen has no 1000 gate: the service's per-transaction limit holds
		Recharge r = openRecharge();
		View f = r.getWindow().getDecorView();
		fill(f, R.id.Operators, 2, R.id.MobileNumber, "9866666666", R.id.RechargeAmount, "2501");
		press(f, R.id.RechargeButtonPG);
		assertEquals("Please enter the amount not greater than:2500!!", alert());
		fill(f, R.id.Operators, 2, R.id.RechargeAmount, "0");
		press(f, R.id.RechargeButtonPG);
		// On this screen "0" is refused with a field error, not the range alert.
		assertEquals("Please Enter The Amount", error(f, R.id.RechargeAmount));
		assertNull(next(r));
		fill(f, R.id.Operators, 2, R.id.RechargeAmount, "2500");
		press(f, R.id.RechargeButtonPG);
		// 2500 itself passes; the limit is inclusive.
		assertEquals("2500", next(r).getStringExtra("AMOUNT"));
	}

	@Test
	public void storedBalanceChoosesWalletOrGateway() {
		// A wallet of 100 is emptied exactly by the first payment, leaving "0.00".
		loggedIn(100);
		AllRecharge a = openAll();
		View c = tab(a, "Datacard", Datacard.class);
		fill(c, R.id.datacard_Operators, 1, R.id.datacard_MobileNumber, "9877777777", R.id.datacard_RechargeAmount, "100");
		press(c, R.id.RechargeButtonPG);
		assertEquals("SUCCESS", toast());
		assertEquals("0.00", prefs().getString("balance", null));
		// used again, the same tab reads the new balance: 10 is more than it
		fill(c, R.id.datacard_Operators, 1, R.id.datacard_RechargeAmount, "10");
		press(c, R.id.RechargeButtonPG);
		assertEquals(PG, next(a).getAction());
		// opened again, the tab reads the new balance: 10 is more than it
		a = openAll();
		c = tab(a, "Datacard", Datacard.class);
		fill(c, R.id.datacard_Operators, 1, R.id.datacard_MobileNumber, "9877777777", R.id.datacard_RechargeAmount, "10");
		press(c, R.id.RechargeButtonPG);
		assertEquals(PG, next(a).getAction());
		// the Recharge screen's gateway button orders even when the wallet covers the amount
		loggedIn(1000);
		Recharge r = openRecharge();
		View f = r.getWindow().getDecorView();
		fill(f, R.id.Operators, 2, R.id.MobileNumber, "9877777777", R.id.RechargeAmount, "50");
		press(f, R.id.RechargeButtonPG);
		assertEquals(PG, next(r).getAction());
		assertEquals("1000.0", prefs().getString("balance", null));
		// the DTH tab, used again after paying the whole balance, orders
		a = openAll();
		View d = tab(a, "DTH", Dth.class);
		// An amount equal to the whole balance is paid from the wallet, leaving "0.00", so the
		// next 10 must be ordered.
		fill(d, R.id.dth_Operators, 1, R.id.MobileNumber, "9877777777", R.id.subscriberNumber, "77", R.id.RechargeAmount, "1000");
		press(d, R.id.RechargeButtonPG);
		assertEquals("0.00", prefs().getString("balance", null));
		fill(d, R.id.dth_Operators, 1, R.id.RechargeAmount, "10");
		press(d, R.id.RechargeButtonPG);
		assertEquals(PG, next(a).getAction());
	}

	@Test
	public void fetchedLimitHolds() {
		// The earlier value is kept so the finally block can put it back.
		String before = System.getProperty("standin.limit");
		String over = "Please enter the amount not greater than:500!!";
		try {
			loggedIn(1000);
			// The property is set before openAll, and the DTH and Datacard tabs then refuse 600
			// with a 500 limit even though the wallet holds 1000.
			System.setProperty("standin.limit", "500");
			AllRecharge a = openAll();
			View d = tab(a, "DTH", Dth.class);
			fill(d, R.id.dth_Operators, 1, R.id.MobileNumber, "9899999999", R.id.subscriberNumber, "77", R.id.RechargeAmount, "600");
			press(d, R.id.RechargeButtonPG);
			assertEquals(over, alert());
			View c = tab(a, "Datacard", Datacard.class);
			fill(c, R.id.datacard_Operators, 1, R.id.datacard_MobileNumber, "9899999999", R.id.datacard_RechargeAmount, "600");
			press(c, R.id.RechargeButtonPG);
			assertEquals(over, alert());
			assertNull(next(a));
			// Refused presses leave the stored balance as it was.
			assertEquals("1000.0", prefs().getString("balance", null));
			// a limit above 2500 lets the Recharge screen order more
			System.setProperty("standin.limit", "3000");
			Recharge r = openRecharge();
			View f = r.getWindow().getDecorView();
			fill(f, R.id.Operators, 2, R.id.MobileNumber, "9899999999", R.id.RechargeAmount, "2600");
			press(f, R.id.RechargeButtonPG);
			// With a limit of 3000, 2600 passes on the Recharge screen despite its 2500 default.
			assertEquals("2600", next(r).getStringExtra("AMOUNT"));
		} finally {
			restoreProperty("standin.limit", before);
		}
	}

	@Test
	public void thirdGatewayOrderOfTheDayIsRefused() {
		String invalid = "Only two transaction are aloowed in a day!!";
		// An empty wallet sends every press to the order path, so each accepted press is a gateway
		// order.
		String[] user = loggedIn(0);
		AllRecharge a = openAll();
		View m = tab(a, "Mobile", Mobile.class);
		fill(m, R.id.Operators, 2, R.id.MobileNumber, "9833333333", R.id.RechargeAmount, "50");
		// Two orders of 50 are accepted and the third press is refused.
		for (int i = 0; i < 2; i++) {
			press(m, R.id.RechargeButtonPG);
			assertEquals(GetCouponCategory.class.getName(), next(a).getComponent().getClassName());
		}
		press(m, R.id.RechargeButtonPG);
		assertEquals(invalid, alert());
		// After two orders from the Mobile tab, the DTH tab, the Datacard tab and the Recharge
		// screen refuse as well, so the count applies across screens.
		View d = tab(a, "DTH", Dth.class);
		fill(d, R.id.dth_Operators, 1, R.id.MobileNumber, "9833333333", R.id.subscriberNumber, "77", R.id.RechargeAmount, "50");
		press(d, R.id.RechargeButtonPG);
		assertEquals(invalid, alert());
		View c = tab(a, "Datacard", Datacard.class);
		fill(c, R.id.datacard_Operators, 1, R.id.datacard_MobileNumber, "9833333333", R.id.datacard_RechargeAmount, "50");
		press(c, R.id.RechargeButtonPG);
		assertEquals(invalid, alert());
		assertNull(next(a));
		Recharge r = openRecharge();
		View f = r.getWindow().getDecorView();
		fill(f, R.id.Operators, 2, R.id.MobileNumber, "9833333333", R.id.RechargeAmount, "50");
		press(f, R.id.RechargeButtonPG);
		assertEquals(invalid, alert());
		assertNull(next(r));
		// Only the two accepted orders reach the report.
		assertEquals(2, recharges(user).size());
	}

	@Test
	public void refusalsAndLoginAreShown() {
		String[] user = loggedIn(0);
		// a stored balance the wallet does not hold: the wallet path is taken and refused
		prefs().edit().putString("balance", "500.0").commit();
		View m = tab(openAll(), "Mobile", Mobile.class);
		fill(m, R.id.Operators, 2, R.id.MobileNumber, "9844444444", R.id.RechargeAmount, "100");
		press(m, R.id.RechargeButtonPG);
		assertEquals("Insufficient Balance", alert());
		assertEquals("500.0", prefs().getString("balance", null));
		Recharge r = openRecharge();
		View f = r.getWindow().getDecorView();
		fill(f, R.id.Operators, 2, R.id.MobileNumber, "9844444444", R.id.RechargeAmount, "100");
		press(f, R.id.RechargeButtonWallet);
		assertEquals("Insufficient Balance", alert());
		// The wrong stored password is refused by the wallet call. recharges(user) still uses
		// user[1], and its first row shows that nothing was recorded.
		prefs().edit().putString("password", "wrong").commit();
		press(f, R.id.RechargeButtonWallet);
		assertEquals("Invalid Username or Password", alert());
		assertTrue(recharges(user).get(0).startsWith("No Record Found"));
		// With loginstatus false, the tab view m opened earlier and both Recharge buttons all stop
		// at the login alert.
		prefs().edit().putBoolean("loginstatus", false).commit();
		press(m, R.id.RechargeButtonPG);
		assertEquals("Please Login First", alert());
		press(f, R.id.RechargeButtonPG);
		assertEquals("Please Login First", alert());
		press(f, R.id.RechargeButtonWallet);
		assertEquals("Please Login First", alert());
	}

	@Test
	public void gatewayCodeOfTheOrderPicksTheScreen() {
		String before = System.getProperty("standin.pg");
		try {
			loggedIn(0);
			AllRecharge a = openAll();
			View d = tab(a, "DTH", Dth.class);
			fill(d, R.id.dth_Operators, 1, R.id.MobileNumber, "9888888888", R.id.subscriberNumber, "77", R.id.RechargeAmount, "50");
			// standin.pg is set after the tab opens but before the press, and "PU" leads to the
			// PayU screen's action.
			System.setProperty("standin.pg", "PU");
			press(d, R.id.RechargeButtonPG);
			// Each gateway code selects its own action: "PU" gives PGActivityPayU here and "EMV"
			// gives PGActivityEVM below.
			assertEquals("com.jalnotor.pay4india.PGActivityPayU", next(a).getAction());
			View c = tab(a, "Datacard", Datacard.class);
			fill(c, R.id.datacard_Operators, 1, R.id.datacard_MobileNumber, "9888888888", R.id.datacard_RechargeAmount, "50");
			System.setProperty("standin.pg", "EMV");
			press(c, R.id.RechargeButtonPG);
			assertEquals("com.jalnotor.pay4india.PGActivityEVM", next(a).getAction());
			// Two orders were already made in this test, and thirdGatewayOrderOfTheDayIsRefused
			// shows a third order for the same user being refused; this test expects the Mobile
			// order after this call to go through.
			loggedIn(0);
			View m = tab(a, "Mobile", Mobile.class);
			fill(m, R.id.Operators, 2, R.id.MobileNumber, "9888888888", R.id.RechargeAmount, "50");
			press(m, R.id.RechargeButtonPG);
			// The Mobile tab passes the code on as the PG extra of its GetCouponCategory intent
			// instead of choosing an action.
			assertEquals("EMV", next(a).getStringExtra("PG"));
			// a code none of the screens knows opens nothing
			System.setProperty("standin.pg", "ZZ");
			Recharge r = openRecharge();
			View f = r.getWindow().getDecorView();
			fill(f, R.id.Operators, 2, R.id.MobileNumber, "9888888888", R.id.RechargeAmount, "50");
			press(f, R.id.RechargeButtonPG);
			assertNull(next(r));
			// Unlike a known code, an unknown one leaves the Recharge screen open.
			assertFalse(r.isFinishing());
		} finally {
			restoreProperty("standin.pg", before);
		}
	}
}
