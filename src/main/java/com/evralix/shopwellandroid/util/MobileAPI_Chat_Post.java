/*
 * Posts a chat item, with an optional image, as a multipart body to a URL made of parameters[0],
 * the configured server address and parameters[1], sending the stored JSESSIONID as a cookie. This
 * task stands alone and does not extend MobileAPI, so it has no cache, session-expiry check or
 * reauthentication. read() runs the task only while it is pending and the network is up. A started
 * or finished task hands the call to a new instance holding the same bytes. The result reaches the
 * medium from doInBackground with code 25; onPostExecute adds nothing.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Posts a chat message, optionally with an image, to the server as multipart form data.
 * Callers use the constructor and read().
 *
 */
public class MobileAPI_Chat_Post extends AsyncTask<String, Void, String>{
	
	private Context					context;
	private Pref					pref;
    private AsyncResponse           medium = null;
    /**
     * Sent unchanged as the "chatItemImage" part; null or empty means no image part.
     */
    private byte[] 					base64Image;
    protected ProgressLoader        progressLoader;
       
    public MobileAPI_Chat_Post(byte[] base64Image, AsyncResponse medium, Context context) {
        this.setContext(context);
        this.setMedium(medium);
        this.base64Image = base64Image;
    }
    
	private void setContext(Context context) {
		this.context = context;
		// The Pref is built from whatever context is passed; the constructor calls this first,
		// before any request.
		pref = new Pref(context);
	}
	
	public void read(String...parameters) {
		//first check for internet connection issue
		if (this.getStatus() == AsyncTask.Status.PENDING) {
			NetworkInfo activeNetwork = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
			boolean isConnected = (activeNetwork != null) && (activeNetwork.isConnected());
			if (isConnected)
				this.execute(parameters);
			else
				medium.displayConnectionDialog();
		}
		else {
			//user trying to multiple call same view before it can fetch result, allow this call
			MobileAPI_Chat_Post newConnection = new MobileAPI_Chat_Post(base64Image, medium, context);
			newConnection.read(parameters);
		}
	}
	
	@Override
	   protected String doInBackground(String...parameters) {
		
		//configure HTTP communication client and messager
		String serverURL = parameters[0] + Global.getServerUrl(context) + parameters[1];
		// With no saved session, the header is sent as a bare "JSESSIONID=".
		String jsessionID = PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID","");
		// Each call makes a new client rather than using HttpClientFactory's shared one, so
		// settings made below last for this request only.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		
        // The user agent has the form "EvraLix/<app version> " followed by the system's http.agent
        // property.
        String version = "EvraLix/" + Global.getCurrentVersion(context) + " ";
        String entireUserAgent = version + System.getProperty("http.agent");
        httpClient.getParams().setParameter("http.useragent", entireUserAgent);
		
		
		
		
		// URI.create runs outside the try block, so a URL it cannot parse throws out of
		// doInBackground instead of giving an empty response.
		httpClient.getCredentialsProvider().setCredentials(
		        new AuthScope(java.net.URI.create(serverURL).getHost(), AuthScope.ANY_PORT),
		        new UsernamePasswordCredentials("admin", "PASSWORD_PLACEHOLDER"));
		
        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);
        String response = "";
        
        try {
        	MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        	builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
         	// This is the only part ever added, so a post without an image has an empty multipart
         	// body.
         	if (this.base64Image != null && this.base64Image.length > 0) {
         		byte[] bitmapdata = this.base64Image;
        		builder.addPart("chatItemImage", new ByteArrayBody(bitmapdata, "imgfile.jpg"));
         	} 
         	
            new ByteArrayOutputStream();
             
            // Set the Entity
            httpPost.setEntity(builder.build());
			HttpContext localContext = new BasicHttpContext();

            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);

            response = JsonTools.getASCIIContentFromEntity(httpResponse.getEntity());

            Log.v("evralix",response);
        } 
        catch (Exception e) {
        	// Every failure, from timeouts to server errors, becomes "", with none of MobileAPI's
        	// TIME_OUT_ERROR or SERVER_ERROR codes.
        	response = "";
        }
        // Called on the background thread with the fixed code 25, before the task finishes; a
        // failure is passed on as "".
        medium.processResult(response, 25);

        return response;
         
	   }
	   
	   @Override
	   protected void onPreExecute() {
	   }
	   
	   @Override
	   protected void onPostExecute(String unused) {
		   super.onPostExecute(unused);

	   }
	   
	   /**
	    * Must be set before read(), which calls displayConnectionDialog() on it when offline.
	    */
	   public void setMedium(AsyncResponse medium) {
		    this.medium = medium;
	   }

}
