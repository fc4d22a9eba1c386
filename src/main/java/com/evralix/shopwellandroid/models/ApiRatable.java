/*
 * Describes a ratable item by id, type, upc, names and thumbnail, with the user's rating and like
 * counts.
 */
package com.evralix.shopwellandroid.models;

public class ApiRatable {
	public String product_description;
	public String upc;
	public int id;
	public String type;
	public String brand_name;
	public String product_name;
	public String imageUrlThumb;
	public ApiRating rating;	
	public RatingStats ratingStats;	
}
