package com.evralix.shopwellandroid.util.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.evralix.shopwellandroid.AppHost;
import com.evralix.shopwellandroid.HomePage;
import com.evralix.shopwellandroid.R;
import com.evralix.shopwellandroid.fragment.FavoritesFragment;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A push message becomes a notification whose tap opens HomePage on the screen its type names. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    public static Fragment shown(HomePage home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.frame);
    }

    /** The id the server gave the account's first message of this type. */
    static String messageId(String email, String type) {
        String list = AppHost.legacyCall(email, "/notification/list.json?includeType=" + type, null);
        return list.replaceAll("(?s).*?\"id\":(\\d+).*", "$1");
    }

    /** Hands a data message to the service as the push service does; the posted notification, or null. */
    static Notification push(String message, String type, String id, String notificationId) {
        MyFirebaseMessagingService service = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        RemoteMessage.Builder data = new RemoteMessage.Builder("sender@fcm.googleapis.com").addData("type", type);
        if (message != null) {
            data.addData("message", message);
        }
        if (id != null) {
            data.addData("id", id);
        }
        if (notificationId != null) {
            data.addData("notification_id", notificationId);
        }
        service.onMessageReceived(data.build());
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(MyFirebaseMessagingService.NOTIFICATION_ID);
    }

    /** Taps the notification: the HomePage its intent starts, set up. */
    public static HomePage tap(Notification notification) {
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        return Robolectric.buildActivity(HomePage.class, intent).setup().get();
    }

    /** A push of this type with no message id, as posted. */
    public static Notification pushed(String type) {
        return push("Hello from EvraLix", type, null, null);
    }

    /** For a new older account, a push of this type tapped: its HomePage. */
    public static HomePage openFromPush(String type) {
        AppHost.legacyAccount();
        return tap(pushed(type));
    }

    @Test
    public void listMessageOpensFavoritesAndMarksItRead() {
        String email = AppHost.legacyAccount();
        HomePage home = tap(push("See the products you liked", "LIST", null, messageId(email, "LIST")));

        AppHost.await(() -> shown(home) instanceof FavoritesFragment);
        AppHost.await(() -> AppHost.legacyCall(email, "/notification/list.json?includeType=LIST", null).contains("\"is_read\":true"));
        assertTrue(shown(home).isVisible());
    }

    /** Each type names its screen (SCREEN_TO_OPEN, or the highlight to show); HOME and others name none. */
    @Test
    public void typeNamesTheScreen() {
        // Every message shares one PendingIntent; the types naming no screen come first, as Robolectric
        // keeps the extras of an earlier message that a later one lacks.
        String[][] cases = {{"HOME", null}, {"HEALTH_NEWS", null}, {"QUIZ_AVAILABLE", "mission"}, {"SCAN_RECEIPT", "receipt"},
                {"LINKED_PROFILE", "profile"}, {"SETTINGS", "settings"}, {"LIST", "favorites"}, {"CONNECT_STORE", "my_purchases"}};
        for (String[] each : cases) {
            Intent intent = shadowOf(push("text", each[0], "7", "9").contentIntent).getSavedIntent();
            assertEquals(each[0], each[1], intent.getStringExtra("SCREEN_TO_OPEN"));
            assertEquals("9", intent.getStringExtra("swNotificationId"));
        }
        Intent highlight = shadowOf(push("text", "FEATURE_HIGHLIGHT", "3", "9").contentIntent).getSavedIntent();
        assertEquals("3", highlight.getStringExtra("highlightIDToShow"));
    }

    @Test
    public void messageWithoutTextPostsNothing() {
        assertNull(push(null, "LIST", "7", "9"));
    }
}
