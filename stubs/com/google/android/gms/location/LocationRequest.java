// Stand-in for Google Play services' location API (com.google.android.gms.location): how often the
// app wants fixes; the fused provider stand-in delivers them no faster than the fastest interval.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long fastestInterval = 10 * 60 * 1000;

    /** The host's providers give fixes as they come; only the fastest interval holds them back. */
    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Every fix the host gives is as accurate as it has. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    long getFastestInterval() {
        return fastestInterval;
    }
}
