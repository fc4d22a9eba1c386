/*
 * An IOException subclass with a fixed message about an expired session cookie.
 */
package com.evralix.shopwellandroid.networklayer;

import java.io.IOException;

public class SWSessionCookieExpiredException extends IOException {

    @Override
    public String getMessage() {
        return "Session Cookie expired.";
    }
}
