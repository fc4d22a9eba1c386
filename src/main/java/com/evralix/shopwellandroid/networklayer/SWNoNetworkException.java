/*
 * An IOException the interceptor throws when the device has no active network.
 */
package com.evralix.shopwellandroid.networklayer;

import java.io.IOException;

public class SWNoNetworkException extends IOException {

    @Override
    public String getMessage() {
        return "No internet connectivity.";
    }
}
