/*
 * Changes a user's password through the MyPwdUpdate SOAP operation, sending me, oldPwd and newPwd,
 * and returns the reply as plain text. The MyPwdUpdateResult value is returned as a string. Any
 * failure in the call or in reading the reply yields "Invalid Operation" instead.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_PasswordUpdate {

	static String Recharge_report;
	/**
	 * Static and shared by every call; each call overwrites it before returning it.
	 */
	static String res="";
	public static String ChangePassword(String me, String oldPwd, String newPwd) 
	{


		HashMap<String, String> row = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null;

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/", "MyPwdUpdate");
		Request.addProperty("me", me);
		Request.addProperty("oldPwd", oldPwd);
		Request.addProperty("newPwd", newPwd);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.recharge-portal.example/services/Soapservices.asmx");
		httptransport.debug = true;

		try {
			try {
				
				httptransport.call("http://tempuri.org/MyPwdUpdate", envelope);
				response = (SoapObject) envelope.bodyIn;
				Log.d("Res", response.toString());
				// The result is read as a simple value, not a DataSet, so toString gives the
				// server's reply text directly.
				res = response.getProperty("MyPwdUpdateResult").toString();
				Log.d("Res", res);
				
			}
			catch(Exception e)
			{
				Log.d("response", e.toString());
				// Covers both a failed call and a reply without MyPwdUpdateResult, so the caller
				// sees one fixed message for either.
				res="Invalid Operation";
			}
		}
		
		catch (Exception e)
		{

		}
		
		
		
		finally
		{
			// Returning from finally means the caller always gets res and never an exception.
			return res;
		}

	}


}
