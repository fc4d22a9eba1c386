// Stand-in for Google Play services' location API (com.google.android.gms.location): what the
// fused location provider stand-in tells the app.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
