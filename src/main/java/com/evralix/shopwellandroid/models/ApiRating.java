/*
 * Holds a single int rating, which is 0 until set.
 */
package com.evralix.shopwellandroid.models;

public class ApiRating {
	public int rating;
}
