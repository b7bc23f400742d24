/*
 * Performs one blocking HTTP request per call with a fresh DefaultHttpClient and returns the reply
 * body as text, so callers have to run it off the main thread. POST sends params as a UTF-8 form
 * body, and any other method value is treated as GET with params appended as a query string.
 */
package com.jalnotor.ccavenuekit.utility;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class ServiceHandler {
	/**
	 * Selectors for makeServiceCall's method argument; only POST is tested, so GET and any other
	 * int take the GET branch.
	 */
	public final static int GET = 1;
	public final static int POST = 2;

	// Calls url with params (method GET or POST) and returns the reply's body, null when the call fails
	public String makeServiceCall(String url, int method, List<NameValuePair> params) {
		String response = null;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse;
			if (method == POST) {
				HttpPost httpPost = new HttpPost(url);
				if (params != null)
					httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpResponse = httpClient.execute(httpPost);
			} else {
				if (params != null)
					url += "?" + URLEncodedUtils.format(params, "UTF-8");
				httpResponse = httpClient.execute(new HttpGet(url));
			}
			// Any exception, such as a host that cannot be reached, leaves response null; the
			// status code is not looked at, so an error page's body is returned like a normal one.
			response = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			Log.d("ServiceHandler", e.toString());
		}
		return response;
	}
}
