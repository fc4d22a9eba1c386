/*
 * Plain field holder for a mission: name, description, numeric reward, ending and cancellable
 * flags, three intro lines, a listing title and gift card details.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiNewsFeedMission
{
    public long id;
    public String name;
    public String description;
    public double reward;
    public boolean is_ending;
    public String image_url;
    public String introLine1;
    public String introLine2;
    public String introLine3;
    public String listingTitle;
    public String giftCardDescription;
    public String giftCardImage;
    public String giftCardSubType;
    public boolean cancellable;
}
