/*
 * Field holder for a smart list product: names, brand, fit score as number, type and label, rating
 * stats, thumbnail URL and UPC.
 */
package com.evralix.shopwellandroid.newsfeed;

import com.evralix.shopwellandroid.models.RatingStats;

public class ApiSmartListItemProduct
{
    public long id;
    public String product_name;
    public String product_description;
    public String brand_name;
    public int fit_score;
    public String fit_score_type;
    public String fit_score_label;
    public RatingStats rating_stats;
    public String imageUrlThumb;
    public String upc;
}
