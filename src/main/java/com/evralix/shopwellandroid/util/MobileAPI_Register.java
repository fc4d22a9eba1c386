/*
 * Registers an account by posting an email address, a password and a subscribe flag as form fields
 * to /user/save.json on the configured server over https. go starts the task once; onPreExecute
 * shows a progress loader that onPostExecute dismisses before passing the result to the callback
 * with code 1. After the response, every cookie the client holds is copied into the default
 * SharedPreferences under the cookie's name. The other request classes read JSESSIONID from those
 * same preferences. Network or encoding failures give a null result.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MobileAPI_Register extends AsyncTask<String, Void, String> {
	private final String request_protocol = "https://";
	private final String request_string = "/user/save.json";
	/**
	 * Read from Global once, when the object is constructed.
	 */
	private final String url;

	/**
	 * Callback interface.
	 */
	private AsyncResponse medium;
	private Context context;

	private String userName;
	private String passWord;
	private boolean emailUpdates;

	/**
	 * Set by go and cleared in onPostExecute.
	 */
	private boolean isExecuting = false;

	private ProgressLoader progressLoader;

	public MobileAPI_Register(AsyncResponse _medium) {
		// The callback must also be a Context, such as an Activity; anything else throws
		// ClassCastException here.
		Context c = (Context) _medium;
		// This constructor keeps the callback's own context, while the four-argument one uses the
		// application context.
		setContext(c);
		setMedium(_medium);
		url = Global.getServerUrl(c);
	}

	public MobileAPI_Register(AsyncResponse _medium, String userName, String passWord, boolean emailUpdates) {
		Context c = (Context) _medium;
		setContext(c.getApplicationContext());
		setMedium(_medium);
		setUserName(userName);
		setPassWord(passWord);
		setEmailUpdates(emailUpdates);
		url = Global.getServerUrl(c);
	}

	/**
	 * Call this method to bootstrap the thread.
	 */
	public void go() {
		String request = request_protocol + url + request_string;
		// A second go while the task is still executing sends nothing.
		if (!this.isExecuting) {
			this.isExecuting = true;
			execute(request);
		}
	}

	/**
	 * This is the network call, it will try to make the connection.
	 */

	@Override
	protected String doInBackground(String... params) {
		String request = params[0];

		DefaultHttpClient httpClient = new DefaultHttpClient();

		String httpAgent = "EvraLix/" + Global.getCurrentVersion(context) + " ";
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, httpAgent + System.getProperty("http.agent"));

		// Zero retries means the request is sent once even if the connection drops.
		DefaultHttpRequestRetryHandler retryhandler = new DefaultHttpRequestRetryHandler(0, false);
		httpClient.setHttpRequestRetryHandler(retryhandler);

		// Redirects are not followed, so a redirect response's own body is what gets returned.
		HttpClientParams.setRedirecting(httpClient.getParams(), false);
		HttpContext localContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(request);
		List<NameValuePair> nvpairs = new ArrayList<NameValuePair>();

		nvpairs.add(new BasicNameValuePair("email_address", getUserName()));
		nvpairs.add(new BasicNameValuePair("password", getPassWord()));
		nvpairs.add(new BasicNameValuePair("subscribe", isEmailUpdates() ? "true" : "false"));

		String result;
		try {
			// No charset is given, so the form uses HttpClient's default content charset,
			// ISO-8859-1.
			httpPost.setEntity(new UrlEncodedFormEntity(nvpairs));
			HttpResponse response = httpClient.execute(httpPost, localContext);
			HttpEntity entity = response.getEntity();

			result = JsonTools.getASCIIContentFromEntity(entity);

			// Store the session cookies for later requests
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// The client is new for this request, so its store holds only cookies the server set
			// during this call.
			List<Cookie> cookies = httpClient.getCookieStore().getCookies();
			for (int i = 0; i < cookies.size(); i++) {
				Cookie cookie = cookies.get(i);
				// Cookies with the same name overwrite each other, and the last one in the list
				// wins.
				editor.putString(cookie.getName(), cookie.getValue());
			}
			// commit writes synchronously on this worker thread.
			editor.commit();
			return result;

		} catch (UnsupportedEncodingException e) {
			Log.d("SWA", "Unsupported Encoding Exception");
		} catch (ClientProtocolException e) {
			Log.d("SWA", "ClientProtocolException");
		} catch (IOException e) {
			Log.d("SWA", "IOException: " + e.getMessage());
			e.printStackTrace();
		}
		// Reached after any caught exception; the callback then receives null.
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Created on the main thread before the request starts, then closed in onPostExecute.
		progressLoader = new ProgressLoader(context, "Please Wait...");
		progressLoader.show();
	}

	@Override
	protected void onPostExecute(String result) {
		progressLoader.dismiss();
		isExecuting = false;
		// Code 1 marks the result as coming from registration; it may be null.
		medium.processResult(result, 1);
	}

	private void setContext(Context c) {
		context = c;
	}

	public void setMedium(AsyncResponse _medium) {
		medium = _medium;
	}

	private String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPassWord() {
		return passWord;
	}

	public void setPassWord(String passWord) {
		this.passWord = passWord;
	}

	public boolean isEmailUpdates() {
		return emailUpdates;
	}

	public void setEmailUpdates(boolean emailUpdates) {
		this.emailUpdates = emailUpdates;
	}

}
