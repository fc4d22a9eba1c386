/*
 * Runs on the IntentService's worker thread for each geofence intent. It logs and stops on an
 * error event. For a dwell transition it joins the request ids of all triggering fences into one
 * message and posts it as a notification. Other transition types are ignored.
 */
package com.evralix.shopwellandroid.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evralix.shopwellandroid.R;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions that HomePage registers (store fences, dwell only) and posts a
 * notification naming the fences the user is in.
 */
public class GeofenceTransitionsIntentService extends IntentService {

    /**
     * A fixed id, so each new dwell notification replaces the previous one instead of stacking.
     */
    private static final int NOTIFICATION_ID = 2;

    public GeofenceTransitionsIntentService() {
        // The name is given to the service's worker thread.
        super("GeofenceTransitionsIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e("evralix", "Geofencing error " + geofencingEvent.getErrorCode());
            return;
        }

        if (geofencingEvent.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_DWELL) {
            StringBuilder ids = new StringBuilder();
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                // A comma goes between ids, e.g. fences "A" and "B" give "You are at store A, B".
                if (ids.length() > 0) {
                    ids.append(", ");
                }
                ids.append(geofence.getRequestId());
            }
            String message = "You are at store " + ids;

            // Auto-cancel removes the notification when the user taps it.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.ic_stat_shoppingcardicon)
                    .setContentTitle("EvraLix")
                    .setContentText(message)
                    .setAutoCancel(true);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(NOTIFICATION_ID, builder.build());
        }
    }
}
