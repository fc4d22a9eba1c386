/*
 * Describes a chat post's author; id lacks public, so only code in this package can read it.
 */
package com.evralix.shopwellandroid.models;

public class ApiPersona {
	double id;
	public double userId;
	public String name;
	public String imageUrl;
	public String profileImageUrl;
	public boolean moderator;
}
