/*
 * Fixed Paytm merchant parameters, together with the two endpoints where a payment request's
 * checksum is generated and then verified.
 */
package com.jalnotor.pay4indiaUtils;

public class WSConfig {
	// The merchant's Paytm settings (placeholders)
	public static final String MID = "YOUR_MID";
	public static final String CHANNEL_ID = "YOUR_CHANNEL_ID";
	public static final String INDUSTRY_TYPE_ID = "YOUR_INDUSTRY_TYPE_ID";
	public static final String WEBSITE = "YOUR_WEBSITE";
	public static final String THEME = "YOUR_THEME";
	/**
	 * Both checksum endpoints are plain HTTP URLs on the same host.
	 */
	public static final String CHECKSUM_GENERATION_URL = "http://www.payments.example/paytm/generateChecksum.aspx";
	public static final String CHECKSUM_VERIFICATION_URL = "http://www.payments.example/paytm/verifyChecksum.aspx";
}
