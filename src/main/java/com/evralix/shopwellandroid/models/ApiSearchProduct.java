/*
 * Describes a product in search results, with ApiProduct's identity, size, fit score, stores and
 * rating fields. Its three matches fields are plain booleans instead of arrays of matches, and it
 * has no comments, avoid list or action request.
 */
package com.evralix.shopwellandroid.models;

public class ApiSearchProduct {
    public long id;
    public String upc;
    public String product_image;
    public String product_image_full;
    public boolean matches_wants;
    public boolean matches_dont_wants;
    public boolean matches_avoids;
    public float product_size;
    public String product_size_unit;
    public String brand_name;
    public String product_name;
    public String product_description;
    public String fit_score;
    public String fit_score_type;

    public ApiStore[] stores;
    public ApiOnlineStore[] onlineStores;

    public ApiRating rating;

    public RatingStats rating_stats;
}
