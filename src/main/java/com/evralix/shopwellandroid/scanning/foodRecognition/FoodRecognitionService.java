/*
 * Fetches food recognition results for one image id from the backend and hands them to a caller's
 * callback on the main thread. One shared instance holds one OkHttp client and a main-looper
 * Handler. fetchResultsForImageId builds the URL and auth headers from stored preferences and
 * enqueues the call. The JSON is parsed on OkHttp's background thread, and deliver posts the
 * outcome. Both the response path and the failure path end in a deliver call.
 */
package com.evralix.shopwellandroid.scanning.foodRecognition;

import android.os.Handler;
import android.os.Looper;

import com.evralix.shopwellandroid.networklayer.SWAPIInterface;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the app's backend which products were recognized in an uploaded photo:
 * GET /v1/evralix/v2/foodRecognition/results?imageId=... on the current API host. The answer is
 * {"status": "success", "data": {"status": "...", "upcs": [...]}}, where data.status is "DONE"
 * once recognition has finished, or {"status": "...", "error": {"message": ...}}.
 */
public class FoodRecognitionService {

    /**
     * Created lazily on the first getSharedInstance call and then reused by every caller.
     */
    private static FoodRecognitionService SharedInstance = null;

    /**
     * One client serves every request, so OkHttp can reuse its connections and threads.
     */
    private OkHttpClient client = new OkHttpClient();
    // Callbacks run on the main thread, like SWNetworkLayer's, so they may touch views.
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface FoodRecognitionResultsCallback {
        void responseReceived(String status, Object resultObj, JSONObject errorDictionary);
    }

    /**
     * Private, so callers go through getSharedInstance.
     */
    private FoodRecognitionService() {
    }

    public static FoodRecognitionService getSharedInstance() {
        if (SharedInstance == null) {
            SharedInstance = new FoodRecognitionService();
        }

        return SharedInstance;
    }

    /**
     * On success the callback gets the recognition status and the recognized UPCs as an
     * ArrayList of String; on failure an error object with a "message".
     */
    public void fetchResultsForImageId(String imageId, final FoodRecognitionResultsCallback callback) {
        SWPrefereneces prefereneces = new SWPrefereneces(SWApplication.getAppContext());
        // addQueryParameter percent-encodes the id, so an id such as "a b" goes out as
        // imageId=a%20b.
        HttpUrl url = HttpUrl.parse("https://" + prefereneces.getHostName()
                + SWAPIInterface.hostVersion + "/evralix/" + SWAPIInterface.apiVersion + "/foodRecognition/results")
                .newBuilder()
                .addQueryParameter("imageId", imageId)
                .build();

        Request.Builder requestBuilder = new Request.Builder().url(url);
        // Guests are known by their device id, signed-in users by their token.
        if (SWUtils.checkGuest()) {
            // Device-Id and Anonymous together mark a guest request; a signed-in request carries
            // only Authorization.
            requestBuilder.header("Device-Id", prefereneces.getDeviceId());
            requestBuilder.header("Anonymous", "true");
        } else {
            requestBuilder.header("Authorization", prefereneces.getAuthToken());
        }

        client.newCall(requestBuilder.build()).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                String status = null;
                ArrayList<String> upcs = null;
                JSONObject error = null;
                try {
                    // The HTTP status code is not consulted. Only the JSON "status" field decides
                    // success, and a body that is not JSON lands in the catch below.
                    JSONObject responseObject = new JSONObject(response.body().string());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        // status is set before the upcs array is read. If "upcs" is missing, the
                        // callback gets this status, an empty list and an error together, so
                        // callers should test the error first.
                        status = data.getString("status");
                        upcs = new ArrayList<>();
                        JSONArray upcArray = data.getJSONArray("upcs");
                        for (int i = 0; i < upcArray.length(); i++) {
                            upcs.add(upcArray.getString(i));
                        }
                    } else {
                        error = responseObject.getJSONObject("error");
                    }
                } catch (IOException | JSONException e) {
                    // The exception text becomes the error's "message".
                    error = getErrorJsonForException(e);
                } finally {
                    // Closing in finally releases the connection whether parsing succeeded or not.
                    response.close();
                }
                deliver(callback, status, upcs, error);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures, such as no connection or a timeout, arrive here with no
                // response, so status and result are both null.
                deliver(callback, null, null, getErrorJsonForException(e));
            }
        });
    }

    /**
     * Passes all three values through unchanged. resultObj is the ArrayList of UPC strings, or
     * null.
     */
    private void deliver(final FoodRecognitionResultsCallback callback, final String status, final Object result, final JSONObject error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.responseReceived(status, result, error);
            }
        });
    }

    private JSONObject getErrorJsonForException(Exception e) {
        JSONObject errorJson = new JSONObject();
        try {
            // Android's JSONObject.put removes the key when the value is null. An exception
            // without a message therefore yields an empty error object with no "message".
            errorJson.put("message", e.getMessage());
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        return errorJson;
    }
}
