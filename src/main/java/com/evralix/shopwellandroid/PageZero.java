/*
 * Launch screen that decides where the app goes first and forwards any Branch deep-link data it
 * received. onCreate starts AppService and logs an "App Opened" Mixpanel event for user launches;
 * onStart opens a Branch session whose callback stores matching link parameters and then calls
 * navigateToNextScreen. That method finishes and re-broadcasts the parameters when the task was
 * brought to the front. Otherwise it picks main tabs for a valid token, an Auth0 refresh for a
 * stored refresh token, or a V1 credential migration through PageOne. branchReferringParameters is
 * written by the Branch callback and read by the navigation helpers, so it only holds data once
 * that callback has run.
 */
package com.evralix.shopwellandroid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.Delegation;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.common.GoogleApiAvailability;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.evralix.shopwellandroid.home.AppService;
import com.evralix.shopwellandroid.idlingresource.EspressoIdlingResource;
import com.evralix.shopwellandroid.login.activities.PageOne;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import org.json.JSONException;
import org.json.JSONObject;

public class PageZero extends AppCompatActivity {
    // serve when app starts and runs splash screen, check auth token, go to directing screen

    private JSONObject branchReferringParameters = null;
    /**
     * Created in onCreate, before onStart, so the Branch callback and the refresh flow can use it;
     * it is the store that navigation reads tokens from and that updateAuthToken writes to.
     */
    private SWPrefereneces prefereneces;
    /**
     * Null until initMixpanel runs, which happens only when analytics events are allowed for the
     * current environment.
     */
    private MixpanelAPI mixpanelAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefereneces = new SWPrefereneces(getApplicationContext());

        setContentView(R.layout.layout);

        // Paired with the decrement in onPause, so Espresso tests wait while this screen is still
        // deciding where to go.
        EspressoIdlingResource.increment();

        // Zero animation resources suppress the transition into the splash screen.
        overridePendingTransition(0, 0);

        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

        // Started on every creation, whatever path navigation later takes.
        startService(new Intent(getBaseContext(), AppService.class));

