// Stand-in for Google Play services' location API (com.google.android.gms.location): the client of
// LocationServices.API that GoogleApiClient builds. It connects at once, on the client's looper,
// without Play services, and watches the fences added through it while connected: a stay inside a
// fence (fixes of the host's LocationManager inside it, the later one at least its loitering delay
// after the first) sends its PendingIntent with a dwell event; when the last provider turns off it
// sends GEOFENCE_NOT_AVAILABLE and drops the fences.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.Feature;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.BaseGmsClient;
import com.google.android.gms.common.internal.IAccountAccessor;

import java.io.FileDescriptor;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Only dwell transitions are raised here; Play services also sends enter and exit events to fences
 * that ask for them, and this client never sends those.
 */
final class LocationClient implements Api.Client, LocationListener {

    /** A fence, where to send its events, and since when (elapsed realtime, ms) the fixes are inside it. */
    private static final class Watched {
        final Geofence fence;
        final PendingIntent pendingIntent;
        long insideSince = -1;
        boolean dwelt;

        Watched(Geofence fence, PendingIntent pendingIntent) {
            this.fence = fence;
            this.pendingIntent = pendingIntent;
        }
    }

    private final Context context;
    private final Looper looper;
    private final GoogleApiClient.ConnectionCallbacks callbacks;
    private final List<Watched> watched = new ArrayList<>();
    private boolean connected;

    LocationClient(Context context, Looper looper, GoogleApiClient.ConnectionCallbacks callbacks) {
        this.context = context;
        this.looper = looper;
        this.callbacks = callbacks;
    }

    /** A fence with the request id of one already watched replaces it. */
    void add(GeofencingRequest request, PendingIntent pendingIntent) {
        LocationManager manager = LocationServices.locationManager(context);
        if (watched.isEmpty()) {
            LocationServices.requestUpdates(manager, 0, this, looper);
        }
        for (Geofence fence : request.geofences) {
            for (int i = watched.size() - 1; i >= 0; i--) {
                if (watched.get(i).fence.requestId.equals(fence.requestId)) {
                    watched.remove(i);
                }
            }
            watched.add(new Watched(fence, pendingIntent));
        }
    }

    @Override
    public void onLocationChanged(Location fix) {
        long now = TimeUnit.NANOSECONDS.toMillis(fix.getElapsedRealtimeNanos());
        for (Watched each : watched) {
            float[] distance = new float[1];
            Location.distanceBetween(fix.getLatitude(), fix.getLongitude(), each.fence.latitude, each.fence.longitude, distance);
            if (distance[0] > each.fence.radius) {
                each.insideSince = -1;
                each.dwelt = false;
                continue;
            }
            if (each.insideSince < 0) {
                each.insideSince = now;
            }
            if (!each.dwelt && (each.fence.transitionTypes & Geofence.GEOFENCE_TRANSITION_DWELL) != 0
                    && now - each.insideSince >= each.fence.loiteringDelay) {
                each.dwelt = true;
                send(each.pendingIntent, new Intent()
                        .putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_DWELL)
                        .putExtra(GeofencingEvent.EXTRA_FENCES, new String[]{each.fence.requestId}));
            }
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        LocationManager manager = LocationServices.manager(context);
        if (watched.isEmpty() || LocationServices.anyProviderEnabled(manager)) {
            return;
        }
        List<PendingIntent> told = new ArrayList<>();
        for (Watched each : watched) {
            if (!told.contains(each.pendingIntent)) {
                told.add(each.pendingIntent);
                send(each.pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
            }
        }
        watched.clear();
        manager.removeUpdates(this);
    }

    private void send(PendingIntent pendingIntent, Intent event) {
        try {
            pendingIntent.send(context, 0, event);
        } catch (PendingIntent.CanceledException e) {
            Log.w("LocationClient", "geofence PendingIntent canceled", e);
        }
    }

    @Override
    public void connect(final BaseGmsClient.ConnectionProgressReportCallbacks progress) {
        // Connecting always succeeds here, even without Play services; a Play services client
        // reports a failure through the progress callbacks when the service is missing.
        new Handler(looper).post(() -> {
            connected = true;
            progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS);
            callbacks.onConnected(null);
        });
    }

    @Override
    public void disconnect() {
        connected = false;
        // Disconnecting drops every fence here, while fences added through Play services stay
        // registered until they are removed or expire, whatever the client's connection.
        watched.clear();
        LocationServices.manager(context).removeUpdates(this);
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    @Override
    public boolean isConnecting() {
        // This gives false even while the connect posted to the looper is still pending, where a
        // Play services client reports that it is connecting.
        return false;
    }

    @Override
    public void getRemoteService(IAccountAccessor accountAccessor, Set<Scope> scopes) {
    }

    @Override
    public boolean requiresSignIn() {
        return false;
    }

    @Override
    public void onUserSignOut(BaseGmsClient.SignOutCallbacks signOutCallbacks) {
        signOutCallbacks.onSignOutComplete();
    }

    @Override
    public boolean requiresAccount() {
        return false;
    }

    @Override
    public boolean requiresGooglePlayServices() {
        return false;
    }

    @Override
    public boolean providesSignIn() {
        return false;
    }

    @Override
    public Intent getSignInIntent() {
        return null;
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
    }

    @Override
    public IBinder getServiceBrokerBinder() {
        return null;
    }

    @Override
    public Feature[] getRequiredFeatures() {
        return new Feature[0];
    }

    @Override
    public String getEndpointPackageName() {
        return context.getPackageName();
    }

    @Override
    public int getMinApkVersion() {
        return 0;
    }

    @Override
    public Feature[] getAvailableFeatures() {
        return new Feature[0];
    }
}
