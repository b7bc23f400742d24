/*
 * Requests password recovery for an email and mobile pair from the SOAP ForgetPwd method. It
 * returns ForgetPwdResult as text, or Server Problem when the call or the parsing fails. The
 * endpoint, namespace and action are held in static constants.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_ForgotPassword
{

	final static String NAMESPACE =  "http://tempuri.org/";
	final static String URL = "https://www.rechargeportal.example/services/Soapservices.asmx"; 
	final static String METHOD_NAME = "ForgetPwd";
	final static String SOAP_ACTION = "http://tempuri.org/ForgetPwd";

	ArrayList<HashMap<String, String>> paper_list = new ArrayList<HashMap<String, String>>();

	int count2=10;
	/**
	 * Static result shared across calls. Each call overwrites it before returning it.
	 */
	static String res="";
	
	
	
	public static String Forgotpass(String email, String mobile){
		
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject(
				NAMESPACE,
				"ForgetPwd");
		// Sent as mobile and email parameters. Both values are also logged at debug level before
		// the call.
		Request.addProperty("mobile", mobile);
		Request.addProperty("email", email);
		Log.d("mob",mobile);
		Log.d("email",email);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
	
		 
		 AndroidHttpTransport httptransport = new AndroidHttpTransport(
		 URL);
		 httptransport.debug = true;
		try {
			try {
				 
				httptransport.call("http://tempuri.org/ForgetPwd",
						 envelope);
				SoapObject response = (SoapObject) envelope.bodyIn;
				Log.d("Res",response.toString());
				res= response.getProperty("ForgetPwdResult").toString();
				Log.d("Res",res);
			} catch (Exception e) {
				Log.d("response", e.toString());
				// Any failure, including a reply without ForgetPwdResult, is reported to the
				// caller as this fixed message.
				res="Server Problem";
			}
		} finally {

		}

		return res;
	
	
	}
	
}
