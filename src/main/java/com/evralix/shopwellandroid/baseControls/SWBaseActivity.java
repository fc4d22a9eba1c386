/*
 * Base activity that provides shared dialogs, a loading indicator and analytics. In onCreate it
 * registers a local broadcast receiver that copies refreshed referral parameters into the
 * activity's Intent, and onDestroy unregisters it. Analytics are set up lazily:
 * trackAnalyticsEvent calls initSegmentAnalytics when the Mixpanel instance or the Facebook logger
 * is missing. That method picks a Mixpanel token by environment name and pushes user profile
 * properties. logEvent makes every event depend on SWUtils.canSendAnalyticsEvents. The
 * JSON-to-Bundle helpers turn event properties into Bundles for the Facebook logger.
 * displayErrorDialog sends "no internet" messages to a retry dialog.
 */
package com.evralix.shopwellandroid.baseControls;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.appevents.AppEventsLogger;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.evralix.shopwellandroid.MixPanelPeopleIdentityUpdateCallback;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.models.SWUser;
import com.evralix.shopwellandroid.util.ProgressLoader;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SWBaseActivity extends AppCompatActivity implements MixPanelPeopleIdentityUpdateCallback {
    private ProgressLoader mLoadingIndicator;
    /**
     * Static, so every instance shares it, and it is reassigned whenever any activity runs
     * initSegmentAnalytics. mixpanelAPI, by contrast, belongs to each instance.
     */
    private static AppEventsLogger facebookSDK;
    private MixpanelAPI mixpanelAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy. The two calls must stay paired on the
        // same receiver field.
        IntentFilter filter = new IntentFilter("branch_referring_parameters");
        LocalBroadcastManager.getInstance(this).registerReceiver(branchReferringParametersListener, filter);
    }

    private void initSegmentAnalytics(){
        SWPrefereneces prefereneces = new SWPrefereneces(getApplicationContext());

        if(SWUtils.canSendAnalyticsEvents(prefereneces.getEnvironmentName())){

            String token = "";

            // PREPROD uses the same production key resource as PROD.
            switch (prefereneces.getEnvironmentName()){
                case "STAGING":
                    token = getString(R.string.mixpanel_staging_key);
                    break;
                case "PROD":
                    token = getString(R.string.mixpanel_prod_key);
                    break;
                case "PREPROD":
                    token = getString(R.string.mixpanel_prod_key);
                    break;
            }
            mixpanelAPI = MixpanelAPI.getInstance(this, token);
            facebookSDK =  AppEventsLogger.newLogger(this);

            JSONObject properties = new JSONObject();
            try {
                // Profile fields are sent only for non-guests. When the preference-titles map is
                // non-empty, it must hold the keys wants, dont_wants and avoids, because
                // get(...).toString() on a missing key throws NullPointerException, which the
                // JSONException catch does not handle.
                if(!SWUtils.checkGuest()) {
                    HashMap userPreferencesTitles = prefereneces.getUserPreferencesTitles();
                    SWUser currentUser = prefereneces.getLoggedInUser();
                    if(currentUser != null) {
                        properties.put("User Gender", currentUser.gender);
                        properties.put("Birthday", currentUser.getUserDOB());
                        properties.put("Height", currentUser.height);
                        properties.put("Weight", currentUser.weight);
                        properties.put("Systolic Blood Pressure", currentUser.systolic);
                        properties.put("Diastolic Blood Pressure", currentUser.diastolic);
                    }

                    if(prefereneces.getUserGoalsTitles() != null) {
                        // The list text has its first and last characters stripped. For example, a
                        // toString of "[a, b]" becomes "a, b".
                        String allergies = removeSquareBracketsFromString(prefereneces.getUserGoalsTitles().toString());
                        properties.put("Health Concerns", allergies);
                    }
                    if(!userPreferencesTitles.isEmpty()) {
                        String wants = removeSquareBracketsFromString(
                                userPreferencesTitles.get("wants").toString());
                        properties.put("Wants", wants);

                        String dontwants = removeSquareBracketsFromString(
                                userPreferencesTitles.get("dont_wants").toString());
                        properties.put("Dont Wants", dontwants);

                        String avoids = removeSquareBracketsFromString(
                                userPreferencesTitles.get("avoids").toString());
                        properties.put("Avoids", avoids);
                    }
                }
                // Device OS and Rate Us are set for guests and logged-in users alike.
                String currentOS = getAndroidVersion();
                properties.put("Device OS", currentOS);
                properties.put("Rate Us",prefereneces.getRateUsResponse());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The properties are set first, then the profile is tied to the stored user id.
            mixpanelAPI.getPeople().set(properties);
            mixpanelAPI.getPeople().identify(prefereneces.getUserId());
        }
    }

    /**
     * Clears the Mixpanel identity and flushes pending Facebook events. Both steps are skipped if
     * analytics were never initialised.
     */
    public void resetAnalytics(){
        if(mixpanelAPI != null){
            mixpanelAPI.reset();
        }
        if(facebookSDK != null){
            facebookSDK.flush();
        }
    }

    @Override
    protected void onDestroy() {
        // Hides the loader before teardown so its dialog does not stay attached to a finishing
        // activity.
        hideLoadingIndicator();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(branchReferringParametersListener);
        super.onDestroy();
    }

    /**
     * branchReferringParametersListener receives the Intent data bundle object with new / refreshed
     * referring params and replaces it as the data bundle of the Intent.
     */
    protected BroadcastReceiver branchReferringParametersListener = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try {
                // setIntent replaces the activity's Intent, so later getIntent calls see the new
                // parameters. Any exception, such as a null action, is printed and ignored.
                if (intent.getAction().equals("branch_referring_parameters")) {
                    Intent currentIntent = getIntent();
                    currentIntent.putExtra("branch_referring_parameters", intent.getStringExtra("branch_referring_parameters"));
                    setIntent(currentIntent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    protected void retryWebRequest() {

    }

    public void displaySimpleDialog(String title, String message) {
        // The dialog cannot be cancelled by back or an outside tap; only OK closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    protected void displayNoConnectivityDialog(final Runnable retryBlock) {
        final Dialog dialog = new Dialog(this, R.style.CustomDialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_no_connection);

        TextView retryTextView = dialog.findViewById(R.id.buttonRetry);
        retryTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry block runs before the dialog is dismissed.
                retryBlock.run();
                dialog.dismiss();
            }
        });

        TextView closeTextView = dialog.findViewById(R.id.buttonClose);
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    protected void displayLoadingIndicator(String message) {
        // Each call creates a new loader and overwrites the reference; a loader still showing from
        // an earlier call is dismissed first.
        hideLoadingIndicator();
        mLoadingIndicator = new ProgressLoader(this, message);
        mLoadingIndicator.show();
    }

    protected void hideLoadingIndicator() {
        if (mLoadingIndicator != null && mLoadingIndicator.isShowing()) {
            mLoadingIndicator.dismiss();
        }
    }

    protected void displayErrorDialog(JSONObject jsonResponse) {
        try {
            // The response must contain a message key; if it does not, the JSONException is
            // printed and no dialog appears. The "no internet" match ignores case.
            String errorMessage = jsonResponse.getString("message");
            if (errorMessage.toLowerCase().contains("no internet")) {
                displayNoConnectivityDialog(new Runnable() {
                    @Override
                    public void run() {
                        retryWebRequest();
                    }
                });
            }
            else {
                displaySimpleDialog("Error", errorMessage);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;

        // For example, SDK 30 with release "11" gives "Android SDK: 30 (11)".
        return "Android SDK: " + sdkVersion + " (" + release +")";
    }

    public void logEvent(String eventName, JSONObject appProperties){
        // Passes null profile properties, so no profile update happens.
        logEvent(eventName, appProperties, null);
    }

    public void logEvent(String eventName, JSONObject appProperties, JSONObject profileProperties){
        SWPrefereneces prefereneces = new SWPrefereneces(getApplicationContext());

        // The environment is checked again on every call. This is the same condition
        // initSegmentAnalytics requires before it creates the analytics objects.
        if(SWUtils.canSendAnalyticsEvents(prefereneces.getEnvironmentName())) {
            trackAnalyticsEvent(eventName, appProperties, profileProperties);
        }
    }

    public void trackAnalyticsEvent(String eventName, JSONObject appProperty, JSONObject profileProperty){
        // Either object being null triggers a full re-initialisation, which also re-sends the
        // user's profile properties.
        if(mixpanelAPI == null || facebookSDK == null){
            initSegmentAnalytics();
        }
        JSONObject appProperties = new JSONObject();
        JSONObject profileProperties = new JSONObject();

        SWPrefereneces prefereneces = new SWPrefereneces(getApplicationContext());


        try {
            String distinct_id = prefereneces.getUserId();
            if(!SWUtils.checkGuest()) {
                //Fill app properties with user info
                SWUser currentUser = prefereneces.getLoggedInUser();
                if(currentUser != null) {
                    appProperties.put("userId", distinct_id);
                    appProperties.put("User Gender", currentUser.gender);
                    appProperties.put("Birthday", currentUser.getUserDOB());
                }

                if (prefereneces.getUserGoalsTitles() != null) {
                    String allergies = removeSquareBracketsFromString(prefereneces.getUserGoalsTitles().toString());
                    appProperties.put("Health Concerns", allergies);
                }
                HashMap userPreferencesTitles = prefereneces.getUserPreferencesTitles();

                if (!userPreferencesTitles.isEmpty()) {
                    String wants = removeSquareBracketsFromString(
                            userPreferencesTitles.get("wants").toString());
                    appProperties.put("Wants", wants);

                    String dontwants = removeSquareBracketsFromString(
                            userPreferencesTitles.get("dont_wants").toString());
                    appProperties.put("Dont Wants", dontwants);

                    String avoids = removeSquareBracketsFromString(
                            userPreferencesTitles.get("avoids").toString());
                    appProperties.put("Avoids", avoids);
                }
            }
            // The login status is attached to every event, whether or not the user is a guest.
            String loginStatus = (SWUtils.checkGuest() ? "Anonymous" : "Logged in");
            appProperties.put("User Login Status", loginStatus);

            //Add all the app properties received from the call itself:
            String email_key = getString(R.string.email_address);

            // The email key is removed from the caller's own JSONObject before copying, so the
            // caller sees that change. Each value is copied through getString, so every property
            // is sent as text.
            if(appProperty != null) {
                if(appProperty.has(email_key)){
                    JSONObject alias = new JSONObject();
                    alias.put("email", appProperty.getString(email_key));
                    appProperty.remove(email_key);
                }
                Iterator<String> keys = appProperty.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    appProperties.put(key, appProperty.getString(key));
                }
            }

            //Fill profile properties:
            if(profileProperty != null) {
                // Profile properties are pushed, and the identity is set, only when the caller
                // provides them.
                if(profileProperty.has(email_key)){
                    JSONObject alias = new JSONObject();
                    alias.put("email", profileProperty.getString(email_key));
                    profileProperty.remove(email_key);
                }
                Iterator<String> keys = profileProperty.keys();
                while(keys.hasNext()) {
                    String key = keys.next();
                    profileProperties.put(key, profileProperty.getString(key));
                }
                mixpanelAPI.getPeople().set(profileProperties);
                mixpanelAPI.getPeople().identify(distinct_id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //Run events:

        mixpanelAPI.track(eventName, appProperties);
        // The same event goes to both services. Facebook receives a Bundle in which every value is
        // a string.
        facebookSDK.logEvent(eventName,SWBaseActivity.jsonToBundle(appProperties));
    }

    private String removeSquareBracketsFromString(String toRemove){
        // Drops the first and last character. The input needs at least two characters; for
        // example, "[x]" becomes "x".
        return toRemove.substring(1, toRemove.length()-1);
    }

    @Override
    public void onBackPressed() {
        // Back presses are ignored while the loading indicator is showing.
        if (mLoadingIndicator != null && mLoadingIndicator.isShowing()) {
            return;
        }

        super.onBackPressed();
    }

    @Override
    public void onMixPanelPeopleIdentityUpdated() {
        // Re-runs the full initialisation so the new identity and profile properties are pushed.
        initSegmentAnalytics();
    }

    /**
     * Convert a json string to bundle object using JSONObject
     */
    public static Bundle jsonStringToBundle(String jsonString)
    {
        // Returns null for malformed JSON instead of throwing.
        try {
            JSONObject jsonObject = toJsonObject(jsonString);
            return jsonToBundle(jsonObject);

        } catch (JSONException ex) {
            return null;
        }
    }

    public static JSONObject toJsonObject(String jsonString) throws JSONException {
        return new JSONObject(jsonString);
    }

    public static Bundle jsonToBundle(JSONObject jsonObject){
        //Set Bundle data:
        Bundle bundle = new Bundle();
        // A null object gives an empty Bundle. Every value is stored as a string; for example,
        // {"count":3} becomes key "count" with value "3". A value whose getString fails is stored
        // as null.
        if(jsonObject==null){
            return bundle;
        }
        Iterator iterator = jsonObject.keys();
        while(iterator.hasNext()){
            String key = (String)iterator.next();
            String strValue = null;
            try {
                strValue= (String)jsonObject.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            bundle.putString(key, strValue);
        }
        return bundle;
    }

    @Override
    public void onUserSignUpSuccess(String userId){
        SWPrefereneces preferences = new SWPrefereneces(getApplicationContext());
        if(SWUtils.canSendAnalyticsEvents(preferences.getEnvironmentName())) {
            // Links the new user id to the current Mixpanel identity only when analytics are
            // allowed. The method then blocks the calling thread for 3000 ms before returning.
            if (mixpanelAPI == null) {
                initSegmentAnalytics();
            }
            mixpanelAPI.alias(userId, null);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
