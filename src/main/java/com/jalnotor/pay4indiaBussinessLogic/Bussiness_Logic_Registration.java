/*
 * Registers a new account through the MyRegistration SOAP operation with email, password and
 * mobile, and reports the outcome as a list of string maps. On success, each NewDataSet row sets
 * rid, fname and mobileno to the literal "success" and puts the server's Rid under id. An error
 * table puts its Error text in the first three keys, and any other failure puts "Error" there.
 * Callers can therefore tell success by rid equal to "success", and the list is returned from
 * finally.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_Registration {

	static String Recharge_report;


	public static ArrayList<HashMap<String, String>> RegistrationStatus(String userid,
			String password, String mobile) 
	{


		// One map is shared by all branches below and is added to the list each time one of them
		// records a row.
		HashMap<String, String> row = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null;


		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/","MyRegistration");
		Request.addProperty("email", userid);
		Request.addProperty("password", password);
		Request.addProperty("mobile", mobile);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);

		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.recharge-portal.example/services/Soapservices.asmx");
		httptransport.debug = true;

		try {
			try {

				httptransport.call("http://tempuri.org/MyRegistration", envelope);
				response = (SoapObject) envelope.bodyIn;

				SoapObject methodResult = (SoapObject) response.getProperty("MyRegistrationResult");
				SoapObject diffgram=(SoapObject) methodResult.getProperty("diffgram");
				SoapObject NewDataSet=(SoapObject) diffgram.getProperty("NewDataSet");

				int	rowCount = NewDataSet.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));

				for (int i = 0; i < rowCount; i++) {

					SoapObject Table= (SoapObject) NewDataSet.getProperty(i);

					String Rid = Table.getProperty("Rid").toString();
					// Reading Fname and MobileNo makes a row without those columns throw, which
					// moves control to the error-table fallback.
					String Fname = Table.getProperty("Fname").toString();
					String MobileNo = Table.getProperty("MobileNo").toString();

					// Success is signalled by fixed text, and only id carries server data. For
					// example, a row with Rid 42 gives rid "success" and id "42".
					row.put("rid", "success");
					row.put("fname", "success");
					row.put("mobileno", "success");
					row.put("id", Rid);

					resultvalue.add(row);

					Log.d("gggogogo",Rid);
				}
			}


			catch(Exception e)
			{
				// No data set in the response: read the error table instead
				SoapObject methodResult = (SoapObject) response.getProperty("MyRegistrationResult");
				// Reached when NewDataSet is absent. A null response from a failed call throws
				// here and lands in the outer catch.
				SoapObject diffgram=(SoapObject) methodResult.getProperty("diffgram");
				SoapObject DocumentElement=(SoapObject) diffgram.getProperty("DocumentElement");

				int rowCount = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));
				for (int i = 0; i < rowCount; i++) 
				{
					SoapObject Table= (SoapObject) DocumentElement.getProperty(i);
					String Error = Table.getProperty("Error").toString();


					// The server's Error text goes into rid, fname and mobileno, and id stays
					// unset on this path.
					row.put("rid", Error);
					row.put("fname", Error);
					row.put("mobileno", Error);

					resultvalue.add(row);
					Log.d("invalidcreandial", Error);

				}
			}
		}

		catch (Exception e)
		{
			Log.d("exception", e.toString());
			row.put("rid", "Error");
			row.put("fname", "Error");
			row.put("mobileno", "Error");
			resultvalue.add(row);
		}


		finally
		{
			// Returning from finally means the caller always gets this list rather than an
			// exception.
			return resultvalue;
		}

	}	



}