        // Notification opens (extra did_opened_in_app) and brought-to-front relaunches are not
        // counted as app opens.
        if (isLaunchedByUser(getIntent())) {
            SWPrefereneces state = new SWPrefereneces(getApplicationContext());
            if (SWUtils.canSendAnalyticsEvents(state.getEnvironmentName())) {
                initMixpanel(state);
                // Track the app opened event
                JSONObject properties = new JSONObject();
                // checkGuest returning true gives "Anonymous", otherwise "Logged in".
                String loginStr = !SWUtils.checkGuest() ? "Logged in" : "Anonymous";
                try {
                    properties.put("User Login Status", loginStr);
                } catch (JSONException e) {
                    // A failed put is only logged; the event is still tracked with empty
                    // properties.
                    e.printStackTrace();
                }
                mixpanelAPI.track("Health: App Opened", properties);
            }
        }

    }

    private void initMixpanel(SWPrefereneces pref) {
        // Guard so the second call from navigateToNextScreen reuses the instance created in
        // onCreate.
        if (mixpanelAPI == null) {
            String apiTokenKey = "";
            // STAGING uses the staging key while PREPROD and PROD share the prod key; a null
            // environment name makes this switch throw NullPointerException.
            switch (pref.getEnvironmentName()) {
                case "STAGING":
                    apiTokenKey = getString(R.string.mixpanel_staging_key);
                    break;
                case "PREPROD":
                    apiTokenKey = getString(R.string.mixpanel_prod_key);
                    break;
                case "PROD":
                    apiTokenKey = getString(R.string.mixpanel_prod_key);
                    break;
            }
            mixpanelAPI = MixpanelAPI.getInstance(this, apiTokenKey);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears any window exit transition when the splash screen is left.
        getWindow().setExitTransition(null);
        // Releases the idling count taken in onCreate.
        EspressoIdlingResource.decrement();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no menu items are added.
        return true;
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replaces the stored intent so the Branch link data in onStart and the flag checks in
        // navigateToNextScreen use the newest launch, not the one that created this activity.
        this.setIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Branch init
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                Log.v("Evralix", "initSession");
                if (error == null) {
                    // params are the deep linked params associated with the link that the user clicked -> was re-directed to this app
                    if (referringParams != null) {
                        // Only links carrying share_type or default_page are kept; other Branch
                        // data leaves the field null, so nothing is forwarded.
                        if (referringParams.has("share_type") || referringParams.has("default_page")) {
                            Log.v("BRANCH SDK", referringParams.toString());
                            branchReferringParameters = referringParams;
                        }
                    }
                } else {
                    Log.v("BRANCH SDK", error.getMessage());
                }

                // Runs on success and on error alike, so a failed Branch init still moves past the
                // splash screen.
                navigateToNextScreen();
            }
        }, this.getIntent().getData(), this);
        // Branch init complete

        // Report the activity start to Google Analytics
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    // the entrance of the navigation of the app
    private void navigateToNextScreen() {

        // When an existing task was brought forward, no new screen is opened; the kept parameters
        // are sent by local broadcast to receivers already running and this screen just closes.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            if (branchReferringParameters != null) {
                Intent broadcastIntent = new Intent("branch_referring_parameters");
                broadcastIntent.putExtra("branch_referring_parameters", branchReferringParameters.toString());

                LocalBroadcastManager.getInstance(PageZero.this).sendBroadcast(broadcastIntent);
            }

            finish();
            return;
        }

        // A second event, "App Rendered", fires after Branch init; any exception is caught so
        // analytics can never block navigation.
        if (isLaunchedByUser(getIntent())) {
            try {
                if (SWUtils.canSendAnalyticsEvents(prefereneces.getEnvironmentName())) {
                    initMixpanel(prefereneces);
                    JSONObject properties = new JSONObject();
                    String loginStr = !SWUtils.checkGuest() ? "Logged in" : "Anonymous";
                    properties.put("User Login Status", loginStr);

                    mixpanelAPI.track("Health: App Rendered", properties);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // navigate based on the auth0 state
        // A guest (no tokens) goes on to the last branch, which migrates stored V1 credentials.
        if (SWUtils.isAuthValid(prefereneces.getAuthExpirationTimeUTC()) && prefereneces.getAuthToken() != null) {
            // valid, go to home activity

            gotoMainTabBarScreen();
            // Finishing after starting the next screen keeps the splash screen out of the back
            // stack.
            finish();
        } else if (prefereneces.getRefreshToken() != null) {
            // Auth token not valid, try refreshing it
            refreshAuthentication();
        } else { // if no refresh token:
            // If Pref cannot be built the error is logged and pref stays null, which sends the
            // user to the main tabs below.
            Pref pref = null;
            try {
                pref = new Pref(this);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // if we have no auth token saved but stored V1 user credentials, we need to migrate
            if (pref != null && prefereneces.getAuthToken() == null && pref.getStoredUser().length() > 0 && pref.getStoredPw().length() > 5) {
                // Migration needs a non-empty stored user and a password of at least 6 characters;
                // for example, a stored password "abcde" (length 5) skips migration and opens the
                // main tabs.
                migrateUserWithStoredV1Credential(pref.getStoredUser(), pref.getStoredPw());

                // The V1 credentials are blanked after being handed to PageOne, so the next launch
                // fails the length checks and does not migrate again.
                pref.setStoredUser("");
                pref.setStoredPw("");
            } else {
                // redirect to Home Tab
                gotoMainTabBarScreen();
                // The migration path starts a new screen without calling finish here.
                finish(); // Close this screen once it has done its job.
            }
        }
    }

    /**
     * Forwards Branch parameters as a JSON string extra; CLEAR_TOP removes activities above an
     * existing MainTabBarActivity in the task.
     */
    private void gotoMainTabBarScreen() {
        Intent intent = new Intent(getApplicationContext(), MainTabBarActivity.class);
        if (branchReferringParameters != null) {
            intent.putExtra("branch_referring_parameters", branchReferringParameters.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Opens PageOne with the same flags and Branch extra as the main tab path, plus the V1 email
     * and password as extras.
     */
    private void migrateUserWithStoredV1Credential(String email, String password) {
        Intent intent = new Intent(getApplicationContext(), PageOne.class);
        if (branchReferringParameters != null) {
            intent.putExtra("branch_referring_parameters", branchReferringParameters.toString());
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("migrate_email", email);
        intent.putExtra("migrate_password", password);
        startActivity(intent);
    }

    private void refreshAuthentication() {
        // The Auth0 client is built from the client id and domain kept in preferences.
        Auth0 auth0 = new Auth0(prefereneces.getAuth0ClientId(), prefereneces.getAuth0Domain());
        auth0.setOIDCConformant(true);
        Context context = SWApplication.getAppContext();

        final AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(auth0);

        // Renews with the stored refresh token, requesting the scope defined in string resources.
        authenticationAPIClient.renewAuth(prefereneces.getRefreshToken())
                .addParameter("scope", context.getString(R.string.auth0_scope))
                .start(new BaseCallback<Credentials, AuthenticationException>() {
                    @Override
                    public void onSuccess(Credentials credentials) {
                        String idToken = credentials.getIdToken();

                        // An id token from the renew response is preferred; without one, the code
                        // falls back to delegation with the same refresh token.
                        if (idToken != null) {
                            updateAuthToken(idToken);
                        } else {
                            try {
                                // execute() runs synchronously inside this callback; an
                                // AuthenticationException is only logged and leaves the stored
                                // token unchanged.
                                Delegation delegation = authenticationAPIClient.delegationWithRefreshToken(prefereneces.getRefreshToken())
                                        .execute();
                                if (delegation.getIdToken() != null) {
                                    updateAuthToken(delegation.getIdToken());
                                } else {
                                    // A delegation without an id token logs the user out through
                                    // preferences.
                                    prefereneces.logout();
                                }
                            } catch (AuthenticationException e) {
                                Log.v("Auth0 delegation", e.getDescription());
                            }
                        }

                        // The main tabs open whether the token was updated, left unchanged or
                        // cleared by logout.
                        gotoMainTabBarScreen();
                        finish();
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        // On refresh failure the stored tokens stay as they were and navigation
                        // still continues.
                        Log.v("Auth0 refresh token", error.getDescription());

                        gotoMainTabBarScreen();
                        finish();
                    }
                });
    }

    // helper method
    private boolean isLaunchedByUser(Intent intent) {
        // A notification open sets this extra true, so isLaunchedByUser returns false; a plain
        // icon tap with neither the extra nor the flag returns true.
        boolean didLaunchToOpenFromNoti = intent.getBooleanExtra("did_opened_in_app", false);
        boolean isBroughtToFront = (intent.getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0;
        return !didLaunchToOpenFromNoti && !isBroughtToFront;
    }

    /**
     * Stored preference setters
     **/
    private void updateAuthToken(String idToken) {
        // Stored with a "Bearer " prefix, e.g. id token "abc" becomes "Bearer abc", while the
        // expiration time is read from the raw unprefixed JWT.
        prefereneces.setAuthToken("Bearer " + idToken);

        try {
            prefereneces.setAuthExpirationTimeUTC(SWUtils.getExpireTimeFromJWT(idToken));
        } catch (NullPointerException e) {
            // If expiry parsing throws, the new token is kept but the stored expiration time keeps
            // its previous value.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the Play services check from onCreate each time the screen returns to the
        // foreground.
        GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with reportActivityStart in onStart so Google Analytics sees matching start and
        // stop calls.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
