/*
 * Calls the myWalletReport SOAP operation with the user id, password and version, and turns the
 * returned .NET DataSet into a list of string maps, one per row. Each map has the keys orderId,
 * Amount, ReqDate, ReqTime and Status, plus an empty Number. If reading the data rows throws, the
 * same response is read again as a DocumentElement of Error rows, and that error text fills every
 * key. If this second read also fails, the list gets one row with "Error" in each key.
 */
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
		// The returned list is never null; it is empty when NewDataSet has no child rows.
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject response = null;

		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER11);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/",
				"myWalletReport");
		Request.addProperty("me", userid);
		Request.addProperty("pwd", password);
		Request.addProperty("version", version);

		// dotNet makes ksoap2 write the parameters in the form an .asmx service binds to.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport(
				"https://www.rechargeservice.example/services/Soapservices.asmx");
		httptransport.debug = true;
		try {
			try {
				HashMap<String, String> row;
				httptransport.call("http://tempuri.org/myWalletReport",
						envelope);
				// response is kept outside the inner try so the inner catch can parse it again; if
				// the call itself threw, response is still null, the catch's getProperty throws
				// NullPointerException, and the outer catch builds the "Error" row.
				response = (SoapObject) envelope.bodyIn;
				SoapObject methodResult = (SoapObject) response
						.getProperty("myWalletReportResult");
				SoapObject diffgram = (SoapObject) methodResult
						.getProperty("diffgram");
				SoapObject NewDataSet = (SoapObject) diffgram
						.getProperty("NewDataSet");
				// Each child property of NewDataSet is one table row, so rowCount 3 gives three
				// maps.
				int rowCount = NewDataSet.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));
				for (int i = 0; i < rowCount; i++) {
					row = new HashMap<String, String>();
					SoapObject Table = (SoapObject) NewDataSet.getProperty(i);
					String orderId = Table.getProperty("orderId").toString();
					String Amount = Table.getProperty("Amount").toString();
					// The service's "date" and "time" fields are stored under ReqDate and ReqTime.
					String Date = Table.getProperty("date").toString();
					String ReqTime = Table.getProperty("time").toString();
					String Status = Table.getProperty("Status").toString();
					// Number is always the empty string, so readers of that key get "" rather than
					// null.
					row.put("Number", "");
					row.put("orderId", orderId);
					row.put("Amount", Amount);
					
					row.put("ReqDate",Date);
					row.put("Status", Status);
					row.put("ReqTime", ReqTime);
					resultvalue.add(row);
					Log.d("gggogogo", Status);
				}

			} catch (Exception e) {
				// the service answers with an error table instead of data
				SoapObject methodResult = (SoapObject) response
						.getProperty("myWalletReportResult");
				SoapObject diffgram = (SoapObject) methodResult
						.getProperty("diffgram");
				SoapObject DocumentElement = (SoapObject) diffgram
						.getProperty("DocumentElement");
				int rowCount = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(rowCount));
				for (int i = 0; i < rowCount; i++) {
					HashMap<String, String> row = new HashMap<String, String>();
					SoapObject Table = (SoapObject) DocumentElement
							.getProperty(i);
					// One error text goes into every column, so any column a caller shows carries
					// the message.
					String Error = Table.getProperty("Error").toString();
					row.put("orderId", Error);
					row.put("Amount", Error);
					row.put("ReqDate", Error);
					row.put("Status", Error);
					row.put("ReqTime", Error);
					row.put("Number", "");
					resultvalue.add(row);
					Log.d("invalidcreandial", Error);
				}
			}
		} catch (Exception e) {
			// With this single placeholder row, callers can test result.get(0) without checking
			// for an empty list.
			Log.d("exception", e.toString());
			HashMap<String, String> row = new HashMap<String, String>();
			row.put("orderId", "Error");
			row.put("Amount", "Error");
			row.put("ReqDate", "Error");
			row.put("Status", "Error");
			row.put("ReqTime", "Error");
			row.put("Number", "");
			resultvalue.add(row);
		} catch (Throwable e) {
		}
		return resultvalue;
	}
}
