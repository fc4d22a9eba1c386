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
import com.evralix.shopwellandroid.login.Login_Reauthenticate;
import com.evralix.shopwellandroid.login.Login_Signout;
import com.evralix.shopwellandroid.util.general.JsonTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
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

/**
 * MobileAPI can be used to access any call on server. There are a lot of front end features
 * including cache, display load progress dialog, and login session control.
 */
public class MobileAPI extends AsyncTask<String, Void, String> {

    protected Context                   context;
    // medium can be any Activity / Fragment from where MobileAPI is called
    protected AsyncResponse             medium                                              = null;
    protected ProgressLoader            progressLoader;
    protected DefaultHttpClient         httpClient;
    protected HttpContext               localContext;

    //preferences holding the cached results, if set
    protected Pref                      pref;

    protected JsonParser                parser;
    protected String                    currentRequest; //the current url request
    protected boolean                   cacheBool;  //whether cache will be implemented on return http result of this object
    protected String                    prefSet;    //which preference set to store this JSON in

    //Global Constant Error Codes below
    public static final String          TIME_OUT_ERROR                                      = "SERVERTIMEDOUT";
    public static final String          SERVER_ERROR                                        = "SERVERCRITICALISSUE";

    protected String                    jsessionID;                           //current MobileAPI's JSESSIONID
    protected String                    brbMessage;                          //the message to show to users on wait -> Be Right Back (BRB)
    protected String                    serverURL;                            //current MobileAPI's server URL
    protected Time                      thisTime;
    protected int                       from_code                                           = 0;//variable to choose between email or google login processing
    protected boolean                   showLoader                                          = true;


   	public MobileAPI(AsyncResponse medium) {
   		// Runs before any assignment in this body, so context is still null here unless a subclass
   		// field initializer set it; a medium that is neither a Fragment nor a Context throws
   		// ClassCastException here.
   		if (context==null) { //first try extracting context if not already set by explicit object instantiation
   	    	if (medium instanceof Fragment) {
   	    		setContext(((Fragment) medium).getActivity());
   	    	}
   	    	else
   	    		setContext((Context) medium);
   	    }
        this.setMedium(medium);
        setBrbMessage("\tLoading..."); //set brb to default value if none is specified
        setFrom_code(0);
        // Pref is built only when a context could be found, so a Fragment not yet attached leaves
        // pref null and later cache or session calls will throw.
        if (pref==null && context!= null)
           pref = new Pref(context);
        thisTime = new Time();
        // Built with the default message; constructors that change the message build a new loader
        // afterwards so the dialog text matches.
        progressLoader = new ProgressLoader(context, brbMessage);
        parser = new JsonParser();
        cacheBool = false;
        prefSet = "";
	}

    /**
     * Constructor with explicitly supplied context.
     * Falls back to the medium's context when the given context is null.
     * @param medium Activity or Fragment hosting this class
     * @param context host class's context
     */
    public MobileAPI(AsyncResponse medium, Context context) {
        if (context == null) {
            if (medium instanceof Fragment)
                setContext(((Fragment) medium).getActivity());
            else
                setContext((Context) medium);
            // Rebinds the parameter to the resolved context so the setContext call below keeps it
            // instead of writing null back.
            context = this.context;
        }
        setContext(context);
        this.setMedium(medium);
        setBrbMessage("\tLoading...");
        setFrom_code(0);
        if (pref==null && context!= null)
            pref = new Pref(context);
        thisTime = new Time();
        // Unlike the one-argument constructor, no loader is made without a context, so showing and
        // dismissing are skipped later.
        if (context != null)
            progressLoader = new ProgressLoader(context, brbMessage);
        parser = new JsonParser();
        cacheBool = false;
        prefSet = "";
    }

    /**
     * Constructor with no from_code.
     * @param medium Activity or Fragment hosting this class
     * @param message
     */
    public MobileAPI(AsyncResponse medium, String message) {
    	this(medium);
        setBrbMessage(message);
        // Replaced because this(medium) built the loader with the default message before the new
        // one was set.
        progressLoader = new ProgressLoader(context, message);
        // The literal NOSHOW turns off the dialog; a null message throws a NullPointerException
        // here.
        if (message.equalsIgnoreCase("NOSHOW"))
            showLoader = false;
    }

