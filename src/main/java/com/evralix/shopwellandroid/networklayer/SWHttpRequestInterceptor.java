/*
 * Implements an OkHttp interceptor that gets every request ready before it is sent. It first fails
 * fast when offline, then adds a User-Agent built from the app version and the platform agent. For
 * non-migration, non-guest calls with an expired or missing token, it renews the token through
 * Auth0 before sending. After any 401 it tries one renewal and one retry. If renewal fails it logs
 * out and opens the PageZero screen. The preferences and the isRefreshingToken flag are shared
 * state, and both refresh paths run while holding this instance's lock.
 */
package com.evralix.shopwellandroid.networklayer;

import android.content.Context;
import android.content.Intent;

import com.auth0.android.Auth0;
import com.auth0.android.Auth0Exception;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.Delegation;
import com.evralix.shopwellandroid.PageZero;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Global;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;
import com.evralix.shopwellandroid.util.SWUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;

public class SWHttpRequestInterceptor implements Interceptor {
    SWPrefereneces prefereneces;
    /**
     * This flag is set only while refreshAuthentication runs. A call that finds it set returns
     * false and does not start a second renewal.
     */
    boolean isRefreshingToken;

    public SWHttpRequestInterceptor() {
        isRefreshingToken = false;
        prefereneces = new SWPrefereneces(SWApplication.getAppContext());
    }

    @Override
    public okhttp3.Response intercept(Chain chain) throws IOException {
        // Throwing an IOException subclass here means nothing goes out, and OkHttp reports the
        // failure through the caller's callback.
        if (!SWHttpConnectionManager.isConnected())
            throw new SWNoNetworkException();

        Request request = chain.request();
        // update request with user agent string
        String userAgentString = "EvraLix" + "/" + Global.getCurrentVersion(SWApplication.getAppContext()) + " ";
        userAgentString += System.getProperty("http.agent");
        // This keeps the method and body unchanged. The builder is reused for the retries below,
        // so they carry the same User-Agent.
        Request.Builder requestBuilder = request.newBuilder()
                .header("User-Agent", userAgentString)
                .method(request.method(), request.body());

        Request authenticatedRequest = requestBuilder.build();
        // The token is refreshed before sending only when the call is not a migration call, the
        // user is not a guest, and the token is either expired or absent. A forgot_password call
        // with an expired token therefore goes out unchanged.
        if (!isMigrationCall(request) && !SWUtils.checkGuest() && (!SWUtils.isAuthValid(prefereneces.getAuthExpirationTimeUTC()) || prefereneces.getAuthToken() == null)) {
            synchronized (this) {
                if (refreshAuthentication()) {
                    // header() overwrites any Authorization value the interface method set,
                    // replacing it with the newly stored "Bearer ..." token.
                    return chain.proceed(requestBuilder
                            .header("Authorization", prefereneces.getAuthToken())
                            .build());
                } else {
                    gotoLoginScreen();
                    // The call ends as a failure after the login redirect.
                    throw new IOException("Session expired");
                }
            }
        }

        okhttp3.Response response = chain.proceed(authenticatedRequest);
        if (response.code() == 401) {
            // Calls with an "account" path segment, such as createAccount and getAccount, return
            // their 401 without a refresh or a login redirect.
            if (request.url().pathSegments().contains("account"))
                return response;

            synchronized (this) {
                if (refreshAuthentication()) {
                    // The first response is closed before proceeding again, which releases its
                    // body and connection.
                    response.close();
                    response = chain.proceed(requestBuilder
                            .header("Authorization", prefereneces.getAuthToken())
                            .build());
                } else if (!SWUtils.checkGuest())
                    gotoLoginScreen();
            }
        }
        return response;
    }

    private boolean isMigrationCall(Request request) {
        List<String> segments = request.url().pathSegments();
        // Matching is on whole path segments; "/v1/evralix/migration/forgot_password" matches
        // through its last segment.
        return segments.contains("migrate_user_to_auth0") || segments.contains("allowed_to_sign_up") || segments.contains("forgot_password");
    }

    private boolean refreshAuthentication() {
        // Without a stored refresh token, no renewal is tried and the caller treats the session as
        // lost.
        if (prefereneces.getRefreshToken() == null || isRefreshingToken)
            return false;

        isRefreshingToken = true;

        Context context = SWApplication.getAppContext();
        // A new Auth0 client is built on every refresh from the stored client id and domain.
        Auth0 auth0Client = new Auth0(prefereneces.getAuth0ClientId(), prefereneces.getAuth0Domain());
        auth0Client.setOIDCConformant(true);
        AuthenticationAPIClient authenticationAPIClient = new AuthenticationAPIClient(auth0Client);

        // execute() is synchronous and runs on the interceptor's thread; it throws when the
        // renewal is refused.
        Credentials credentials = null;
        try {
            credentials = authenticationAPIClient.renewAuth(prefereneces.getRefreshToken())
                    .addParameter("scope", context.getResources().getString(R.string.auth0_scope))
                    .execute();
        } catch (Auth0Exception e) {
            e.printStackTrace();
        }

        String idToken = null;
        if (credentials != null) {
            idToken = credentials.getIdToken();
            // The delegation fallback is tried only when renewal succeeded without an ID token. If
            // renewAuth threw, credentials stays null and delegation is skipped.
            if (idToken == null) {
                try {
                    Delegation delegationCredential = authenticationAPIClient.delegationWithRefreshToken(prefereneces.getRefreshToken())
                            .execute();
                    if (delegationCredential.getIdToken() != null)
                        idToken = delegationCredential.getIdToken();
                } catch (Auth0Exception e) {
                    e.printStackTrace();
                }
            }
        }

        isRefreshingToken = false;
        if (idToken != null) {
            updateAuthToken(idToken);
            return true;
        } else
            prefereneces.logout();

        return false;
    }

    private void updateAuthToken(String idToken) {
        // The "Bearer " prefix is stored with the token so it can be used directly as the
        // Authorization header value.
        prefereneces.setAuthToken("Bearer " + idToken);
        try {
            // If reading the expiry throws a NullPointerException, the new token is still kept,
            // but the stored expiration is not updated.
            prefereneces.setAuthExpirationTimeUTC(SWUtils.getExpireTimeFromJWT(idToken));
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    private void gotoLoginScreen() {
        prefereneces.logout();

        Context context = SWApplication.getAppContext();
        Intent intent = new Intent(context, PageZero.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears activities above PageZero if it is already in the task;
        // NEW_TASK is needed because the intent is started from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("did_opened_in_app", true);
        // PageZero receives the did_opened_in_app extra set to true.
        context.startActivity(intent);
    }
}
