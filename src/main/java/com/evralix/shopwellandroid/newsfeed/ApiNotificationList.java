/*
 * Wraps an ApiNotification array together with a separately stored result size.
 */
package com.evralix.shopwellandroid.newsfeed;

public class ApiNotificationList
{
    public int results_size;
    public ApiNotification[] notifications;
}
