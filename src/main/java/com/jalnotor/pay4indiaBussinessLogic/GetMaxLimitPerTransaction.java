/*
 * Calls the GetMaxLimitPerTransaction SOAP operation, which takes no parameters, and returns its
 * result as text.
 */
package com.jalnotor.pay4indiaBussinessLogic;

import android.util.Log;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.AndroidHttpTransport;

public class GetMaxLimitPerTransaction {

static	String Recharge_report;

public static String getMaxLimit() 
{
	SoapObject reply = null;
	
	SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
			SoapEnvelope.VER11);
	envelope.encodingStyle = "http://schemas.xmlsoap.org/soap/encoding/";
	
	// The request carries no properties; only the operation name is sent.
	SoapObject Request = new SoapObject( "http://tempuri.org/", "GetMaxLimitPerTransaction");
	
	
	
	envelope.dotNet = true;
	envelope.setOutputSoapObject(Request);
	AndroidHttpTransport httptransport = new AndroidHttpTransport("https://www.rechargeservice.example/services/Soapservices.asmx");
	httptransport.debug = true;	
	// This default stays only if a Throwable that is not an Exception is thrown, because every
	// Exception replaces it.
	String response="Something went wrong";
try 
	{
		try {
			
			httptransport.call("http://tempuri.org/GetMaxLimitPerTransaction", envelope);
			
			
			 reply = (SoapObject) envelope.bodyIn;
				 response = reply.getProperty("GetMaxLimitPerTransactionResult").toString();
			
			
			 
	        } catch (Exception e) {
	        	// On failure the caller gets the exception's text, such as a timeout message, in
	        	// place of a limit, so the result must be checked before it is parsed as a number.
	        	response = e.toString();
	        	Log.d("gggogogo",e.toString());
	        	
	        }
	    	} 
	catch(Throwable e)
		{
		
	    }
		
	return response;
	}
           
}
