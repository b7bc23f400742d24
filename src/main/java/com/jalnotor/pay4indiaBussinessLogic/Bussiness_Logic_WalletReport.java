package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_WalletReport {
	static String Recharge_report;

	public static ArrayList<HashMap<String, String>> WalletReportStatus(
			String userid, String password,String version) {
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject newob = null;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/",
				"myWalletReport");
		Request.addProperty("me", userid);
		Request.addProperty("pwd", password);
		Request.addProperty("version", version);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport(
				"https://www.rechargeservice.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try {
			try {
				HashMap<String, String> paperlist;
				httptransport.call("http://tempuri.org/myWalletReport",
						envelope);
				newob = (SoapObject) envelope.bodyIn;
				SoapObject diettype_listResult = (SoapObject) newob
						.getProperty("myWalletReportResult");
				SoapObject diffgram = (SoapObject) diettype_listResult
						.getProperty("diffgram");
				SoapObject NewDataSet = (SoapObject) diffgram
						.getProperty("NewDataSet");
				int totalrest = NewDataSet.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));
				for (int i = 0; i < totalrest; i++) {
					paperlist = new HashMap<String, String>();
					SoapObject Table = (SoapObject) NewDataSet.getProperty(i);
					String orderId = Table.getProperty("orderId").toString();
					String Amount = Table.getProperty("Amount").toString();
					String Date = Table.getProperty("date").toString();
					String ReqTime = Table.getProperty("time").toString();
					String Status = Table.getProperty("Status").toString();
					paperlist.put("Number", "");
					paperlist.put("orderId", orderId);
					paperlist.put("Amount", Amount);
					
					paperlist.put("ReqDate",Date);
					paperlist.put("Status", Status);
					paperlist.put("ReqTime", ReqTime);
					resultvalue.add(paperlist);
					Log.d("gggogogo", Status);
				}

			} catch (Exception e) {
				// the service answers with an error table instead of data
				SoapObject diettype_listResult = (SoapObject) newob
						.getProperty("myWalletReportResult");
				SoapObject diffgram = (SoapObject) diettype_listResult
						.getProperty("diffgram");
				SoapObject DocumentElement = (SoapObject) diffgram
						.getProperty("DocumentElement");
				int totalrest = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));
				for (int i = 0; i < totalrest; i++) {
					HashMap<String, String> paperlist = new HashMap<String, String>();
					SoapObject Table = (SoapObject) DocumentElement
							.getProperty(i);
					String Error = Table.getProperty("Error").toString();
					paperlist.put("orderId", Error);
					paperlist.put("Amount", Error);
					paperlist.put("ReqDate", Error);
					paperlist.put("Status", Error);
					paperlist.put("ReqTime", Error);
					paperlist.put("Number", "");
					resultvalue.add(paperlist);
					Log.d("invalidcreandial", Error);
				}
			}
		} catch (Exception e) {
			Log.d("exception", e.toString());
			HashMap<String, String> paperlist = new HashMap<String, String>();
			paperlist.put("orderId", "Error");
			paperlist.put("Amount", "Error");
			paperlist.put("ReqDate", "Error");
			paperlist.put("Status", "Error");
			paperlist.put("ReqTime", "Error");
			paperlist.put("Number", "");
			resultvalue.add(paperlist);
		} catch (Throwable e) {
		}
		return resultvalue;
	}
}
