/*
 * Lists past purchases: each entry pairs a purchased product, with its store and transaction, with
 * the trade-ups offered for it. totalPurchases is separate, and nothing here ties it to
 * products.length. All three nested classes are inner, so new on them needs an ApiShoppingHistory
 * instance.
 */
package com.evralix.shopwellandroid.models;

public class ApiShoppingHistory {
	public ApiShoppingHistoryProductAndTradeUps[] products;
	public int totalPurchases;

    public class ApiShoppingHistoryProductAndTradeUps {

		public ApiShoppingHistoryProduct product;
		public ApiShoppingHistoryTradeUp[] tradeUps;
	}

	public class ApiShoppingHistoryProduct {
		public long product_id;
		public String product_image;
		public String brand_name;
		public String upc;
		public String product_name;
		public String product_description;
		public String fit_score;
		public String fit_score_type;
		public ApiRating rating;
		public RatingStats rating_stats;
		public long storeId;
		public String storeName;
		public String storeImageUrl;
		public String trade_up_status;
		public ApiOnlineStore[] onlineStores;
		public String category;
		public long transactionId;
		public String transactionDate;
	}

	public class ApiShoppingHistoryTradeUp {
		public long product_id;
		public String product_image;
		public String brand_name;
		public String upc;
		public String product_name;
		public String product_description;
		/**
		 * An int here but a String on ApiShoppingHistoryProduct, so the two need conversion before
		 * comparison.
		 */
		public int fit_score;
		public String fit_score_type;
		public ApiRating rating;
		public RatingStats rating_stats;
	}
}
