/*
 * Base class that the app's Robolectric tests extend. It calls RechargeService.startOnce before
 * each test class and makes AsyncTask background work run inline before each test. It also creates
 * uniquely numbered users through the registration and top-up services and stores each one's login
 * in the shared preferences. Helpers open screens, type into fields, click and read alerts, and
 * most of them call idle so that results posted to the main looper are delivered before a test
 * asserts.
 */
package com.jalnotor.pay4india;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.jalnotor.pay4indiaBussinessLogic.AfterGetResponseFromPG;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_Registration;
import com.jalnotor.pay4indiaBussinessLogic.Bussiness_Logic_orderid_for_addmoney;
import com.jalnotor.pay4indiaUtils.Net_Recharge_Constants;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import standin.RechargeService;

/** Shared helper of the app's tests: the stand-in service, users, screens and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * Seeds the user counter from the clock, so runs tend to produce unique numbers; loggedIn
	 * increments it before each use.
	 */
	static int users = (int) (System.nanoTime() % 1000000);

	@BeforeClass
	public static void startService() {
		RechargeService.startOnce();
	}

	@Before
	public void runTasksInline() {
		// AsyncTasks run their background work at once; onPostExecute waits for idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences(Net_Recharge_Constants.project_pref, Context.MODE_PRIVATE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a new user, tops the wallet up through the service and stores the login as Login does. */
	static String[] loggedIn(int wallet) {
		String mobile = "9" + String.format("%09d", ++users);
		String[] user = {mobile, "secret" + users, "u" + users + "@mail.example"};
		String rid = Bussiness_Logic_Registration.RegistrationStatus(user[2], user[1], mobile).get(0).get("id");
		if (wallet > 0) {
			// The wallet is filled through an order and a completed payment; the "T" + counter
			// value serves as the transaction id.
			String order = Bussiness_Logic_orderid_for_addmoney.orderid(mobile, user[1], "" + wallet).split(",")[0];
			AfterGetResponseFromPG.CompleteOrder("0", "T" + users, order, "" + wallet, "NB");
		}
		// Stores the keys that the login flow stores, but with balance as wallet + ".0", for
		// example "150.0", and the fixed name "Tester".
		prefs().edit().putString("username", mobile).putString("password", user[1]).putBoolean("loginstatus", true)
				.putString("balance", wallet + ".0").putString("name", "Tester").putString("CUST_ID", rid)
				.putString("EMAIL", user[2]).putString("MOBILE_NO", mobile).commit();
		return user;
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		// setup takes the activity through creation to resume; idle then delivers onPostExecute of
		// any task started during that.
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}

	static <T extends Activity> T open(Class<T> screen) {
		return open(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(View v) {
		// idle follows the click so that any task it started has finished before the caller
		// asserts.
		v.performClick();
		idle();
	}

	/** The message of the latest alert shown. */
	static String alert() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Null when no alert has been shown.
		return d == null ? null : shadowOf(d).getMessage().toString();
	}

	/** Puts a system property back as it was (null: not set). */
	static void restoreProperty(String key, String value) {
		if (value == null) {
			System.clearProperty(key);
		} else {
			System.setProperty(key, value);
		}
	}

	static Intent next(Activity a) {
		// Each call takes the next intent from Robolectric's record of started activities, so
		// repeated calls return later ones; it returns null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}
}
