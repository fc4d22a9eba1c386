/*
 * Describes one receipt: id, image, date string and its products as ApiTradeUp entries.
 */
package com.evralix.shopwellandroid.models;

public class ApiReceiptHistory {
	public int id;	
	public String imageUrl;
	public String date;
	public ApiTradeUp[] products;
}
