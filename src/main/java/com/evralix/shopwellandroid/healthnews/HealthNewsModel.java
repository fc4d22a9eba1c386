/*
 * Holds app-wide health news state. A lazily created singleton owns a list of notifications that
 * markHealthNewsAsRead updates in place. Two nested types model list rows with an unread count and
 * single health news items.
 */
package com.evralix.shopwellandroid.healthnews;

import com.evralix.shopwellandroid.quicktips.QuickTipModel;

import java.util.ArrayList;
import java.util.List;

public class HealthNewsModel
{
    //Singleton
    static HealthNewsModel instance;


    public List<QuickTipModel.NotificationJsonObject> healthNewsnotifications = new ArrayList<>();

    private HealthNewsModel() {}

    public static HealthNewsModel getInstance()
    {
        // Created on the first call and reused afterwards, so every caller sees the same
        // notification list.
        if(instance == null) instance = new HealthNewsModel();

        return instance;
    }

    public static class Goals_ListViewItem
    {
        public List<HealthNewsJsonObject> allQuickTips= new ArrayList<>();
        public String itemId = null;
        public String itemName = null;
        public Boolean itemChecked = null;
        int unreadCount = 0;


        public Goals_ListViewItem(String itemId, String itemName, Boolean itemChecked)
        {
            this.itemId = itemId;
            this.itemName =  itemName;
            this.itemChecked =  itemChecked;
        }

        /**
         * Recounts on each call by walking allQuickTips; three items with one unread, for example,
         * return 1.
         */
        public int getUnreadNotifications()
        {
            int unreadCount = 0;
            for(HealthNewsJsonObject notification : this.allQuickTips)
            {
                if(!notification.is_read)
                {
                    unreadCount++;
                }
            }
            return unreadCount;
        }

        @Override
        public String toString() {
            return "Profile_ListViewItem [itemId=" + itemId + ", itemName="
                    + itemName + ", itemChecked=" + itemChecked +"]";
        }
    }


    /**
     * Every notification whose healthNews id matches is updated, not just the first, and both the
     * nested item and its notification are flagged; entries with a null notification or a null
     * healthNews are skipped.
     */
    public void markHealthNewsAsRead(long healthNewsId)
    {
        for (QuickTipModel.NotificationJsonObject notification : healthNewsnotifications)
        {
            // If there is a match
            if(notification != null && notification.healthNews != null && notification.healthNews.id == healthNewsId)
            {
                notification.healthNews.is_read=true;
                notification.is_read=true;
            }
        }
    }

    public void isHealthNewsRead()
    {

    }

    public static class HealthNewsJsonObject
    {

        public int id;
        long notificationId;
        public String preferenceSet;
        public String body;
        public String text;
        public String publicationComplete;
        public String name;
        public String htmlBody;
        public String publishDate;
        /**
         * Starts as true, so an item built through the default constructor, as Gson does, whose
         * JSON has no is_read field counts as read in getUnreadNotifications.
         */
        boolean is_read = true;

        @Override
        public String toString() {
            // notificationId and is_read are left out of this text.
            return "HealthNewsJsonObject [id=" + id + ", " +
                    "preferenceSet=" + preferenceSet + ", " +
                    "body=" + body + ", " +
                    "text=" + text + ", " +
                    "publicationComplete=" + publicationComplete + ", " +
                    "name=" + name + ", " +
                    "htmlBody=" + htmlBody + ", " +
                    "publishDate=" + publishDate +
                    "]";
        }
    }
}
