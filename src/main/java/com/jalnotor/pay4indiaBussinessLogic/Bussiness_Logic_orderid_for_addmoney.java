/*
 * Calls the AddBalance SOAP operation with user id, password, amount and the fixed version "ver1",
 * and returns the AddBalanceResult text, or an empty string on any exception.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_orderid_for_addmoney {

	/**
	 * res is static and shared by all calls; each call overwrites it before returning.
	 */
	static String res = "";

	public static String orderid(String me, String Pwd, String amount) {
		HashMap<String, String> resultvalue = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue_List = new ArrayList<HashMap<String, String>>();
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject("http://tempuri.org/",
				"AddBalance");
		Request.addProperty("me", me);
		Request.addProperty("pwd", Pwd);
		Request.addProperty("amount", amount);
		// The version is fixed at "ver1" and is not taken from the caller.
		Request.addProperty("version", "ver1");

		Log.d("uid", me);
		Log.d("amnt", amount);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport(
				"https://www.rechargeservice.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try {
			try {
				httptransport.call("http://tempuri.org/AddBalance",
						envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				// The whole response object is logged before the result field is read.
				Log.d("Res", response.toString());
				res = response.getProperty("AddBalanceResult")
						.toString();
				Log.d("Res", res);

			} catch (Exception e) {
				Log.d("response", e.toString());
				// Failure is signalled by an empty string, not by "Error" as in the surcharge
				// lookup, so callers must test for "".
				res = "";
			}
		} catch (Throwable e) {

		}
		return res;
	}
}
