/*
 * Carries one chat post: text, optional image, author persona, creation date and whether it is the
 * user's own.
 */
package com.evralix.shopwellandroid.models;

public class ApiChatItem {
	public double id;
	public String dateCreated;
	public String text;
	public ApiPersona persona;
	public String imageUrl;
	public boolean myPost;
}
