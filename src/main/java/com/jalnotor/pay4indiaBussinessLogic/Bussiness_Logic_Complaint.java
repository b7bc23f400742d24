/*
 * Submits a support complaint to the SOAP SubmitComplaint method. It sends the user's credentials,
 * an order reference, contact name and email, a subject and a message. SubmitComplaintResult is
 * returned as text, and any failure yields an empty string. The result is stored in the static
 * field res before being returned.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_Complaint
{
	/**
	 * Holds the latest result. It is written on every path before complaint returns it.
	 */
	static String res;
	
	public static String complaint(String userid, String password, String order, String name, String email, String head, String msg)
	{
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject("http://tempuri.org/", "SubmitComplaint");
		// The property names are the service's parameter names: me carries the user ID and pwd the
		// password.
		Request.addProperty("me", userid);
		Request.addProperty("pwd", password);
		Request.addProperty("order", order);
		Request.addProperty("Name", name);
		Request.addProperty("Email", email);
		Request.addProperty("head", head);
		Request.addProperty("msg", msg);
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.rechargeportal.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try
		{
		try
		{
			httptransport.call("http://tempuri.org/SubmitComplaint", envelope);
			SoapObject response = (SoapObject) envelope.bodyIn;
			Log.d("Res",response.toString());
			res = response.getProperty("SubmitComplaintResult").toString();
			Log.d("Res",res);
				
		}
		catch(Exception e)
		{
			Log.d("response", e.toString());
			// An empty string is the failure value, both for a failed call and for a reply without
			// SubmitComplaintResult.
			res ="";
		}
		}
		catch(Exception e)
		{
			res = "";
		}
		finally
		{
		}
		return res;		
	}
}
