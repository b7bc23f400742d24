/*
 * Runs the bus booking HTML assets in an HtmlUnit browser, answering every request with the file
 * of the same name from src/main/assets/bus. The test fills the search form, submits it, books on
 * the page that loads and follows the link to the history, checking each page's text. The user_id
 * in the query string is carried from search to booking to history, and a request for another
 * user_id finds that user's history empty.
 */
package com.jalnotor.pay4india;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.htmlunit.WebClient;
import org.htmlunit.WebRequest;
import org.htmlunit.WebResponse;
import org.htmlunit.html.HtmlButton;
import org.htmlunit.html.HtmlPage;
import org.htmlunit.util.WebConnectionWrapper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/** The bus pages in a browser, as a user searches, books and reads the history. */
@RunWith(RobolectricTestRunner.class) // the browser's script engine looks for Android's classes, which only the runner gives
public class BusPagesBrowserTest {
	static final String SITE = "http://www.rechargeportal.example/travel/";

	@Test
	public void searchBookAndHistory() throws Exception {
		try (WebClient browser = new WebClient()) {
			// every page of the site is the app's asset of that name, as Bus_main maps the booking link
			new WebConnectionWrapper(browser) {
				@Override
				public WebResponse getResponse(WebRequest request) throws java.io.IOException {
					String path = request.getUrl().getPath();
					// getPath leaves out the query, so index.html?user_id=1001 reads the asset
					// index.html; if no file has that name, readAllBytes throws an IOException.
					String page = new String(Files.readAllBytes(Paths.get("src/main/assets/bus", path.substring(path.lastIndexOf('/') + 1))),
							StandardCharsets.UTF_8);
					return new org.htmlunit.StringWebResponse(page, request.getUrl());
				}
			};
			HtmlPage search = browser.getPage(SITE + "index.html?user_id=1001");
			search.getElementByName("from").setAttribute("value", "Pune");
			search.getElementByName("to").setAttribute("value", "Goa");
			search.getElementByName("date").setAttribute("value", "2027-01-05");
			// The form's submit button navigates to the booking page built from the form values.
			HtmlPage booking = ((HtmlButton) search.getFirstByXPath("//button[@type='submit']")).click();
			// startsWith allows further query parameters after the four the search passes on.
			assertTrue(booking.getUrl().toString().startsWith(SITE + "bus_booking.html?from=Pune&to=Goa&date=2027-01-05&user_id=1001"));
			assertEquals("Goa", booking.getElementById("to").getTextContent());
			booking = booking.getElementById("book").click();
			assertTrue(booking.getElementById("msg").getTextContent().startsWith("Booked: Pune to Goa"));
			HtmlPage history = booking.getAnchorByText("My bookings").click();
			assertEquals("Pune to Goa on 2027-01-05 (booked)", history.getElementById("list").getTextContent().trim());
			// Another user_id gets the empty message, so the history lists only that user's own
			// bookings.
			HtmlPage other = browser.getPage(SITE + "booking_history.html?status=booked&user_id=1002");
			assertEquals("No booked bookings.", other.getElementById("none").getTextContent());
		}
	}
}
