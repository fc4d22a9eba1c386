package com.evralix.shopwellandroid.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.text.format.DateUtils;

import com.evralix.shopwellandroid.Config;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * Shared state and helpers of the older screens and the MobileAPI tasks.
 */
public class Global {

    // A cached API result is used for this long after it was stored.
    private static final long CACHE_TIMEOUT_MILLIS = 15 * 60 * 1000;
    // The server session is taken as expired after this long without a call.
    private static final long SESSION_TIMEOUT_MILLIS = 30 * 60 * 1000;

    public static NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(Locale.US);

    // Set on startup and when profiles may have changed: the next cache check drops every cached
    // result.
    public static boolean shouldInvalidateCache = false;

    public static boolean shouldReauthGoogle = false;

    // Off while reauthentication runs; MobileAPI calls wait until it is back on.
    private static volatile boolean greenLight = true;

    // True when the user's credentials are stored, false while signing in.
    private static boolean cachedUser = false;

    private static Location lastLoc;

    public static String getServerUrl(Context context) {
        return Config.SERVER_ENDPOINT;
    }

    public static String getCurrentVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * The current time in milliseconds, as stored in Pref (active time, cache times).
     */
    public static String getCurrentTimeString() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * True when there is no cached result for url in prefSet or it is older than the cache
     * timeout. A pending shouldInvalidateCache clears the whole cache first.
     */
    public static boolean cachedJsonExpired(Context context, String url, String prefSet) {
        Pref pref = new Pref(context);
        if (shouldInvalidateCache) {
            shouldInvalidateCache = false;
            pref.clearURLCache();
            return true;
        }
        if (pref.getURLCache(url, prefSet).length() == 0) {
            return true;
        }
        long cachedTime = Long.parseLong(pref.getURLTimeOut(url, prefSet));
        return System.currentTimeMillis() - cachedTime > CACHE_TIMEOUT_MILLIS;
    }

    /**
     * True when the last call to the server (Pref active time) is older than the session timeout.
     */
    public static boolean jsessionExpired(Context context) {
        long activeTime = Long.parseLong(new Pref(context).getActiveTime());
        return System.currentTimeMillis() - activeTime > SESSION_TIMEOUT_MILLIS;
    }

    public static boolean isGreenLight() {
        return greenLight;
    }

    public static void setGreenLight(boolean value) {
        greenLight = value;
    }

    public static boolean isCachedUser() {
        return cachedUser;
    }

    public static void setCachedUser(boolean value) {
        cachedUser = value;
    }

    /**
     * For example "5 minutes ago".
     */
    public static String getTimeAgo(long time) {
        return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(),
                DateUtils.MINUTE_IN_MILLIS).toString();
    }

    public static int convertToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Icon of an avoid preference, given its id or its "label|id" row; 0 when there is none.
     */
    public static int getIconForAllergy(String key, boolean white) {
        String[] parts = key.split("\\|");
        return getIcon("icon_allergy_", parts[parts.length - 1], white);
    }

    /**
     * Icon of a manage goal, given its label or its "label|id" row; 0 when there is none.
     */
    public static int getIconForManage(String key, boolean white) {
        return getIcon("icon_manage_", key.split("\\|")[0], white);
    }

    /**
     * Icon of a shop-for goal, given its label or its "label|id" row; 0 when there is none.
     */
    public static int getIconForShopFor(String key, boolean white) {
        return getIcon("icon_shopfor_", key.split("\\|")[0], white);
    }

    // The drawable is named from the prefix and the name in lower case with every other character
    // as "_", e.g. "icon_manage_heart_health_white" for "Heart Health".
    private static int getIcon(String prefix, String name, boolean white) {
        Context context = SWApplication.getAppContext();
        String drawableName = prefix + name.trim().toLowerCase(Locale.US).replaceAll("[^a-z0-9]+", "_")
                + (white ? "_white" : "");
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

    /**
     * The context must be a LocationListener (HomePage); it receives network location updates.
     */
    public static void startLocationListener(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 60 * 1000, 100,
                (LocationListener) context);
    }

    public static void stopLocationListener(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates((LocationListener) context);
    }

    public static void updateStoredLocation(Location location) {
        lastLoc = location;
    }

    public static Location getLastLoc() {
        return lastLoc;
    }
}
