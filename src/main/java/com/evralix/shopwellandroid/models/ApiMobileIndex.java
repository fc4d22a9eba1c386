/*
 * Bundles a user, that user's profile and an array of linked profiles in one object.
 */
package com.evralix.shopwellandroid.models;

public class ApiMobileIndex {
	public ApiUser user;	
	public ApiProfile profile;
	public ApiLinkedProfile[] linkedProfiles;
}
