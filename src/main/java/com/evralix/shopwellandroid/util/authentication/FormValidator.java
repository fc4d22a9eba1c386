package com.evralix.shopwellandroid.util.authentication;

import android.util.Patterns;

/**
 * Checks of the sign-in and sign-up form fields.
 */
public class FormValidator {

    public static boolean validateEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password needs at least 6 characters.
     */
    public static boolean validatePassword(String password) {
        return password != null && password.length() >= 6;
    }
}
