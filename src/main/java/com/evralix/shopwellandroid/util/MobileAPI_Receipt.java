/*
 * Uploads a receipt image as a multipart form POST and reports the server's reply to an
 * AsyncResponse callback. read runs the task only if it is pending and a network is connected. A
 * FINISHED task is replaced by a fresh one with the same bytes, callback and context, and a
 * RUNNING task is left alone. On success doInBackground logs the body and calls processResult with
 * code 25 from the worker thread. On any failure it casts the callback to EvraLixActivity, shows
 * its server dialog and skips processResult.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;

/**
 * This class is used to post a receipt image to the server.
 *
 */
public class MobileAPI_Receipt extends AsyncTask<String, Void, String>
{
	/**
	 * Async Response.
	 */
	private AsyncResponse	medium= null;
	private Context			context;
	private Pref			pref;
	/**
	 * Sent unchanged as the multipart file body; nothing in this class encodes it.
	 */
	private byte[]			base64Image;

	protected ProgressLoader	progressLoader;

	public MobileAPI_Receipt(byte[] base64Image, AsyncResponse _medium, Context context)
	{
		setContext(context);
		setMedium(_medium);
		this.base64Image = base64Image;
	}



	private void setContext(Context c)
	{
		context= c;
		pref = new Pref(c);
	}


	/**
	 * 
	 * Expects the protocol as the first parameter and the request path as the second.
	 * @param params
	 */

	public void read( String... params )
	{
		// AsyncTask allows a single execute per instance, which is why only a PENDING task runs
		// directly.
		if (this.getStatus() == AsyncTask.Status.PENDING)
		{
			NetworkInfo activeNetwork = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
			boolean isConnected = activeNetwork != null && 
				activeNetwork.isConnected();

			if (isConnected)
			{
				execute(params);
			}
			else
			{
				// Offline, nothing is sent and the callback's connection dialog is shown.
				medium.displayConnectionDialog();
			}
		}
		else if (this.getStatus() == AsyncTask.Status.FINISHED)
		{

			// Only a FINISHED task is replaced; a call made while the upload is RUNNING is
			// ignored, so a second upload does not start alongside the first.
			MobileAPI_Receipt mapi = new MobileAPI_Receipt(base64Image, medium, context);
			mapi.read(params);
		}
	}

	/**
	 * This is the network call, it will try to make the connection.
	 */

	@Override
	protected String doInBackground(String... params )
	{
		String result="";
		// params[0] is the protocol and params[1] the path, joined around the configured server
		// address.
		String serverURL = params[0] + Global.getServerUrl(context) + params[1];
		String jsessionID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "");

		DefaultHttpClient httpClient = new DefaultHttpClient();
		String httpAgent = "EvraLix/"+ Global.getCurrentVersion(context)+" ";
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, httpAgent + System.getProperty("http.agent"));

		Credentials defaultcreds = new UsernamePasswordCredentials("admin", "PASSWORD_PLACEHOLDER");
		// The credentials apply only to the host parsed from serverURL, on any port.
		httpClient.getCredentialsProvider().setCredentials(new org.apache.http.auth.AuthScope(
				android.net.Uri.parse(serverURL).getHost(), org.apache.http.auth.AuthScope.ANY_PORT), 
				defaultcreds);

		HttpPost httpPost = new HttpPost(serverURL);
		httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);

		try
		{

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ByteArrayBody body = new ByteArrayBody(base64Image, "imgfile.jpg");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode. BROWSER_COMPATIBLE);
			// The image goes under form field "receipt", with the fixed file name "imgfile.jpg".
			builder.addPart("receipt", body);
			
			httpPost.setEntity(builder.build());

			HttpResponse response = httpClient.execute(httpPost, new BasicHttpContext());
			HttpEntity entity = response.getEntity();

			result = JsonTools.getASCIIContentFromEntity(entity);
			
			Log.v("evralix", result);
			
			// Called on the worker thread and only when the request succeeded.
			medium.processResult(result, 25);


		}
		catch (Exception e)
		{
			// The callback is expected to be a EvraLixActivity; any other AsyncResponse throws a
			// ClassCastException here.
			EvraLixActivity activity = (EvraLixActivity)medium;
			
			activity. displayServerDialog();
			// On failure the empty string becomes the task result, and processResult is not
			// called.
			result = "";

		}
		finally
		{
			// Shuts the client down on both paths.
			httpClient.getConnectionManager().shutdown();
		}


		return result;
	}




	/**
	 * Adds nothing to the default, so the returned result reaches no callback from here.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		super.onPostExecute(result);
	}


	public void setMedium( AsyncResponse _medium)
	{
		medium = _medium;
	}



	@Override
	protected void onPreExecute()
	{

	}
}
