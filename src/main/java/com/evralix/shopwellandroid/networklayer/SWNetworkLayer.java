/*
 * Wraps the app's HTTP API in one shared object. Each public method builds a query or body map
 * from its arguments and the stored session, then picks a guest call keyed by device id or a
 * signed-in call keyed by auth token, and enqueues it on Retrofit. Most handlers parse the reply
 * with getJsonResponse, then read a "status" or "result" field to choose between handing parsed
 * data or the server's error object to SWNetworkLayerCallback.responseReceived, always with the
 * HTTP code. Transport failures report code 0 with the exception message. Several list handlers
 * also read or write the default Realm cache. A local "host_url_changed" broadcast re-points later
 * requests through the host selection interceptor.
 */
package com.evralix.shopwellandroid.networklayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWList;
import com.evralix.shopwellandroid.models.SWListItem;
import com.evralix.shopwellandroid.models.SWProduct;
import com.evralix.shopwellandroid.models.SWSearchCategory;
import com.evralix.shopwellandroid.models.SWSearchTerm;
import com.evralix.shopwellandroid.models.SWTradeUpProduct;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Used as a process-wide singleton: the constructor is private, so callers reach the client only
 * through getSharedInstance. Every request method is fire-and-forget: it returns at once after
 * enqueue, and the outcome arrives later through the SWNetworkLayerCallback passed in. The
 * callback's first argument carries the parsed result on success and is null otherwise; the second
 * carries a JSONObject error or null; the third is the HTTP status code, or 0 when no HTTP
 * response arrived at all.
 */
public class SWNetworkLayer {

    /**
     * Holds the single instance. getSharedInstance creates it on first use and setInstanceAsNull
     * clears it. While it is null, no receiver from this class is listening for host changes.
     */
    private static SWNetworkLayer SharedInstance =  null;

    private static final String TAG = "SWNetworkLayer";

    /**
     * Both values are in milliseconds, so 160000 gives 160 seconds for connecting and, separately,
     * 160 seconds of read inactivity before OkHttp fails the call, which then lands in onFailure
     * with code 0.
     */
    private static final int sw_client_timeout = 160000;
    private static final int sw_server_timeout = 160000;
    private static String apiBaseUrl = "";

    private OkHttpClient client;
    private Retrofit retrofit;
    /**
     * Retrofit-generated implementation of SWAPIInterface. Every endpoint call below goes through
     * it and returns a Call that is enqueued rather than executed, so no request here blocks the
     * calling thread.
     */
    private SWAPIInterface apiInterface;
    /**
     * Source of all per-request session data: the auth token for signed-in calls, the device id
     * for guest calls, the host name, the logged-in user and the switched family member. Values
     * are read at the moment each method runs, so a token stored later is picked up by the next
     * request.
     */
    private SWPrefereneces prefereneces;
    /**
     * Kept as a field so changeApiBaseUrl can hand it a new host after the client has been built;
     * the OkHttpClient itself is never rebuilt when the host changes.
     */
    private SWHostSelectionInterceptor hostSelectionInterceptor;
    private SWHttpRequestInterceptor requestInterceptor;