    /**
     * Constructor with no from_code
     * For special cases when medium Fragment context is manually set by host
     * @param medium Activity or Fragment hosting this class
     * @param message
     * @param context host class's context
     */
    public MobileAPI(AsyncResponse medium, String message, Context context) {
    	// The loader from the two-argument constructor still carries the default message text, so
    	// it is rebuilt here when a context is known.
    	this(medium, context);
        setBrbMessage(message);
        if (this.context != null)
            progressLoader = new ProgressLoader(this.context, message);
        if (message.equalsIgnoreCase("NOSHOW"))
            showLoader = false;
    }

    /**
     * Constructor specifying integer from_code only, with no message
     * @param medium Activity or Fragment hosting this class
     * @param tempFromCode the from_code for processResult().
     */
    public MobileAPI(AsyncResponse medium, int tempFromCode) {
    	this(medium);
    	setFrom_code(tempFromCode);
        // The message is still the default here, so this rebuilds the loader with the same text
        // and NOSHOW can never match.
        progressLoader = new ProgressLoader(context, brbMessage);
        if (brbMessage.equalsIgnoreCase("NOSHOW"))
            showLoader = false;
    }
    
    /**
     * Constructor specifying both integer from_code and message
     * @param medium Activity or Fragment hosting this class
     * @param message
     * @param tempFromCode the from_code for processResult()
     */
    public MobileAPI(AsyncResponse medium, int tempFromCode, String message) {
        // The order matters: this(medium, message) resets from_code to 0, so the code is applied
        // afterwards.
        this(medium, message);
        setFrom_code(tempFromCode);
    }
    
    
    /**Constructor used when only caching is required.
     * @param medium the calling Activity or Fragment
     * @param cache boolean true when caching should be activated, false otherwise.
     * @param prefSet String representing which cache to store call result in
     */
    public MobileAPI(AsyncResponse medium, Boolean cache, String prefSet){
        this(medium);
        // Unboxing a null Boolean throws a NullPointerException here.
        this.cacheBool = cache;
        this.prefSet = prefSet;
    }
    
    /**
     * Constructor used when only caching and integer from_code are required.
     * @param medium the calling Activity or Fragment
     * @param tempFromCode the from_code for processResult()
     * @param cache boolean true when caching should be activated, false otherwise.
     * @param prefSet the String representing which cache to store call result in
     */
     public MobileAPI(AsyncResponse medium, int tempFromCode, Boolean cache, String prefSet){
        this(medium);
        this.setFrom_code(tempFromCode);
        this.cacheBool = cache;
        this.prefSet = prefSet;
    }
     
     /**
      * Constructor used when only caching and message are required.
      * @param medium the calling Activity or Fragment
      * @param message the message for loading bar.
      * @param cache boolean true when caching should be activated, false otherwise.
      * @param prefSet String representing which cache to store call result in
      */
     public MobileAPI(AsyncResponse medium, String message, Boolean cache, String prefSet){
    	 this(medium, message);
         this.cacheBool = cache;
         this.prefSet = prefSet;
     }
     

     /**
      * Constructor used when caching and message are required, along with preferences
      * @param medium the calling Activity or Fragment
      * @param message String to show in loaderText
      * @param cache boolean true when caching should be activated, false otherwise.
      * @param prefSet String representing which cache to store call result in
      * @param preferences The application's preference objects
      */
     public MobileAPI(AsyncResponse medium, String message, Boolean cache, String prefSet, Pref preferences){
    	 this(medium, message);
         this.cacheBool = cache;
         this.prefSet = prefSet;
         // Replaces any Pref built from the context; a null preferences object disables caching
         // and session bookkeeping.
         this.pref = preferences;
     }
     
