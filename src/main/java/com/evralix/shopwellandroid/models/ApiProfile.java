/*
 * Has the same fields as ApiLinkedProfileProfile, yet the types are unrelated and cannot be
 * assigned to each other.
 */
package com.evralix.shopwellandroid.models;

public class ApiProfile {
	public String age;
	public String[] preferenceSets;
	public String[] preferences;
	public String demographic;
	public String gender;
	public String imageUrl;
}
