/*
 * Field holder for a quick tip; rating statistics use the shared RatingStats model while rating
 * itself is stored as text.
 */
package com.evralix.shopwellandroid.newsfeed;

import com.evralix.shopwellandroid.models.RatingStats;

public class ApiQuickTip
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
