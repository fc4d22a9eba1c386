/*
 * Sends a cancel request as a POST whose form body is a name/value list given at construction,
 * reusing MobileAPI's background request, loader and result handling. read() follows the parent's
 * order: a fresh cached result goes straight to the medium; otherwise a pending task runs itself
 * when the network is up, and a started or finished one passes the call to a new instance holding
 * the same list.
 */
package com.evralix.shopwellandroid.util;

import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

/**
 * 
 * Posts a prepared list of cancel responses to the server.
 *
 */
public class MobileAPI_Cancel_Responses extends MobileAPI{
	
	/**
	 * Encoded as the whole form body; extra parameters passed to read() are never added.
	 */
	private List<NameValuePair> cancelResponses;
	
	public MobileAPI_Cancel_Responses(AsyncResponse medium, List<NameValuePair> responses) {
		super(medium, "Submitting Response...");
		this.cancelResponses = responses;
	}
	
	@Override
	public void read(String...parameters) {
		//check if cached file exists
		if (parameters.length > 1
			&& cacheBool 
			&& !Global.cachedJsonExpired(context, parameters[1], prefSet)){ 
			currentRequest = parameters[1];
			String cacheString = pref.getURLCache(currentRequest, prefSet);
			medium.processResult(cacheString, from_code); //process result using cached file, stored with same key name as current URL
		}
		else {
			if (this.getStatus() == AsyncTask.Status.PENDING) {
				NetworkInfo activeNetwork = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
				boolean isConnected = (activeNetwork != null) && (activeNetwork.isConnected());
				if (isConnected)
					this.execute(parameters);
				else
					medium.displayConnectionDialog();
			}
			else {
				// The copy is built with the list alone, so from_code goes back to 0 and caching
				// is off in it.
				MobileAPI_Cancel_Responses newConnection = new MobileAPI_Cancel_Responses(medium, this.cancelResponses);
				newConnection.read(parameters);
			}

		}
	}


	@Override
	public String invokePost (String...parameters) throws IllegalArgumentException, 
											   ClientProtocolException, 
											   ConnectTimeoutException,
											   SocketTimeoutException, 
											   IOException { 
			        // The parent's doInBackground calls this only when the third parameter is
			        // "POST". Unlike the parent's version, it does not refresh the stored active
			        // time.
			        HttpPost httpPost = new HttpPost(serverURL);
			        httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);
			        httpPost.setEntity(new UrlEncodedFormEntity(cancelResponses));
			        HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
			        return JsonTools.getASCIIContentFromEntity(httpResponse.getEntity());	
	}

}
