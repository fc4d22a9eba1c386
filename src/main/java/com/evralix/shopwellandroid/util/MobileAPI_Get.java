package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Same GET, POST and POST2 handling as the feature-highlight task, but with the stored location
 * appended to every request URL.
 */
public class MobileAPI_Get extends AsyncTask<String, Void, String>  
{	
	private DefaultHttpClient httpClient;
	private HttpContext localContext;
	private Context context;
	private Pref pref;
	private String jsessionID;
	
	public MobileAPI_Get(Context context)
	{
		setContext(context);
		pref = new Pref(context);
	}

	private void setContext(Context context) 
	{
		this.context = context;
	}
	
	@Override
	protected String doInBackground(String... params)
	{
        // NOTE params[0] = httpprotocol  params[1]=mobile api command  params[2]=GET, POST or POST2
        // IN THE CASE WE DID A POST PARAMS[3] ONWARDS ARE OUR POST ARGUMENTS

        // RETURN WILL BE EITHER JSON TYPE STRING OR ERROR MESSAGE

		String serverURL = null;
		httpClient = HttpClientFactory.getThreadSafeClient(context);
        localContext = new BasicHttpContext();
        
        serverURL = params[0] + Global.getServerUrl(context) + params[1];	// Getting the remaining mobile api command
        // The location is appended before spaces are escaped, so any spaces in the stored
        // coordinates are also turned into %20.
        serverURL = serverURL + attachLocation(serverURL);
        serverURL = serverURL.replace(" ", "%20");

    	jsessionID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "");	// Get the JSESSIONID from shared preferences
		
        if(params.length == 2 || "GET".equals(params[2]))	//No params[2] is sent since it is NOT going to be a POST request
        {
        	
        	String jsonString = null;

            try 
            {
            	HttpGet httpget = new HttpGet(serverURL);
            	httpget.setHeader("Cookie", "JSESSIONID=" + jsessionID); // Add Proper Auth Cookie
                HttpResponse response = httpClient.execute(httpget, localContext);
                jsonString = JsonTools.getASCIIContentFromEntity(response.getEntity());
                
            } 
            catch (IllegalArgumentException e) 
            {
                return "Illegal Argument";
            }
            catch (Exception e) 
            {
            	return e.getLocalizedMessage();
            } 

            
            return jsonString;
        }
        // lets deal with a post
        else if ("POST".equals(params[2]))
        {
        	
        	String jsonString = null;
        	// lets start handeling the posted argument
			 
			// PARAMS[3] = IDENTIFIER=VALUE PARAMS[4] = IDENTIFIER=VALUE ...
			
            // handle multiple arguments
            try 
            {
 
            	HttpPost httppost = new HttpPost(serverURL); 
            	
            	httppost.setHeader("Cookie", "JSESSIONID=" + jsessionID); // Add Proper Auth Cookie
                 
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                
                for(int k=3;k<params.length;k++)
                {
                	nameValuePairs.add(new BasicNameValuePair(params[k].split("=", 2)[0], params[k].split("=", 2)[1]));
                }
                 
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                 
                //Execute HTTP Post Request
                HttpResponse response = httpClient.execute(httppost, localContext);
                jsonString = JsonTools.getASCIIContentFromEntity(response.getEntity());
                 
            } 
            catch (IllegalArgumentException e) 
            {
                return "Illegal Argument";
            }
            catch (Exception e) 
            {
            	return e.getLocalizedMessage();
            } 
            
            return jsonString;
        }
        else if (params[2] == "POST2")
        {
        	
        	String jsonString = null;
        	// lets start handeling the posted argument
			 
			// PARAMS[3] = IDENTIFIER=VALUE&IDENTIFIER=VALUE...
            // handle multiple arguments
            try 
            {
 
            	HttpPost httppost = new HttpPost(serverURL); 
            	
            	httppost.setHeader("Cookie", "JSESSIONID=" + jsessionID); // Add Proper Auth Cookie
                 
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                
                String sAddList = params[3];
                String sParamArray[] = sAddList.split("&");

                String sAddSplitString[] = null;
                
                for(int k=0;k<sParamArray.length;k++)
                {
                	sAddSplitString = sParamArray[k].split("=", 2);
                	nameValuePairs.add(new BasicNameValuePair(sAddSplitString[0], sAddSplitString[1]));
                }
                 
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                 
                //Execute HTTP Post Request
                HttpResponse response = httpClient.execute(httppost, localContext);
                jsonString = JsonTools.getASCIIContentFromEntity(response.getEntity());
                 
            } 
            catch (IllegalArgumentException e) 
            {
                return "Illegal Argument";
            }
            catch (Exception e) 
            {
            	return e.getLocalizedMessage();
            } 
            
            return jsonString;
        }
        else
        {
        	return "";
        }
    }
	
	/**
	 * Builds the location query suffix. For example, "…/items.json" becomes
	 * "…/items.json?lat=<lat>&lon=<lon>&acc=+5.000000". Any other URL gets "&lat=…", which assumes
	 * it already carries a query string.
	 */
	private String attachLocation(String sServerURL) 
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

}
