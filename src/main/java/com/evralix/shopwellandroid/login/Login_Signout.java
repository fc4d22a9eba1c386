/*
 * Signs the user out. On creation it may flag Google for re-authentication, then blanks the stored
 * Google token and news-feed cache, sends a logout request through MobileAPI and clears the ALL
 * preference set. processResult, the AsyncResponse callback, runs clearPreferenece. That step
 * wipes the stored login, profile and default data, drops the shared HTTP client and the User
 * singleton, then opens WelcomePage and finishes this activity.
 */
package com.evralix.shopwellandroid.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.evralix.shopwellandroid.WelcomePage;
import com.evralix.shopwellandroid.util.AsyncResponse;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.HttpClientFactory;
import com.evralix.shopwellandroid.util.MobileAPI;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.EvraLixActivity;
import com.evralix.shopwellandroid.util.User;

public class Login_Signout extends EvraLixActivity  implements AsyncResponse{

    Context context;

    MobileAPI map;



    Pref pref;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();

        pref = new Pref(context);
        boolean ignoreGoogle = false;
        // Stays false if the extra is missing or reading it throws, so by default the Google
        // re-auth check below runs.
        try {
            ignoreGoogle = this.getIntent().getBooleanExtra("ignore_google", false);
        }catch (Exception e){

        }
        if(!ignoreGoogle) {
            // This check has to come before the token is blanked on the next line, or it would
            // always see an empty token.
            if (pref.getStoredGoogleAccessToken() != null && pref.getStoredGoogleAccessToken().length() > 0) {
                Global.shouldReauthGoogle = true;
            }
        }
        pref.setStoredGoogleAccessToken("");
        pref.setNewsFeedCache("");
        map = new MobileAPI(this, 8000, "Signing Out");
        map.read("http://", "/logout.json");
        pref.clearPrefSet("ALL");

    }
    @Override
    public void onStop() {
        super.onStop();

    }
    /**
     * Runs for every logout response, success or failure, because processResult ignores both
     * result and statusCode. The default shared preferences are cleared with apply, so that write
     * finishes asynchronously. FLAG_ACTIVITY_NEW_TASK is needed because the start goes through the
     * application context rather than an activity.
     */
    public void clearPreferenece(){

        pref.clearLogin();
        pref.commitLogin();
        pref.clearProfile();
        pref.commitProfile();
        pref.clearDefault();
        pref.clearPersonalizedSettings();
        HttpClientFactory.setClient(null);

        SharedPreferences.Editor preferenceSettingFl = PreferenceManager
                .getDefaultSharedPreferences(context).edit();
        preferenceSettingFl.clear().apply();
        User.getInstance().clearUser();
        Intent intent = new Intent(context, WelcomePage.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        finish();
    }

    @Override
    public void processResult(String result, int statusCode) {
        clearPreferenece();
    }
}
