/*
 * Describes an alternative product; ApiReceiptHistory and ListItemResult also use it for their
 * products. It carries identity, size, three match flags, rating, stores and fit score, plus a
 * description and a listItemId that is 0 until set.
 */
package com.evralix.shopwellandroid.models;

public class ApiTradeUp {
	public long id;
	public String upc;
	public String brand_name;
	public String product_name;
	public String product_image;
	public String product_image_full;	
	public boolean matches_wants;
	public boolean matches_dont_wants;
	public boolean matches_avoids;
	public float product_size;
	public String product_size_unit;
	public ApiRating rating;	
	public RatingStats rating_stats;	
	public String fit_score_type;
	public boolean show_additional_details;
	public ApiStore[] stores;
	public String product_description;
	public String fit_score;
	
	public String description;
	public long listItemId;
}
