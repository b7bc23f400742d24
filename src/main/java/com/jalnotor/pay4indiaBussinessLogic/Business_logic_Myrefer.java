/*
 * Fetches the referral list for a retailer ID from the SOAP service, sending an IP address and
 * IMEI with it. It returns one map per referred user, keyed rid, fname and mobileno. Rows in a
 * successful reply sit under NewDataSet, while error rows are expected under DocumentElement with
 * an Error field. The HTTP call is synchronous.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Business_logic_Myrefer {
	static String Recharge_report;
	public static ArrayList<HashMap<String, String>> Myrefer(String ip, String imei, String rid){
		
		HashMap<String, String> row = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null; 
		Log.d("gogogogo", ip+"-"+imei+"-"+rid+"-"+"https://www.rechargeportal.example/services/Soapservices.asmx");
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject("http://tempuri.org/", "Myrefer");
		Request.addProperty("ipaddress", ip);
		Request.addProperty("imei_number", imei);
		Request.addProperty("rid", rid);

		// dotNet makes ksoap2 qualify the parameters with the request namespace, the form ASP.NET
		// services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.rechargeportal.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try{
		try {
			Log.d("calll", "call");
			httptransport.call("http://tempuri.org/Myrefer", envelope);
			Log.d("aftercalll", "aftercall");
			response = (SoapObject) envelope.bodyIn;
			SoapObject methodResult = (SoapObject)response.getProperty("MyreferResult");
			SoapObject diffgram = (SoapObject)methodResult.getProperty("diffgram");
			// Successful replies nest rows under NewDataSet, unlike the DocumentElement read in
			// the error path. Each child supplies Rid, Fname and MobileNo, which are stored under
			// lowercase keys.
			SoapObject NewDataSet = (SoapObject)diffgram.getProperty("NewDataSet");	
			int rowCount = NewDataSet.getPropertyCount();
			Log.d("gggogogo", String.valueOf(rowCount));
			for(int i =0;i<rowCount;i++)
			{
							row = new HashMap<String, String>();
							SoapObject Table = (SoapObject)NewDataSet.getProperty(i);
							String Rid = Table.getProperty("Rid").toString();
							 row.put("rid", Rid);
							 row.put("fname", Table.getProperty("Fname").toString());
							 row.put("mobileno", Table.getProperty("MobileNo").toString());
							resultvalue.add(row);
							Log.d("gggogogo", Rid);
			}
		}
		catch(Exception e){
			e.printStackTrace();
			// On any failure the reply is read again for error rows. Each Error text is copied
			// into all three keys, so a caller reading any field sees the message.
			SoapObject methodResult = (SoapObject)response.getProperty("MyreferResult");
			SoapObject diffgram = (SoapObject)methodResult.getProperty("diffgram");
			SoapObject DocumentElement = (SoapObject)diffgram.getProperty("DocumentElement");	
			int rowCount = DocumentElement.getPropertyCount();
			Log.d("gggogogo", String.valueOf(rowCount));
			for(int i =0;i<rowCount;i++)
			{
							row = new HashMap<String, String>();
							SoapObject Table = (SoapObject)DocumentElement.getProperty(i);
							String Error = Table.getProperty("Error").toString();
							 row.put("rid", Error);
							 row.put("fname", Error);
							 row.put("mobileno", Error);
							resultvalue.add(row);
							Log.d("invalidcreandial", Error);
			}
		}
		}catch(Exception e){
			e.printStackTrace();
			 // row here is the last map created in a loop, or the initial empty map. The Error
			 // values overwrite that map before it is appended.
			 row.put("rid", "Error");
			 row.put("fname", "Error");
			 row.put("mobileno", "Error");
			resultvalue.add(row);
		
		}
		finally
		{
		}
		
		return resultvalue;

	

}
}
