// Stand-in for Google Play services' fused location provider
// (com.google.android.gms.location.FusedLocationProviderClient): the last known fix and updates of
// Android's LocationManager (GPS and network), handed to the app's LocationCallback.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final Context context;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(LocationServices.lastLocation(LocationServices.locationManager(context)));
    }

    /** Fixes come no faster than the request's fastest interval, on the looper given. */
    public Task<Void> requestLocationUpdates(LocationRequest request, final LocationCallback callback, Looper looper) {
        final LocationManager manager = LocationServices.locationManager(context);
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onProviderEnabled(String provider) {
                // Availability here is only whether any provider is enabled, while the fused
                // provider judges it from its own state.
                callback.onLocationAvailability(new LocationAvailability(LocationServices.anyProviderEnabled(manager)));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(LocationServices.anyProviderEnabled(manager)));
            }
        };
        // Only the fastest interval is passed on; the request's priority and normal interval are
        // ignored, unlike the fused provider, which uses them.
        LocationServices.requestUpdates(manager, request.getFastestInterval(), listener, looper);
        listeners.put(callback, listener);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            LocationServices.manager(context).removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
