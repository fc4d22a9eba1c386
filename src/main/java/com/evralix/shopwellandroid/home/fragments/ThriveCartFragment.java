/*
 * A web view screen whose page address, title, login-flow flag and analytics screen name all come
 * from the fragment arguments. `onCreate` copies them into the inherited `webUrl` and `title`
 * fields and its own fields, before the parent class uses them. `getScreenEventViewName` then
 * reports the passed screen name.
 */
package com.evralix.shopwellandroid.home.fragments;

import android.os.Bundle;

import com.evralix.shopwellandroid.userProfile.fragments.WebViewFragment;

import javax.annotation.Nullable;

public class ThriveCartFragment extends WebViewFragment{
    /**
     * Stays empty only when no arguments bundle is supplied.
     */
    private String screenName = "";
    /**
     * Android recreates fragments through a public no-argument constructor, so values arrive
     * through arguments, not constructor parameters.
     */
    public ThriveCartFragment(){

    }
    private boolean mIsUserLoggedIn;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // `getBoolean` yields false when the "is_logged_in_flow" key is missing.
            mIsUserLoggedIn = getArguments().getBoolean("is_logged_in_flow");
            webUrl = getArguments().getString("url");
            title = getArguments().getString("title");
            screenName = getArguments().getString("screenName");
        }
    }

    @Override
    protected String getScreenEventViewName() {
        return screenName;
    }
}
