package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_Registration {

	static String Recharge_report;


	public static ArrayList<HashMap<String, String>> RegistrationStatus(String userid,
			String password, String mobile) 
	{


		HashMap<String, String> paperlist = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject newob = null;


		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(110);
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
				newob = (SoapObject) envelope.bodyIn;

				SoapObject diettype_listResult = (SoapObject) newob.getProperty("MyRegistrationResult");
				SoapObject diffgram=(SoapObject) diettype_listResult.getProperty("diffgram");
				SoapObject NewDataSet=(SoapObject) diffgram.getProperty("NewDataSet");

				int	totalrest = NewDataSet.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));

				for (int i = 0; i < totalrest; i++) {

					SoapObject Table= (SoapObject) NewDataSet.getProperty(i);

					String Rid = Table.getProperty("Rid").toString();
					String Fname = Table.getProperty("Fname").toString();
					String MobileNo = Table.getProperty("MobileNo").toString();

					paperlist.put("rid", "success");
					paperlist.put("fname", "success");
					paperlist.put("mobileno", "success");
					paperlist.put("id", Rid);

					resultvalue.add(paperlist);

					Log.d("gggogogo",Rid);
				}
			}


			catch(Exception e)
			{
				// No data set in the response: read the error table instead
				SoapObject diettype_listResult = (SoapObject) newob.getProperty("MyRegistrationResult");
				SoapObject diffgram=(SoapObject) diettype_listResult.getProperty("diffgram");
				SoapObject DocumentElement=(SoapObject) diffgram.getProperty("DocumentElement");

				int totalrest = DocumentElement.getPropertyCount();
				Log.d("gggogogo", String.valueOf(totalrest));
				for (int i = 0; i < totalrest; i++) 
				{
					SoapObject Table= (SoapObject) DocumentElement.getProperty(i);
					String Error = Table.getProperty("Error").toString();


					paperlist.put("rid", Error);
					paperlist.put("fname", Error);
					paperlist.put("mobileno", Error);

					resultvalue.add(paperlist);
					Log.d("invalidcreandial", Error);

				}
			}
		}

		catch (Exception e)
		{
			Log.d("exception", e.toString());
			paperlist.put("rid", "Error");
			paperlist.put("fname", "Error");
			paperlist.put("mobileno", "Error");
			resultvalue.add(paperlist);
		}


		finally
		{
			return resultvalue;
		}

	}	



}
