/*
 * Robolectric tests of the account side of the app, run against the service that AppTest prepares.
 * Each test starts from a fresh user made by loggedIn, opens screens by class or by action, and
 * follows navigation by taking the next intent a screen started and resolving it to an activity.
 * The assertions check the stored preferences, the form errors, the alerts and toasts, and the
 * list rows. Several tests also call the business-logic classes directly, either to prepare data
 * such as top-ups and recharges or to confirm what the service kept.
 */
package com.jalnotor.pay4india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jalnotor.pay4indiaBussinessLogic.AfterGetResponseFromPG;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_LoginStatus;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_Recharge;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_UpdateProfile;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_orderid_for_addmoney;
import com.jalnotor.pay4indiaBussinessLogic.UpdateBalance;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** Login, logout, the account screens, the balance service, the "nav" list, the header and the report rows. */
public class AccountJobsTest extends AppTest {
	/**
	 * The trailing dot lets PKG + "MyprofileActivity" equal the action the app builds from
	 * PackageConstants.packagename.
	 */
	static final String PKG = "com.jalnotor.pay4india.";

	/** The screen an intent opens: its class, or the activity its action resolves to. */
	static String screen(Intent i) {
		// Explicit intents carry a component; action-only intents are resolved through the package
		// manager's intent filters. For example, the action
		// "com.jalnotor.pay4india.MyprofileActivity" yields MyprofileActivity's class name.
		return i.getComponent() != null ? i.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0).activityInfo.name;
	}

	@SuppressWarnings("unchecked")
	static Activity follow(Intent i) throws Exception {
		// The resolved activity is opened with the same intent, so any extras reach it; the cast
		// is unchecked because forName returns Class<?>.
		return open((Class<Activity>) Class.forName(screen(i)), i);
	}

	/** MyprofileActivity opened by its action, one entry clicked, and the screen it starts opened. */
	static Activity fromProfile(int entry) throws Exception {
		// Opened by its action, as UnderDev and the report screens open it.
		Activity profile = open(MyprofileActivity.class, new Intent(PKG + "MyprofileActivity"));
		click(profile.findViewById(entry));
		return follow(next(profile));
	}

	static MainActivity main() {
		return open(MainActivity.class, new Intent(PKG + "MainActivity"));
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Searches the whole window through the decor view.
	 */
	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	/**
	 * Null when the field carries no error, that is, when it passed the screen's validation.
	 */
	static String error(Activity a, int id) {
		CharSequence e = ((TextView) a.findViewById(id)).getError();
		return e == null ? null : e.toString();
	}

	static ListView report(Activity a) {
		return (ListView) a.findViewById(R.id.report);
	}

	/**
	 * Builds each row fresh with no convertView, so no recycled text can leak between rows and no
	 * layout pass is needed.
	 */
	static View row(ListView list, int i) {
		return list.getAdapter().getView(i, null, list);
	}

	/**
	 * Slash-separated, unlike AlertDialogManager.currdate, because the report's date field uses
	 * this form for today's top-up.
	 */
	static String today() {
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	@Test
	public void loginFillsPreferencesAndMainShowsHeaderAndList() throws Exception {
		// Index 0 holds the mobile number used as username, 1 the password and 2 the email.
		String[] u = loggedIn(150);
		Bussiness_Logic_UpdateProfile.UpdateProfileStatus(u[2], "Asha Rao", u[1]);
		// Cleared so MainActivity finds no login and starts the Login screen, which the next line
		// follows.
		prefs().edit().clear().commit();
		Activity login = follow(next(main()));
		type(login, R.id.username, u[0]);
		// A wrong password brings the service's refusal as an alert and leaves loginstatus false.
		type(login, R.id.password, "wrong" + u[1]);
		click(login.findViewById(R.id.login));
		assertEquals("Invalid Username or Password", alert());
		assertEquals(false, prefs().getBoolean("loginstatus", false));
		type(login, R.id.password, u[1]);
		click(login.findViewById(R.id.login));
		assertTrue(prefs().getBoolean("loginstatus", false));
		assertEquals(u[0], prefs().getString("username", null));
		assertEquals(u[1], prefs().getString("password", null));
		assertEquals(u[2], prefs().getString("EMAIL", null));
		assertEquals(u[0], prefs().getString("MOBILE_NO", null));
		// The balance comes from the service with two decimals ("150.00"), unlike loggedIn's
		// "150.0".
		assertEquals("150.00", prefs().getString("balance", null));
		assertTrue(prefs().getString("CUST_ID", "").matches("\\d+"));
		Activity home = follow(next(login));
		assertEquals(MainActivity.class, home.getClass());
		View header = home.getFragmentManager().findFragmentById(R.id.header).getView();
		assertEquals("Asha Rao", text(header, R.id.name));
		// The header prints the balance as a number, so the stored "150.00" appears as 150.0.
		assertEquals("Your Current P4I Credit is Rs. 150.0", text(header, R.id.rs));
		ImageView round = (ImageView) header.findViewById(R.id.imageView_round);
		assertEquals(R.drawable.user, shadowOf(round.getDrawable()).getCreatedFromResId());
		ListView list = (ListView) home.findViewById(R.id.list);
		String[] names = {"Recharge", "Pay Bills", "My Account", "Contact Us", "Logout"};
		int[] icons = {R.drawable.netbank, R.drawable.rae, R.drawable.aboutus, R.drawable.contactus, R.drawable.logout};
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			View row = row(list, i);
			assertEquals(names[i], text(row, R.id.name));
			assertEquals(icons[i], shadowOf(((ImageView) row.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
		}
		// Opening the main screen also starts the UpdateBalance service.
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UpdateBalance.class.getName(), service.getComponent().getClassName());
	}

	@Test
	public void logoutFromProfileMenuAndFromMainList() {
		loggedIn(0);
		Activity profile = open(MyprofileActivity.class, new Intent(PKG + "MyprofileActivity"));
		// The menu logout clears loginstatus, starts Login and finishes the profile screen.
		shadowOf(profile).clickMenuItem(R.id.log);
		assertEquals(false, prefs().getBoolean("loginstatus", true));
		assertEquals(Login.class.getName(), screen(next(profile)));
		assertTrue(profile.isFinishing());
		// Set again so each MainActivity in the loop shows the list instead of redirecting to
		// Login.
		prefs().edit().putBoolean("loginstatus", true).commit();
		// the main list: each entry opens its screen, the last logs out
		String[] screens = {AllRecharge.class.getName(), All.class.getName(), MyprofileActivity.class.getName(),
				Contactus.class.getName(), Login.class.getName()};
		// Entries 0 to 3 leave the user logged in and only the last one, Logout, clears
		// loginstatus; the check i < 4 encodes this.
		for (int i = 0; i < 5; i++) {
			MainActivity home = main();
			ListView list = (ListView) home.findViewById(R.id.list);
			list.performItemClick(row(list, i), i, i);
			assertEquals(screens[i], screen(next(home)));
			assertEquals(i < 4, prefs().getBoolean("loginstatus", false));
		}
	}

	@Test
	public void myAccountEntriesOpenTheirScreens() throws Exception {
		loggedIn(0);
		// Entries and screens are paired by index; the changepassword entry leads to UnderDev, not
		// to ChangePasswordActivity.
		int[] entries = {R.id.addmoney, R.id.wallethistory, R.id.rechargehistory, R.id.changepassword, R.id.complaint, R.id.promobalance};
		Class<?>[] screens = {Addmoney.class, WalletReportActivity.class, RechargeReportActivity.class, UnderDev.class,
				ComplaintActivity.class, BalanceDetail.class};
		for (int i = 0; i < entries.length; i++) {
			assertEquals(screens[i], fromProfile(entries[i]).getClass());
		}
	}

	@Test
	public void walletHistoryListsTopUpsOrTheServiceMessage() throws Exception {
		String[] u = loggedIn(150);
		// orderid returns comma-separated text whose first field is the order id; CompleteOrder
		// then records that order as a paid top-up of 75.
		String order = Bussiness_Logic_orderid_for_addmoney.orderid(u[0], u[1], "75").split(",")[0];
		AfterGetResponseFromPG.CompleteOrder("0", "T75" + order, order, "75", "NB");
		// This recharge spends from the wallet but is not listed here, so the report holds two
		// rows: the 150 from loggedIn and then the 75.
		Bussiness_Logic_Recharge.RechargeStatus(u[0], u[1], "9876543210", "AT", "20", "");
		ListView list = report(fromProfile(R.id.wallethistory));
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Amount: Rs. 150.00", text(row(list, 0), R.id.row_amount));
		View top = row(list, 1);
		assertEquals("Order Id: " + order, text(top, R.id.row_orderid));
		assertEquals("Amount: Rs. 75.00", text(top, R.id.row_amount));
		assertEquals("Date: " + today(), text(top, R.id.row_date));
		assertTrue(text(top, R.id.row_time).matches("Time: \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("Status: SUCCESS", text(top, R.id.row_status));
		assertEquals(View.GONE, top.findViewById(R.id.row_number).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.row_servicename).getVisibility());
		// A user without top-ups gets a single row carrying the service's message in the order id
		// field, and no toast.
		loggedIn(0);
		list = report(fromProfile(R.id.wallethistory));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Order Id: No Record Found", text(row(list, 0), R.id.row_orderid));
	}

	@Test
	public void rechargeHistoryListsTheRecharges() throws Exception {
		String[] u = loggedIn(200);
		// Both recharges are listed in the order they were made, with amounts in two decimals, so
		// "50" becomes "50.00".
		Bussiness_Logic_Recharge.RechargeStatus(u[0], u[1], "9876543210", "AT", "50", "");
		Bussiness_Logic_Recharge.RechargeStatus(u[0], u[1], "9123456789", "VF", "30", "");
		ListView list = report(fromProfile(R.id.rechargehistory));
		assertEquals(2, list.getAdapter().getCount());
		String[][] want = {{"9876543210", "AT", "50.00"}, {"9123456789", "VF", "30.00"}};
		for (int i = 0; i < 2; i++) {
			View r = row(list, i);
			assertTrue(text(r, R.id.row_orderid).matches("Order Id: \\d+"));
			assertEquals("Number: " + want[i][0], text(r, R.id.row_number));
			assertEquals("Service: " + want[i][1], text(r, R.id.row_servicename));
			assertEquals("Amount: Rs. " + want[i][2], text(r, R.id.row_amount));
			assertEquals("Status: SUCCESS", text(r, R.id.row_status));
		}
	}

	@Test
	public void complaintStoredAndItsReplyShown() throws Exception {
		loggedIn(0);
		Activity c = fromProfile(R.id.complaint);
		type(c, R.id.order, "500001");
		type(c, R.id.message, "Recharge not received");
		// Without a subject, the field shows an error and no alert appears, so the service is not
		// called.
		click(c.findViewById(R.id.submit));
		assertEquals("Please Enter The Subject", error(c, R.id.subject));
		assertNull(alert());
		type(c, R.id.subject, "Recharge pending");
		click(c.findViewById(R.id.submit));
		assertTrue(alert(), alert().matches("Your complaint has been registered. Ticket number: \\d+"));
	}

	@Test
	public void changedPasswordWorksForTheNextLogin() throws Exception {
		String[] u = loggedIn(0);
		// Opened by class; its pass button starts ChangePasswordActivity.
		Activity edit = open(EditProfile.class);
		click(edit.findViewById(R.id.pass));
		Activity cp = follow(next(edit));
		assertEquals(ChangePasswordActivity.class, cp.getClass());
		// The service refuses a wrong old password, and the stored password stays as it was.
		type(cp, R.id.oldpassword, "not" + u[1]);
		type(cp, R.id.newpassword, "fresh" + u[1]);
		type(cp, R.id.confirmpassword, "fresh" + u[1]);
		click(cp.findViewById(R.id.change));
		assertEquals("Invalid Password", alert());
		assertEquals(u[1], prefs().getString("password", null));
		// Only the old password is retyped; the new and confirm fields keep "fresh" + password
		// from the first attempt.
		type(cp, R.id.oldpassword, u[1]);
		click(cp.findViewById(R.id.change));
		assertEquals("UPDATED", alert());
		assertEquals("fresh" + u[1], prefs().getString("password", null));
		assertEquals(u[2], Bussiness_Logic_LoginStatus.LoginStatus(u[0], "fresh" + u[1], "d").get(0).get("email"));
		// The old password no longer logs in; the refusal arrives in the rid field.
		assertEquals("Invalid Username or Password", Bussiness_Logic_LoginStatus.LoginStatus(u[0], u[1], "d").get(0).get("rid"));
	}

	@Test
	public void balanceDetailShowsThreeBalancesAndTheirSum() throws Exception {
		loggedIn(0);
		// The screen sums the three balances: 100.0 + 20.5 + 5.0 = 125.5.
		prefs().edit().putString("balance", "100.0").putString("ref_balance", "20.5").putString("down_balance", "5.0").commit();
		Activity b = fromProfile(R.id.promobalance);
		assertEquals("Wallet Balance: Rs. 100.0", text(b, R.id.balance));
		assertEquals("Referral Balance: Rs. 20.5", text(b, R.id.ref_balance));
		assertEquals("Downline Balance: Rs. 5.0", text(b, R.id.down_balance));
		assertEquals("Total: Rs. 125.5", text(b, R.id.total));
	}

	@Test
	public void underDevSaysSoAndBackReturnsToMyAccount() throws Exception {
		loggedIn(0);
		Activity d = fromProfile(R.id.changepassword);
		// The first child of the content frame is the underdev layout's root, read here as a
		// TextView.
		View content = ((ViewGroup) d.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("This screen is under development.", ((TextView) content).getText().toString());
		d.onBackPressed();
		assertEquals(MyprofileActivity.class.getName(), screen(next(d)));
	}

	@Test
	public void editProfileStoresAndUpdatesWithThePassword() throws Exception {
		String[] u = loggedIn(0);
		MainActivity home = main();
		shadowOf(home).clickMenuItem(R.id.editprofile);
		Activity e = follow(next(home));
		// The form starts filled from the stored EMAIL and MOBILE_NO.
		assertEquals(u[2], text(e, R.id.email));
		assertEquals(u[0], text(e, R.id.pn));
		type(e, R.id.username, "");
		click(e.findViewById(R.id.save));
		assertEquals("Please Enter The UserName", error(e, R.id.username));
		// An empty name stops the save before the password popup opens.
		assertNull(ShadowDialog.getLatestDialog());
		type(e, R.id.username, "Ravi Kumar");
		type(e, R.id.pn, "9000000001");
		click(e.findViewById(R.id.save));
		Dialog popup = ShadowDialog.getLatestDialog();
		// An empty password in the popup gives a toast and no service call.
		click(popup.findViewById(R.id.btn_otp));
		assertEquals("Please enter password", ShadowToast.getTextOfLatestToast());
		type(popup, u[1]);
		click(popup.findViewById(R.id.btn_otp));
		assertEquals("UPDATED", alert());
		assertEquals("Ravi Kumar", prefs().getString("name", null));
		// The email was not edited, so it keeps its value; only the name and mobile change.
		assertEquals(u[2], prefs().getString("EMAIL", null));
		assertEquals("9000000001", prefs().getString("MOBILE_NO", null));
		assertEquals("Ravi Kumar", Bussiness_Logic_LoginStatus.LoginStatus(u[0], u[1], "d").get(0).get("name"));
	}

	static void type(Dialog popup, String password) {
		((TextView) popup.findViewById(R.id.pswd)).setText(password);
	}

	@Test
	public void updateBalanceStoresTheWalletBalance() {
		String[] u = loggedIn(150);
		Bussiness_Logic_Recharge.RechargeStatus(u[0], u[1], "9876543210", "AT", "40", "");
		// Flags 0 and start id 1; idle then runs the results posted to the main looper before the
		// balance is read.
		Robolectric.buildService(UpdateBalance.class).create().startCommand(0, 1);
		idle();
		// 150 minus the recharge of 40 leaves "110.00".
		assertEquals("110.00", prefs().getString("balance", null));
		// a service that cannot be reached leaves the stored balance as it was
		String endpoint = System.getProperty("soap.endpoint");
		// Nothing listens on port 1 of the loopback address, so the connection is refused quickly.
		System.setProperty("soap.endpoint", "http://127.0.0.1:1");
		try {
			Robolectric.buildService(UpdateBalance.class).create().startCommand(0, 1);
			idle();
		} finally {
			System.setProperty("soap.endpoint", endpoint);
		}
		assertEquals("110.00", prefs().getString("balance", null));
	}

	@Test
	public void headerShowsUserForAnEmptyNameAndSumsTheThreeBalances() {
		loggedIn(0);
		// "anyType{}" is the name the service holds for a user who never set one, as the refusals
		// test reads back.
		prefs().edit().putString("name", "anyType{}").putString("balance", "100.0").putString("ref_balance", "20.5")
				.putString("down_balance", "5.0").commit();
		View header = main().getFragmentManager().findFragmentById(R.id.header).getView();
		assertEquals("User", text(header, R.id.name));
		assertEquals("Your Current P4I Credit is Rs. 125.5", text(header, R.id.rs));
	}

	@Test
	public void refusalsOfTheServiceAndOfTheForms() throws Exception {
		String[] u = loggedIn(0);
		// a stale stored password: the reports list the service's error, the complaint shows its refusal
		prefs().edit().putString("password", "stale").commit();
		assertEquals("Order Id: Invalid Username or Password", text(row(report(fromProfile(R.id.wallethistory)), 0), R.id.row_orderid));
		assertEquals("Number: Invalid Username or Password", text(row(report(fromProfile(R.id.rechargehistory)), 0), R.id.row_number));
		Activity c = fromProfile(R.id.complaint);
		type(c, R.id.order, "1");
		type(c, R.id.subject, "s");
		type(c, R.id.message, "m");
		click(c.findViewById(R.id.submit));
		assertEquals("Invalid Password", alert());
		// change password: an empty or unconfirmed new one never reaches the service
		Activity cp = open(ChangePasswordActivity.class, new Intent(PKG + "ChangePasswordActivity"));
		// Only the old password is filled, so the empty new password is caught by the form.
		type(cp, R.id.oldpassword, u[1]);
		click(cp.findViewById(R.id.change));
		assertEquals("Please Enter The New Password", error(cp, R.id.newpassword));
		type(cp, R.id.newpassword, "abc");
		type(cp, R.id.confirmpassword, "abd");
		click(cp.findViewById(R.id.change));
		assertEquals("Passwords Do Not Match", error(cp, R.id.confirmpassword));
		// The account's email is still served for the original password, showing that neither
		// invalid attempt reached the service.
		assertEquals(u[2], Bussiness_Logic_LoginStatus.LoginStatus(u[0], u[1], "d").get(0).get("email"));
		// edit profile: a wrong password in the popup is refused, the service keeps its name
		Activity e = open(EditProfile.class);
		type(e, R.id.username, "Other Name");
		type(e, R.id.email, "other@mail.example");
		type(e, R.id.pn, "9000000002");
		click(e.findViewById(R.id.save));
		Dialog popup = ShadowDialog.getLatestDialog();
		// The popup takes its own typed password rather than the stored one, so "wrong" is
		// refused.
		type(popup, "wrong");
		click(popup.findViewById(R.id.btn_otp));
		assertEquals("Invalid Password", alert());
		assertEquals("anyType{}", Bussiness_Logic_LoginStatus.LoginStatus(u[0], u[1], "d").get(0).get("name"));
		// and the stored profile keeps what it had
		assertEquals("Tester", prefs().getString("name", null));
		assertEquals(u[2], prefs().getString("EMAIL", null));
		assertEquals(u[0], prefs().getString("MOBILE_NO", null));
	}
}
