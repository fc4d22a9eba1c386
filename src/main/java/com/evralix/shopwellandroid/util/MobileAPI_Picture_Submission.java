package com.evralix.shopwellandroid.util;

import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;

/**
 * Uploads a bitmap as a multipart JPEG through the shared MobileAPI flow.
 */
public class MobileAPI_Picture_Submission extends MobileAPI
{
	private Bitmap surveyResponses;
	
	public MobileAPI_Picture_Submission(AsyncResponse medium, Bitmap surveyResponses)
	{
		super(medium, 2600, "Submitting Answers...");
		this.surveyResponses = surveyResponses;
	}
	
	@Override
	public void read(String... params)
	{
		// An AsyncTask can run only once, so an instance that has already started hands the
		// request to a new one carrying the same bitmap.
		if(getStatus()==AsyncTask.Status.PENDING)
		{
			NetworkInfo info = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
			// With no active connection, nothing is sent and the medium shows its connection
			// dialog.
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
			new MobileAPI_Picture_Submission(medium, surveyResponses).read(params);
		}
	}
	
	@Override
	public String invokePost(String... params) throws IllegalArgumentException, ClientProtocolException, ConnectTimeoutException, SocketTimeoutException, IOException 
	{
		String jsonString = "";
		// The bitmap is uploaded as a JPEG multipart part
		
		HttpPost httppost = new HttpPost(serverURL); 
    	
    	httppost.setHeader("Cookie", "JSESSIONID=" + jsessionID); // Add Proper Auth Cookie
    	
    	try
		{
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		// The bitmap is compressed at JPEG quality 75 into memory before the upload.
    		surveyResponses.compress(Bitmap.CompressFormat.JPEG, 75, bos);
    		byte[] data = bos.toByteArray();

    		ByteArrayBody bab = new ByteArrayBody(data, "imgfile.jpg");

    		MultipartEntityBuilder builder = MultipartEntityBuilder.create();
    		// The entity is built in browser-compatible mode, and the part is named "imgfile".
    		builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
    		builder.addPart("imgfile", bab);

    		httppost.setEntity(builder.build());        		
        	
    		//Execute HTTP Post Request
    		HttpResponse response = httpClient.execute(httppost, localContext);
    		jsonString = JsonTools.getASCIIContentFromEntity(response.getEntity());
    		
		}
    	//exception
    	catch (Exception e)
    	{
    		// Any failure is reported to the medium (an Activity or a Fragment). An empty string is
    		// then returned.
        	medium.displayServerDialog();
    	}
		
		return jsonString;
	}
}
