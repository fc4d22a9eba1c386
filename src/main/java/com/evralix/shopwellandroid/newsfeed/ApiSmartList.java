/*
 * Named smart list with its entries grouped into ApiCategoryCounts.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiSmartList
{
    public long id;
    public String name;
    public ApiCategoryCounts[] categoryCounts;
}
