/*
 * Keeps the server host the app talks to and maps between host strings and the PRE_PROD, PROD and
 * STAGE titles. getServerEndpoint resolves the host lazily: first the in-memory field, then the
 * saved SERVER_ENDPOINT preference, then PROD. persistServerEndpoint updates both the field and
 * the preference.
 */
package com.evralix.shopwellandroid.util;

import android.content.Context;

/**
 * Singleton of URLBuilder to get dynamic endpoints
 */
public class UrlBuilder {

    public static final String PRE_PROD_ENDPOINT = "wwwpre.app.example";
    public static final String PROD_ENDPOINT = "www.app.example";
    public static final String STAGE_ENDPOINT = "stage.app.example";
    public static final String STAGE_ENDPOINT_V2= "int-apigw.api.example/v1/";

    public static final String PRE_PROD_TITLE = "PRE_PROD";
    public static final String PROD_TITLE = "PROD";
    public static final String STAGE_TITLE = "STAGE";

    /**
     * In-memory copy of the chosen host. It stays null until it is first resolved or persisted.
     */
    public String CURRENT_ENDPOINT;

    private static UrlBuilder instance = null;

    public static UrlBuilder getInstance() {
        // The instance is created on the first call, and later calls return that same object.
        if (instance == null) {
            instance = new UrlBuilder();
        }
        return instance;
    }

    private UrlBuilder(){
    }

    /**
     * Any host other than the three listed maps to PROD, including STAGE_ENDPOINT_V2. A null
     * argument throws because equals is called on it.
     */
    public static String getEndpointNameFromUrl(String endpoint){
        if(endpoint.equals(PRE_PROD_ENDPOINT)){
            return PRE_PROD_TITLE;
        } else if (endpoint.equals(PROD_ENDPOINT)){
            return PROD_TITLE;
        } else if (endpoint.equals(STAGE_ENDPOINT)){
            return STAGE_TITLE;
        } else {
            return PROD_TITLE;
        }
    }

    public static String getEndpointUrlFromName(String endpoint){
        if(endpoint.equals(PRE_PROD_TITLE)){
            return PRE_PROD_ENDPOINT;
        } else if (endpoint.equals(PROD_TITLE)){
            return PROD_ENDPOINT;
        } else if (endpoint.equals(STAGE_TITLE)){
            return STAGE_ENDPOINT;
        } else {
            return PROD_ENDPOINT;
        }
    }

    /**
     * Writing the field as well as the preference makes the new host take effect at once. Once the
     * field is set, getServerEndpoint returns it without reading preferences.
     */
    public void persistServerEndpoint(String endpointUrl, Context context){
        CURRENT_ENDPOINT = endpointUrl;
        PreferenceHelper.saveStringToPreferences("SERVER_ENDPOINT", endpointUrl, context);
    }

    public String getServerEndpoint(Context context){
        if(CURRENT_ENDPOINT != null){
            return CURRENT_ENDPOINT;
        } else {
            String url = getServerEndpointFromPrefs(context);
            if (url != null){
                CURRENT_ENDPOINT = url;
            } else {
                CURRENT_ENDPOINT = PROD_ENDPOINT;
            }

            return  CURRENT_ENDPOINT;
        }
    }

    private String getServerEndpointFromPrefs(Context context){
        return PreferenceHelper.getStringFromPreferences("SERVER_ENDPOINT", context);
    }
}
