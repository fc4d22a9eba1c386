/*
 * Feed entry: one ItemType kind, a date and string data.
 */
package com.evralix.shopwellandroid.newsfeed;

import java.util.ArrayList;
import java.util.Date;

public class NewsFeedItem
{
    public enum ItemType {MISSION, QUICKTIP, SMARTLIST, BASKET_SCORING, BASKET_TRACKING, CONTENT_ITEM, DESIGN_TILE, RECIPE, TRENDING_RATABLE, RECENT_RATABLE}
    /**
     * Starts empty rather than null, so items can be added directly.
     */
    public ArrayList<String> data = new ArrayList<>();
    public ItemType itemType;
    public Date date;
}
