/*
 * Posts a fixed list of name/value pairs as a URL-encoded form body through the shared MobileAPI
 * machinery. read first checks the cache when a second parameter is given, caching is on and the
 * entry has not expired. On a hit, the cached text goes straight to the callback without any
 * request. Otherwise a pending task runs if a network is connected, and a started task is replaced
 * by a fresh instance. invokePost uses the inherited server URL, session id, client and HTTP
 * context, and returns the reply body.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

public class MobileAPI_Search_Autocomplete extends MobileAPI
{


	/**
	 * The same pairs form the body of every request this task sends.
	 */
	private List<NameValuePair> cancelResponses;


	public MobileAPI_Search_Autocomplete(AsyncResponse _medium, List<NameValuePair> cancelResponses, Pref pref, Context _context)
	{

		super(_medium, "NOSHOW", true, "SWProduct", pref, _context);
		this.cancelResponses = cancelResponses;

	}
	/**

	 * Make sure to have at least one URL of a server API call. Cached version
	 * is the second parameter.
	 * @param params
	 */
	@Override
	public void read( String... params )
	{
		// The length test stops params[1] from being read when only one parameter is passed.
		if ((params.length>1) && cacheBool && !Global.cachedJsonExpired(context, params[1], prefSet))
		{

			currentRequest = params[1];
			// A cache hit is delivered synchronously on the calling thread, with the inherited
			// from_code.
			String result = pref.getURLCache(currentRequest, prefSet);
			medium.processResult(result, from_code);

		}
		else
		{

			if (this.getStatus() == AsyncTask.Status.PENDING)
			{
				NetworkInfo activeNetwork = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
				boolean isConnected = activeNetwork != null && 
					activeNetwork.isConnected();

				if (isConnected)
				{
					// Goes offline-safe: a pending task runs only with a connected network.
					execute(params);
				}
				else
				{
					medium.displayConnectionDialog();
				}
			}
			else
			{
				// A running or finished task is replaced by a new one with the same responses, preferences
				// and context.
				MobileAPI_Search_Autocomplete mapi = new MobileAPI_Search_Autocomplete(medium, cancelResponses, pref, context);
				mapi.read(params);
			}



		}
	}

	@Override
	public String invokePost(String... params ) 
			throws IllegalArgumentException, ClientProtocolException,
			ConnectTimeoutException, SocketTimeoutException, IOException
			{

		HttpPost httpPost = new HttpPost(serverURL);
		httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);

		// Encoded with HttpClient's default form charset, since none is given.
		httpPost.setEntity(new UrlEncodedFormEntity(cancelResponses));

		HttpResponse response = httpClient.execute(httpPost, localContext);
		HttpEntity entity = response.getEntity();
		String result = JsonTools.getASCIIContentFromEntity(entity);

		// The raw body is returned unparsed.
		return result;
			}	

}
