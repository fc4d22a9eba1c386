/*
 * Plain field holder pairing an id with category names and product entries.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiCategoryCounts
{
    public long id;
    public String[] categories;
    public ApiSmartListItemProduct[] products;
}
