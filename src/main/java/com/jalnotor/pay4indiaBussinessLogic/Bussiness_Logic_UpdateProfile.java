/*
 * Updates the user's display name through the UpdateProfile SOAP operation and returns the
 * server's reply text. The request sends me, the password as oldPwd, and name. UpdateProfileResult
 * is returned as a string, and any failure in the call or reply gives "Invalid Operation".
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_UpdateProfile {

	static String Recharge_report;
	/**
	 * Static and shared by every call; each call overwrites it before returning it.
	 */
	static String res="";

	public static String UpdateProfileStatus(String userid, String name, String password) 
	{

		HashMap<String, String> row = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null;

		Log.d("----", userid+"-"+name);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/", "UpdateProfile");
		Request.addProperty("me", userid);
		// The password argument travels under the oldPwd element. The method's parameter order
		// (userid, name, password) differs from the order the elements are added here.
		Request.addProperty("oldPwd", password);
		Request.addProperty("name", name);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.recharge-portal.example/services/Soapservices.asmx");
		httptransport.debug = true;

		try {
			try {

				httptransport.call("http://tempuri.org/UpdateProfile", envelope);
				response = (SoapObject) envelope.bodyIn;
				Log.d("Res", response.toString());
				res = response.getProperty("UpdateProfileResult").toString();
				Log.d("Res", res);

			}
			catch(Exception e)
			{
				Log.d("response", e.toString());
				// Covers both a failed call and a reply lacking UpdateProfileResult.
				res="Invalid Operation";
			}
		}
		
		catch (Exception e)
		{

		}



		finally
		{
			// Returning from finally means callers always get res and never an exception.
			return res;
		}

	}

}
