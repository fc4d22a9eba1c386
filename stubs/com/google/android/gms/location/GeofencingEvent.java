// Stand-in for Google Play services' geofencing (com.google.android.gms.location.GeofencingEvent):
// reads back what the stand-in's LocationClient puts in the intent it sends (its own extra names).
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {

    static final String EXTRA_TRANSITION = "location.stand-in.transition";
    static final String EXTRA_FENCES = "location.stand-in.fences";
    static final String EXTRA_ERROR = "location.stand-in.error";

    private final int transition;
    private final List<Geofence> fences = new ArrayList<>();
    private final int errorCode;

    private GeofencingEvent(Intent intent) {
        transition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        errorCode = intent.getIntExtra(EXTRA_ERROR, -1);
        String[] ids = intent.getStringArrayExtra(EXTRA_FENCES);
        for (int i = 0; ids != null && i < ids.length; i++) {
            fences.add(new Geofence.Builder().setRequestId(ids[i]).build());
        }
    }

    public static GeofencingEvent fromIntent(Intent intent) {
        return new GeofencingEvent(intent);
    }

    public boolean hasError() {
        return errorCode != -1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getGeofenceTransition() {
        return transition;
    }

    /**
     * An event without fences gives an empty list here, while Play services gives null for an
     * intent that is not a transition alert.
     */
    public List<Geofence> getTriggeringGeofences() {
        return fences;
    }
}
