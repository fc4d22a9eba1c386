/*
 * Describes a chat moderator, with both ids held as doubles, two image URLs and a moderator flag.
 */
package com.evralix.shopwellandroid.models;

public class ApiChatModerator {
	public double id;
	public double userId;
	public String name;
	public String imageUrl;
	public String profileImageUrl;
	public boolean moderator;
}
