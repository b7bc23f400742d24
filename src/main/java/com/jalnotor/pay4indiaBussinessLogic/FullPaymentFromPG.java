/*
 * Sends one payment record (user, password, number, opValue, amount and other) to the
 * FullPaymentFromPG SOAP operation and returns the service's result text, or lowercase "error"
 * when the call or the parsing throws.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class FullPaymentFromPG {

	public static String SaveOrder(String me, String pwd, String number,
			String opValue, String AmtPay, String other) {

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject("http://tempuri.org/",
				"FullPaymentFromPG");
		// Every argument is trimmed here, outside the try, so a null argument throws
		// NullPointerException straight to the caller.
		Request.addProperty("me", me.trim());
		Request.addProperty("pwd", pwd.trim());
		Request.addProperty("number", number.trim());
		Request.addProperty("opValue", opValue.trim());
		Request.addProperty("AmtPay", AmtPay.trim());
		Request.addProperty("other", other.trim());
		// The version sent is always "ver1".
		Request.addProperty("version", "ver1");
		Log.d("amount",AmtPay.trim());
		
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport(
				"https://www.rechargeservice.example/services/Soapservices.asmx");
		httptransport.debug = true;
		String resultvalue = "";

		try {
			httptransport.call("http://tempuri.org/FullPaymentFromPG", envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			// The result property is read twice, once for the log and once for the return value.
			Log.d("size", response
					.getProperty("FullPaymentFromPGResult")
					.toString());

			resultvalue = response.getProperty("FullPaymentFromPGResult").toString();	
		} catch (Exception e) {
			e.printStackTrace();
			// The marker is lowercase "error", unlike the "Error" used by the other lookups.
			resultvalue = "error";
		}

		return resultvalue;
	}
}
