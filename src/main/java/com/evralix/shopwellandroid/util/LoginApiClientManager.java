/*
 * A lazily created singleton that holds one GoogleApiClient reference. The setter replaces it, and
 * the getter returns null until it is set.
 */
package com.evralix.shopwellandroid.util;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Holds the one GoogleApiClient that EvraLixActivity builds, so that reauthentication can use it.
 */
public class LoginApiClientManager {

    private static LoginApiClientManager instance;

    private GoogleApiClient googleApiClient;

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized LoginApiClientManager getInstance() {
        if (instance == null) {
            instance = new LoginApiClientManager();
        }
        return instance;
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }
}
