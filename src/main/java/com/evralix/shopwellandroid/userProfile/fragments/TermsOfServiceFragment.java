/*
 * Shows the terms of service in the inherited web view screen, with an analytics screen name that
 * depends on how the screen was opened.
 */
package com.evralix.shopwellandroid.userProfile.fragments;

import android.os.Bundle;

public class TermsOfServiceFragment extends WebViewFragment {

    private boolean mIsUserLoggedIn;

    public TermsOfServiceFragment() {
        this.title = "Evralix Terms Of Service";
        this.webUrl = "https://www.policy-site.example/tos?isMobile=true";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (this.getArguments() != null) {
            // Without arguments the flag stays false, so the screen reports under the sign-up
            // name.
            mIsUserLoggedIn = this.getArguments().getBoolean("is_logged_in_flow");
        }
    }

    @Override
    protected String getScreenEventViewName() {
        return mIsUserLoggedIn ? "Profile: Settings Terms of Service" : "Sign Up: Terms of Service";
    }
}
