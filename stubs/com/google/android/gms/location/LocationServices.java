// Stand-in for Google Play services' location API (com.google.android.gms.location), a device
// service the host lacks: the fused location provider, the location settings check and
// geofencing, handed on to Android's LocationManager. LocationServices.API is an Api whose client
// connects at once, without Play services.
package com.google.android.gms.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;

public class LocationServices {

    static final Api.ClientKey<LocationClient> CLIENT_KEY = new Api.ClientKey<>();

    public static final Api<Api.ApiOptions.NoOptions> API = new Api<>("LocationServices.API",
            new Api.AbstractClientBuilder<LocationClient, Api.ApiOptions.NoOptions>() {
                @Override
                public LocationClient buildClient(Context context, Looper looper, ClientSettings settings,
                        Api.ApiOptions.NoOptions options, GoogleApiClient.ConnectionCallbacks callbacks,
                        GoogleApiClient.OnConnectionFailedListener failed) {
                    return new LocationClient(context, looper, callbacks);
                }
            }, CLIENT_KEY);

    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    /** The providers whose fixes the fused provider combines. */
    static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }

    /** The host's LocationManager, for an app that holds a location permission (as the service demands). */
    static LocationManager locationManager(Context context) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Client must have ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION permission");
        }
        return manager(context);
    }

    /** The device's one LocationManager (the application's). */
    static LocationManager manager(Context context) {
        return (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    static boolean anyProviderEnabled(LocationManager manager) {
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider) && manager.isProviderEnabled(provider)) {
                return true;
            }
        }
        return false;
    }

    /** Asks each provider the host has for updates to the listener, no faster than minTime. */
    static void requestUpdates(LocationManager manager, long minTime, android.location.LocationListener listener, Looper looper) {
        for (String provider : PROVIDERS) {
            if (manager.getAllProviders().contains(provider)) {
                manager.requestLocationUpdates(provider, minTime, 0, listener, looper);
            }
        }
    }

    /** The newest fix the providers last had, or null. */
    static Location lastLocation(LocationManager manager) {
        Location newest = null;
        for (String provider : PROVIDERS) {
            Location fix = manager.getAllProviders().contains(provider) ? manager.getLastKnownLocation(provider) : null;
            if (fix != null && (newest == null || fix.getElapsedRealtimeNanos() > newest.getElapsedRealtimeNanos())) {
                newest = fix;
            }
        }
        return newest;
    }
}
