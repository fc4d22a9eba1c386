/*
 * Describes what a chat thread is about, mixing topic fields with product ones such as upc,
 * brand_name and an int fit_score with its label and type.
 */
package com.evralix.shopwellandroid.models;

public class ApiChatTopic {
	public String name;
	public String description;
	public int id;
	public String type;
	public String upc;
	public String imageUrl;
	public String imageUrlFull;
	public int fit_score;
	public String fit_score_label;
	public String fit_score_type;
	public String brand_name;
}
