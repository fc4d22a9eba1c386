/*
 * Pairs one product's details with an array of alternate products and a trade_up_mode flag.
 */
package com.evralix.shopwellandroid.models;

public class ApiProductAndTradeUps {
	public ApiProduct product_details;
	public ApiTradeUp[] alternate_products;	
	public boolean trade_up_mode;
}
