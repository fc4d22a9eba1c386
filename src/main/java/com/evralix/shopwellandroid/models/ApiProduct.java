/*
 * Collects one product's identity, images, size, fit score, physical and online stores, the user's
 * rating, like counts, a comments thread and preference matches. fit_score is a String here, while
 * ApiChatTopic holds it as an int, so the two need conversion to compare.
 */
package com.evralix.shopwellandroid.models;

public class ApiProduct {

    /**
     * Each match is a label and name pair; the three arrays below split them into wants,
     * don't-wants and avoids.
     */
    public class ApiMatches {
        public String label;
        public String name;
    }

    public long id;
    public String upc;
    public String product_image;
    public String product_image_full;

    public boolean show_additional_details;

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

    public ApiChatThread comments;

    public RatingStats rating_stats;

    public String[] avoid_by_profiles;
    public String actionRequest;

    public ApiMatches[] matches_wants;
    public ApiMatches[] matches_dont_wants;
    public ApiMatches[] matches_avoids;
}
