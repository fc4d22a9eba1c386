/*
 * Category names paired with product entries, like ApiCategoryCounts without an id.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiSmartListItem
{
    public String[] categories;
    public ApiSmartListItemProduct[] products;
}
