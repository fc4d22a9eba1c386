/*
 * Represents a chat thread: posts in the items array, topic, moderation and a postable flag;
 * nothing here keeps count in step with items.length.
 */
package com.evralix.shopwellandroid.models;

public class ApiChatThread {
	public int id;
	public String dateCreated;
	public int count;
	public ApiChatItem[] items;  
	public String state;
	public ApiChatTopic topic;
	public ApiChatModeration moderation;
	public boolean postable;
	public String subject;
}
