package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class Bussiness_Logic_LoginStatus {

	static String Recharge_report;


	public static ArrayList<HashMap<String, String>> LoginStatus(String userid,
			String password, String device_id) 
	{


		HashMap<String, String> paperlist = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> resultvalue = new ArrayList<HashMap<String, String>>();
		SoapObject newob = null;
		Log.d("device_id-----", device_id);

		SoapSerializationEnvelope envelope;
		envelope = new SoapSerializationEnvelope(110);
		envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";

		SoapObject Request = new SoapObject("http://tempuri.org/", "MyLogin");
		Request.addProperty("mob_email", userid);
		Request.addProperty("password", password);
		Request.addProperty("DeviceId", device_id);

		envelope.dotNet = true;
		envelope.setOutputSoapObject(Request);
		AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.recharge-portal.example/services/Soapservices.asmx");
		httptransport.debug = true;

		try {
			try {
				Log.d("infooooo", userid+"-"+device_id);

				httptransport.call("http://tempuri.org/MyLogin", envelope);
				newob = (SoapObject) envelope.bodyIn;
				SoapObject diettype_listResult = (SoapObject) newob.getProperty("MyLoginResult");
				SoapObject diffgram=(SoapObject) diettype_listResult.getProperty("diffgram");
				SoapObject NewDataSet=(SoapObject) diffgram.getProperty("NewDataSet");

				int totalrest = NewDataSet.getPropertyCount();	
				Log.d("gggogogo", String.valueOf(totalrest));
				for (int i = 0; i < totalrest; i++) {

					SoapObject Table= (SoapObject) NewDataSet.getProperty(i);

					String Rid = Table.getProperty("Rid").toString();
					String Email = Table.getProperty("Email").toString();
					String MobileNo = Table.getProperty("MobileNo").toString();
					String Balance = Table.getProperty("Balance").toString();
					String name=Table.getProperty("Fname").toString();
					String ref_balance=Table.getProperty("ref_balance").toString();
					String down_balance=Table.getProperty("down_balance").toString();

					paperlist.put("rid", Rid);
					paperlist.put("email", Email);
					paperlist.put("mobileno", MobileNo);
					paperlist.put("balance", Balance);
					paperlist.put("name", name);
					paperlist.put("ref_balance", ref_balance);
					paperlist.put("down_balance", down_balance);

					resultvalue.add(paperlist);

					Log.d("gggogogo",Rid);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Log.d("loginerrorupper", e.toString());

				// No data set in the response: read the error table instead
				SoapObject diettype_listResult = (SoapObject) newob.getProperty("MyLoginResult");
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
					paperlist.put("balance",Error);


					resultvalue.add(paperlist);
					Log.d("invalidcreandial", Error);

				}
			}
		}


		catch (Exception e)
		{
			Log.d("loginexception", e.toString());
			paperlist.put("rid", "Error");
			paperlist.put("fname", "Error");
			paperlist.put("mobileno", "Error");
			paperlist.put("balance", "Error");
			resultvalue.add(paperlist);
		}


		finally
		{
			return resultvalue;
		}

	}

}
