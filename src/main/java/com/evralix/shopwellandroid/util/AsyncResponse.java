package com.evralix.shopwellandroid.util;

/**
 * Callback of the MobileAPI tasks: the result of a call, tagged with the caller's code, or one of
 * the failure dialogs, or a return to sign-in when the user is no longer signed in.
 */
public interface AsyncResponse {

    void processResult(String result, int code);

    void displayConnectionDialog();

    void displayServerDialog();

    void displayTimeoutDialog();

    void gotoSignIn();
}
