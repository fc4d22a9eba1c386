/*
 * Groups a chat's moderation data: a moderator object, plus bulletin, description, program and
 * next-session start and end, all kept as unparsed strings.
 */
package com.evralix.shopwellandroid.models;

public class ApiChatModeration {
	public double id;
	public String name;
	public ApiChatModerator moderator;
	public String bulletin;
	public String description;
	public String engagementProgram;
	public String nextSessionEnd;
	public String nextSessionStart;
}
