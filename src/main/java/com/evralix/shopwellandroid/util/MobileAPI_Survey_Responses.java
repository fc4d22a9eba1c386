/*
 * Submits survey answers as a URL-encoded form POST through the shared MobileAPI machinery. read
 * returns a cached reply when a second parameter is given, caching is on and the entry has not
 * expired. Otherwise it runs a pending task if a network is connected, or replaces an already
 * started task with a fresh one carrying the same answers. invokePost builds the request from the
 * inherited server URL, session cookie, client and context, and returns the reply body.
 */
package com.evralix.shopwellandroid.util;

import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;

public class MobileAPI_Survey_Responses extends MobileAPI
{


    /**
     * The answers posted as form fields on each request.
     */
    private List <NameValuePair> surveyResponses;


    public MobileAPI_Survey_Responses(AsyncResponse _medium, List <NameValuePair> _surveyResponses)
    {
        // This two-argument superclass constructor receives no Pref or Context, unlike the one the
        // autocomplete task calls.
        super (_medium, "Submitting Answers...");
        surveyResponses = _surveyResponses;

    }
    /**

     * Make sure to have at least one URL of a server API call. Cached version
     * is the second parameter.
     * @param params
     */
    @Override
    public void read( String... params )
    {
        // params[1] is read only when at least two parameters were passed.
        if ((params.length>1) && cacheBool && !Global.cachedJsonExpired(context, params[1], prefSet))
        {

            currentRequest = params[1];
            String result = pref.getURLCache(currentRequest, prefSet);
            // A cache hit reaches the callback at once, on the calling thread, and no POST is
            // sent.
            medium.processResult(result, from_code);

        }
        else
        {

            // AsyncTask runs an instance only once, so only a PENDING task executes here.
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
                    // Without a connected network, the answers are not sent and the callback shows
                    // its connection dialog.
                    medium.displayConnectionDialog();
                }
            }
            else
            {
                // A task that has already started cannot run again, so a new instance posts the same answers.
                MobileAPI_Survey_Responses mapi = new MobileAPI_Survey_Responses(medium, surveyResponses);
                mapi.read(params);
            }



        }
    }

    @Override
    public String invokePost(String... params )
            throws IllegalArgumentException, ClientProtocolException,
            ConnectTimeoutException, SocketTimeoutException, IOException
    {

        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);
        // No charset is given, so HttpClient's default form charset is used.
        httpPost.setEntity(new UrlEncodedFormEntity(surveyResponses));

        HttpResponse response = httpClient.execute(httpPost, localContext);
        HttpEntity entity = response.getEntity();
        String result = JsonTools.getASCIIContentFromEntity(entity);

        // The body is returned as text; the callers handle its parsing.
        return result;
    }

}
