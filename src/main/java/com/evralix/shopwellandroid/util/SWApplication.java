package com.evralix.shopwellandroid.util;

import android.app.Application;
import android.content.Context;

import io.branch.referral.Branch;
import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application class. Keeps the application context for code that has none at hand and sets
 * up the libraries that the screens use without setting them up themselves.
 */
public class SWApplication extends Application {

    private static Context appContext;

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
    }

    public static Context getAppContext() {
        return appContext;
    }
}
