/*
 * Base fragment that gets the device location through the fused location provider and passes it to
 * subclasses via onNewLocation. onNewLocation fires only for the first fix or after the device
 * moves more than 500 metres from the last reported one. The dialog's OK button builds the
 * location request and checks permissions. It then runs the settings check, whose success reads
 * the cached last location, and when no cached fix exists it starts periodic updates. onStart
 * reads the last location, and onResume and onPause start and stop updates, which stay off until a
 * location request exists. getZipCode works separately, through LocationManager providers and
 * Geocoder.
 */
package com.evralix.shopwellandroid.myproductfeed.fragments;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.evralix.shopwellandroid.baseControls.SWBaseFragment;
import com.evralix.shopwellandroid.baseControls.SWLocationAwareFragment;
import com.evralix.shopwellandroid.myproductfeed.LocationDialog;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationFragment extends SWBaseFragment {
    /**
     * The log tag uses SWLocationAwareFragment's simple name, not this class's name.
     */
    private static final String TAG = SWLocationAwareFragment.class.getSimpleName();
    /**
     * Passed to startResolutionForResult with the activity, so the settings dialog's result goes
     * to that activity rather than to this fragment.
     */
    private final static int REQUEST_CHECK_SETTINGS = 654;
    private final static int REQUEST_LOCATION_PERMISSION = 987;
    /**
     * 10 × 60 × 1000 = 600000 ms is the preferred update rate. The fastest interval of 300000 ms
     * caps how often callbacks arrive when other requests produce fixes sooner.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 10 * 60 * 1000; // 10 min
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 5 * 60 * 1000; // 5 minutes
    LocationManager mLocationManager;
    double longitude;
    double latitude;
    Location myLocation;
    protected SWPrefereneces prefereneces;
    LocationDialog locationPermissionDialog;
    private boolean locationServicesEnabled = false;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    /**
     * Reference point for the 500 metre comparison; null until the first location is accepted.
     */
    private Location deviceLocation;

    /**
     * Uses the application context, so the client, callback and preferences exist before the
     * fragment is attached. removeLocationUpdates can only remove the same callback instance that
     * was registered, and this keeps that instance for the fragment's lifetime.
     */
    public LocationFragment() {
        Context appContext = SWApplication.getAppContext();
        this.mFusedLocationClient = LocationServices.getFusedLocationProviderClient(SWApplication.getAppContext());

        // Track Location Updates
        this.mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Only the newest location in each delivered batch is checked.
                checkLocationChange(locationResult.getLastLocation());
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                // Availability changes are only logged and do not change any state.
                Log.v(TAG, locationAvailability.toString());
            }
        };

        this.prefereneces = new SWPrefereneces(appContext);
    }

    /**
     * While no reference is stored, any location is accepted and passed on, including the fallback
     * from preferences.
     */
    private void checkLocationChange(Location newLocation) {
        if (deviceLocation == null) {
            deviceLocation = newLocation;

            onNewLocation(newLocation);
        } else {
            // Only report a new location once the device has moved more than 500 metres
            float[] differenceResults = new float[1];
            Location.distanceBetween(
                    newLocation.getLatitude(), newLocation.getLongitude(),
                    deviceLocation.getLatitude(),
                    deviceLocation.getLongitude(), differenceResults);

            // Example: with the reference at A, a fix 300 m away changes nothing, and a later fix
            // 600 m from A is reported and becomes the new reference. Small moves add up, because
            // they are always compared with the last reported point.
            if (differenceResults[0] > 500) {
                deviceLocation = newLocation;

                onNewLocation(newLocation);
            }
        }
    }

    /**
     * Both fine and coarse permission must be granted; either one alone counts as missing.
     */
    private boolean checkLocationPermissions() {
        return (ContextCompat.checkSelfPermission(SWApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(SWApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Needs mLocationRequest to be set, which the dialog's OK handler does before any settings
     * check it starts.
     */
    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        // Check whether location settings are satisfied
        SettingsClient client = LocationServices.getSettingsClient(getContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        // Listeners scoped to the activity are removed when that activity stops, so a late result
        // does not call back into a stopped screen.
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // All location settings are satisfied. The client can initialize
                // location requests here.
                locationServicesEnabled = true;
                getLastLocation();
            }
        });

        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                locationServicesEnabled = false;
                // Only a resolvable failure shows the system dialog. Other failures just leave
                // locationServicesEnabled false.
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                    }
                }
            }
        });
    }

    /**
     * A failed or empty cached result falls back to periodic updates. A SecurityException, thrown
     * when permission is missing, is printed and nothing is reported.
     */
    private void getLastLocation() {
        try {
            this.mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(
                            new OnCompleteListener<Location>() {
                                @Override
                                public void onComplete(@NonNull Task<Location> task) {
                                    if (task.isSuccessful() && task.getResult() != null) {
                                        checkLocationChange(task.getResult());
                                    } else {
                                        Log.v(TAG, "Failed to get location.");
                                        startLocationUpdates();
                                    }
                                }
                            });
        } catch (SecurityException unlikely) {
            unlikely.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        Log.v(TAG, "Requesting location updates");

        // Without a request no updates are registered. This makes the onResume call a no-op until
        // the dialog has created one.
        if (mLocationRequest == null) {
            return;
        }

        // Request location updates
        try {
            // Updates are skipped above while mLocationRequest is null, which is possible before
            // showLocationDialog runs. Looper.myLooper() ties callbacks to the calling thread's
            // looper.
            this.mFusedLocationClient.requestLocationUpdates(
                    mLocationRequest,
                    mLocationCallback,
                    Looper.myLooper()
            );
        } catch (SecurityException unlikely) {
            unlikely.printStackTrace();
        }
    }

    /**
     * Paired with onPause so the callback is registered only while the fragment is resumed.
     */
    private void stopLocationUpdates() {
        this.mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * High-accuracy priority together with the 10 and 5 minute intervals defined above.
     */
    private void createLocationRequest() {
        this.mLocationRequest = new LocationRequest();
        this.mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        this.mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        this.mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Subclasses override this to react to accepted locations. The default does nothing.
     */
    protected void onNewLocation(Location location) {}

    /**
     * Records which option the user picked as a property of the onboarding location event.
     */
    private void trackLocationPermissionSelection(String selection) {
        JSONObject mixPanelEventProperties = new JSONObject();
        try {
            mixPanelEventProperties.put("Location Permission", selection);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Onboarding: Location Services", mixPanelEventProperties);

    }

    @Override
    public void onStart() {
        super.onStart();
        this.getLastLocation();
    }

    /**
     * Checks every enabled provider and keeps the fix with the smallest accuracy radius in metres.
     * Example: a GPS fix of 8 m beats a network fix of 40 m. Returns null when no provider has a
     * fix.
     */
    private Location getLastKnownLocation() {
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        List<String> providers = mLocationManager.getProviders(true);
        Location bestLocation = null;
        for (String provider : providers) {
            // When neither permission is granted, the permission request is made and that provider
            // is skipped, so the method ends up returning null.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION_PERMISSION);
                continue;
            }
            Location l = mLocationManager.getLastKnownLocation(provider);

            if (l == null) {
                continue;
            }
            // Keep the most accurate last known location
            if (bestLocation == null || l.getAccuracy() < bestLocation.getAccuracy()) {
                bestLocation = l;
            }
        }
        return bestLocation;
    }
    /**
     * Returns an empty string when there is no known location, no address, no postal code or a
     * geocoder I/O error. The longitude and latitude fields are updated as a side effect.
     */
    public String getZipCode(){
        String zip = "";
        Location myLocation = this.getLastKnownLocation();
        if (myLocation != null){
            longitude = myLocation.getLongitude();
            latitude = myLocation.getLatitude();
            Geocoder geocoder = new Geocoder(getContext(), Locale.getDefault());
            try {
                // getFromLocation runs synchronously on the calling thread and asks for at most
                // one address.
                List<Address> addresses = geocoder.getFromLocation(latitude,longitude,1);
                if(addresses != null && !addresses.isEmpty() && addresses.get(0).getPostalCode()!= null){
                    zip = addresses.get(0).getPostalCode();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return zip;
    }
    /**
     * The dialog and its button handlers are created only once. Later calls just show the same
     * instance again.
     */
    public void showLocationDialog(){
        if(locationPermissionDialog == null){
            LocationDialog dialog = new LocationDialog(getActivity());
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // The OK handler dismisses first and makes sure a request exists. It then either
            // checks settings or asks for permissions, recording "Allow while using the app"
            // before the system prompt is answered.
            dialog.okButton.setOnClickListener(v -> {
                dialog.dismiss();

                if (mLocationRequest == null)
                    createLocationRequest();

                if (checkLocationPermissions()) {
                    checkLocationSettings();
                } else {
                    trackLocationPermissionSelection("Allow while using the app");
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_LOCATION_PERMISSION);
                }
            });
            // Choosing later only records the choice and closes the dialog, so no location work
            // starts.
            dialog.laterButton.setOnClickListener(v -> {
                trackLocationPermissionSelection("Dismiss Location Service Pop up");
                dialog.dismiss();
            });
            locationPermissionDialog = dialog;
        }else{

            locationPermissionDialog.setCanceledOnTouchOutside(false);
            locationPermissionDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts updates on each resume once a request exists.
        this.startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.stopLocationUpdates();
        // A showing permission dialog is closed on pause; showLocationDialog must be called again
        // to show it.
        if(locationPermissionDialog!= null) {
            if (locationPermissionDialog.isShowing()) {
                this.locationPermissionDialog.dismiss();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Only the first result is checked. That is fine location, the first permission in
            // both requests. The grant is recorded as "Always Allow".
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                trackLocationPermissionSelection("Always Allow");
                checkLocationSettings();
            } else {

                trackLocationPermissionSelection("Don't Allow");
                // On denial the location saved in preferences goes through the same 500 metre
                // check as a live fix.
                checkLocationChange(prefereneces.getDeviceLocation());

            }
        }
    }

}
