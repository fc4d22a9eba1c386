/*
 * Base fragment that finds the device location and hands it to subclasses through onNewLocation.
 * onStart builds a high-accuracy request. With both location permissions it checks the system
 * location settings and reads the last known location, falling back to live updates; without them
 * it shows a one-time permission prompt and logs the choices. Live updates run between onResume
 * and onPause. Each fix passes through checkLocationChange, which passes on the first fix and
 * later only fixes that moved more than 500 m.
 */
package com.evralix.shopwellandroid.baseControls;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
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
import com.evralix.shopwellandroid.home.dialogs.LocationPermissionDialog;
import com.evralix.shopwellandroid.maintabbar.activities.MainTabBarActivity;
import com.evralix.shopwellandroid.util.SWApplication;
import com.evralix.shopwellandroid.util.SWPrefereneces;

import org.json.JSONException;
import org.json.JSONObject;

public class SWLocationAwareFragment extends SWBaseFragment {

    private static final String TAG = "SWLocationAwareFragment";
    private static final int REQUEST_CHECK_SETTINGS = 654;
    private static final int REQUEST_LOCATION_PERMISSION = 987;
    /**
     * Ten minutes between updates; the fastest interval is half of that, five minutes.
     */
    private static final long UPDATE_INTERVAL_IN_MILLISECONDS = 600000;
    private static final long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = UPDATE_INTERVAL_IN_MILLISECONDS / 2;

    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    private LocationCallback mLocationCallback;
    private boolean locationServicesEnabled = false;
    private Location deviceLocation;
    protected SWPrefereneces prefereneces;
    /**
     * Kept so onStart reuses one prompt instead of building another, and so onPause can close it.
     */
    LocationPermissionDialog locationPermissionDialog;

    /**
     * Uses the application context because a fragment being constructed is not yet attached, and
     * getContext() would return null.
     */
    public SWLocationAwareFragment() {
        super();
        Context context = SWApplication.getAppContext();
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(SWApplication.getAppContext());
        mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // Each batch of updates is reduced to its latest fix before filtering.
                checkLocationChange(locationResult.getLastLocation());
            }

            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                Log.v(TAG, locationAvailability.toString());
            }
        };
        prefereneces = new SWPrefereneces(context);
    }

    /**
     * The first fix is always taken. After that, distanceBetween writes metres into distance[0]: a
     * fix 300 m from the stored one is ignored, while one 700 m away replaces it and calls
     * onNewLocation. The stored location moves only on reported fixes, so slow drift adds up until
     * it passes 500 m.
     */
    private void checkLocationChange(Location location) {
        if (deviceLocation == null) {
            deviceLocation = location;
            onNewLocation(deviceLocation);
        } else {
            float [] distance = new float[1];
            Location.distanceBetween(location.getLatitude(), location.getLongitude(), deviceLocation.getLatitude(), deviceLocation.getLongitude(), distance);
            if (distance[0] > 500) {
                deviceLocation = location;
                onNewLocation(deviceLocation);
            }
        }
    }

    /**
     * Hook for subclasses. It is called only with a location that passed the distance filter or
     * came straight from preferences on denial.
     */
    protected void onNewLocation(Location location) {}

    /**
     * Both fine and coarse permission are required; if either is missing, onStart takes the prompt
     * path.
     */
    private boolean checkLocationPermissions() {
        return ContextCompat.checkSelfPermission(SWApplication.getAppContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(SWApplication.getAppContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Needs mLocationRequest, which onStart creates. On success it reads the last location. On a
     * resolvable failure the system settings dialog is started through the activity with
     * REQUEST_CHECK_SETTINGS, so its result goes to the activity, not here. A failed launch is
     * ignored.
     */
    private void checkLocationSettings() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
        SettingsClient client = LocationServices.getSettingsClient(getContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());
        task.addOnSuccessListener(getActivity(), new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                locationServicesEnabled = true;
                getLastLocation();
            }
        });

        task.addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                locationServicesEnabled = false;
                if (e instanceof ResolvableApiException) {
                    ResolvableApiException resolvable = (ResolvableApiException) e;
                    try {
                        resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                    }
                }
            }
        });
    }

    private void getLastLocation() {
        try {
            mFusedLocationClient.getLastLocation()
                    .addOnCompleteListener(new OnCompleteListener<Location>() {
                        @Override
                        public void onComplete(@NonNull Task<Location> task) {
                            // A missing cached location falls back to requesting live updates.
                            if (task.isSuccessful() && task.getResult() != null) {
                                checkLocationChange(task.getResult());
                            } else {
                                Log.v(TAG, "Failed to get location.");
                                startLocationUpdates();
                            }
                        }
                    });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void startLocationUpdates() {
        Log.v(TAG, "Requesting location updates");
        try {
            // Callbacks run on the calling thread's looper, which is the main thread when called
            // from onResume. Without permission the SecurityException is caught, so onResume can
            // call this whether or not permission was granted.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void stopLocationUpdates() {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    private void createLocationRequest() {
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    private void trackLocationPermissionSelection(String permission) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("Location Permission", permission);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logEvent("Onboarding: Location Services", properties);
    }

    @Override
    public void onStart() {
        super.onStart();
        if (mLocationRequest == null) {
            createLocationRequest();
        }

        if (checkLocationPermissions()) {
            checkLocationSettings();
        } else {
            // The preference flag limits the prompt to one showing. It is set as soon as the
            // dialog is shown, before the user chooses.
            if (!prefereneces.getIsLocationPopupDisplayed() && !checkLocationPermissions()) {
                if(locationPermissionDialog == null) {
                    MainTabBarActivity mainTabBarActivity = (MainTabBarActivity) getActivity();
                    final LocationPermissionDialog locationPermissionDialog = new LocationPermissionDialog(getActivity());
                    locationPermissionDialog.setCanceledOnTouchOutside(false);
                    locationPermissionDialog.show();
                    prefereneces.setIsLocationPopupDisplayed(true);

                    // Allow dismisses the prompt and asks for both permissions. The answer comes
                    // back in onRequestPermissionsResult with REQUEST_LOCATION_PERMISSION.
                    locationPermissionDialog.okButton.setOnClickListener(v -> {
                        locationPermissionDialog.dismiss();
                        trackLocationPermissionSelection("Allow while using the app");
                        requestPermissions(new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION},
                                REQUEST_LOCATION_PERMISSION
                        );
                    });

                    // Closing only logs and dismisses. No permission request is made, and the flag
                    // stays set.
                    locationPermissionDialog.crossButton.setOnClickListener(v -> {
                        trackLocationPermissionSelection("Dismiss Location Service Pop up");
                        locationPermissionDialog.dismiss();
                    });
                    this.locationPermissionDialog = locationPermissionDialog;
                }else{
                    locationPermissionDialog.setCanceledOnTouchOutside(false);
                    locationPermissionDialog.show();
                    prefereneces.setIsLocationPopupDisplayed(true);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startLocationUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopLocationUpdates();
        // Closes the prompt so it is not left showing over a paused screen.
        if(locationPermissionDialog !=null && locationPermissionDialog.isShowing())
            locationPermissionDialog.dismiss();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Received permission result for location permission.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                trackLocationPermissionSelection("Always Allow");
                checkLocationSettings();
            } else {
                trackLocationPermissionSelection("Don't Allow");
                // Permission denied.
                checkLocationChange(prefereneces.getDeviceLocation());
            }
        }
    }
}