    // BroadcastReceiver for handling host url changes
    private BroadcastReceiver hostUrlChangeListener = new BroadcastReceiver() {
        // Runs when a local broadcast with the matching action arrives. The new host is not taken
        // from the intent; it is re-read from preferences, so the sender has to store the host
        // name before broadcasting or the old value is applied again.
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in the constructor only admits this action, so the check
            // repeats that rule inside the handler.
            if (intent.getAction().equals("host_url_changed")) {
                changeApiBaseUrl(prefereneces.getHostName());
            }
        }
    };

    // Gson object creation for parsing JSON
    private Gson gson = new GsonBuilder()
            .setLenient()
            .create();

    /**
     * Order matters here: the OkHttp client with its interceptors must exist before Retrofit is
     * built around it, and preferences must be loaded before the base URL can be formed.
     * Registering the receiver last means a host-change broadcast can never reach a half-built
     * object.
     */
    private SWNetworkLayer() {
        // Creating OKHTTP client object and its timeouts
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(sw_client_timeout, TimeUnit.MILLISECONDS)
                .readTimeout(sw_server_timeout, TimeUnit.MILLISECONDS)
                .followRedirects(false);

        // OkHttp runs application interceptors in the order they are added, so requestInterceptor
        // sees each request before hostSelectionInterceptor does; swapping the two addInterceptor
        // calls changes which one sees the other's output.
        requestInterceptor = new SWHttpRequestInterceptor();
        hostSelectionInterceptor = new SWHostSelectionInterceptor();
        httpClient.addInterceptor(requestInterceptor);
        httpClient.addInterceptor(hostSelectionInterceptor);

        // Built once and shared by every call this instance makes. followRedirects(false) above
        // means a 3xx reply is handed back as is; its body is then unlikely to parse as JSON, so
        // getJsonResponse turns it into the synthetic failure object carrying the status code.
        client = httpClient.build();

        // Get host url from preferences
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());
        apiBaseUrl = "https://" + prefereneces.getHostName();

        // Creating object of Retrofit builder for api call
        retrofit = new Retrofit.Builder()
                .baseUrl(apiBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .build();

        // Creating object of the SWAPIInterface interface class for api calls
        apiInterface = retrofit.create(SWAPIInterface.class);

        // Register host url change listener
        IntentFilter intentFilter = new IntentFilter("host_url_changed");
        // The receiver is registered with the local broadcast manager, so only broadcasts sent
        // inside this app reach it. It stays registered until setInstanceAsNull or finalize runs.
        LocalBroadcastManager.getInstance(SWApplication.getAppContext()).registerReceiver(hostUrlChangeListener, intentFilter);
    }

    /**
     * Lazily creates the instance on first call and returns the same one afterwards until
     * setInstanceAsNull clears it. The null check and the assignment are two separate steps with
     * no locking.
     */
    public static SWNetworkLayer getSharedInstance() {
        if (SharedInstance == null) {
            SharedInstance = new SWNetworkLayer();
        }

        return SharedInstance;
    }

    /**
     * setInstanceAsNull unregisters the receiver of the shared instance. This also unregisters it
     * if the garbage collector finalizes this object.
     */
    @Override
    public void finalize() {
        // Unregistering a receiver that was already unregistered by setInstanceAsNull is accepted
        // by LocalBroadcastManager, so running both paths on one instance does not throw.
        LocalBroadcastManager.getInstance(SWApplication.getAppContext()).unregisterReceiver(hostUrlChangeListener);
    }

    /**
     * After this, the next getSharedInstance builds a new client and re-reads the host from
     * preferences. An instance already held by a caller keeps working, but no longer follows host
     * changes.
     */
    public static void setInstanceAsNull () {
        // Only the instance currently held in the static field is unregistered; the guard skips
        // the call when getSharedInstance has never run.
        if (SharedInstance != null) {
            LocalBroadcastManager.getInstance(SWApplication.getAppContext()).unregisterReceiver(SharedInstance.hostUrlChangeListener);
        }
        SharedInstance = null;
    }

    /**
     * Updates the static apiBaseUrl and passes the same host to the host selection interceptor.
     * Requests made after this call rely on that interceptor for the new host, because the
     * Retrofit base URL built in the constructor is not replaced.
     */
    public void changeApiBaseUrl(String baseUrl) {
        this.apiBaseUrl = baseUrl;
        this.hostSelectionInterceptor.setHost(baseUrl);
    }

    /**
     * Values for the call_from argument of getProductDetailsForUPC. 0 sends f=scan and 1 sends
     * f=sr; any other number sends no f parameter at all.
     */
    public static final int PRODUCT_DETAIL_TYPE_SCAN = 0;
    public static final int PRODUCT_DETAIL_TYPE_SEARCH_RESULT = 1;

    /**
     * Wraps an exception message as {"message": ...} for the error argument of callbacks. When
     * getMessage() is null, org.json's put with a null value stores nothing, so the caller
     * receives an empty object rather than a missing one.
     */
    private JSONObject getErrorJsonForException(Exception e) {
        JSONObject errorJson = null;
        try {
            errorJson = new JSONObject();
            errorJson.put("message", e.getMessage());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return errorJson;
    }

    /**
     * Turns any Retrofit response into a JSONObject. Successful responses carry body(); for
     * non-2xx codes Retrofit leaves body() null and puts the payload in errorBody(), so both
     * success and error replies get parsed the same way and the handler decides by the "status"
     * field.
     */
    private JSONObject getJsonResponse(Response<ResponseBody> response) {
        ResponseBody responseBody = response.body();

        // If errorBody() is also null, the string() call below throws a NullPointerException; the
        // catch treats that like a parse failure and returns the synthetic failure object.
        if(null == responseBody) {
            responseBody = response.errorBody();
        }
        JSONObject jsonObject = null;
        try {
            // string() reads the whole body and closes it, so the body cannot be read a second
            // time. Any reply that is not a JSON object, such as an HTML error page or a bare
            // array, lands in the catch block.
            jsonObject = new JSONObject(responseBody.string());
        } catch (Exception e) {
            e.printStackTrace();
            jsonObject = getUnknownFailureResponseJSON(response);
        }
        return jsonObject;
    }

    /**
     * Method for creating a custom failure response for unknown failure responses.
     */
    private JSONObject getUnknownFailureResponseJSON(Response<ResponseBody> response) {
        //Initialise JSON object

        JSONObject errorJSON = new JSONObject();

        try {
            // Set the response status
            errorJSON.put("status", "failure");

            // Creating error description in JSON object
            JSONObject innerErrorJSON = new JSONObject();
            // Worked example: a reply with message "Not Found" and code 404 whose body is not JSON
            // becomes {"status":"failure","error":{"message":"Message: Not Found\nResponse Code:
            // 404"}}. Because its status is not "success", the standard handlers pass the inner
            // "error" object to the caller's callback.
            innerErrorJSON.put("message", "Message: " + response.message() + "\nResponse Code: " + response.code());

            // Place the error object inside the JSONObject
            errorJSON.put("error", innerErrorJSON);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return errorJSON;
    }

    /**
     * Uses a "result" field instead of "status". "OK" passes the "details" string as the result,
     * "ERROR" replaces the server text with a fixed generic message, and any other value passes
     * the server's "details" string as the error message.
     */
    public void migrateUserToAuth0(final String email, final String password, final SWNetworkLayerCallback callback) {
        // The token comes from a string resource and is sent with each migration and sign-up
        // check, independent of the user's auth token in preferences.
        String migrationToken = SWApplication.getAppContext().getResources().getString(R.string.auth0_migration_token);
        apiInterface.migrateUserToAuth0(migrationToken, email, password).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);

                    // A reply with no "result" key, such as the synthetic failure object from
                    // getJsonResponse, makes getString throw; the catch then reports the exception
                    // message together with the real HTTP code.
                    if (responseObject.getString("result").equals("OK")) {
                        callback.responseReceived(responseObject.getString("details"), null, response.code());
                    } else if (responseObject.getString("result").equals("ERROR")) {
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("message", "An internal error occurred, please try again your request");
                        callback.responseReceived(null, errorObject, response.code());
                    } else {
                        JSONObject errorObject = new JSONObject();
                        errorObject.put("message", responseObject.getString("details"));
                        callback.responseReceived(null, errorObject, response.code());
                    }

                    Log.v(TAG, "migtrate to Auth0 response: " + responseObject.toString());
                } catch (Exception e){
                    e.printStackTrace();
                    // The catch sits around the whole handler, so an exception thrown inside the
                    // caller's own responseReceived in the try block also reaches this line and
                    // triggers a second callback, this time with an error.
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            // Reached only when no HTTP response exists, for example on DNS failure, refused
            // connection or timeout. The code argument is 0 so callers can tell this apart from
            // any real status code.
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "migtrate to Auth0 error: " + t.getMessage());
                // The Throwable is cast to Exception before being wrapped as {"message": ...}; the
                // same pattern is used by every onFailure below.
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Unlike most methods here, no "status" field is checked: whatever getJsonResponse returns is
     * passed as the result with a null error. A reply that does not parse therefore arrives as the
     * synthetic failure object in the result slot, and callers must inspect it and the code.
     */
    public void allowedToSignUp(String email, final SWNetworkLayerCallback callback) {
        String migrationToken = SWApplication.getAppContext().getResources().getString(R.string.auth0_migration_token);
        apiInterface.allowedToSignUp(migrationToken, email).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                JSONObject responseObject = getJsonResponse(response);

                // The callback runs before the log line, so logging never delays the caller, and
                // an exception thrown by the callback propagates out of onResponse because there
                // is no try block here.
                callback.responseReceived(responseObject, null, response.code());

                Log.v(TAG, "allowedToSignUp response: " + responseObject.toString());
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "allowedToSignUp error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /*
     * User Account Methods
     */

    public void getDamAccount(final SWNetworkLayerCallback callback) {
        // Checks account existence by status code alone; the body is never read. A 200 reports
        // null result and null error; any other code reports a fixed "DAM Account not found"
        // message with that code, for example 404.
        String authToken = prefereneces.getAuthToken();
        apiInterface.getAccount(authToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Any non-200 code, including other 2xx values such as 201 or 204, takes the error
                // branch.
                if (response.code() == 200) {
                    callback.responseReceived(null, null, response.code());
                }else{
                    JSONObject errorObject = new JSONObject();
                    try {
                        errorObject.put("message", "DAM Account not found");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.responseReceived(null, errorObject, response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "Get DAM account error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Mirrors getDamAccount: only code 200 counts as success, with null result and null error, and
     * every other code yields the fixed creation-failed message alongside that code.
     */
    public void createDamAccount(final SWNetworkLayerCallback callback) {
        String authToken = prefereneces.getAuthToken();
        apiInterface.createAccount(authToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    callback.responseReceived(null, null, response.code());
                }else{
                    JSONObject errorObject = new JSONObject();
                    try {
                        errorObject.put("message", "DAM Account creation failed.");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    callback.responseReceived(null, errorObject, response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "Create DAM account error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * On success the profile's "data" object is returned and, as a side effect, its
     * "familyMembers" array is written to preferences before the callback runs, so the caller can
     * read fresh family members from preferences inside responseReceived.
     */
    public void getUserProfile(final SWNetworkLayerCallback callback) {
        String authToken = prefereneces.getAuthToken();
        apiInterface.getUserProfile(authToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject userProfileJsonObject = responseObject.getJSONObject("data");
                        // Both checks are needed: has() is false when the key is absent, and
                        // isNull() is true when it is present with JSON null; getJSONArray would
                        // throw in either case and send the whole call into the catch.
                        if (userProfileJsonObject.has("familyMembers") && !userProfileJsonObject.isNull("familyMembers")) {
                            JSONArray userJsonArray = userProfileJsonObject.getJSONArray("familyMembers");
                            prefereneces.storeFamilyMembers(userJsonArray);
                        }
                        callback.responseReceived(responseObject.getJSONObject("data"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get user profile response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get user profile error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Sends a multipart form with the member's name and the photo file under "imgfile", using the
     * file's own name as the part filename. The file is read when OkHttp writes the request, so it
     * must still exist after this method returns.
     */
    public void createFamilyProfile(File file, String name, final SWNetworkLayerCallback callback){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        builder.addFormDataPart("name", name);
        // The file part is typed with the multipart form media type rather than an image type; the
        // server sees the bytes under the name "imgfile".
        builder.addFormDataPart("imgfile", file.getName(), RequestBody.create(MultipartBody.FORM, file));

        MultipartBody requestBody = builder.build();

        String authToken = prefereneces.getAuthToken();
        apiInterface.createFamilyProfile(authToken,requestBody).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.getJSONObject("data"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "create family member response: " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "create family member response: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Unlike the profile calls, the whole reply object is passed through: the full JSON goes in
     * the result slot on success and in the error slot otherwise, not just its "data" or "error"
     * member.
     */
    public void deleteFamilyProfile(String familymemberid, final SWNetworkLayerCallback callback){

        String authToken = prefereneces.getAuthToken();
        apiInterface.deleteFamilyProfile(authToken,familymemberid).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject, response.code());
                    }

                    Log.v(TAG, "create family member response: " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "create family member response: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Builds a partial update: each argument that is null is left out of the map, so only the
     * provided fields are sent. Supplying DOB also sends an "age" computed from it by
     * SWUtils.getAgeForTimestampString.
     */
    public void updateUserProfile(String name, String userName, String DOB, String gender, String height, String weight, String preferences, String preferenece_sets, final SWNetworkLayerCallback callback) {
        Map<String, String> data = new HashMap<>();

        if(name != null) {
            data.put("name", name);
        }

        if(userName != null) {
            data.put("userName", userName);
        }

        // DOB is expected as a timestamp string, because the same string is both sent as
        // "dateOfBirth" and handed to the age helper.
        if(DOB != null) {
            data.put("dateOfBirth", DOB);
            String age = SWUtils.getAgeForTimestampString(DOB);
            data.put("age", age);
        }

        if(gender != null) {
            data.put("gender", gender);
            // When gender changes without a DOB, the stored birthday of the logged-in user is sent
            // along with a recomputed age. A stored birthday of 0 counts as unknown: for example
            // gender "female" with no DOB and birthday 0 sends only "gender".
            if( !data.containsKey("dateOfBirth") && (prefereneces.getLoggedInUser().birthday != 0)){
                // The numeric birthday is turned into a string by concatenation so it matches the
                // DOB format used above.
                String dob = prefereneces.getLoggedInUser().birthday + "";
                String age = SWUtils.getAgeForTimestampString(dob);
                data.put("dateOfBirth", dob);
                data.put("age", age);
            }
        }

        if(height != null) {
            data.put("height", height);
        }

        if(weight != null) {
            data.put("weight", weight);
        }

        if(preferences != null) {
            data.put("preferences", preferences);
        }

        if(preferenece_sets != null) {
            data.put("preferenceSets", preferenece_sets);
        }
        Log.e("Data:",data.toString());
        String authToken = prefereneces.getAuthToken();
        apiInterface.updateUserProfile(authToken, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.getJSONObject("data"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "update user profile response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "update user profile error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Uses the same profile update endpoint as updateUserProfile but tags the body with type
     * BLOOD_PRESSURE and the two readings. Unlike updateUserProfile, every field is put into the
     * map even when its argument is null.
     */
    public void updateUserBloodPressure(String name,String diastolic, String systolic, String preferences, String preferenece_sets, final SWNetworkLayerCallback callback) {
        Map<String, String> data = new HashMap<>();
        data.put("name", name);
        data.put("preferenceSets", preferenece_sets);
        data.put("preferences", preferences);
        data.put("type", "BLOOD_PRESSURE");
        data.put("diastolic", diastolic);
        data.put("systolic", systolic);

        String authToken = prefereneces.getAuthToken();
        apiInterface.updateUserProfile(authToken, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.getJSONObject("data"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "update user blood pressure response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "update user blood pressure error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Uploads a photo through SWProgressRequestBody, which receives the upload callbacks for
     * progress. isFamilyMember picks the family member image endpoint, keyed by memberId, or the
     * signed-in user's own image endpoint; memberId is used only in the first case.
     */
    public void updateUserPhoto(File userPhoto, Boolean isFamilyMember, String memberId , SWProgressRequestBody.UploadCallbacks callback, final SWNetworkLayerCallback responseCallback) {
        SWProgressRequestBody requestFile = new SWProgressRequestBody(userPhoto, callback);

        // Both endpoints receive the photo as a form part named "imgfile" with the file's own
        // name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("imgfile", userPhoto.getName(), requestFile);
        Call<ResponseBody> apiCall = null;
        if(isFamilyMember) {
            apiCall = apiInterface.updateFamliyMemberImage(prefereneces.getAuthToken(),memberId,body);
        }
        else{
            apiCall = apiInterface.updateUserImage(prefereneces.getAuthToken(), body);
        }
        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject responseData = responseObject.getJSONObject("data");
                        // The new image location is read from "imageUrl"; updateListPhoto reads
                        // "uploadImageUrl" instead, so the two handlers are not interchangeable.
                        String uploadImageUrl = responseData.getString("imageUrl");

                        // On success only the URL string is returned, not the whole data object.
                        responseCallback.responseReceived(uploadImageUrl, null, response.code());

                    } else {
                        responseCallback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "upload user photo response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCallback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "upload user photo error: " + t.getMessage());
                responseCallback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Reuses updateUserProfile with every other field null, so the request carries only the name
     * and the two preference strings.
     */
    public void updateUserPreferences(String name, String preferenceSets, String preferences, final SWNetworkLayerCallback callback) {
        updateUserProfile(name, null, null, null, null, null, preferences, preferenceSets, callback);
    }

    /**
     * Also reuses updateUserProfile with all other fields null; the request carries only the name
     * and the two preference strings.
     */
    public void updateUserGoals(String name, String preferenceSets, String preferences, final SWNetworkLayerCallback callback) {
        updateUserProfile(name, null, null, null, null, null, preferenceSets, preferences, callback);
    }

    /**
     * Get List of user preferences
     *
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getPreferencesList(final SWNetworkLayerCallback callback) {
        // Fetches the preferences catalogue with two fixed query flags. The "data" object is
        // returned without parsing into models, so callers work with raw JSON.
        String authToken = prefereneces.getAuthToken();
        Map<String, String> queryParams = new HashMap<>();
        // Both flags are always sent as "1"; no argument of this method can change them.
        queryParams.put("includeIndex", "1");
        queryParams.put("includePreferenceIndex", "1");
        apiInterface.getPreferencesList(authToken, queryParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.getJSONObject("data"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get preferences list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get preferences list error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get List of user goals
     *
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getGoalsList(final SWNetworkLayerCallback callback) {
        // Calls the goals endpoint with the same two fixed flags used for the preference list, and
        // returns the raw "data" object in the same way.
        String authToken = prefereneces.getAuthToken();
        Map<String, String> queryParams = new HashMap<>();
        queryParams.put("includeIndex", "1");
        queryParams.put("includePreferenceIndex", "1");
        apiInterface.getGoalsList(authToken, queryParams).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.getJSONObject("data"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get goals list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get goals list error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /*
     * Product Methods
     */

    public void getProductDetailsForUpcScan(String upc, Location location, final SWNetworkLayerCallback callback) {
        getProductDetailsForUPC(upc, true, PRODUCT_DETAIL_TYPE_SCAN,location, callback);
    }

    /**
     * All three wrappers request alternate products; they differ only in the call_from value and
     * in whether a location is passed. Only the first overload can send lat and lon.
     */
    public void getProductDetailsForUpcScan(String upc, final SWNetworkLayerCallback callback) {
        getProductDetailsForUPC(upc, true, PRODUCT_DETAIL_TYPE_SCAN,null, callback);
    }

    public void getProductDetailsForUpcSearchResult(String upc,  final SWNetworkLayerCallback callback) {
        getProductDetailsForUPC(upc, true, PRODUCT_DETAIL_TYPE_SEARCH_RESULT,null, callback);
    }

    /**
     * Get product details for a product UPC.
     *
     * @param upc UPC of the scanned product
     * @param withAlternateProducts Boolean flag specifying whether alternate products also needs to be fetched or not
     * @param call_from Integer flag specifying the call_from value
     * @param location Location Information of the scanned product
     * @param callback Response from the server is sent to the caller using this callback
     */

    public void getProductDetailsForUPC(String upc, boolean withAlternateProducts, int call_from,Location location, final SWNetworkLayerCallback callback) {
        // Assembles the query in a fixed order of concerns: acting family member, the UPC itself,
        // campaign flag, source flag, then location. Map order has no meaning to the request;
        // every entry becomes a query parameter.
        Map<String, String> queryParams = new HashMap<>();
        // The family member's user name is sent only for a signed-in user who has switched to a
        // family member; guest sessions never send it, even when a family member is stored.
        if(SWUtils.checkIsFamilyMember()&&!SWUtils.checkGuest()){
            queryParams.put("name",prefereneces.getKeySwitchedUser().userName);
        }
        queryParams.put("upc", upc);
        queryParams.put("campaignCompatNo", "1");

        // For example call_from 1 adds f=sr; a value other than 0 or 1 adds nothing, and the
        // server then receives no f parameter.
        if(call_from == PRODUCT_DETAIL_TYPE_SCAN){
            queryParams.put("f","scan");
        }else if(call_from == PRODUCT_DETAIL_TYPE_SEARCH_RESULT){
            queryParams.put("f","sr");
        }

        if(location != null) {
            // "%f" always prints six decimal places, so a latitude of 12.5 is sent as "12.500000".
            queryParams.put("lat", String.format("%f", location.getLatitude()));
            queryParams.put("lon", String.format("%f", location.getLongitude()));
        }
        Call<ResponseBody> apiCall;

        // Guests are identified by device id and signed-in users by auth token; the query map is
        // the same in both cases.
        if(SWUtils.checkGuest()){
            apiCall = apiInterface.getGuestProductDetailForUPC(prefereneces.getDeviceId(),queryParams);
        }else{
            String authToken = prefereneces.getAuthToken();
            apiCall = apiInterface.getProductDetailForUPC(authToken, queryParams);
        }
        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject responseData = responseObject.getJSONObject("data");
                        JSONObject productDetailsJson = responseData.getJSONObject("product_details");
                        SWProduct product = new SWProduct(productDetailsJson);
                        // Alternate products are parsed only when requested and when the key
                        // exists and is not JSON null; each entry becomes an SWTradeUpProduct
                        // appended to the product's alternativeProducts in server order.
                        if(withAlternateProducts && responseObject.getJSONObject("data").has("alternate_products") && !responseObject.getJSONObject("data").isNull("alternate_products")) {
                            JSONArray alternateProductsJson = responseObject.getJSONObject("data").getJSONArray("alternate_products");
                            for (int i = 0; i < alternateProductsJson.length(); i++){
                                JSONObject alternateProduct = alternateProductsJson.getJSONObject(i);
                                SWTradeUpProduct tradeUpProduct = new SWTradeUpProduct(alternateProduct);
                                product.alternativeProducts.add(tradeUpProduct);
                            }
                        }
                        // Campaign trade-ups are applied whether or not alternates were requested,
                        // after the alternates have been added, so SWProduct sees the full list
                        // when updateProductForCampaignTradeUps runs.
                        if(responseObject.getJSONObject("data").has("campaignTradeUps") && !responseObject.getJSONObject("data").isNull("campaignTradeUps")) {
                            JSONArray campaignsJsonArray = responseObject.getJSONObject("data").getJSONArray("campaignTradeUps");
                            product.updateProductForCampaignTradeUps(campaignsJsonArray);
                        }

                        // The callback gets an SWProduct model rather than JSON; if any step above
                        // throws, for example a missing "product_details", the caller gets only
                        // the exception message instead.
                        callback.responseReceived(product, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "product upc response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "product upc error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get ingredient details for a UPC.
     *
     * @param upc UPC of the scanned product
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getProductIngredientsForUPC(String upc, final SWNetworkLayerCallback callback) {
        // Builds the same family-member and UPC query as the product details call. The two paths
        // differ in what they send: the signed-in endpoint gets the map, while the guest endpoint
        // gets the UPC string on its own.
        Map<String, String> queryParams = new HashMap<>();
        if(SWUtils.checkIsFamilyMember()&&!SWUtils.checkGuest()){
            queryParams.put("name",prefereneces.getKeySwitchedUser().userName);
        }
        queryParams.put("upc", upc);
        Call<ResponseBody> apiCall;

        if(SWUtils.checkGuest()){
            // The map is not passed on this path, so the guest call carries only the device id and
            // the UPC.
            apiCall = apiInterface.getGuestProductIngredientsForUPC(prefereneces.getDeviceId(), upc);
        }else{
            String authToken = prefereneces.getAuthToken();

            apiCall = apiInterface.getProductIngredientsForUPC(authToken, queryParams);
        }
        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.getJSONObject("data"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get product ingredients response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get product ingredients error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /*
     * List Methods
     */

    /**
     * Create a new list.
     *
     * @param listName New list name
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void createList(String listName, final SWNetworkLayerCallback callback) {
        // The list colour is chosen on the client by SWList.getRandomListColor and sent with the
        // name, so two lists with the same name may still get different colours.
        HashMap<String, String> data = new HashMap<>();
        data.put("name", listName);
        // The colour is picked before the request is sent, so a retry of createList picks another
        // colour.
        data.put("colour", SWList.getRandomListColor());

        String authToken = prefereneces.getAuthToken();
        apiInterface.createList(authToken, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        SWList list = new SWList(data);

                        Realm realm = Realm.getDefaultInstance();

                        // Only lists that report isFollowing are cached; any other created list is
                        // returned to the caller but not stored in Realm.
                        if (list.isFollowing) {
                            realm.executeTransaction(new Realm.Transaction() {
                                @Override
                                public void execute(Realm realm) {
                                    realm.insertOrUpdate(list);
                                }
                            });
                        }
                        // The Realm instance is closed before the callback, so the SWList handed
                        // to the caller is the plain parsed object, not a managed Realm object.
                        realm.close();

                        callback.responseReceived(list, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "create list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "create list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Upload a photo for a list.
     *
     * @param listId    Id of the list in which the photo needs to be uploaded
     * @param listPhoto File object of the list photo
     * @param progressCallback Callback to get current upload progress
     * @param responseCallback Response from the server is sent to the caller using this callback
     */
    public void updateListPhoto(String listId, File listPhoto, SWProgressRequestBody.UploadCallbacks progressCallback, final SWNetworkLayerCallback responseCallback) {
        // Same upload pattern as updateUserPhoto: progress is reported through progressCallback
        // while the file streams, and the response carries the new URL under "uploadImageUrl".
        SWProgressRequestBody requestFile = new SWProgressRequestBody(listPhoto, progressCallback);

        MultipartBody.Part body = MultipartBody.Part.createFormData("imgfile", listPhoto.getName(), requestFile);

        Call<ResponseBody> apiCall = apiInterface.updateListImage(prefereneces.getAuthToken(), listId, body);
        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject responseData = responseObject.getJSONObject("data");
                        String uploadImageUrl = responseData.getString("uploadImageUrl");

                        responseCallback.responseReceived(uploadImageUrl, null, response.code());

                    } else {
                        responseCallback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "upload list photo response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    responseCallback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "upload list photo error: " + t.getMessage());
                responseCallback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get user created lists.
     *
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getLists(final SWNetworkLayerCallback callback) {
        // Returns every list in server order as SWList models. Followed lists are matched against
        // Realm by id; non-followed lists are returned without touching the cache.
        String authToken = prefereneces.getAuthToken();
        apiInterface.getLists(authToken).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONArray listArray = responseObject.getJSONArray("data");
                        ArrayList<SWList> listsArrayList = new ArrayList<>();
                        for (int i = 0; i < listArray.length(); i++) {
                            JSONObject listObject = listArray.getJSONObject(i);
                            final SWList list = new SWList(listObject);
                            // A Realm instance is opened and closed for each followed list, so the
                            // loop does as many open and close pairs as there are followed lists
                            // in the reply.
                            if (list.isFollowing) {
                                Realm realm = Realm.getDefaultInstance();

                                RealmQuery<SWList> realmQuery = realm.where(SWList.class);
                                realmQuery.equalTo("id", list.id);

                                RealmResults<SWList> listsResult = realmQuery.findAll();

                                // A cached record with the same id is passed to
                                // updateFieldsForCachedList on the freshly parsed list; only lists
                                // with no cached record are inserted. Records that are already
                                // cached are not rewritten here.
                                if (listsResult.size() > 0) {
                                    list.updateFieldsForCachedList(listsResult.first());
                                } else {
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.insertOrUpdate(list);
                                        }
                                    });
                                }
                                // Closed inside the loop body so no instance is kept open across
                                // iterations.
                                realm.close();
                            }
                            listsArrayList.add(list);
                        }
                        callback.responseReceived(listsArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get lists response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get lists error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get details for a list.
     *
     * @param listId   Id of the list for which details need to be fetched
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getList(String listId, final SWNetworkLayerCallback callback) {
        // Fetches one list and returns it as an SWList without touching Realm, unlike getLists and
        // getSharedList.
        String authToken = prefereneces.getAuthToken();
        apiInterface.getList(authToken, listId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject listObject = responseObject.getJSONObject("data");

                        callback.responseReceived(new SWList(listObject), null, response.code());

                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }


    /**
     * Fetches a shared list and always stores it in Realm with insertOrUpdate, whether or not it
     * is followed; the stored copy and the returned SWList come from the same parsed object.
     */
    public void getSharedList(String list_id, final SWNetworkLayerCallback callback){
        String authToken = prefereneces.getAuthToken();
        apiInterface.getSharedList(authToken, list_id).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject listObject = responseObject.getJSONObject("data");
                        SWList list = new SWList(listObject);

                        // The Realm instance is opened and closed around a single transaction, and
                        // the callback only runs after the write has finished.
                        Realm sharedRealm = Realm.getDefaultInstance();
                        sharedRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                realm.insertOrUpdate(list);
                            }
                        });
                        sharedRealm.close();

                        callback.responseReceived(list, null, response.code());

                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get shared list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get shared list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get list of items in a list.
     *
     * @param listId   Id of list for which items needs to be fetched
     * @param offset   Offset for the list of items to be fetched
     * @param max      Max number of items to fetch for a list
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getListItems(String listId, int offset, int max, String sortBy, String sortDir, Boolean followingList, final SWNetworkLayerCallback callback) {
        // Builds an optional query: the family member name for a signed-in switched user, offset
        // and max when valid, and sort fields when non-null. For example offset 0, max 20 and null
        // sorting send offset=0 and max=20 only.
        Map<String, String> data = new HashMap<>();

        if(SWUtils.checkIsFamilyMember()&&!SWUtils.checkGuest()){
            data.put("name",prefereneces.getKeySwitchedUser().userName);
        }
        // An offset of 0 is sent, while a negative offset such as -1 leaves the parameter out; max
        // is sent only when positive, so max 0 omits it.
        if (offset >= 0) {
            data.put("offset", String.format("%d", offset));
        }

        if (max > 0) {
            data.put("max", String.format("%d", max));
        }

        if (sortBy != null) {
            data.put("sortBy", sortBy);
        }

        if (sortDir != null) {
            data.put("sortDir", sortDir);
        }

        apiInterface.getListItems(prefereneces.getAuthToken(), listId, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONArray listItemsArray = responseObject.getJSONArray("data");
                        ArrayList<SWListItem> listItemsArrayList = new ArrayList<>();
                        for (int i = 0; i < listItemsArray.length(); i++) {
                            JSONObject listItemObject = listItemsArray.getJSONObject(i);
                            final SWListItem listItem = new SWListItem(listItemObject);
                            // Realm is consulted only when the caller says the list is followed;
                            // for other lists the items are returned as parsed, with isNew left at
                            // its default.
                            if(followingList) {
                                Realm realm = Realm.getDefaultInstance();

                                RealmQuery<SWListItem> realmQuery = realm.where(SWListItem.class);
                                realmQuery.equalTo("id", listItem.id);

                                RealmResults<SWListItem> listItemResults = realmQuery.findAll();

                                // Items whose id is missing from Realm are flagged isNew for the
                                // caller and are not written; items already cached are overwritten
                                // with the freshly parsed data.
                                if (listItemResults.size() == 0) {
                                    listItem.isNew = true;
                                } else {
                                    realm.executeTransaction(new Realm.Transaction() {
                                        @Override
                                        public void execute(Realm realm) {
                                            realm.insertOrUpdate(listItem);
                                        }
                                    });
                                }
                                realm.close();
                            }
                            listItemsArrayList.add(listItem);
                        }

                        callback.responseReceived(listItemsArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get list items response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get list items error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get list of items in a shared list.
     *
     * @param shareId   share_id of list
     * @param offset   Offset for the list of items to be fetched
     * @param max      Max number of items to fetch for a list
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getSharedListItems(String shareId, int offset, int max, String sortBy, String sortDir, final SWNetworkLayerCallback callback) {
        // Like getListItems, but identifies the list by share_id in the query, sends no family
        // member name, and never consults Realm.
        Map<String, String> data = new HashMap<>();

        // share_id is always put in the map, even when null; only offset, max and the sort fields
        // are optional here.
        data.put("share_id", shareId);

        if (offset >= 0) {
            data.put("offset", String.format("%d", offset));
        }

        if (max > 0) {
            data.put("max", String.format("%d", max));
        }

        if (sortBy != null) {
            data.put("sortBy", sortBy);
        }

        if (sortDir != null) {
            data.put("sortDir", sortDir);
        }

        apiInterface.getSharedListItems(prefereneces.getAuthToken(), data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONArray listItemsArray = responseObject.getJSONArray("data");
                        ArrayList<SWListItem> listItemsArrayList = new ArrayList<>();
                        for (int i = 0; i < listItemsArray.length(); i++) {
                            JSONObject listItemObject = listItemsArray.getJSONObject(i);
                            final SWListItem listItem = new SWListItem(listItemObject);
                            listItemsArrayList.add(listItem);
                        }

                        callback.responseReceived(listItemsArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get shared list items response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get shared list items error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Delete a created/followed list.
     *
     * @param listId   List Id which needs to be deleted
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void deleteList(final String listId, final SWNetworkLayerCallback callback) {
        // On success, the local Realm copy with the same id is removed before the callback, so a
        // caller that reloads from Realm right away no longer sees the list.
        apiInterface.deleteList(prefereneces.getAuthToken(), listId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    final Realm realm = Realm.getDefaultInstance();
                    if (responseObject.getString("status").equals("success")) {

                        // Matching uses equalTo on "id" and deletes every row found, so it also
                        // works when nothing is cached: zero matches means nothing is deleted.
                        final RealmResults<SWList> listRealmResult = realm.where(SWList.class).equalTo("id", listId).findAll();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                listRealmResult.deleteAllFromRealm();
                            }
                        });

                        realm.close();
                        // The result is whatever value sits under "message", read with get() so it
                        // may be a string or another JSON type; a reply without "message" throws
                        // and reaches the catch.
                        callback.responseReceived(responseObject.get("message"), null, response.code());
                    } else {
                        realm.close();
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "delete list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "delete list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Update a created/followed list.
     *
     * @param listId   List Id which needs to be updated
     * @param listName List name which needs to be updated
     * @param listDesc List description which needs to be updated
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void updateList(final String listId, String listName, String listDesc, final SWNetworkLayerCallback callback) {
        // Each non-empty string is sent and each empty string is left out, so passing "" for the
        // description updates only the name.
        HashMap<String, String> data = new HashMap<>();

        if (listName.length() > 0) {
            data.put("name", listName);
        }

        if (listDesc.length() > 0) {
            data.put("description", listDesc);
        }

        apiInterface.updateList(prefereneces.getAuthToken(), listId, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject listObject = responseObject.getJSONObject("data");

                        callback.responseReceived(new SWList(listObject), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "update list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "update list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Add the product (via product id) to a list.
     *
     * @param productId Product id which needs to be added
     * @param listId    List Id to which the product need to be added
     * @param callback  Response from the server is sent to the caller using this callback
     */
    public void addProductToList(String productId, String listId, final SWNetworkLayerCallback callback) {
        // Sends the product id in the request body and the list id in the path; the created entry
        // is returned as an SWListItem built from "data".
        HashMap<String, String> data = new HashMap<>();

        data.put("productId", productId);

        apiInterface.addProductToList(prefereneces.getAuthToken(), listId, data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject listItemObject = responseObject.getJSONObject("data");

                        callback.responseReceived(new SWListItem(listItemObject), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "add product to list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "add product to list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Follow a list.
     *
     * @param listId   List Id which needs to be followed
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void followList(String listId, final SWNetworkLayerCallback callback) {
        // Returns the server's "message" value on success. Realm is not updated here; the cached
        // copy follows later through getLists, which stores followed lists that are not yet
        // cached.
        apiInterface.followList(prefereneces.getAuthToken(), listId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.get("message"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "follow list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "follow list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Unfollow a list.
     *
     * @param listId   List Id which needs to be unfollowed
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void unfollowList(String listId, final SWNetworkLayerCallback callback) {
        // Mirrors followList. No cached list is removed here, unlike deleteList, which deletes the
        // Realm copy on success.
        apiInterface.unfollowList(prefereneces.getAuthToken(), listId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        callback.responseReceived(responseObject.get("message"), null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "unfollow list response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "unfollow list error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Delete a product from list.
     *
     * @param listItemId List Item Id which needs to be deleted from the list
     * @param callback   Response from the server is sent to the caller using this callback
     */
    public void deleteListItem(String listItemId, final SWNetworkLayerCallback callback) {
        apiInterface.deleteListItem(prefereneces.getAuthToken(), listItemId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        // "data" is optional in this reply. When it is absent or JSON null the
                        // callback still reports success, with a null result instead of an updated
                        // SWList.
                        SWList list = null;
                        if (responseObject.has("data") && !responseObject.isNull("data")) {
                            JSONObject listObject = responseObject.getJSONObject("data");
                            list = new SWList(listObject);
                        }

                        callback.responseReceived(list, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "delete list item response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "delete list item error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /*
     * Scan Methods
     */

    /**
     * Get recent scans details.
     *
     * @param offset   Offset for the list of scans to be fetched
     * @param max      Max number of scans to fetch
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getRecentScans(int offset, int max, final SWNetworkLayerCallback callback) {
        // Builds the scan history query. Unlike the list item calls, max is sent unconditionally,
        // so max 0 sends max=0 rather than leaving it out.
        Map<String, String> data = new HashMap<>();
        if(SWUtils.checkIsFamilyMember()&&!SWUtils.checkGuest()){
            data.put("name", prefereneces.getKeySwitchedUser().userName);
        }
        if (offset >= 0) {
            data.put("offset", String.format("%d", offset));
        }

        data.put("max", String.format("%d", max));
        Call<ResponseBody> apiCall;
        if(SWUtils.checkGuest()){
            apiCall = apiInterface.getGuestRecentScans(prefereneces.getDeviceId(), data);
        } else {
            // The signed-in endpoint receives both the device id and the auth token, while the
            // guest endpoint receives only the device id.
            apiCall = apiInterface.getRecentScans(prefereneces.getDeviceId(), prefereneces.getAuthToken(), data);
        }

        apiCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        JSONArray recentScansArray = data.getJSONArray("scans");
                        ArrayList<SWTradeUpProduct> scansArrayList = new ArrayList<>();
                        for (int i = 0; i < recentScansArray.length(); i++) {
                            JSONObject recentScanObject = recentScansArray.getJSONObject(i);
                            SWTradeUpProduct product = new SWTradeUpProduct(recentScanObject);
                            scansArrayList.add(product);
                        }

                        callback.responseReceived(scansArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get recent scans response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get recent scans error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get location based scans details.
     *
     * @param lat      Latitude for the current location
     * @param lon      Longitude for the current location
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getLocationBasedScans(double lat, double lon, final SWNetworkLayerCallback callback) {
        // The search area and result count are fixed at radius 30 and max 20 for every call; only
        // the coordinates vary, each printed with six decimal places.
        Map<String, String> data = new HashMap<>();

        data.put("lat", String.format("%f", lat));
        data.put("lon", String.format("%f", lon));
        data.put("radius", "30");
        data.put("max", "20");

        apiInterface.getLocationBasedScans(prefereneces.getAuthToken(), data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        JSONArray locationBasedScansArray = data.getJSONArray("scans");

                        ArrayList<SWTradeUpProduct> scansArrayList = new ArrayList<>();
                        for (int i = 0; i < locationBasedScansArray.length(); i++) {
                            JSONObject recentScanObject = locationBasedScansArray.getJSONObject(i);
                            SWTradeUpProduct product = new SWTradeUpProduct(recentScanObject);
                            scansArrayList.add(product);
                        }

                        callback.responseReceived(scansArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get location based scans response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get location based scans error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /* Call to fetch all users recently scanned products
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getAllUsersRecentScans(final SWNetworkLayerCallback callback) {
        // Fetches scans across all users. The query always carries max with an empty value, and
        // the request goes to the guest endpoint by device id or the signed-in endpoint by auth
        // token.
        Map<String, String> data = new HashMap<>();

        data.put("max", "");
        Call<ResponseBody> call;
        if(SWUtils.checkGuest()){
            call = apiInterface.getAllUsersRecentScansForGuest(prefereneces.getDeviceId(), data);
        }else{
            call = apiInterface.getAllUsersRecentScans(prefereneces.getAuthToken(), data);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        JSONArray producstArray = data.getJSONArray("scans");

                        ArrayList<SWTradeUpProduct> productsArrayList = new ArrayList<>();
                        for (int i = 0; i < producstArray.length(); i++) {
                            JSONObject recentScanObject = producstArray.getJSONObject(i);
                            SWTradeUpProduct product = new SWTradeUpProduct(recentScanObject);
                            productsArrayList.add(product);
                        }

                        callback.responseReceived(productsArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get all recent scans response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get all recent scans error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /*
     * Search Methods
     */


    /**
     * Get search categories
     *
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getSearchCategories(final SWNetworkLayerCallback callback) {
        // No parameters beyond identity: guests send the device id and signed-in users the auth
        // token. Each entry of the "data" array becomes an SWSearchCategory in server order.
        Call<ResponseBody> call;
        if(SWUtils.checkGuest()){
            call = apiInterface.getGuestSearchCategories(prefereneces.getDeviceId());
        }else{
            call = apiInterface.getSearchCategories(prefereneces.getAuthToken());
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONArray categoriesJsonArray = responseObject.getJSONArray("data");

                        ArrayList<SWSearchCategory> categoriesArrayList = new ArrayList<>();
                        for (int i = 0; i < categoriesJsonArray.length(); i++) {
                            JSONObject categoryObject = categoriesJsonArray.getJSONObject(i);
                            SWSearchCategory category = new SWSearchCategory(categoryObject);
                            categoriesArrayList.add(category);
                        }

                        callback.responseReceived(categoriesArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "search product response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "search product error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get suggested search results
     *
     * @param query    String query for searching a product
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getSuggestedSearchResults(String query, final SWNetworkLayerCallback callback) {
        // This method has no guest branch: the auth token is always sent, even in a guest session.
        // The family member name is added only for a signed-in switched user.
        Map<String, String> data = new HashMap<>();

        if(SWUtils.checkIsFamilyMember()&&!SWUtils.checkGuest()){
            data.put("name", prefereneces.getKeySwitchedUser().userName);
        }
        if (query != null) {
            data.put("q", query);
        }
        // Paging is fixed at offset 1 and max 20 for suggestions; neither can be set by the
        // caller.
        data.put("offset", "1");
        data.put("max", "20");


        apiInterface.getSuggestedSearchResults(prefereneces.getAuthToken(), data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        JSONArray resultsArray = data.getJSONArray("results");

                        ArrayList<SWSearchTerm> searchTermArrayList = new ArrayList<>();
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject searchObject = resultsArray.getJSONObject(i);
                            SWSearchTerm searchTerm = new SWSearchTerm(searchObject);
                            searchTermArrayList.add(searchTerm);
                        }

                        callback.responseReceived(searchTermArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "suggested search response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "suggested search error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get search results for a product.
     *
     * @param query    String query for searching a product
     * @param offset   Offset for the results to be fetched
     * @param max      Max number of results to fetch
     * @param sortBy   sortBy value for sorting the results
     * @param orderBy  orderBy value for order the results
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void searchProduct(String query, int offset, int max, String sortBy, String orderBy, final SWNetworkLayerCallback callback) {
        // Builds the product search query. The orderBy argument is sent under the key "sortDir",
        // and "uq" is always "0". Like suggestions, this call has no guest branch and always sends
        // the auth token.
        Map<String, String> data = new HashMap<>();
        if(SWUtils.checkIsFamilyMember()&&!SWUtils.checkGuest()){
            data.put("name",prefereneces.getKeySwitchedUser().userName);
        }
        if (query != null) {
            data.put("q", query);
        }

        if (offset >= 0) {
            data.put("offset", String.format("%d", offset));
        }

        if (max > 0) {
            data.put("max", String.format("%d", max));
        }

        if (sortBy != null) {
            data.put("sortBy", sortBy);
        }

        if (orderBy != null) {
            data.put("sortDir", orderBy);
        }

        // Sent on every search, including searchByCategory below; no caller argument changes it.
        data.put("uq", "0");

        apiInterface.searchProduct(prefereneces.getAuthToken(), data).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        JSONArray resultsArray = data.getJSONArray("results");

                        ArrayList<SWTradeUpProduct> productsArrayList = new ArrayList<>();
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject productObject = resultsArray.getJSONObject(i);
                            SWTradeUpProduct product = new SWTradeUpProduct(productObject);
                            productsArrayList.add(product);
                        }

                        callback.responseReceived(productsArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "search product response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "search product error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get search results for a category
     *
     * @param categoryId   Id of the category to search in
     * @param offset   Offset for the results to be fetched
     * @param max      Max number of results to fetch
     * @param sortBy   sortBy value for sorting the results
     * @param orderBy  orderBy value for order the results
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void searchByCategory(String categoryId, int offset, int max, String sortBy, String orderBy, final SWNetworkLayerCallback callback) {
        // Category search takes the category id in the path rather than the query, sends no family
        // member name, and picks the guest or signed-in endpoint; paging and sorting follow the
        // same rules as searchProduct.
        Map<String, String> data = new HashMap<>();

        if (offset >= 0) {
            data.put("offset", String.format("%d", offset));
        }

        if (max > 0) {
            data.put("max", String.format("%d", max));
        }

        if (sortBy != null) {
            data.put("sortBy", sortBy);
        }

        if (orderBy != null) {
            data.put("sortDir", orderBy);
        }

        data.put("uq", "0");
        Call<ResponseBody> call;

        if(SWUtils.checkGuest()){
            call = apiInterface.guestSearchByCategory(prefereneces.getDeviceId(), categoryId, data);
        }else{
            call = apiInterface.searchByCategory(prefereneces.getAuthToken(), categoryId, data);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        JSONArray resultsArray = data.getJSONArray("results");

                        ArrayList<SWTradeUpProduct> productsArrayList = new ArrayList<>();
                        for (int i = 0; i < resultsArray.length(); i++) {
                            JSONObject productObject = resultsArray.getJSONObject(i);
                            SWTradeUpProduct product = new SWTradeUpProduct(productObject);
                            productsArrayList.add(product);
                        }

                        callback.responseReceived(productsArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "search by category response: " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "search by category error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /*
     * AWS Signed NetworkLayer Methods
     */

    /**
     * Get AWS signed urls.
     *
     * @param productUPC Product UPC
     * @param noOfUrls   Number of signed urls to be fetched
     * @param callback   Response from the server is sent to the caller using this callback
     */
    public void getAwsSignedUrls(String productUPC, int noOfUrls, final SWNetworkLayerCallback callback) {
        // The URL count is sent as a string, for example 3 becomes "3". On success the raw "data"
        // JSONArray of signed URLs is passed through unparsed.
        Call<ResponseBody> call;

        if(SWUtils.checkGuest()){
            call = apiInterface.getGuestAwsSignedUrls(prefereneces.getDeviceId(), productUPC, noOfUrls + "");
        }else{
            call = apiInterface.getAwsSignedUrls(prefereneces.getAuthToken(), productUPC, noOfUrls + "");
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONArray data = responseObject.getJSONArray("data");

                        callback.responseReceived(data, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get AWS signed urls response: " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get AWS signed urls error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Add user product images for a UPC.
     *
     * @param upc   String upc for user products
     * @param userProductImages   String of uploaded image names
     * @param callback   Response from the server is sent to the caller using this callback
     */
    public void addUserProductImages(String upc, String userProductImages, final SWNetworkLayerCallback callback) {

        // Records images for a UPC by sending the UPC and the uploaded image names as one string;
        // the caller is expected to have uploaded the files first, for example to URLs from
        // getAwsSignedUrls.
        HashMap<String, String> data =  new HashMap<>();
        data.put("upc",upc);
        data.put("userProductImages", userProductImages);

        Call<ResponseBody> call;

        if(SWUtils.checkGuest()){
            call = apiInterface.addGuestUserProductImage(prefereneces.getDeviceId(), data);
        }else{
            call = apiInterface.addUserProductImage(prefereneces.getAuthToken(), data);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        callback.responseReceived(data, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get AWS signed urls response: " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get AWS signed urls error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Vote for a partial product
     *
     * @param upc String upc of the product
     * @param callback    Response from the server is sent to the caller using this callback
     */
    public void votePartialProduct(String upc, final SWNetworkLayerCallback callback) {
        // Sends only the UPC, routed to the guest endpoint by device id or the signed-in one by
        // auth token, and returns the raw "data" object.
        HashMap<String, String> data = new HashMap<>();

        data.put("upc", upc);

        Call<ResponseBody> call;

        if(SWUtils.checkGuest()){
            call = apiInterface.voteGuestPartialProduct(prefereneces.getDeviceId(), data);
        }else{
            call = apiInterface.votePartialProduct(prefereneces.getAuthToken(), data);
        }

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONObject data = responseObject.getJSONObject("data");
                        callback.responseReceived(data, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "vote partial product response: " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "vote partial product error: " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get the list of thrive products.
     *
     * @param offset   Offset for the list of products to be fetched
     * @param max      Max number of products to fetch
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getThriveProducts(int offset, int max, String filterKeywords, final SWNetworkLayerCallback callback) {
        // The filter string is sent as "attributes" when non-null. Offset is sent when zero or
        // more, and max always, so max 0 sends max=0.
        Map<String, String> data = new HashMap<>();
        if(SWUtils.checkIsFamilyMember()&&!SWUtils.checkGuest()){
            data.put("name",prefereneces.getKeySwitchedUser().userName);
        }
        if (filterKeywords != null) {
            data.put("attributes", filterKeywords);
        }

        if (offset >= 0) {
            data.put("offset", String.format("%d", offset));
        }

        data.put("max", String.format("%d", max));

        Call<ResponseBody> call;

        if(SWUtils.checkGuest()){
            call = apiInterface.getGuestThriveProducts(prefereneces.getDeviceId(),data);
        }else{
            call = apiInterface.getThriveProducts(prefereneces.getAuthToken(),data);
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    Log.e(TAG,responseObject.toString());
                    if (responseObject.getString("status").equals("success")) {
                        JSONArray thriveProductsArray = responseObject.getJSONArray("data");
                        ArrayList<SWTradeUpProduct> thriveProductsArrayList = new ArrayList<>();
                        for (int i = 0; i < thriveProductsArray.length(); i++) {
                            JSONObject thriveProductObject = thriveProductsArray.getJSONObject(i);
                            final SWTradeUpProduct thriveProductObj = new SWTradeUpProduct(thriveProductObject);
                            thriveProductsArrayList.add(thriveProductObj);
                        }

                        callback.responseReceived(thriveProductsArrayList, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get thrive products response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get thrive products error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }

    /**
     * Get the list of thrive feed filters.
     *
     * @param callback Response from the server is sent to the caller using this callback
     */
    public void getThriveFilters(final SWNetworkLayerCallback callback) {
        // Returns the raw "data" array of filters without parsing it into models; a caller can
        // pass the chosen keywords back as filterKeywords to getThriveProducts.
        Call<ResponseBody> call;

        if(SWUtils.checkGuest()){
            call = apiInterface.getGuestThriveFilters(prefereneces.getDeviceId());
        }else{
            call = apiInterface.getThriveFilters(prefereneces.getAuthToken());
        }
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    JSONObject responseObject = getJsonResponse(response);
                    if (responseObject.getString("status").equals("success")) {
                        JSONArray thriveFilterArray = responseObject.getJSONArray("data");
                        callback.responseReceived(thriveFilterArray, null, response.code());
                    } else {
                        callback.responseReceived(null, responseObject.getJSONObject("error"), response.code());
                    }

                    Log.v(TAG, "get thrive filters response " + responseObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.responseReceived(null, getErrorJsonForException(e), response.code());
                }
            }

            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.v(TAG, "get thrive filters error " + t.getMessage());
                callback.responseReceived(null, getErrorJsonForException((Exception) t), 0);
            }
        });
    }
}
