/*
 * Wraps a chat thread two levels deep, details then thread, beside a result string.
 */
package com.evralix.shopwellandroid.models;

public class ApiGetThreadPosts {

	public ApiChatThreadDetails details;
	public String result;
	
	public class ApiChatThreadDetails
	{
		public ApiChatThread thread;
	}
}
