/*
 * Calls business-logic classes directly against RechargeService, started once for the class, to
 * cover registration, forgot password, OTP, the notice, referrals and an unreachable endpoint.
 * Results come back as strings or as lists of HashMap rows, and the tests read fields such as rid,
 * id, email and balance from them. The counter n keeps mobile numbers, emails and passwords
 * distinct between tests and runs. smsTo is read as the text the service sent to a number.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.RechargeService;

/** The service calls no screen makes, each through its business-logic class against the stand-in service. */
@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {
	/**
	 * The seed is taken modulo 1000000, so many increments still fit the eight digits of mobile():
	 * n = 123456 gives "9700123457" on the next call.
	 */
	static int n = (int) (System.nanoTime() % 1000000);

	@BeforeClass
	public static void startService() {
		RechargeService.startOnce();
	}

	static String mobile() {
		// The pre-increment gives each call a new number, and register's password "pw" + n then
		// uses that latest n.
		return "97" + String.format("%08d", ++n);
	}

	static HashMap<String, String> register(String email, String mobile) {
		// Only the first row is returned, so an empty list would throw;
		// unreachableServiceGivesAnErrorRow shows that a failed call gives an "Error" row instead.
		return Bussiness_Logic_Registration.RegistrationStatus(email, "pw" + n, mobile).get(0);
	}

	@Test
	public void registrationMakesAUserOnceForAMobile() {
		String mobile = mobile();
		HashMap<String, String> row = register("r" + n + "@mail.example", mobile);
		assertEquals("success", row.get("rid"));
		assertTrue(row.get("id").matches("\\d+"));
		// A second email with the same mobile is refused by rid, so the mobile number decides
		// uniqueness.
		assertEquals("Mobile Number already registered", register("other" + n + "@mail.example", mobile).get("rid"));
	}

	@Test
	public void forgotPasswordSendsANewOneThatLogsIn() {
		String mobile = mobile(), email = "f" + n + "@mail.example";
		register(email, mobile);
		assertEquals("Mobile Number and Email Id do not match any account", Bussiness_Logic_ForgotPassword.Forgotpass("x" + email, mobile));
		assertTrue(Bussiness_Logic_ForgotPassword.Forgotpass(email, mobile).contains("sent"));
		// The new password is what remains after removing the fixed prefix, and logging in with it
		// returns the registered email.
		String password = RechargeService.smsTo(mobile).replace("Your new password is ", "");
		assertEquals(email, Bussiness_Logic_LoginStatus.LoginStatus(mobile, password, "device").get(0).get("email"));
	}

	@Test
	public void getOtpSendsACode() {
		String mobile = mobile();
		assertEquals("OTP has been sent to " + mobile, Business_logic_getOTP.getOTP(mobile));
		assertTrue(RechargeService.smsTo(mobile).matches("Your OTP is \\d{6}"));
		// A two-digit number is refused rather than sent a code.
		assertEquals("Invalid Mobile Number", Business_logic_getOTP.getOTP("12"));
	}

	@Test
	public void notificationIsTheNoticeForAndroid() {
		assertEquals("Gas and insurance bills can now be paid from the wallet.", Business_logic_showNotification.showNotification());
	}

	@Test
	public void myreferListsTheUsersReferred() {
		// stubs/standin-data.txt: 9811100001 brought 9811100002 and 9811100003
		String rid = register("ref1@mail.example", "9811100001").get("id");
		String referred = register("ref2@mail.example", "9811100002").get("id");
		String third = register("ref3@mail.example", "9811100003").get("id");
		// The three registrations use fixed numbers that the data file links. The rows come back
		// in the order the two referred users appear, and a user who referred nobody gets a single
		// "No Record Found" row.
		List<HashMap<String, String>> rows = Business_logic_Myrefer.Myrefer("127.0.0.1", "imei", rid);
		assertEquals(2, rows.size());
		assertEquals(referred + " 9811100002", rows.get(0).get("rid") + " " + rows.get(0).get("mobileno"));
		assertEquals(third + " 9811100003", rows.get(1).get("rid") + " " + rows.get(1).get("mobileno"));
		assertEquals("No Record Found", Business_logic_Myrefer.Myrefer("127.0.0.1", "imei", referred).get(0).get("rid"));
	}

	/** A service that cannot be reached gives an "Error" row, not an empty list. */
	@Test
	public void unreachableServiceGivesAnErrorRow() {
		String endpoint = System.getProperty("soap.endpoint");
		// Nothing listens on port 1 of the local host, so each call fails to connect and the test
		// expects the "Error" row.
		System.setProperty("soap.endpoint", "http://127.0.0.1:1");
		try {
			assertEquals("Error", Bussiness_Logic_LoginStatus.LoginStatus("9700000000", "pw", "device").get(0).get("rid"));
			assertEquals("Error", Bussiness_Logic_UpdateBalance.updatebalance("9700000000", "pw").get(0).get("balance"));
			assertEquals("Error", Bussiness_Logic_Registration.RegistrationStatus("e@mail.example", "pw", "9700000000").get(0).get("rid"));
		} finally {
			// Putting the endpoint back keeps the other tests pointed at the running service.
			System.setProperty("soap.endpoint", endpoint);
		}
	}
}
