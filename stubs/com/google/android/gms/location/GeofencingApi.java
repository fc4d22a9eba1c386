// Stand-in for Google Play services' geofencing (com.google.android.gms.location.GeofencingApi):
// hands the fences to the connected client of LocationServices.API, which watches them.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.PendingResults;
import com.google.android.gms.common.api.Status;

public class GeofencingApi {

    GeofencingApi() {
    }

    public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        client.getClient(LocationServices.CLIENT_KEY).add(request, pendingIntent);
        return PendingResults.immediatePendingResult(Status.RESULT_SUCCESS, client);
    }
}