     /**
      * Constructor with all arguments
      * @param medium the calling Activity or Fragment
      * @param message String to show in loaderText
      * @param cache boolean true when caching should be activated, false otherwise.
      * @param prefSet String representing which cache to store call result in
      * @param preferences The application's preference objects
      * @param con host class's context, usually Activity
      */
     public MobileAPI(AsyncResponse medium, String message, Boolean cache, String prefSet, Pref preferences, Context con){
    	 this(medium, message, con);
         this.cacheBool = cache;
         this.prefSet = prefSet;
         this.pref = preferences;
     }
     
     /**
      * Constructor for call where with all 5 parameters
      * @param medium the calling Activity or Fragment
      * @param tempFromCode integer processResult() code differentiating different procedures in callResponse() 
      * @param message String to show in loaderText
      * @param cache boolean true when caching should be activated, false otherwise.
      * @param prefSet String representing which cache to store call result in
      */
     public MobileAPI(AsyncResponse medium, int tempFromCode, String message, Boolean cache, String prefSet) {
    	 this(medium, tempFromCode, message);
         this.cacheBool = cache;
         this.prefSet = prefSet;
    }
     

    /**
     * Sets context
     * @param context
     */
	public void setContext(Context context) {
		this.context = context;
	}
	
	/**
	 * sets medium, assuming always called prior to read()
	 * @param mediumToSet
	 */
	public void setMedium(AsyncResponse mediumToSet) {
	    this.medium = mediumToSet;
	}
	
	
	/**
	 * Sets BRB message
	 * @param message
	 */
	public void setBrbMessage(String message) {
		this.brbMessage = message;
	}
	   
	public int getFrom_code() {
		return from_code;
	}
	
	/**
	 * Set from_code, which is used at processResult() for client to distinguish different procedures based on each processResult() call
	 * @param inCode identifying this API's caller method
	 */
	public void setFrom_code(int inCode) {
		this.from_code = inCode;
	}


