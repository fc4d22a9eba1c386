// Stand-in for Google Play services' location API (com.google.android.gms.location): a location
// settings check; the SettingsClient stand-in asks only for an enabled provider, whatever the
// requests.
package com.google.android.gms.location;

public final class LocationSettingsRequest {

    private LocationSettingsRequest() {
    }

    public static final class Builder {

        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
