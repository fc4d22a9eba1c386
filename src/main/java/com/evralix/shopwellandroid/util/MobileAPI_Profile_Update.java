/*
 * Sends profile fields as a URL-encoded form POST, then reads the profile back with a GET on
 * /profile/edit.json. There are two entry points: updateRemoteProfile, a static call that runs on
 * the calling thread and can target a linked family member, and the AsyncTask path through read
 * and doInBackground, which handles only the main profile. In both, params[0] is the protocol,
 * params[1] the path, params[2] the method, and params[3] onward are "key=value" strings. The POST
 * and GET share one client and one HttpContext. For the main profile the demographic, preference
 * sets and preferences from the reply are saved into Pref. The result is "j" for any method other
 * than POST, an exception message on failure, or otherwise the read-back body.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evralix.shopwellandroid.util.general.JsonTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class MobileAPI_Profile_Update extends AsyncTask<String, Void, String>
{
	/**
	 * Async Response.
	 */
	private AsyncResponse	medium = null;
	/**
	 * This holds the application context passed in by the constructor, not the caller's Activity.
	 */
	private Context		context;
	private Pref		pref;

	public MobileAPI_Profile_Update(Context c)
	{

		

	
		// No callback is set anywhere in this class, so medium stays null.
		setContext(c.getApplicationContext());
	

	}


	private void setContext(Context c)
	{
		context = c;
		pref = new Pref(c);
	}



	public void read( String... params )
	{
		// Only a PENDING task can execute; any other status leads to a fresh instance.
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
				// Because medium is never assigned, going offline simply does nothing.
				if (medium != null)
					medium.displayConnectionDialog();
			}
		}
		else
		{

			
			// The stored context is already the application context, so the new task keeps the
			// same one.
			MobileAPI_Profile_Update mapi = new MobileAPI_Profile_Update(context);
			mapi.read(params);
		}
	}


	/**
	 * This is the network call, it will try to make the connection.
	 */

	public static String updateRemoteProfile(Context c, LinkedFamilyMember linkedmember, String... params )
	{
		// Both requests run on the calling thread, so callers must be off the Android main thread,
		// which rejects network I/O.
		Pref _pref = new Pref(c);
		String serverURL = params[0] + Global.getServerUrl(c) + params[1];
		String jsessionID = PreferenceManager.getDefaultSharedPreferences(c).getString("JSESSIONID", "");

		DefaultHttpClient httpClient = new DefaultHttpClient();

		String httpAgent = "EvraLix/"+ Global.getCurrentVersion(c)+" ";
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, httpAgent + System.getProperty("http.agent"));

		Credentials defaultcreds = new UsernamePasswordCredentials("admin", "PASSWORD_PLACEHOLDER");
		httpClient.getCredentialsProvider().setCredentials(new org.apache.http.auth.AuthScope(
				Uri.parse(serverURL).getHost(), org.apache.http.auth.AuthScope.ANY_PORT), 
				defaultcreds);
		
		// Shared by the update and the read-back call
		HttpContext localContext = new BasicHttpContext();
		
		/*
		 *  Our first call will be to update the profile
		 */

		if ("POST".equals(params[2]))
		{

			// The POST carries the session cookie stored earlier under JSESSIONID, or an empty
			// value if none was stored.
			HttpPost httpPost = new HttpPost(serverURL);

			httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);

			try
			{
				// The 2 is only an initial capacity; the list grows to hold every entry kept.
				List <NameValuePair> postParams = new ArrayList <NameValuePair>(2);
				// Form entries start at index 3, after the protocol, path and method.
				for (int i=3; i< params.length; i++)
				{
					String next = params[i];

					if ( next.length()>0)
					{
						// Drops an entry only when it is exactly one of these six keys followed by
						// "=", ignoring case; for example "AGE=" is skipped while "age=30" is
						// kept.
						if ( 
								!next.equalsIgnoreCase("demographic=") &&
								!next.equalsIgnoreCase("preferenceSets=") &&
								!next.equalsIgnoreCase("preferences=") &&
								!next.equalsIgnoreCase("age=") &&
								!next.equalsIgnoreCase("gender=") &&
								!next.equalsIgnoreCase("firstName="))
						{
							// split breaks at every '=', so "a=b=c" yields key "a" and value "b".
							String key = next.split("=")[0];


							String val = next.split("=")[1];
							if (key.equalsIgnoreCase("preferenceSets")
									||
									key.equalsIgnoreCase("preferences")
									)
							{
								// Removes all spaces from list values, so "1, 2, 3" is posted as
								// "1,2,3".
								val = val.replace(" ", "");
							}

							postParams.add(new BasicNameValuePair(key, val));

						}



					}

				}



				// The pairs are encoded as UTF-8 form data.
				httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

				HttpResponse response = httpClient.execute(httpPost, localContext);
				HttpEntity entity = response.getEntity();


				// The POST body is read but not used; only the GET body is returned.
				JsonTools.getASCIIContentFromEntity(entity);	

			}
			catch (Exception e)
			{
				// If the POST fails, its exception message is returned and the read-back is
				// skipped.
				return e.getLocalizedMessage();


			}


		}

		else
		{
			// Any method other than POST, including null, returns "j" without sending anything.
			return "j";

		}

		// "n" stays the result only if the GET block never assigns it.
		String result = "n";

		/*
		 *  Our second call will be to read the profile back from /profile/edit.json
		 */
		HttpGet httpGet;
		
		if(linkedmember != null){
			// The name is percent-encoded, so "Ann Lee" becomes "Ann%20Lee". The read-back always
			// uses https, whatever params[0] was.
			httpGet = new HttpGet("https://" + Global.getServerUrl(c) + "/profile/edit.json?name=" + Uri.encode(linkedmember.getName()));
		}else{
			httpGet = new HttpGet("https://" + Global.getServerUrl(c) + "/profile/edit.json");
		}
		

		// Sends the same session cookie as the POST.
		httpGet.setHeader("Cookie", "JSESSIONID=" + jsessionID);

		try
		{
			// Reuses the HttpContext of the POST, so both requests share that per-request state.
			HttpResponse response = httpClient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();

			result = JsonTools.getASCIIContentFromEntity(entity);

			// An empty array reply means there is nothing to store, but it is still returned.
			if (result != null && !(result.equalsIgnoreCase("[]")))
			{


				Log.v("evralix", result);

				JsonParser parser = new JsonParser();

				// A reply whose top level is not a JSON object throws ClassCastException, which
				// the catch turns into its message.
				JsonObject json_result = (JsonObject) parser.parse(result);


				// Only the main profile is stored locally
				if (linkedmember == null){
					// A missing "demographic" throws before commitProfile, which then never runs
					// for this reply.
					_pref.setPrefDemographics(json_result.getAsJsonObject().get("demographic").getAsString());
					_pref.setPrefSets(JsonTools.toStringArray(json_result.getAsJsonArray("preferenceSets")));
					_pref.setProfPref(JsonTools.toStringArray(json_result.getAsJsonArray("preferences")));	


					// The three setters stage the values, and commitProfile persists them.
					_pref.commitProfile();
				}
			}

		}
		catch (Exception e)
		{
			// The message replaces any body already read.
			result = e.getLocalizedMessage(); 


		}


		// On success this is the raw JSON read back from the server.
		return result;
	}
	
	
	
	@Override
	protected String doInBackground(String... params )
	{
		// Same flow as updateRemoteProfile for the main profile; entries without a value are
		// skipped.
		String serverURL = params[0] + Global.getServerUrl(context) + params[1];
		String jsessionID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "");

		DefaultHttpClient httpClient = new DefaultHttpClient();

		String httpAgent = "EvraLix/"+ Global.getCurrentVersion(context)+" ";
		httpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, httpAgent + System.getProperty("http.agent"));

		Credentials defaultcreds = new UsernamePasswordCredentials("admin", "PASSWORD_PLACEHOLDER");
		httpClient.getCredentialsProvider().setCredentials(new org.apache.http.auth.AuthScope(
				Uri.parse(serverURL).getHost(), org.apache.http.auth.AuthScope.ANY_PORT), 
				defaultcreds);
		
		// Shared by the update and the read-back call
		HttpContext localContext = new BasicHttpContext();
		
		/*
		 *  Our first call will be to update the profile
		 */

		if ("POST".equals(params[2]))
		{

			HttpPost httpPost = new HttpPost(serverURL);

			httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);

			try
			{
				List <NameValuePair> postParams = new ArrayList <NameValuePair>(2);
				for (int i=3; i< params.length; i++)
				{
					String next = params[i];


					// The length check drops every entry without a value; "age=".split("=") and
					// "".split("=") both give one element.
					if ( 
							!next.equalsIgnoreCase("demographic=") &&
							!next.equalsIgnoreCase("preferenceSets=") &&
							!next.equalsIgnoreCase("preferences=") &&
							next.split("=").length > 1
							)
					{
						String key = next.split("=")[0];
						// As in updateRemoteProfile, a value containing '=' keeps only the text
						// before its second '='.
						String val = next.split("=")[1];
						if (key.equalsIgnoreCase("preferenceSets") || key.equalsIgnoreCase("preferences"))
						{
							// "1, 2" is posted as "1,2".
							val = val.replace(" ", "");
						}
						postParams.add(new BasicNameValuePair(key, val));

					}

				}



				// The form is encoded as UTF-8, as in updateRemoteProfile.
				httpPost.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

				HttpResponse response = httpClient.execute(httpPost, localContext);
				HttpEntity entity = response.getEntity();


				// The POST reply is read and discarded.
				JsonTools.getASCIIContentFromEntity(entity);	

			}
			catch (Exception e)
			{
				// A failed POST returns the exception message and skips the read-back.
				return e.getLocalizedMessage();


			}


		}

		else
		{
			// "j" is returned for any method other than POST.
			return "j";

		}

		String result = "n";

		/*
		 *  Our second call will be to read the profile back from /profile/edit.json
		 */
		HttpGet httpGet = new HttpGet("https://" + Global.getServerUrl(context) + "/profile/edit.json");

		// The GET carries the same cookie and always reads the main profile.
		httpGet.setHeader("Cookie", "JSESSIONID=" + jsessionID);

		try
		{
			HttpResponse response = httpClient.execute(httpGet, localContext);
			HttpEntity entity = response.getEntity();

			result = JsonTools.getASCIIContentFromEntity(entity);

			// An empty "[]" reply stores nothing.
			if (result != null && !(result.equalsIgnoreCase("[]")))
			{


				JsonParser parser = new JsonParser();

				JsonObject json_result = (JsonObject) parser.parse(result);
				

					// Uses the instance Pref, which was built from the application context.
					pref.setPrefDemographics(json_result.getAsJsonObject().get("demographic").getAsString());
					pref.setPrefSets(JsonTools.toStringArray(json_result.getAsJsonArray("preferenceSets")));
					pref.setProfPref(JsonTools.toStringArray(json_result.getAsJsonArray("preferences")));
					pref.commitProfile();

			}

		}
		catch (Exception e)
		{
			// A parse error or missing field replaces the result with the exception's message.
			result = e.getLocalizedMessage(); 


		}


		// The task returns this result, but no override here hands it to a callback.
		return result;
	}

}