	/**
	 * API access entry method.
	 * Used mostly for arbitrary GET calls.
	 * Checks at start whether cache is enabled and whether
	 * a non-expired cached result exists for call String[1]
	 * @param parameters variable length String array, where first argument is the URL prefix
	 * placed before Global.getServerUrl() and second argument is always the rest of URL
	 */
	public void read(String...parameters) {
		try{
			// Short argument arrays leave currentRequest unchanged rather than failing; the cache
			// check below also guards on length.
			currentRequest = parameters[1];
		}catch(Exception e){
		}
		Log.v("evralix", "Reading from mobileAPI with from code = " + this.from_code);
		// Cache is used only when a URL key exists, caching is on and the stored copy has not
		// expired; the result then goes to the medium synchronously, with no task or dialog.
		if (parameters.length > 1
			&& cacheBool 
			&& !Global.cachedJsonExpired(context, parameters[1], prefSet)){ //check if cached file exists
			Log.v("evralix", "loading from URL cache");
			currentRequest = parameters[1];
			String cacheString = pref.getURLCache(currentRequest, prefSet);
			medium.processResult(cacheString, from_code); //process result using cached file, stored with same key name as current URL
		}
		//first check for internet connection issue
		else {
			// An AsyncTask runs at most once, so a started or finished task hands the call to a fresh
			// instance; that copy keeps medium, from_code and message but loses the cache flag,
			// prefSet and any supplied Pref or context.
			if (this.getStatus() == AsyncTask.Status.PENDING) {
				NetworkInfo activeNetwork = EvraLixActivity.evraLixConnMgr.getActiveNetworkInfo();
				boolean isConnected = (activeNetwork != null) && (activeNetwork.isConnected());
				if (isConnected)
					this.execute(parameters);
				else
					medium.displayConnectionDialog();
			}
			else { //this task has already started or finished. to avoid invalid state exception, just read a new instance
				// Only a PENDING task executes itself; RUNNING and FINISHED tasks are
				// redirected.
				MobileAPI newConnection = new MobileAPI(medium, from_code, brbMessage);
				newConnection.read(parameters);
			}

		}
	}
	
    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        if (showLoader && progressLoader!= null) {
            progressLoader.show();
        }
        Log.v("evralix", "onPreExecute mobileAPI with currentrequest= " + currentRequest);
        // Login calls (6000, 8500) and codes 7000 and 8000 skip the expiry check so that
        // reauthentication cannot trigger itself again.
        if (Global.jsessionExpired(context) 
        		&& from_code!=6000 
        		&& from_code!=8500
        		&& from_code!=7000
        		&& from_code!=8000) {
        	Log.v("evralix", "preexecute reauthenticate red light");
        	// Clears the green light before reauthentication so that doInBackground of every other
        	// call waits until processResult sets it back.
        	Global.setGreenLight(false);
        	Login_Reauthenticate reauth = new Login_Reauthenticate(context);
        	reauth.reauthenticate();
        }
    }


    //*********** Background Processing Methods: executed to generate result cached in doInBackground()   *************
    //*******************************************************************************************************************
    //*******************************************************************************************************************
    //*******************************************************************************************************************

    /**
     * Serverside API request happens here, through doInBackground
     * @param parameters [String base_url, String extra_info], both required
     *
     * Do not modify if using for email login.
     * Use instead emailLoginInBackground if from_code is 6,000 and googleLoginInBackground if from_code is 8,500
     */
    @Override
    protected String doInBackground(String...parameters) {
        // Login codes take their own request paths and skip the green-light wait, because they are
        // what turns the light back on.
        switch(from_code) {
            case 6000: {
                return emailLoginInBackground(parameters); //return payload from static URL in email login
            }
            case 8500: {
                return googleLoginInBackground(parameters); //return payload from static URL in google login
            }
            default: break;
        }
        //pause this call when flag for reauthentication is set -> not ready to service APIs
        while (!Global.isGreenLight()) {
            try {
                Thread.sleep(1000);
                Log.v("evralix", "sleep while red light");
            } catch (InterruptedException e) {
                return SERVER_ERROR;
            }
        }

        String result = "";

        //configure HTTP communication client and messager
        httpClient = HttpClientFactory.getThreadSafeClient(context);
        localContext = new BasicHttpContext();
        serverURL = parameters[0] + Global.getServerUrl(context) + parameters[1];
        // Extra query parameters are added before spaces are encoded, so spaces in the appended
        // values are encoded too.
        serverURL = (serverURL + attachExtraParams(serverURL)).replace(" ", "%20");
        Log.v("evralix", "serverURL is " + serverURL);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        jsessionID = preferences.getString("JSESSIONID",""); //Get session ID


        try {
            //make method call to GET
            if (parameters.length == 2 || "GET".equals(parameters[2])) {
                result = invokeGet();

            } //make method call to POST
            else if ("POST".equals(parameters[2])) {
                result = invokePost(parameters);
            }
            
        }
        catch (IllegalArgumentException e) {
        	Log.v("Evralix", "illegalarguemnt " + e.toString());
        	return "Illegal Argument";
        }
        catch (ClientProtocolException e) {
        	Log.v("Evralix", "client protocol " + e.toString());
        	return TIME_OUT_ERROR;
        }
        catch (ConnectTimeoutException e) {
        	Log.v("Evralix", "connecttimeout " + e.toString());
        	return TIME_OUT_ERROR;
        }
        catch (SocketTimeoutException e) {
        	Log.v("Evralix", "sockettimeout " + e.toString());
        	return SERVER_ERROR;
        }
        catch (IOException e) {
        	Log.v("Evralix", "ioexpcetion " + e.toString());
        	return SERVER_ERROR;
        }

        return result;


    }


    /**
     * May call from doInBackground executed when from_code==6000
     * DO NOT MODIFY unless using a different email / static auth URL (Not reauth).
     * This block of code is very specific and must not be changed unless server-side authentication process changes.
     * @param parameters
     * @return
     */
    protected String emailLoginInBackground(String... parameters) {
        Log.v("evralix", "email logging in in background");
        //configure HTTP communication client and messager
        httpClient = HttpClientFactory.getThreadSafeClient(context);
        localContext = new BasicHttpContext();
        //preference editor used to store session ID
        String url =  "https://" + Global.getServerUrl(context) + "/j_spring_security_check";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        //init HTTP Post
        HttpPost httpPost = new HttpPost(url);

        //disable retries and redirects for static authentication
        httpClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(0,false));
        HttpClientParams.setRedirecting(httpClient.getParams(),false);
        try {

            List<NameValuePair> response = new ArrayList<NameValuePair>();
            response.add(new BasicNameValuePair("j_username", parameters[0]));
            response.add(new BasicNameValuePair("j_password", parameters[1]));
            httpPost.setEntity(new UrlEncodedFormEntity(response));


            //execute post and obtain payload
            HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            for (int i=0; i<cookies.size(); i++ ) {
            	Cookie thisCookie = cookies.get(i);
            	// Only a non-empty JSESSIONID is stored and refreshes the active time; all other
            	// cookies are ignored.
            	if (thisCookie.getName().equalsIgnoreCase("JSESSIONID")
            			&& thisCookie.getValue() != null
            			&& thisCookie.getValue().length() > 0) {

                    //Set session cookie and clear floodgate timer
                    editor.putString(thisCookie.getName(), thisCookie.getValue());
                    pref.setActiveTime(Global.getCurrentTimeString());
            	}
            }
            //commit key:value to Preference.xml
            editor.commit();
            
            //log output (DEBUG)
            String payload = EntityUtils.toString(httpResponse.getEntity());
            Log.d("SWA", payload);
            
            //return redirect location if any
            Header locationHeader = httpResponse.getLastHeader("Location");
            // The redirect target is the result processResult checks for "authfail"; with no
            // Location header the result is "", which also counts as a failure.
            if (locationHeader!= null) {
            	return locationHeader.getValue();
            }
            
            return "";

        } catch (IOException e) {
            return "";
        }
    }
    

    
    /**
     * May call from doInBackground executed when from_code==8500
     * Do not modify unless using a different google auth URL, (not reauth).
     * This block of code is very specific and must not be changed unless server-side authentication process changes.
     * @param parameters
     * @return
     */
    protected String googleLoginInBackground(String... parameters) {
    	//configure HTTP communication client and messager
    	httpClient = HttpClientFactory.getThreadSafeClient(context);
    	
    	
        localContext = new BasicHttpContext();
        String Server_url = Global.getServerUrl(context);
        //preference editor used to store session ID
        String url = "https://" + Server_url + "/login/mobileGoogleSingleSignOn?idToken="+parameters[0];
        Log.v("evralix", "logging into google at " + Server_url);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Clears all default preferences, not only the session, before the Google login stores a
        // new JSESSIONID.
        editor.clear();
        editor.commit();

    	HttpGet get = new HttpGet(url);

		try {
			//execute get
			HttpResponse httpResponse = httpClient.execute(get, localContext);
			String response = JsonTools.getASCIIContentFromEntity(httpResponse.getEntity());
			Log.v("evralix", "google reauth evralix response is " + response);
            List<Cookie> cookies = httpClient.getCookieStore().getCookies();
            for (int i=0; i<cookies.size(); i++ ) {
            	Cookie thisCookie = cookies.get(i);
            	if (thisCookie.getName().equalsIgnoreCase("JSESSIONID")) {

					Log.v("evralix", "google jsession cookie reset");
					editor.putString(thisCookie.getName(), thisCookie.getValue());

					pref.setActiveTime(Global.getCurrentTimeString());
            	}
            }
            //commit key:value to Preference.xml
            editor.commit();
            editor.apply();
            Log.v("evralix", "jsession id saved");
			return response;
	        
        } catch (IOException e) {
        	// A null result is passed to onPostExecute; there it falls through to processResult
        	// with code 8500, which skips JSON parsing.
        	return null;
        }       
    }
    
    
    //*******************************************************************************************************************
    //*******************************************************************************************************************
    //*******************************************************************************************************************
    

    //*********** Post Execution: After generation of callback String in doInBackground *************
    @Override
    protected void onPostExecute(String result) {
        //POST PROCESSING HANDLED BY THE PASSED FOREGROUND OBJECT: MEDIUM
        // FAIL CASE 1: If result is HTML, go back to FAIL state and autoReauth
        try {   
            Log.v("evralix", "from code in postExecute is " + from_code);

            Log.v("evralix", "jsession id after saving  1 is "
                    + (PreferenceManager.getDefaultSharedPreferences(context).getString("JSESSIONID", "").length() > 0 ? "set" : "empty"));
            printResponse("response is " + result);
            // An empty string is not treated as HTML and falls through to the checks below.
            if (result != null && result.startsWith("<")) { // html return includes authentication error
            	Log.v("evralix", "html response found in mobileapi");
                dismissProgressDialog();
                Login_Reauthenticate reAuth = new Login_Reauthenticate(context);
                reAuth.reauthenticate();
            }
            else if (result!= null && result.equalsIgnoreCase(TIME_OUT_ERROR)) {
                Log.v("evralix", "timeout error in mobileapi");
                dismissProgressDialog();
                medium.displayTimeoutDialog();
            }
            else if (result!= null && result.equalsIgnoreCase(SERVER_ERROR)) {
            	Log.v("evralix", "server error in mobileAPI");
                dismissProgressDialog();
                medium.displayServerDialog();
            }
            else { // server to processResult
            	// Codes 6000 and 8000 never write to the cache and instead clear the whole URL
            	// cache after handing the result on. A login (6000) then goes through this class's
            	// processResult, which turns the green light back on for the calls waiting on it.
            	if (from_code==6000 || from_code==8000) {
                    Log.v("evralix", "green light reauth from code is " + from_code);
                    medium.processResult(result, from_code);
             	   	dismissProgressDialog();
             	   	pref.clearURLCache();
             	   	if (from_code==6000)
             	   		processResult(result, from_code);
             	   }
             	   else {
             		   dismissProgressDialog();
             		   // The result is written to the cache only when a request key is known, and
             		   // is stored with the current time so that later expiry checks can compare
             		   // against it.
             		   if (cacheBool 
             				   && !(currentRequest==null 
             				   || currentRequest.equalsIgnoreCase(""))) { //only cache when a request key is known
            				   		pref.setURLCache(currentRequest, result, prefSet);
            				   		pref.setURLTimeOut(currentRequest, Global.getCurrentTimeString(), prefSet);
             		   }

             		   medium.processResult(result, from_code);
             	   }

            }
                       
        } catch (Exception e) {
            Log.v("evralix", "MOBILE RESPONSE PROCESSING ERROR!" + e.toString());
            e.printStackTrace();
            //if from Signout, process result even when error occurs
            if (medium instanceof Login_Signout) {
            	medium.processResult(result, from_code);
                dismissProgressDialog();
                pref.clearURLCache();          		
            	
            }
            else {
            	dismissProgressDialog();
            	medium.displayServerDialog();
            }
        }
    }
    
    
    


    //*********** Separate Methods Except doInBackground and postExecute   *************
    
    /**
     * Builds the extra parameters (user coordinates and push token) to concatenate to API calls, distinguishing between ? and & appropriately
     * @param currentURL URL string prior to concatenating extra parameters
     * @return the string to be appended
     */
    public String attachExtraParams(String currentURL) {
    	String thisLatitude = pref.getStoredLatitude();
    	pref.getStoredLongitude();
    	
    	boolean locationAttached = (thisLatitude!= null && thisLatitude.length() > 0);


    	String token;
    	boolean tokenAttached;
    	if (pref.getGCMregId()!= null
    			&& pref.getGCMregId().length() > 0) {
    		token = "token="  + pref.getGCMregId();
    		tokenAttached = true;
    	}
    	else {
    		token = "";
    		tokenAttached = false;
    	}
    	
    	// A path ending in .json has no query yet, so the first extra parameter needs "?" and not
    	// "&".
    	if (currentURL.endsWith(".json")){
	    	if (locationAttached)
	    		return 	"?lat="+ pref.getStoredLatitude()
	    				+ "&lon=" + pref.getStoredLongitude()
	    				+ "&acc=+5.000000&"
						+ token;		
			else { //pass other parameters (token in this case) if location cannot be attached as first parameter
				if (tokenAttached)
					return "?" + token;
				else 
					return "";
			}
    	}
    	else {
			if (locationAttached)
	    		return 	"&lat="+ pref.getStoredLatitude()
	    				+ "&lon=" + pref.getStoredLongitude()
	    				+ "&acc=+5.000000&"
						+ token;		
			else { //pass other parameters (token in this case) if location cannot be attached as first parameter
				if (tokenAttached)
					return "&" + token;
				else 
					return "";
			}
    		
    	}
    	    	
    }

    public void dismissProgressDialog() {
        //dismiss progress dialog
    	if (showLoader 
    			&& progressLoader != null
    			&& progressLoader.isShowing()) {
    		try{
	            progressLoader.dismiss();
	            // Cleared so that a second dismiss call does nothing.
	            progressLoader = null;
    		}catch(IllegalArgumentException e){
    			//may be already dismissed
    		}
    	}
    }
    

    /**
     * Debug hook for the response; currently does nothing.
     * @param response String to debug
     */
    private void printResponse(String response) {
    }
    

    //*********** Helper Methods    *************
    //******************************************
    public String invokeGet() throws ClientProtocolException, 
    							   ConnectTimeoutException, 
    							   SocketTimeoutException, 
    							   IOException {
        HttpGet httpPost = new HttpGet(serverURL);
        httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);
        Log.v("evralix", "invokeGet with session cookie");
        // Every GET sends this fixed API version header; POST requests do not.
        httpPost.setHeader("Api-Version", "5.4.6");
        HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
        pref.setActiveTime(Global.getCurrentTimeString());
        return JsonTools.getASCIIContentFromEntity(httpResponse.getEntity());
	}

    public String invokePost(String...parameters) throws ClientProtocolException, 
    													 ConnectTimeoutException,
    													 SocketTimeoutException, 
    													 IOException {
        HttpPost httpPost = new HttpPost(serverURL);
        httpPost.setHeader("Cookie", "JSESSIONID=" + jsessionID);
        List<NameValuePair> response = new ArrayList<NameValuePair>(2);
        // Form fields start at index 3, each as "name=value"; a value with no "=" throws
        // ArrayIndexOutOfBoundsException; only the first "=" separates name from value.
        for (int i=3; i<parameters.length; i++){
            response.add(new BasicNameValuePair(
                    parameters[i].split("=", 2)[0],
                    parameters[i].split("=", 2)[1]));
        }
        httpPost.setEntity(new UrlEncodedFormEntity(response));

        HttpResponse httpResponse = httpClient.execute(httpPost, localContext);
        pref.setActiveTime(Global.getCurrentTimeString());
        return JsonTools.getASCIIContentFromEntity(httpResponse.getEntity());
    }

    
    /**
     * Helper method to process API call result and perform different preprocessing steps according to different from_code, including
     * email authentication, google authentication, and server failure
     * 
     * @param result the API call result from callback()
     */
    public void processResult(String result, int code) {
		Log.v("evralix", "result in processResult is " + result);

    	if (code == 6000){
    		// The empty-string check compares references, so only the literal "" matches; a null
    		// result throws before contains is reached.
    		if (result == "" || result.contains("authfail")){
    			Log.v("evralix", "email authfail");
    			pref.clearLogin();
    		}

    	}
    	else if (code != 8500){
    		// Every code other than 6000 and 8500 expects a JSON body with a "status" field; a
    		// missing field or non-JSON text throws.
    		String status = ((JsonObject) new JsonParser().parse(result)).get("status").getAsString();
    		if (!"success".equalsIgnoreCase(status)){
    			Log.v("evralix", "email unsuccessful");
    			pref.clearLogin();
    		}
    	}
    	if (code == 8500) {
    		Log.v("evralix", "Google reauth got to processresult with result = " + result);
    	}
        
        //if not cached, state of application is at login state -> return to sign in to complete process
    	if (!Global.isCachedUser())
    		medium.gotoSignIn();
    	    				

        
        //dismiss BRB and flip switch
    	pref.setActiveTime(Global.getCurrentTimeString());
        // Runs for every code, so calls waiting in doInBackground resume even after a failed
        // login.
        Global.setGreenLight(true);

    }

    
}
