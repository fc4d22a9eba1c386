/*
 * Describes a linked profile by profile_id, name and image, with a nested profile holding its
 * preferences.
 */
package com.evralix.shopwellandroid.models;

public class ApiLinkedProfile {

	public long profile_id;	

	public String name;
	public String imageUrl;
	public ApiLinkedProfileProfile profile;
}
