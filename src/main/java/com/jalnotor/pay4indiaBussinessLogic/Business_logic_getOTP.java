/*
 * Asks the SOAP service to send an OTP to a mobile number and returns the service's getOTPResult
 * as text. A failure during the call or the reply parsing is returned as the exception's toString,
 * so callers get a string rather than an exception.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Business_logic_getOTP {
	static String Recharge_report;
	/**
	 * mobileNo is trimmed before the try, so a null number throws NullPointerException to the
	 * caller.
	 */
	public static String getOTP(String mobileNo){
		String response ="Something went wrong";
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject("http://tempuri.org/", "getOTP");
		Request.addProperty("mobileNo", mobileNo.trim());

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.rechargeportal.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try{
		try {
			httptransport.call("http://tempuri.org/getOTP", envelope);
			SoapObject reply = (SoapObject) envelope.bodyIn;
			response = (reply.getProperty("getOTPResult").toString());
		}
		catch(Exception e){
			try{
				response= (e.toString());
				Log.d("gggogogo", e.toString());
			}catch(Exception exception){
				response= (e.toString());
			}
		}
		}catch(Exception e){
			
		}
		finally
		{
		}
		return response;	
	}
}
