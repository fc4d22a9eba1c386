package com.evralix.shopwellandroid.util;

import android.app.Application;
import android.content.Context;

import com.facebook.FacebookSdk;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application class. Keeps the application context for code that has none at hand and sets
 * up the libraries that the screens use without setting them up themselves.
 */
public class SWApplication extends Application {

    private static Context appContext;
    private static boolean picassoSet;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();

        // Realm.getDefaultInstance() is called throughout, so the default configuration is set here.
        Realm.init(this);
        RealmConfiguration realmConfiguration = new RealmConfiguration.Builder()
                .schemaVersion(1)
                .migration(new SWRealmMigration())
                .build();
        Realm.setDefaultConfiguration(realmConfiguration);

        // Branch.getInstance() (share links, logout) needs the instance created first.
        Branch.getAutoInstance(this);

        // Picasso.get() is called without a context, so the shared instance is built from this one.
        // Picasso allows it to be set once per process, which may create the application again.
        if (!picassoSet) {
            Picasso.setSingletonInstance(new Picasso.Builder(this).build());
            picassoSet = true;
        }

        // SWBaseFragment reads FacebookSdk.getApplicationContext() and SWBaseActivity makes an
        // AppEventsLogger; both need the SDK initialised. The app id comes from the manifest.
        FacebookSdk.sdkInitialize(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
