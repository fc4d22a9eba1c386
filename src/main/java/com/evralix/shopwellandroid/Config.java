/*
 * Holds the server host name as a bare host, without scheme or path.
 */
package com.evralix.shopwellandroid;

// configuration settings
public class Config {

    public static final String SERVER_ENDPOINT = "www.grocery-scanner.example";

}
