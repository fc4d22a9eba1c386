/*
 * Describes a linked store account: a long id, name and image, three separate status strings, the
 * store login URL and connect instructions.
 */
package com.evralix.shopwellandroid.models;

public class ApiConnectedStore {

	public long id;
    public String name;
    public String imageUrl;
    public String status;
    public String scrapeStatus;
    public String credentialStatus;
    public String storeLoginUrl;
    public String storeConnectInformation;
}
