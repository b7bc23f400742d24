package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_RechargeReport {

	static String Recharge_report;


	public static ArrayList<HashMap<String, String>> RechargeReportStatus(String userid,
			String password, String version) 
	{


		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject newob = null;


		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(110);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/","myRechargeReport");
		Request.addProperty("me", userid);
		Request.addProperty("pwd", password);
		Request.addProperty("version", version);


		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);

		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.recharge-portal.example/services/Soapservices.asmx");
		httptransport.debug = true;

		try {
			try {

				httptransport.call("http://tempuri.org/myRechargeReport", envelope);
				newob = (SoapObject) envelope.bodyIn;

				SoapObject diettype_listResult = (SoapObject) newob.getProperty("myRechargeReportResult");
				SoapObject diffgram=(SoapObject) diettype_listResult.getProperty("diffgram");
				SoapObject NewDataSet=(SoapObject) diffgram.getProperty("NewDataSet");

				int	totalrest = NewDataSet.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));

				for (int i = 0; i < totalrest; i++) {

					HashMap<String, String> paperlist = new HashMap<String, String>();


					SoapObject Table= (SoapObject) NewDataSet.getProperty(i);

					String UID = Table.getProperty("UID").toString();
					String Amount = Table.getProperty("Amount").toString();
					String Date = Table.getProperty("date").toString();
					String Status = Table.getProperty("Status").toString();
					String Number = Table.getProperty("Device").toString();
					String Time = Table.getProperty("time").toString();
					String ServiceName=Table.getProperty("ServiceName").toString();


					paperlist.put("orderId", UID);
					paperlist.put("Amount", Amount);
					paperlist.put("ReqDate", Date);
					paperlist.put("Status", Status);
					paperlist.put("ReqTime", Time);
					paperlist.put("ServiceName", ServiceName);
					paperlist.put("Number", Number);


					resultvalue.add(paperlist);

					Log.d("gggogogo",Status);
				}
			}


			catch(Exception e)
			{
				// No data set in the response: read the error table instead
				SoapObject diettype_listResult = (SoapObject) newob.getProperty("myRechargeReportResult");
				SoapObject diffgram=(SoapObject) diettype_listResult.getProperty("diffgram");
				SoapObject DocumentElement=(SoapObject) diffgram.getProperty("DocumentElement");

				int totalrest = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));
				for (int i = 0; i < totalrest; i++) 
				{
					HashMap<String, String> paperlist = new HashMap<String, String>();
					SoapObject Table= (SoapObject) DocumentElement.getProperty(i);
					String Error = Table.getProperty("Error").toString();

					paperlist.put("orderId", Error);
					paperlist.put("Amount", Error);
					paperlist.put("ReqDate", Error);
					paperlist.put("Status", Error);
					paperlist.put("ReqTime", Error);
					paperlist.put("ServiceName", Error);
					paperlist.put("Number", Error);


					resultvalue.add(paperlist);
					Log.d("invalidcreandial", Error);

				}
			}
		}

		catch (Exception e)
		{
			Log.d("exception", e.toString());
			HashMap<String, String> paperlist = new HashMap<String, String>();
			paperlist.put("orderId", "Error");
			paperlist.put("Amount", "Error");
			paperlist.put("ReqDate", "Error");
			paperlist.put("Status", "Error");
			paperlist.put("ReqTime", "Error");
			paperlist.put("ServiceName", "Error");
			paperlist.put("Number", "Error");


			resultvalue.add(paperlist);
		}


		finally
		{
			return resultvalue;
		}

	}	



}
