package com.jalnotor.ccavenuekit.utility;

public class ServiceUtility {

	// "" for null, else the object itself
	public static Object chkNull(Object pData) {
		return (pData == null ? "" : pData);
	}

	// one key=value& pair of a post body
	public static String addToPostParams(String paramKey, String paramValue) {
		return paramKey + "=" + paramValue + "&";
	}
}
