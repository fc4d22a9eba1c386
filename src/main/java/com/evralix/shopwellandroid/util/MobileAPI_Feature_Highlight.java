/*
 * Sends one HTTP request to the app server off the main thread and returns the response body as
 * text. The URL is the protocol in params[0], then the host from Global.getServerUrl, then the
 * command in params[1]. The JSESSIONID kept in default shared preferences goes out as a cookie.
 * params[2] chooses a GET, a form POST with one "name=value" per extra argument, or a form POST
 * whose single extra argument holds several pairs joined by '&'. Failures come back as error text
 * in the same string, not as exceptions.
 */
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

public class MobileAPI_Feature_Highlight extends AsyncTask<String, Void, String>  
{	
	/**
	 * Both are assigned afresh by each doInBackground call and are only meaningful while that call
	 * runs.
	 */
	private DefaultHttpClient httpClient;
	private HttpContext localContext;

	private Context context;
	private Pref pref;
	private int from_code;
	private String jsessionID;
	
	public MobileAPI_Feature_Highlight(Context context, int from_code)
	{
		setContext(context);
		pref = new Pref(context);
		this.from_code = from_code;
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
        serverURL = serverURL.replace(" ", "%20");

    	// When no session is stored this is "", so the header becomes just "JSESSIONID=".
    	jsessionID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "");	// Get the JSESSIONID from shared preferences
		
        // The length check comes first so that a two-argument call never reads params[2], which
        // would be out of bounds.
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
                // HttpGet rejects a malformed URL with this exception. Any other failure returns
                // its localized message, so callers get error text in the same channel as a JSON
                // body.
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
                 
                // The initial capacity of 2 is only a hint; the list grows to hold every argument
                // from params[3] on.
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                
                for(int k=3;k<params.length;k++)
                {
                	// Each argument must contain '='. The name is the text before the first '='
                	// and the value is the text between the first and second '='. "q=red" gives
                	// q/red, and "q=" gives q with an empty value. An argument with no '=' throws
                	// and is reported through the generic catch.
                	nameValuePairs.add(new BasicNameValuePair(params[k].split("=")[0], params[k].split("=", -1)[1]));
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
                
                // Here params[3] carries every pair, e.g. "a=1&b=x=y". It is split on '&' and then
                // on the first '=' only, giving a/1 and b/"x=y".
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
        	// Any other method word produces an empty string and sends no request.
        	return "";
        }
    }
}
