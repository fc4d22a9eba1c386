package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.evralix.shopwellandroid.util.GeofenceTransitionsIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The server's store fences near the device's location become dwell geofences; a stay in one reaches the geofence service. */
@RunWith(RobolectricTestRunner.class)
public class StoreGeofencesTest {

    @Test
    public void storeFencesAreRegisteredAndAStayInOneNotifies() {
        AppHost.legacyAccount();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The phone reports where it is, near store 1, while the older screens are open; the next
        // time they open they ask for the fences around it.
        AppHost.tapNotification("HOME");
        AppHost.locate(LocationManager.NETWORK_PROVIDER, 40.7130, -74.0050, 0);
        HomePage home = AppHost.tapNotification("HOME");
        AppHost.await(() -> home.mGeofenceList != null && home.mGeofenceList.size() == 2);
        assertTrue(home.mGoogleApiClient.isConnected());
        assertEquals("store-1", home.mGeofenceList.get(0).getRequestId());
        assertEquals("store-2", home.mGeofenceList.get(1).getRequestId());

        // Fixes inside store 1 (radius 200 m) past its loitering delay.
        AppHost.locate(LocationManager.GPS_PROVIDER, 40.7128, -74.0060, 60000);
        AppHost.locate(LocationManager.GPS_PROVIDER, 40.7129, -74.0061, 62000);
        Intent started;
        do {
            started = shadowOf(home.getApplication()).getNextStartedService();
        } while (started.getComponent() == null || !started.getComponent().getClassName().equals(GeofenceTransitionsIntentService.class.getName()));
        Robolectric.buildIntentService(GeofenceTransitionsIntentService.class, started).create().handleIntent();

        NotificationManager manager = (NotificationManager) home.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notice = shadowOf(manager).getNotification(2);
        assertNotNull(notice);
        String text = String.valueOf(shadowOf(notice).getContentText());
        assertTrue(text, text.contains("store-1"));
    }
}
