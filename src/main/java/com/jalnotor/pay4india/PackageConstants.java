package com.jalnotor.pay4india;

public class PackageConstants {
	// Prefix of every intent action of the app
	public static final String packagename = "com.jalnotor.pay4india";
}
