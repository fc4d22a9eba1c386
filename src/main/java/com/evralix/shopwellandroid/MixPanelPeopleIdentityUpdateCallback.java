package com.evralix.shopwellandroid;

/**
 * Callback interface used to notify that the user identity has been updated
 * in Mixpanel People.
 */
public interface MixPanelPeopleIdentityUpdateCallback {
    /**
     * Receives the email of the user who just signed up.
     */
    void onUserSignUpSuccess(String email);
    void onMixPanelPeopleIdentityUpdated();
}
