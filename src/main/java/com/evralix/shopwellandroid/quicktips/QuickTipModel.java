/*
 * Keeps the app's notification data behind one lazily created instance and defines the plain
 * objects that notification JSON maps onto. A NotificationsJson holds the notification list, some
 * entries wrapping a quick tip. Its getters pull those tips out and copy each notification's read
 * flag onto its tip, while markQuickTipAsRead sets both flags on every match.
 * notificationsJsonObject must be assigned before either path runs, since neither checks it for
 * null.
 */
package com.evralix.shopwellandroid.quicktips;

import com.evralix.shopwellandroid.healthnews.HealthNewsModel;

import java.util.ArrayList;
import java.util.List;

/*
 * Holds all Goals/QuickTip items meant to store the models needed in the UI
 */
public class QuickTipModel {

	/**
	 * Created on the first getInstance call and returned on every later one.
	 */
	static QuickTipModel instance = null;
	public NotificationsJson notificationsJsonObject;

	private QuickTipModel() {}

	public static QuickTipModel getInstance()	{
		if(instance == null)	{
			instance = new QuickTipModel();
		}
		return instance;
	}

	/**
	 * A notification matches when its tip has the same id and a preferenceSet equal ignoring case.
	 * Every match is marked, so duplicates of one tip all become read. Null entries and
	 * notifications without a tip are skipped.
	 */
	public void markQuickTipAsRead(QuickTipJsonObject quickTipObject){
		for(NotificationJsonObject notificationObject : notificationsJsonObject.notifications){
			if( notificationObject == null ) continue;
			if( notificationObject.quickTip == null ) continue;
			//Mark the matching quicktip and its notification as read
			if (notificationObject.quickTip.preferenceSet.equalsIgnoreCase(quickTipObject.preferenceSet) && notificationObject.quickTip.id == quickTipObject.id ) {
				notificationObject.quickTip.is_read = true;
				notificationObject.is_read = true;
			}
		}
	}

	/**
	 * A Goals item used as a simple list item in the UI.
	 */
	public static class Goals_ListViewItem {
		public String itemId;
		public String itemName;
		public Boolean itemChecked;

		public int unreadCount = 0;

		public List<QuickTipJsonObject> allQuickTips = new ArrayList<QuickTipJsonObject>();

		public Goals_ListViewItem(String id, String name, Boolean checked) {
			itemId = id;
			itemName = name;
			itemChecked = checked;
		}
		
		/**
		 * Counted afresh on each call, so the result reflects the is_read flags as last copied
		 * from their notifications.
		 */
		public int getUnreadNotifications() {
			int unreadCount = 0;
			for (QuickTipJsonObject quickTip : allQuickTips) {
				if( !quickTip.is_read )
					unreadCount += 1;
			}
			return unreadCount;
		}

		@Override
		public String toString() {
			return "Profile_ListViewItem [itemId=" + itemId + ", itemName="
					+ itemName + ", itemChecked=" + itemChecked + "]";
		}

	}


	public static class QuickTipJsonObject	{
		public int id;
		public String preferenceSet;
		public String body;
		public String text;
		public String publicationComplete;
		public String name;
		public String htmlBody;
		public String publishDate;
		/**
		 * Defaults to true, so a tip that was never synced from a notification counts as read.
		 */
		public boolean is_read = true;
		//The notification Id to which the quickTip belongs
		public long notificationId;
		@Override
		public String toString() {
			return "QuickTipJsonObject [id=" + id + ", preferenceSet="
					+ preferenceSet + ", body=" + body + ", text=" + text
					+ ", publicationComplete=" + publicationComplete + ", name="
					+ name + ", htmlBody=" + htmlBody + ", publishDate="
					+ publishDate + "]";
		}
	}



	public static class NotificationsJson {
		public List<NotificationJsonObject> notifications;

		/**
		 * Keeps only entries whose type is exactly QUICK_TIP (case-sensitive) and that carry a
		 * tip. It stamps the notification's read flag and id onto that tip object itself, so the
		 * returned list shares its objects with the notification list.
		 */
		public List<QuickTipJsonObject> getAllQuickTipNotifications() {
			List<QuickTipJsonObject> listOfQuickTips = new ArrayList<QuickTipJsonObject>();
			for (NotificationJsonObject notificationJsonObject : notifications) {
				final long databaseId = notificationJsonObject.id;
				if (notificationJsonObject.type.equals( "QUICK_TIP") && notificationJsonObject.quickTip != null ) {
					notificationJsonObject.quickTip.is_read = notificationJsonObject.is_read;
					notificationJsonObject.quickTip.notificationId = databaseId;
					listOfQuickTips.add(notificationJsonObject.quickTip);
				}
			}
			return listOfQuickTips;
		}

		/**
		 * Uses the same filter plus a case-insensitive preferenceSet match; it copies the read
		 * flag but leaves notificationId untouched.
		 */
		public List<QuickTipJsonObject> getAllQuickTipNotificationsForGoal(String preferenceSet) {
			List<QuickTipJsonObject> listOfQuickTips = new ArrayList<QuickTipJsonObject>();
			for (NotificationJsonObject notificationJsonObject : notifications) {
				if (notificationJsonObject.type.equals( "QUICK_TIP") && notificationJsonObject.quickTip != null ) {
					if( notificationJsonObject.quickTip.preferenceSet.equalsIgnoreCase(preferenceSet) ) {
						notificationJsonObject.quickTip.is_read = notificationJsonObject.is_read;
						listOfQuickTips.add(notificationJsonObject.quickTip);
					}
				}
			}
			return listOfQuickTips;
		}
	}

	public static class NotificationJsonObject {
		public long id;
		public String date_created;
		public String type;
		public boolean is_read = true;
		public String message;
		public String message_body;
		public HealthNewsModel.HealthNewsJsonObject healthNews;
		public QuickTipJsonObject quickTip;
	}

}
