/*
 * Delivers a parsed JSON response and status code to the object that made the request.
 */
package com.evralix.shopwellandroid.networklayer;

import org.json.JSONObject;

public interface SWNetworkLayerCallback {
    void responseReceived(Object sender, JSONObject responseData, int status);
}
