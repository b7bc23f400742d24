/*
 * Checks that screens reached from MainActivity load their HTML from the app's assets. fromMain
 * opens MainActivity, clicks a menu item (or, given zero or less, the fourth list entry) and
 * returns the intent MainActivity then started. Each test opens the target screen with that intent
 * and reads the WebView's last loaded URL through its shadow. The bus pages also carry the
 * customer id as user_id.
 */
package com.jalnotor.pay4india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.jalnotor.pay4india.bus.Bus_loadurl;
import com.jalnotor.pay4india.bus.Bus_main;

import org.junit.Test;

/** The pages the app loads from its assets, opened from MainActivity. */
public class WebPagesTest extends AppTest {
	static Intent fromMain(int menuItem) {
		MainActivity main = open(MainActivity.class);
		// A positive value is a menu item id; otherwise list position 3, the fourth entry, is
		// clicked, which leads to Contactus.
		if (menuItem > 0) {
			shadowOf(main).clickMenuItem(menuItem);
		} else {
			shadowOf((ListView) main.findViewById(R.id.list)).performItemClick(3);
		}
		return next(main);
	}

	static String loaded(Activity a, int webView) {
		return shadowOf((WebView) a.findViewById(webView)).getLastLoadedUrl();
	}

	@Test
	public void contactUsLoadsItsPage() {
		loggedIn(0);
		Contactus screen = open(Contactus.class, fromMain(0));
		assertEquals("file:///android_asset/contactus.html", loaded(screen, R.id.contactus));
	}

	@Test
	public void busBookingLoadsSearchAndMapsTheBookingLink() {
		loggedIn(0);
		String user = prefs().getString("CUST_ID", "");
		Bus_main screen = open(Bus_main.class, fromMain(R.id.bus));
		assertEquals("file:///android_asset/bus/index.html?user_id=" + user, loaded(screen, R.id.asc));
		WebView web = (WebView) screen.findViewById(R.id.asc);
		// Both file-URL cross-access settings must be off; either one being on fails the test.
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs() || web.getSettings().getAllowFileAccessFromFileURLs());
		// the asset page stands in for the remote one, which is not loaded
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://www.rechargeportal.example/travel/bus_booking.html?from=Pune&to=Goa&date=2027-01-05&user_id=" + user));
		// Returning true means the WebView does not load the http link itself; the test expects
		// the client to load the asset booking page with the same query instead.
		assertEquals("file:///android_asset/bus/bus_booking.html?from=Pune&to=Goa&date=2027-01-05&user_id=" + user,
				loaded(screen, R.id.asc));
	}

	@Test
	public void bookingHistoryLoadsTheUsersBookedJourneys() {
		loggedIn(0);
		Bus_loadurl screen = open(Bus_loadurl.class, fromMain(R.id.bookinghistory));
		assertEquals("file:///android_asset/bus/booking_history.html?status=booked&user_id=" + prefs().getString("CUST_ID", ""),
				loaded(screen, R.id.asc));
	}
}
