/*
 * Field holder with the same fields as ApiQuickTip: texts, image URL, rating stats, preference
 * sets and a rating string.
 */
package com.evralix.shopwellandroid.newsfeed;

import com.evralix.shopwellandroid.models.RatingStats;

public class ApiDemoQuickTipList
{
    public long id;
    public String name;
    public String summary;
    public String publishDate;
    public String body;
    public String imageUrl;
    public RatingStats rating_stats;
    public String[] preferenceSets;
    public String rating;

}
