/*
 * Pays for a recharge from the user's wallet through the myPayThruWallet SOAP operation and
 * returns the outcome as a list of string maps. The request carries me, pwd, number, opValue,
 * Amount and Other. Each NewDataSet row gives UID, the CurrWallet column under the key Amount, and
 * Status. If the reply has DocumentElement instead, each row's Error text becomes Status, with
 * "try again" in UID and Amount. Any other failure gives one row of "Error" values, and the list
 * is returned from finally.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_Recharge {

	static String Recharge_report;
	
	
	public static ArrayList<HashMap<String, String>> RechargeStatus(String userid,
			String password, String number, String opvalue, String amount, String other) 
	{

	
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null;

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/","myPayThruWallet");
		Request.addProperty("me", userid);
		Request.addProperty("pwd", password);
		Request.addProperty("number", number);
		Request.addProperty("opValue", opvalue);
		Request.addProperty("Amount", amount);
		Request.addProperty("Other", other);
	
		Log.d("opvalue", opvalue);
		
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);

		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.recharge-portal.example/services/Soapservices.asmx");
		httptransport.debug = true;
		
		try {
			try {
				
				httptransport.call("http://tempuri.org/myPayThruWallet", envelope);
				response = (SoapObject) envelope.bodyIn;
								
				SoapObject methodResult = (SoapObject) response.getProperty("myPayThruWalletResult");
				SoapObject diffgram=(SoapObject) methodResult.getProperty("diffgram");

				SoapObject NewDataSet=(SoapObject) diffgram.getProperty("NewDataSet");

				int	rowCount = NewDataSet.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));

				Log.d("RECHARGE", response.toString());

				for (int i = 0; i < rowCount; i++)
				{

					// A fresh map per row, so each list entry holds only its own row's values.
					HashMap<String, String> row = new HashMap<String, String>();

					SoapObject Table= (SoapObject) NewDataSet.getProperty(i);

					String UID = Table.getProperty("UID").toString();
					// The key Amount holds the server's CurrWallet column, not the Amount sent in
					// the request.
					String Amount = Table.getProperty("CurrWallet").toString();
					String Status = Table.getProperty("Status").toString();

					row.put("UID", UID);
					row.put("Amount", Amount);
					row.put("Status", Status);

					resultvalue.add(row);

					Log.d("gggogogo",Status);
				}
			}
			catch(Exception e)
			{
				
				// No data set in the response: read the error table instead
				SoapObject methodResult = (SoapObject) response.getProperty("myPayThruWalletResult");
				// Reached when NewDataSet is missing. If the call failed, response is null, the
				// preceding line throws, and the outer catch adds the Error row.
				SoapObject diffgram=(SoapObject) methodResult.getProperty("diffgram");
				SoapObject DocumentElement=(SoapObject) diffgram.getProperty("DocumentElement");
				
				int rowCount = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));
				for (int i = 0; i < rowCount; i++) 
				{
					HashMap<String, String> row = new HashMap<String, String>();
					SoapObject Table= (SoapObject) DocumentElement.getProperty(i);
					String Error = Table.getProperty("Error").toString();
					
					// The server's message goes only into Status, while UID and Amount get the
					// fixed text "try again". For example, an Error of "Low balance" gives Status
					// "Low balance" and UID "try again".
					row.put("UID", "try again");
					row.put("Amount", "try again");
					row.put("Status", Error);

					resultvalue.add(row);
					Log.d("invalidcreandial", Error);
					
				}
			}
		}

		catch (Exception e)
		{
			Log.d("exception", e.toString());
			HashMap<String, String> row = new HashMap<String, String>();
			// Sets orderId and ReqDate as well as UID, Amount and Status, so readers of any of
			// these keys get "Error".
			row.put("orderId", "Error");
			row.put("UID", "Error");
			row.put("Amount", "Error");
			row.put("ReqDate", "Error");
			row.put("Status", "Error");

			resultvalue.add(row);
		}


		finally
		{
			// Returning from finally means the caller always receives this list, possibly empty if
			// the server sent no rows.
			return resultvalue;
		}

	}	

	
}
