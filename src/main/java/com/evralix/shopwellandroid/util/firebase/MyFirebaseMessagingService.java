/*
 * Turns incoming Firebase Cloud Messaging data messages into a tap-to-open notification that leads
 * to the home page. onMessageReceived reads the message, type, id, badge and notification_id keys
 * from the data payload, and passes them on only when message is non-empty; a notification payload
 * is only logged. The five-argument sendNotification chooses a screen hint from type, puts it and
 * both ids into the intent extras, and posts under the fixed NOTIFICATION_ID, so each new message
 * replaces the one before it. HEALTH_NEWS messages are dropped when the stored preference has
 * turned them off.
 */
package com.evralix.shopwellandroid.util.firebase;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.PageZero;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.util.Pref;

import java.util.List;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "evralix";
    /**
     * Shared by every notification the typed path posts, so a new message replaces the previous
     * one instead of stacking beside it.
     */
    public static final int NOTIFICATION_ID = 1;

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.v(TAG, "fcm notification From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.v(TAG, "Message data payload: " + remoteMessage.getData());

            // A missing key yields null; message is the only key needed for a notification, and
            // the others may be absent.
            String message = remoteMessage.getData().get("message");
            String pageToShow = remoteMessage.getData().get("type");
            String id = remoteMessage.getData().get("id");
            int badge = 1;

            // badge stays 1 when the key is missing or not a number, since parseInt throws on null
            // and on text like abc and the catch only prints the trace.
            try {
                badge = Integer.parseInt(remoteMessage.getData().get("badge"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            String notificationId = remoteMessage.getData().get("notification_id");

            // A data message without text posts nothing at all.
            if (message != null && message.length() > 0) {
                sendNotification(message, badge, pageToShow, id, notificationId);
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.v(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        // Tapping opens PageZero; CLEAR_TOP brings an existing PageZero to the front by finishing
        // the activities above it, and FLAG_ONE_SHOT lets the pending intent fire once.
        Intent intent = new Intent(this, PageZero.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)

                .setSmallIcon(R.drawable.evralix_cart_icon_green)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Posts under id 0, which differs from NOTIFICATION_ID, so it does not replace a
        // notification from the typed path.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }

    private void sendNotification(String message, int badge, String pageToShow, String messageId, String notificationId) {

        Log.v("evralix", "received notification " + message + " " + badge + " " + pageToShow + " " + messageId);

        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
        // topActivity of the first running task is compared with this package; the list is empty
        // when the push starts the app without any task. isForeground is computed but not used.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(Integer.MAX_VALUE);

        // A missing type becomes empty, which matches none of the named types and falls to the
        // last branch, which adds no screen extra.
        if (pageToShow == null)
            pageToShow = "";

        // Read only by the HEALTH_NEWS check in the last branch.
        Pref pref = new Pref(getApplicationContext());

        boolean isForeground = !taskInfo.isEmpty() && taskInfo.get(0).topActivity.getPackageName().toString().equalsIgnoreCase(getApplicationContext().getPackageName().toString());

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (pageToShow != null) {
            // Three availability types share one destination; matching ignores case, so
            // mission_available behaves the same as the upper-case form.
            if (pageToShow.equalsIgnoreCase("MISSION_AVAILABLE") || pageToShow.equalsIgnoreCase("QUIZ_AVAILABLE") || pageToShow.equalsIgnoreCase("SURVEY_AVAILABLE")) {
                Intent intent = new Intent(this, HomePage.class);
                // Every branch stores the data key notification_id as swNotificationId and the
                // data key id as notificationId; the names cross over, so a new branch must copy
                // them exactly as written.
                intent.putExtra("swNotificationId", notificationId);
                intent.putExtra("SCREEN_TO_OPEN", "mission");

                intent.putExtra("notificationId", messageId);
                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                // Every branch uses request code 0 with FLAG_UPDATE_CURRENT, so one pending intent
                // is reused and its extras are overwritten by each new message; because the
                // notification is replaced too, a tap opens with the latest extras.
                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                // BigTextStyle lets long text expand in full, setContentText gives the collapsed
                // one-line view, and auto-cancel removes the notification once it is tapped.
                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else if (pageToShow.equalsIgnoreCase("SCAN_RECEIPT")) {
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);
                intent.putExtra("SCREEN_TO_OPEN", "receipt");

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else if (pageToShow.equalsIgnoreCase("PROFILE") || pageToShow.equalsIgnoreCase("LINKED_PROFILE")) {
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);
                intent.putExtra("SCREEN_TO_OPEN", "profile");

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else if (pageToShow.equalsIgnoreCase("HOME")) {
                // HOME sets no SCREEN_TO_OPEN, so HomePage receives only the two ids and the
                // source extras.
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else if (pageToShow.equalsIgnoreCase("SETTINGS")) {
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);
                intent.putExtra("SCREEN_TO_OPEN", "settings");

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else if (pageToShow.equalsIgnoreCase("LIST")) {
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);
                intent.putExtra("SCREEN_TO_OPEN", "favorites");

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else if (pageToShow.equalsIgnoreCase("FEATURE_HIGHLIGHT")) {
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);

                // The highlight id comes from the same data id key and is added only when
                // non-empty; it is also carried as notificationId just below.
                if (messageId != null && messageId.length() > 0) {
                    intent.putExtra("highlightIDToShow", messageId);
                }

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else if (pageToShow.equalsIgnoreCase("SHOPPING_HISTORY") || pageToShow.equalsIgnoreCase("CONNECT_STORE")) {
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);
                intent.putExtra("SCREEN_TO_OPEN", "my_purchases");

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
            } else {
                // Any other type, including the empty one, opens HomePage without a screen extra.
                Intent intent = new Intent(this, HomePage.class);
                intent.putExtra("swNotificationId", notificationId);

                intent.putExtra("notificationId", messageId);

                intent.putExtra("fromGCM", true);
                intent.putExtra("CALLED_FROM", "gcm");

                PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder acciBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_stat_shoppingcardicon).setContentTitle("EvraLix").setStyle(new NotificationCompat.BigTextStyle().bigText(message)).setContentText(message).setAutoCancel(true);
                acciBuilder.setContentIntent(contentIntent);

                // A health-news message is dropped only when the health-news preference was
                // stored as off; no stored choice means the server's default (on).
                if (!pageToShow.equals("HEALTH_NEWS") || !pref.hasStoredHealthNewsFlag() || pref.getStoredHealthNewsFlag()) {
                    notificationManager.notify(NOTIFICATION_ID, acciBuilder.build());
                }
            }
        }
    }
}
