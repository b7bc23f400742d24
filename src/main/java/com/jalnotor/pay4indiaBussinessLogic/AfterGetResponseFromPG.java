/*
 * Reports a payment gateway result to the SOAP service and turns the reply into a list of Balance
 * and Status maps. The request carries the gateway status, gateway transaction ID, order ID,
 * amount and payment mode. The reply is read as a .NET DataSet diffgram whose DocumentElement
 * holds one child per row. The HTTP call is synchronous, so the caller's thread blocks until the
 * reply arrives.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AfterGetResponseFromPG {
	/**
	 * All five arguments are trimmed before the try, so a null argument throws
	 * NullPointerException to the caller. A parsed reply yields one map per row, and an empty
	 * DocumentElement yields an empty list. A reply with error rows yields try again maps, and any
	 * other failure yields a single Error map.
	 */
	public static ArrayList<HashMap<String, String>> CompleteOrder(String pg_status, String pg_TransId, String orderId, String Amount, String PaymentMode) {
		HashMap<String, String> row = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject("http://tempuri.org/", "AfterGetResponseFromPG");
		Request.addProperty("pg_status", pg_status.trim());
		Request.addProperty("pg_TransId", pg_TransId.trim());
		Request.addProperty("orderId", orderId.trim());
		Request.addProperty("Amount", Amount.trim());
		Request.addProperty("PaymentMode", PaymentMode.trim());
		// dotNet makes ksoap2 qualify the parameters with the request namespace, the form ASP.NET
		// services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);		
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.rechargeportal.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try
		{
			try {
				httptransport.call("http://tempuri.org/AfterGetResponseFromPG", envelope);
				response = (SoapObject) envelope.bodyIn;
				// Rows are found by descending AfterGetResponseFromPGResult, then diffgram, then
				// DocumentElement. Each child of DocumentElement supplies a Balance and a Status
				// value.
				SoapObject methodResult = (SoapObject)response.getProperty("AfterGetResponseFromPGResult");
				SoapObject diffgram = (SoapObject)methodResult.getProperty("diffgram");
				SoapObject DocumentElement = (SoapObject)diffgram.getProperty("DocumentElement");	
				int rowCount = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));
				for(int i =0;i<rowCount;i++)
				{
					row = new HashMap<String, String>();
					SoapObject Table = (SoapObject)DocumentElement.getProperty(i);
					String Balance = Table.getProperty("Balance").toString();
					String Status = Table.getProperty("Status").toString();
					row.put("Balance", Balance);
					row.put("Status", Status);
					resultvalue.add(row);
					Log.d("gggogogo", Status);
				}
		}
			catch(Exception e)
			{
				Log.d("error",e.toString());
				// If the success parse fails, the same reply is read again, expecting rows that
				// carry an Error field. Each such row becomes a map with both Balance and Status
				// set to try again. If response is still null or lacks these properties, this code
				// throws and the outer handler adds the Error map.
				SoapObject methodResult = (SoapObject)response.getProperty("AfterGetResponseFromPGResult");
				SoapObject diffgram = (SoapObject)methodResult.getProperty("diffgram");
				SoapObject DocumentElement = (SoapObject)diffgram.getProperty("DocumentElement");	
				int rowCount = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));
				for(int i =0;i<rowCount;i++)
				{
								row = new HashMap<String, String>();
								SoapObject Table = (SoapObject)DocumentElement.getProperty(i);
								String Error = Table.getProperty("Error").toString();
								row.put("Balance", "try again");
								row.put("Status", "try again");
								resultvalue.add(row);
								Log.d("invalidcreandial", Error);
				}
			}
		}
		catch (Exception e) {
			Log.d("exception",e.toString());
			// Fallback for any failure in the inner handler. A single map with Balance and Status
			// set to Error is appended.
			row = new HashMap<String, String>();
			row.put("Balance", "Error");
			row.put("Status", "Error");
			resultvalue.add(row);
		}
		finally{
			
		}
		
		return resultvalue;

	
}
	
	
}
