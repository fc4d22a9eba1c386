/*
 * Reports a crowdsourced product save as a success flag and message, plus a nested product holding
 * only id and upc.
 */
package com.evralix.shopwellandroid.models;

public class ApiCrowdsourcedProductSave {
	public boolean success;
	public String message;
	public ApiCrowdsourcedProduct crowdsourcedProduct;

	public class ApiCrowdsourcedProduct {
		public long id;
		public String upc;
	}
}
