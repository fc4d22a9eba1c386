// Stand-in for Google Play services' location API (com.google.android.gms.location): the answer of
// a location settings check that succeeded.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
