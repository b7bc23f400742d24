/*
 * Logs a user in by sending mob_email, password and DeviceId to the MyLogin SOAP operation, then
 * turns the returned DataSet rows into string maps. A reply holding NewDataSet gives account
 * fields for each row. A reply holding DocumentElement gives its Error text, copied into the usual
 * keys. A failure on that fallback path gives one row of the literal "Error". Because the list is
 * returned from the finally block, the caller gets a list and never an exception.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_LoginStatus {

	static String Recharge_report;


	public static ArrayList<HashMap<String, String>> LoginStatus(String userid,
			String password, String device_id) 
	{


		// Created once before the call, so each branch below writes into this same map before
		// adding it to the list.
		HashMap<String, String> row = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null;
		Log.d("device_id-----", device_id);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/", "MyLogin");
		Request.addProperty("mob_email", userid);
		Request.addProperty("password", password);
		Request.addProperty("DeviceId", device_id);

		// Set before serialization so ksoap2 writes the parameters in the form an ASP.NET web
		// service reads.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.recharge-portal.example/services/Soapservices.asmx");
		httptransport.debug = true;

		try {
			try {
				Log.d("infooooo", userid+"-"+device_id);

				httptransport.call("http://tempuri.org/MyLogin", envelope);
				response = (SoapObject) envelope.bodyIn;
				// The result is a DataSet diffgram: MyLoginResult, then diffgram, then NewDataSet,
				// whose children are the rows. If NewDataSet is absent, getProperty throws and
				// control moves to the catch below.
				SoapObject methodResult = (SoapObject) response.getProperty("MyLoginResult");
				SoapObject diffgram=(SoapObject) methodResult.getProperty("diffgram");
				SoapObject NewDataSet=(SoapObject) diffgram.getProperty("NewDataSet");

				int rowCount = NewDataSet.getPropertyCount();	
				Log.d("gggogogo", String.valueOf(rowCount));
				for (int i = 0; i < rowCount; i++) {

					SoapObject Table= (SoapObject) NewDataSet.getProperty(i);

					String Rid = Table.getProperty("Rid").toString();
					String Email = Table.getProperty("Email").toString();
					String MobileNo = Table.getProperty("MobileNo").toString();
					String Balance = Table.getProperty("Balance").toString();
					String name=Table.getProperty("Fname").toString();
					String ref_balance=Table.getProperty("ref_balance").toString();
					String down_balance=Table.getProperty("down_balance").toString();

					row.put("rid", Rid);
					row.put("email", Email);
					row.put("mobileno", MobileNo);
					row.put("balance", Balance);
					row.put("name", name);
					row.put("ref_balance", ref_balance);
					row.put("down_balance", down_balance);

					resultvalue.add(row);

					Log.d("gggogogo",Rid);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.d("loginerrorupper", e.toString());

				// No data set in the response: read the error table instead
				SoapObject methodResult = (SoapObject) response.getProperty("MyLoginResult");
				// Reached when the diffgram carries DocumentElement instead of NewDataSet. If the
				// call itself failed, response is still null, the line above throws, and the outer
				// catch builds the Error row instead.
				SoapObject diffgram=(SoapObject) methodResult.getProperty("diffgram");
				SoapObject DocumentElement=(SoapObject) diffgram.getProperty("DocumentElement");

				int rowCount = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));
				for (int i = 0; i < rowCount; i++) 
				{
					SoapObject Table= (SoapObject) DocumentElement.getProperty(i);
					String Error = Table.getProperty("Error").toString();

					// The server's message fills rid, fname, mobileno and balance alike, so a
					// caller checking rid sees the error text there.
					row.put("rid", Error);
					row.put("fname", Error);
					row.put("mobileno", Error);
					row.put("balance",Error);


					resultvalue.add(row);
					Log.d("invalidcreandial", Error);

				}
			}
		}


		catch (Exception e)
		{
			Log.d("loginexception", e.toString());
			row.put("rid", "Error");
			row.put("fname", "Error");
			row.put("mobileno", "Error");
			row.put("balance", "Error");
			resultvalue.add(row);
		}


		finally
		{
			// Returning inside finally discards any exception still in flight, so this list is
			// always what the caller receives.
			return resultvalue;
		}

	}

}
