/*
 * Notification entry tagged with one ItemType kind, plus text, name and notification, event and
 * details ids.
 */
package com.evralix.shopwellandroid.newsfeed;

import java.util.ArrayList;

public class NotificationItem
{
    public enum ItemType {MISSION, HEALTH_NEWS, QUICK_TIP, SETTINGS, HOME, PROFILE, LINKED_PROFILE, LIST, FEATURE_HIGHLIGHT, SHOPPING_HISTORY, CONNECT_STORE, CONTENT_ITEM}
    public ItemType itemType;
    public String text;
    public long notificationId;
    public long eventId;
    public long detailsId;
    public String name;
    /**
     * Left null until assigned, unlike NewsFeedItem.data which starts as an empty list.
     */
    public ArrayList<String> data;
}
