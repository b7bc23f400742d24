package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class AfterGetResponseFromPG {
	public static ArrayList<HashMap<String, String>> CompleteOrder(String pg_status, String pg_TransId, String orderId, String Amount, String PaymentMode) {
		HashMap<String, String> paperlist = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject newob = null;
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
		SoapObject Request = new SoapObject("http://tempuri.org/", "AfterGetResponseFromPG");
		Request.addProperty("pg_status", pg_status.trim());
		Request.addProperty("pg_TransId", pg_TransId.trim());
		Request.addProperty("orderId", orderId.trim());
		Request.addProperty("Amount", Amount.trim());
		Request.addProperty("PaymentMode", PaymentMode.trim());
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);		
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.rechargeportal.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try
		{
			try {
				httptransport.call("http://tempuri.org/AfterGetResponseFromPG", envelope);
				newob = (SoapObject) envelope.bodyIn;
				SoapObject diettype_listResult = (SoapObject)newob.getProperty("AfterGetResponseFromPGResult");
				SoapObject diffgram = (SoapObject)diettype_listResult.getProperty("diffgram");
				SoapObject NewDataSet = (SoapObject)diffgram.getProperty("DocumentElement");	
				int totalrest = NewDataSet.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));
				for(int i =0;i<totalrest;i++)
				{
					paperlist = new HashMap<String, String>();
					SoapObject Table = (SoapObject)NewDataSet.getProperty(i);
					String MyAmount = Table.getProperty("Balance").toString();
					String Status = Table.getProperty("Status").toString();
					paperlist.put("Balance", MyAmount);
					paperlist.put("Status", Status);
					resultvalue.add(paperlist);
					Log.d("gggogogo", Status);
				}
		}
			catch(Exception e)
			{
				Log.d("error",e.toString());
				SoapObject diettype_listResult = (SoapObject)newob.getProperty("AfterGetResponseFromPGResult");
				SoapObject diffgram = (SoapObject)diettype_listResult.getProperty("diffgram");
				SoapObject DocumentElement = (SoapObject)diffgram.getProperty("DocumentElement");	
				int totalrest = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));
				for(int i =0;i<totalrest;i++)
				{
								paperlist = new HashMap<String, String>();
								SoapObject Table = (SoapObject)DocumentElement.getProperty(i);
								String Error = Table.getProperty("Error").toString();
								paperlist.put("Balance", "try again");
								paperlist.put("Status", "try again");
								resultvalue.add(paperlist);
								Log.d("invalidcreandial", Error);
				}
			}
		}
		catch (Exception e) {
			Log.d("exception",e.toString());
			paperlist = new HashMap<String, String>();
			paperlist.put("Balance", "Error");
			paperlist.put("Status", "Error");
			resultvalue.add(paperlist);
		}
		finally{
			
		}
		
		return resultvalue;

	
}
	
	
}
