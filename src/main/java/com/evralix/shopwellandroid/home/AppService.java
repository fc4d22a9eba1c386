/*
 * Runs when the user removes the app's task; if the location popup is marked as shown but fine
 * location is still not granted, it clears that mark so the popup can appear again. onBind returns
 * null, so the service cannot be bound.
 */
package com.evralix.shopwellandroid.home;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.evralix.shopwellandroid.util.SWPrefereneces;

public class AppService extends Service {
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        SWPrefereneces prefereneces = new SWPrefereneces(this);

        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        Boolean isNewDeny = permissionCheck != PackageManager.PERMISSION_GRANTED;

        if (prefereneces.getIsLocationPopupDisplayed() && isNewDeny) {
            // location permission not granted: allow the popup to be shown again
            prefereneces.setIsLocationPopupDisplayed(false);
        }
    }


    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }
}
