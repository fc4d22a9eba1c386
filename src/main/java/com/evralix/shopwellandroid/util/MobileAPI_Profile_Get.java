/*
 * Runs authenticated API calls for a UI "medium" (an Activity or a Fragment), with an optional
 * per-request response cache and a session gate shared through Global. read either answers from
 * the Pref cache or starts the task when the network is up. onPreExecute shows a loader and, if
 * the session has expired, turns the green light off and starts reauthentication. doInBackground
 * waits for the green light, builds the URL with the stored location appended, and runs a GET or a
 * POST. The exception is from_code 6000, which posts the username and password to the login
 * endpoint instead. onPostExecute turns the result into medium callbacks and cache writes.
 * processResult checks a login reply and turns the green light back on.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.format.Time;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.evralix.shopwellandroid.login.Login_Reauthenticate;
import com.evralix.shopwellandroid.login.Login_Signout;
import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class MobileAPI_Profile_Get extends AsyncTask<String, Void, String>
{
	//Respective Constructors
	public MobileAPI_Profile_Get(AsyncResponse medium, int from_code, Boolean lBool, String prefSet)
	{
		this(medium);
		setFrom_code(from_code);
		cacheBool = lBool;
		this.prefSet = prefSet;
	}
	
	public MobileAPI_Profile_Get(AsyncResponse medium, Boolean lBool, String prefSet)
	{
		this(medium);
		cacheBool = lBool;
		this.prefSet = prefSet;
	}
	
	public MobileAPI_Profile_Get(AsyncResponse medium, String brbMessage, Boolean lBool, String prefSet)
	{
		this(medium, brbMessage);
		cacheBool = lBool;
		this.prefSet = prefSet;
	}
	
	public MobileAPI_Profile_Get(AsyncResponse medium, int from_code, String brbMessage, Boolean lBool, String prefSet)
	{
		this(medium, from_code, brbMessage);
		cacheBool = lBool;
		this.prefSet = prefSet;
	}
	
	public MobileAPI_Profile_Get(AsyncResponse medium, int from_code, String brbMessage)
	{
		this(medium, brbMessage);
		setFrom_code(from_code);
	}
	
	/**
	 * A message of "NOSHOW", in any case, keeps the loader hidden for the whole request.
	 */
	public MobileAPI_Profile_Get(AsyncResponse medium, String brbMessage)
	{
		this(medium);
		setBrbMessage(brbMessage);
		progressLoader = new ProgressLoader(context, brbMessage);
		if(brbMessage.equalsIgnoreCase("NOSHOW"))
		{
			showLoader = false;
		}
	}
	
	public MobileAPI_Profile_Get(AsyncResponse medium, int from_code)
	{
		this(medium);
		setFrom_code(from_code);
		// brbMessage still holds the default "\tLoading..." set by this(medium) at this point.
		progressLoader = new ProgressLoader(context, brbMessage);
		if(brbMessage.equalsIgnoreCase("NOSHOW"))
		{
			showLoader = false;
		}
	}
	
	/**
	 * medium must be a Fragment or a Context; any other type fails the cast. A Fragment
	 * contributes its host Activity, which is null if it is detached.
	 */
	public MobileAPI_Profile_Get(AsyncResponse medium)
	{
		if(medium  instanceof Fragment)
		{
			setContext(((Fragment) medium).getActivity());
		}
		else
		{
			setContext((Context)medium);
		}
		setMedium(medium);
		setBrbMessage("\tLoading...");
		setFrom_code(0);
		pref = new Pref(context);
		thisTime = new Time();
		progressLoader = new ProgressLoader(context, brbMessage);
		parser = new JsonParser();	
		cacheBool = false;	//caching stays off unless a caching constructor turns it on
		prefSet = "";
	}
		
	//Universal vars
	protected String serverURL;
	/**
	 * Both are assigned in doInBackground, and invokeGet and invokePost depend on them.
	 */
	protected DefaultHttpClient httpClient;
	protected HttpContext localContext;

	protected boolean showLoader = true;
	protected String jsessionID;
	protected AsyncResponse medium;
	protected Context context;
	protected Pref pref;
	protected Time thisTime;
	protected ProgressLoader progressLoader;
	protected String brbMessage;
	protected int from_code;
	protected JsonParser parser;
	/**
	 * Set to the command in params[1] and used as the cache key by read and onPostExecute.
	 */
	protected String currentRequest;
	protected boolean cacheBool;
	/**
	 * Names the cache group passed to every Pref URL-cache call and to Global.cachedJsonExpired.
	 */
	protected String prefSet;
	
	/**
	 * doInBackground returns these markers, and onPostExecute compares them case-insensitively to
	 * pick which dialog to show.
	 */
	public static final String TIME_OUT_ERROR = "SERVERTIMEDOUT";
	public static final String SERVER_ERROR = "SERVERCRITICALISSUE";
	
	public void setContext(Context context) 
	{
		this.context = context;
	}
	
	public void setMedium(AsyncResponse medium) 
	{
		this.medium = medium;
	}

	public void setBrbMessage(String msg) 
	{
		brbMessage = msg;
	}
	
	public int getFrom_code() 
	{
		return from_code;
	}
	public void setFrom_code(int from_code) 
	{
		this.from_code = from_code;
	}
	
	public void read(String... params)
	{
		
		// Caching needs both the flag and a command in params[1]. A fresh entry is handed to
		// medium.processResult right away, on the calling thread, and no task runs.
		if(params.length > 1 && cacheBool == true)
		{
			if(Global.cachedJsonExpired(context, params[1], prefSet))
			{
				currentRequest = params[1];
				
				if(getStatus()==Status.PENDING)
				{
					NetworkInfo info = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
					if(info != null && info.isConnected())
					{
						this.execute(params);
					}
					else
					{
						medium.displayConnectionDialog();
					}
				}
				else
				{
					// An AsyncTask can execute only once, so a started instance delegates to a new
					// one. The new one is built without the caching flag or prefSet, so it always
					// fetches and never stores.
					new MobileAPI_Profile_Get(medium, from_code, brbMessage).read(params);
				}
			}
			else
			{
				currentRequest = params[1];
				String jsonString = pref.getURLCache(currentRequest, prefSet);
				medium.processResult(jsonString, from_code);
			}
		}
		else
		{
		
			if(getStatus() == Status.PENDING)
			{
				NetworkInfo info = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
				if(info != null && info.isConnected())
				{
					this.execute(params);
				}
				else
				{
					medium.displayConnectionDialog();
				}
			}
			else
			{
				new MobileAPI_Profile_Get(medium, from_code, brbMessage).read(params);
			}
		}
	}
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		if(showLoader)
		{
			progressLoader.show();
		}

    	if(Global.jsessionExpired(context))	//If the jsessionid has expired
    	{
    		// Codes 6000, 7000 and 8000 are left out so that login-related requests do not start a
    		// reauthentication of their own.
    		if(from_code!=6000 && from_code!=7000 && from_code!=8000)	//Go find and get a new jsessionid unless is was trying to authenticate
    		{
    			// Turning the light off makes this and every other gated task wait in
    			// doInBackground until processResult sets it back on.
    			Global.setGreenLight(false);
    			new Login_Reauthenticate(context).reauthenticate();
    		}
    	}
 	}
	
	@Override
    protected String doInBackground(String... params)
    {
		if(this.from_code != 6000)	// Standard non authentication
    	{
			// The light is polled once a second with no limit. An interrupt ends the wait with
			// SERVER_ERROR.
			while(Global.isGreenLight()!=true)	//Pause thread until greenlight is achieved
	    	{
	    		try 
	    		{
					Thread.sleep(1000);	
				} 
	    		catch (InterruptedException e) 
	    		{
					return SERVER_ERROR;
				}
	    	}
	    	// NOTE params[0] = httpprotocol  params[1]=mobile api command  params[2]=GET or POST
	        // IN THE CASE WE DID A POST PARAMS[3] ONWARDS ARE OUR POST ARGUMENTS
	        // RETURN WILL BE EITHER JSON TYPE STRING OR ERROR MESSAGE
			httpClient = HttpClientFactory.getThreadSafeClient(context);
	        localContext = new BasicHttpContext();
	        serverURL = params[0] + UrlBuilder.getInstance().getServerEndpoint(context) + params[1];	// Getting the remaining mobile api command
	        // The location is chosen before spaces are encoded, because attachLocation checks the
	        // raw ".json" suffix.
	        serverURL = serverURL + attachLocation(serverURL);
	        serverURL = serverURL.replace(" ", "%20");
	    	jsessionID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "");	// Get the JSESSIONID from shared preferences
	        
			try 
			{
				if(params.length == 2 || "GET".equals(params[2]))	//No params[2] is sent since it is NOT going to be a POST request
				{
					return invokeGet();
				}
				else if ("POST".equals(params[2]))	//The number of additional params varies per request
		        {
					return invokePost(params);
		        }
				else
		        {
		        	return "";
		        }
			} 
			catch (IllegalArgumentException e) 
			{
	            return "Illegal Argument";
	        }
	        catch (ClientProtocolException | ConnectTimeoutException e) 
	        {
	        	return TIME_OUT_ERROR;
			} 
	        catch (IOException e) 
			{
				return SERVER_ERROR;
			}
    	}
		else	// Authenticate processing
		{
    		// For login, params[0] is the username and params[1] the password. This path skips the
    		// green-light wait so that it can run while reauthentication holds the light off.
    		return emailLoginInBackground(params);
	    }
    }
	
	 protected String emailLoginInBackground(String... params)
	 {
		 //clear the stored preferences before logging in

		 httpClient = HttpClientFactory.getThreadSafeClient(context);
	        localContext = new BasicHttpContext();
	        String loginURL = "https://" + Global.getServerUrl(context) + "/j_spring_security_check";
	        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
	        // Every default shared preference is cleared, including any old JSESSIONID, before the
	        // credentials are sent.
	        editor.clear();
	        editor.commit();
	        HttpPost httppost = new HttpPost(loginURL); 
	        // No retries, and redirects are not followed, so the server's redirect reply arrives
	        // here with its Location header intact.
	        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0, false));
	        HttpClientParams.setRedirecting(httpClient.getParams(), false); // don't want to follow a redirect
	        try 
	        {
			    List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			    nameValuePairs.add(new BasicNameValuePair("j_username", params[0]));
			    nameValuePairs.add(new BasicNameValuePair("j_password", params[1]));
			    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			    
			    HttpResponse response = httpClient.execute(httppost, localContext);
			    
				//Retrieves the cookies
		 		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		 		// The JSESSIONID cookie, matched case-insensitively, is copied into preferences
		 		// and the active time is stamped. The commit that follows saves it.
		 		for (int i = 0; i < cookies.size(); i++)
		 		{
		 			if (cookies.get(i).getName().equalsIgnoreCase("JSESSIONID")) 
		 			{
		 				Cookie theCookie = cookies.get(i);
		 				editor.putString(theCookie.getName(), theCookie.getValue());
		 				pref.setActiveTime(Global.getCurrentTimeString());
		 			}
		 		}
		 		editor.commit();
			    
			    String s = EntityUtils.toString( response.getEntity() );
			    Log.d("LoginDebug", s);
			    // The redirect target is returned as the login result. With no Location header, or
			    // on an IOException, the result is "".
			    if(response.getLastHeader("Location") != null)
			    {
			    	return response.getLastHeader("Location").getValue();
			    }
			} 
	        catch (IOException e) 
			{
			}
	        
	        return "";
	    }
	
	 
	
	@Override
    protected void onPostExecute(String result)
    {	
		try
		{
			if(result.equalsIgnoreCase(TIME_OUT_ERROR))	// TIME OUT ERROR
			{
				dismissProgressDialog();
				medium.displayTimeoutDialog();
			}
			
			else if(result.equalsIgnoreCase(SERVER_ERROR))	// SERVER ERROR
			{
				dismissProgressDialog();
				medium.displayServerDialog();
			}
			
			else if(from_code==6000 || from_code==8000)
			{
				medium.processResult(result, from_code);
				dismissProgressDialog();
				pref.clearURLCache();
				
			}	
			else if(parser.parse(result).isJsonNull())	
			{
				dismissProgressDialog();
				medium.displayServerDialog();
			}
			else
			{
				medium.processResult(result, from_code);
				
				dismissProgressDialog();
				if(cacheBool==true)
				{
					// The body and the current time are stored under the request key and prefSet.
					// read later asks Global.cachedJsonExpired about the same key.
					if(currentRequest != null && !currentRequest.equalsIgnoreCase(""))
					{
						pref.setURLCache(currentRequest, result, prefSet);
						pref.setURLTimeOut(currentRequest, Global.getCurrentTimeString(), prefSet);
					}
				}
			}
		}
		catch(JsonSyntaxException e)
		{
			// For a sign-out medium, a reply that is not JSON is still passed on and the cache is
			// cleared.
			if(medium instanceof Login_Signout)
			{
				medium.processResult(result, from_code);
				dismissProgressDialog();
				pref.clearURLCache();
			}
			else
			{
				dismissProgressDialog();
				medium.displayServerDialog();
			}
		}
    }
    
    /**
     * A command ending in ".json" has no query yet, so it gets "?lat=…". Any other command gets
     * "&lat=…", which assumes it already carries a query. For example, "/x.do?id=4" becomes
     * "/x.do?id=4&lat=…&lon=…&acc=+5.000000".
     */
    public String attachLocation(String sServerURL) 
	{
		
		if(sServerURL.endsWith(".json"))
		{
			//JSON COMMANDS NEED THE LOCATION TO BE PREFIXED WITH A ?
			return "?lat="+pref.getStoredLatitude() +"&lon="+pref.getStoredLongitude() + "&acc=+5.000000";
		}
		else
		{
			// NON-JSON COMMANDS NEED THE LOCATION TO BE PREFIXED WITH A &
			return "&lat="+pref.getStoredLatitude() +"&lon="+pref.getStoredLongitude() + "&acc=+5.000000";
		}
		
	}
		
	/**
	 * The loader is only dismissed if it was allowed to show.
	 */
	public void dismissProgressDialog()
	{
		if(showLoader==true)
		{
			if(progressLoader != null)
			{
				progressLoader.dismiss();
			}
		}
	}
	
	/**
	 * This must run after doInBackground has set serverURL, jsessionID, httpClient and
	 * localContext. The active time is stamped once the response arrives, before the body is read.
	 */
	public String invokeGet() throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException
	{
		String jsonString = "";
        HttpGet httpget = new HttpGet(serverURL);
    	httpget.setHeader("Cookie", "JSESSIONID=" + jsessionID); // Add Proper Auth Cookie
        HttpResponse response = httpClient.execute(httpget, localContext);
        pref.setActiveTime(Global.getCurrentTimeString());
        jsonString = JsonTools.getASCIIContentFromEntity(response.getEntity());
        return jsonString;
	}
	
	public String invokePost(String... params) throws ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException
	{
		String jsonString = "";
        HttpPost httppost = new HttpPost(serverURL); 
    	httppost.setHeader("Cookie", "JSESSIONID=" + jsessionID); // Add Proper Auth Cookie
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2); 
        for(int k=3;k<params.length;k++)
        {
        	// The split is at the first '=' only, so "note=a=b" gives note/"a=b" and a bare "flag"
        	// gives flag with an empty value.
        	String[] pair = params[k].split("=", 2);
        	nameValuePairs.add(new BasicNameValuePair(pair[0], pair.length > 1 ? pair[1] : ""));
        }
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        //Execute HTTP Post Request
        HttpResponse response = httpClient.execute(httppost, localContext);
        pref.setActiveTime(Global.getCurrentTimeString());
        jsonString = JsonTools.getASCIIContentFromEntity(response.getEntity()); 
        return jsonString;
	}
	
	/**
	 * For from_code 6000, a result containing "authfail" clears the stored login. Other codes
	 * expect a JSON object with a "status" member; any status other than "success" clears the
	 * login.
	 */
	public void processResult(String result, int from_code)
	{
		
		if(from_code==6000)
			{
				if(result ==""|| result.contains("authfail"))
				{
					pref.clearLogin();
				}
			}
				
			else
			{
			    JsonObject primaryObject = (JsonObject) new JsonParser().parse(result); 
			    String jsonStatus =primaryObject.get("status").getAsString();
				if(!"success".equalsIgnoreCase(jsonStatus))
				{
					pref.clearLogin();
				}
			}
		
		
		if(!Global.isCachedUser())	
    	{
			medium.gotoSignIn();
    	}

		pref.setActiveTime(Global.getCurrentTimeString());
		// Turning the light back on releases every doInBackground that is waiting on the green
		// light.
		Global.setGreenLight(true);
		
	}
}
