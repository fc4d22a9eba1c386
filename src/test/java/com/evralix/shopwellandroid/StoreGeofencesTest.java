package com.evralix.shopwellandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evralix.shopwellandroid.util.GeofenceTransitionsIntentService;
import com.evralix.shopwellandroid.util.Pref;
import com.evralix.shopwellandroid.util.SWApplication;
import com.google.android.gms.location.Geofence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** L14: the server's store fences near the last location become dwell geofences; a transition reaches the geofence service. */
@RunWith(RobolectricTestRunner.class)
public class StoreGeofencesTest {

    @Test
    public void storeFencesAreRequestedAndADwellTransitionNotifies() {
        AppHost.legacyAccount();
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The location the phone last reported (HomePage.onLocationChanged keeps it): near store 1.
        Pref pref = new Pref(SWApplication.getAppContext());
        pref.setStoredLatitude("40.7130");
        pref.setStoredLongitude("-74.0050");

        HomePage home = AppHost.tapNotification("HOME");
        AppHost.await(() -> home.mGeofenceList != null && home.mGeofenceList.size() == 2);
        Geofence store = home.mGeofenceList.get(0);
        assertEquals("store-1", store.getRequestId());
        assertEquals("store-2", home.mGeofenceList.get(1).getRequestId());

        // The location service fires the pending intent HomePage handed it, with a dwell in store 1.
        PendingIntent toService = PendingIntent.getService(home, 0, new Intent(home, GeofenceTransitionsIntentService.class),
                PendingIntent.FLAG_NO_CREATE);
        assertNotNull(toService);
        Parcel parcel = Parcel.obtain();
        ((Parcelable) store).writeToParcel(parcel, 0);
        ArrayList<byte[]> fences = new ArrayList<>();
        fences.add(parcel.marshall());
        Location here = new Location("fused");
        here.setLatitude(40.7128);
        here.setLongitude(-74.006);
        Intent transition = new Intent()
                .putExtra("com.google.android.location.intent.extra.transition", Geofence.GEOFENCE_TRANSITION_DWELL)
                .putExtra("com.google.android.location.intent.extra.geofence_list", fences)
                .putExtra("com.google.android.location.intent.extra.triggering_location", here);
        try {
            toService.send(home, 0, transition);
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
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
