package com.jalnotor.pay4indiaUtils;

public class Net_Recharge_Constants {
	// Name of the preferences file every screen reads and writes
	public static final String project_pref = "pay4india_pref";
}
