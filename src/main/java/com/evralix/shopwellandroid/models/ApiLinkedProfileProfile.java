/*
 * Holds a linked profile's age, gender, demographic, image and preference lists as strings and
 * string arrays.
 */
package com.evralix.shopwellandroid.models;

public class ApiLinkedProfileProfile {
	public String age;
	public String[] preferenceSets;
	public String[] preferences;
	public String demographic;
	public String gender;
	public String imageUrl;
}
