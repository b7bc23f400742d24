/*
 * Sends a service name and an amount to the my_getSurcharge SOAP operation and returns its result
 * as text, or "Error" if the call or the parsing throws.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_my_getSurcharge {
	ArrayList<HashMap<String, String>> paper_list = new ArrayList<HashMap<String, String>>();
	int count2 = 10;
	 static final String METHOD_NAME = "my_getSurcharge";
	 static final String SOAP_ACTION = "http://tempuri.org/"+METHOD_NAME;	
	 static final String NAMESPACE = "http://tempuri.org/";
	 static final String URL = "https://www.rechargeservice.example/services/Soapservices.asmx";
	/**
	 * res is a static shared by every call; each call sets it before returning it.
	 */
	static String res = "";

	public static String get_surcharges(String service , String amount) {
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject(NAMESPACE,
				METHOD_NAME);

		Request.addProperty("service", service);
		Request.addProperty("Amount", amount);
		// The log joins service and amount with no separator, so "mobile" and "100" print as
		// "mobile100".
		Log.d("servie+amonunt", service+amount);
		

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);

		AndroidHttpTransport httptransport = new AndroidHttpTransport(URL);
		httptransport.debug = true;

		try {
			try {
				httptransport.call(SOAP_ACTION, envelope);
				
				SoapObject response = (SoapObject) envelope.bodyIn;
				// The result property name is METHOD_NAME plus "Result", here
				// my_getSurchargeResult.
				res = response.getProperty(METHOD_NAME+"Result").toString();
				Log.d("res", res);

			} catch (Exception e) {
				Log.d("serviceres", e.toString());
				// "Error" is the failure marker callers must compare against.
				res = "Error";
			}
		} catch (Throwable e) {

		}
		return res;

	}

}
