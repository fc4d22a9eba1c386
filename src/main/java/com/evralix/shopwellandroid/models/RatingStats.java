/*
 * Counts likes and dislikes as two ints, both 0 until set.
 */
package com.evralix.shopwellandroid.models;

public class RatingStats {
	public int dislikes;
	public int likes;
}
