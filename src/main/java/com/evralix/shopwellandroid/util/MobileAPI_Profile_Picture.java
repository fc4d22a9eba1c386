/*
 * Uploads an image as a multipart form POST and passes the server's reply to an AsyncResponse
 * callback. Callers start it with read, which runs the task only when it is still pending and a
 * network is connected. A task that was already started is replaced by a fresh instance carrying
 * the same bytes, callback and context. doInBackground builds the URL from a protocol parameter,
 * the configured server address and a path parameter, and sends the stored JSESSIONID cookie with
 * it. It then hands the body to processResult with code 25, or an empty string if anything failed.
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
 * This class is used to post a profile image to the server.
 *
 */
public class MobileAPI_Profile_Picture extends AsyncTask<String, Void, String>
{
	/**
	 * Async Response.
	 */
	private AsyncResponse	medium= null;
	private Context			context;
	private Pref			pref;
	/**
	 * These bytes are sent unchanged as the file body of the multipart part; no encoding happens
	 * in this class.
	 */
	private byte[]			base64Image;

	protected ProgressLoader	progressLoader;

	public MobileAPI_Profile_Picture(byte[] base64Image, AsyncResponse _medium, Context context)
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
		// An AsyncTask can execute only once, so only a PENDING task is run here; RUNNING and
		// FINISHED tasks take the else branch.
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
				// With no active or connected network nothing is sent, and the callback shows its
				// connection dialog instead.
				medium.displayConnectionDialog();
			}
		}
		else
		{

			// The new task repeats the whole check, including the connectivity test.
			MobileAPI_Profile_Picture mapi = new MobileAPI_Profile_Picture(base64Image, medium, context);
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
		String serverURL = params[0] + Global.getServerUrl(context) + params[1];
		// If no session was stored, the cookie header carries an empty JSESSIONID value.
		String jsessionID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "");

		DefaultHttpClient httpClient = new DefaultHttpClient();
		String httpAgent = "EvraLix/"+ Global.getCurrentVersion(context)+" ";
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, httpAgent + System.getProperty("http.agent"));

		Credentials defaultcreds = new UsernamePasswordCredentials("admin", "PASSWORD_PLACEHOLDER");
		// The credentials are offered only to the host parsed from serverURL, on any port.
		httpClient.getCredentialsProvider().setCredentials(new org.apache.http.auth.AuthScope(
				android.net.Uri.parse(serverURL).getHost(), org.apache.http.auth.AuthScope.ANY_PORT), 
				defaultcreds);

		Log.v("evralix", "server url is " + serverURL);
		HttpPost httpPost = new HttpPost(serverURL);
		httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);

		try
		{

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The part is sent with the fixed file name "imgfile.jpg" whatever the bytes contain.
			ByteArrayBody body = new ByteArrayBody(base64Image, "imgfile.jpg");
			MultipartEntityBuilder builder = MultipartEntityBuilder.create();
			builder.setMode(HttpMultipartMode. BROWSER_COMPATIBLE);
			// "imgfile" is the form field name the server receives the image under.
			builder.addPart("imgfile", body);
			
			httpPost.setEntity(builder.build());

			HttpResponse response = httpClient.execute(httpPost, new BasicHttpContext());
			HttpEntity entity = response.getEntity();

			result = JsonTools.getASCIIContentFromEntity(entity);
			
			


		}
		catch (Exception e)
		{
			// Any failure gives an empty result, which is passed to the callback.
			result = "";


		}
		finally
		{
			// Runs on both the success and the failure path, releasing the client's connections
			// before the callback fires.
			httpClient.getConnectionManager().shutdown();
		}

		// This is called on the worker thread, and onPostExecute adds nothing, so any UI work in
		// the callback has to be moved to the main thread there.
		medium.processResult(result, 25);


		return result;
	}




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
