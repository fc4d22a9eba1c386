package com.evralix.shopwellandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;

import java.time.Duration;

/** The host's part in the tests: starts the app from its launcher and follows the screens it opens. */
public class AppHost {

    private static android.app.Application application;
    /** The screens this run started and has not stopped. */
    private static final java.util.List<org.robolectric.android.controller.ActivityController<?>> started = new java.util.ArrayList<>();

    /**
     * Starts the stand-in for the app's servers (stubs/server) once per JVM, and lets Retrofit take
     * its Android mode (callbacks on the main thread) as on a phone: Retrofit picks it only when
     * java.vm.name reads "Dalvik" while its Platform class first loads, once per sandbox.
     */
    public static void backend() {
        server.Server.start();
        // A phone's runtime has a default handler for what a background thread throws; a plain
        // JVM has none, and Mixpanel then ends the whole process.
        if (Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        }
        // The network layer is a process-wide singleton; each test has a new application, as
        // each run of the app on a phone has a new process.
        if (org.robolectric.RuntimeEnvironment.getApplication() != application) {
            application = org.robolectric.RuntimeEnvironment.getApplication();
            started.clear();
            com.evralix.shopwellandroid.networklayer.SWNetworkLayer.setInstanceAsNull();
            com.evralix.shopwellandroid.util.HttpClientFactory.setClient(null);
            // Android creates the content providers the manifest declares as the process starts
            // (the libraries' init providers among them); Robolectric only when one is resolved.
            try {
                for (android.content.pm.ProviderInfo provider : application.getPackageManager().getPackageInfo(
                        application.getPackageName(), android.content.pm.PackageManager.GET_PROVIDERS).providers) {
                    Robolectric.buildContentProvider(Class.forName(provider.name).asSubclass(android.content.ContentProvider.class)).create(provider);
                }
            } catch (ReflectiveOperationException | android.content.pm.PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            // A phone grants the app its normal permissions at install; Branch checks INTERNET.
            shadowOf(application).grantPermissions(android.Manifest.permission.INTERNET);
            // Branch keeps its instance (made with the first application, with its session and
            // request queue) in statics: a new process makes it afresh, as SWApplication does.
            if (io.branch.referral.Branch.getInstance().getApplicationContext() != application) {
                branchReset();
            }
            // FileProvider keeps the folders of the first application it served, in a static map.
            try {
                java.lang.reflect.Field paths = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
                paths.setAccessible(true);
                ((java.util.Map<?, ?>) paths.get(null)).clear();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform");
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    private static void branchReset() {
        try {
            java.lang.reflect.Method shutDown = io.branch.referral.Branch.class.getDeclaredMethod("shutDown");
            shutDown.setAccessible(true);
            shutDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        io.branch.referral.Branch.getAutoInstance(application);
    }

    /**
     * Signs a new user up on the stand-in's sign-in host through the app's Auth0 client and keeps
     * the session as EmailSignInFragment does after an e-mail sign-in (tokens, account, profile),
     * so that launch() then leads to the tab bar signed in. Returns the user's e-mail.
     */
    public static String signIn() {
        backend();
        android.content.Context context = com.evralix.shopwellandroid.util.SWApplication.getAppContext();
        com.evralix.shopwellandroid.util.SWPrefereneces preferences = new com.evralix.shopwellandroid.util.SWPrefereneces(context);
        String email = "user-" + java.util.UUID.randomUUID() + "@example.com";
        com.auth0.android.Auth0 auth0 = new com.auth0.android.Auth0(preferences.getAuth0ClientId(), preferences.getAuth0Domain());
        auth0.setOIDCConformant(true);
        com.auth0.android.result.Credentials credentials;
        try {
            credentials = new com.auth0.android.authentication.AuthenticationAPIClient(auth0)
                    .signUp(email, "secret123", context.getString(R.string.auth0_database_name))
                    .setScope(context.getString(R.string.auth0_scope))
                    .execute();
        } catch (com.auth0.android.Auth0Exception e) {
            throw new IllegalStateException(e);
        }
        preferences.setLoginType("LOGIN_TYPE_EMAIL");
        preferences.setAuthToken("Bearer " + credentials.getIdToken());
        preferences.setRefreshToken(credentials.getRefreshToken());
        preferences.setAuthExpirationTimeUTC(com.evralix.shopwellandroid.util.SWUtils.getExpireTimeFromJWT(credentials.getIdToken()));
        final Object[] profile = new Object[1];
        com.evralix.shopwellandroid.networklayer.SWNetworkLayer.getSharedInstance().createDamAccount((account, error, status) -> {
            if (error != null) {
                throw new IllegalStateException(String.valueOf(error));
            }
            com.evralix.shopwellandroid.networklayer.SWNetworkLayer.getSharedInstance().getUserProfile((result, problem, code) ->
                    profile[0] = problem != null ? "profile: " + problem : result);
        });
        await(() -> profile[0] != null);
        if (!(profile[0] instanceof org.json.JSONObject)) {
            throw new IllegalStateException(String.valueOf(profile[0]));
        }
        preferences.storeUserProfile((org.json.JSONObject) profile[0]);
        return email;
    }

    /**
     * Registers a new account on the stand-in's older API (stubs/server LegacyRoutes) and stores
     * its e-mail and password as the older app kept them (Pref), so that the older screens sign in
     * with them. Returns the e-mail; the password is LEGACY_PASSWORD.
     */
    public static String legacyAccount() {
        backend();
        String email = "legacy-" + java.util.UUID.randomUUID() + "@example.com";
        String answer = legacyCall(null, "/user/save.json", "email_address=" + email + "&password=" + LEGACY_PASSWORD + "&subscribe=true");
        if (!answer.contains("success")) {
            throw new IllegalStateException(answer);
        }
        com.evralix.shopwellandroid.util.Pref pref = new com.evralix.shopwellandroid.util.Pref(
                com.evralix.shopwellandroid.util.SWApplication.getAppContext());
        pref.setStoredUser(email);
        pref.setStoredPw(LEGACY_PASSWORD);
        return email;
    }

    public static final String LEGACY_PASSWORD = "legacy-pw";

    /**
     * What the older API answers an account (e-mail, with LEGACY_PASSWORD) for path, in a session
     * of its own: for what the screens do not show. A form body makes it a POST.
     */
    public static String legacyCall(String email, String path, String form) {
        try {
            String cookie = "";
            if (email != null) {
                java.net.HttpURLConnection login = (java.net.HttpURLConnection) new java.net.URL(
                        "http://" + Config.SERVER_ENDPOINT + "/j_spring_security_check").openConnection();
                login.setInstanceFollowRedirects(false);
                login.setDoOutput(true);
                login.getOutputStream().write(("j_username=" + email + "&j_password=" + LEGACY_PASSWORD).getBytes("UTF-8"));
                cookie = String.valueOf(login.getHeaderField("Set-Cookie")).split(";")[0];
            }
            java.net.HttpURLConnection call = (java.net.HttpURLConnection) new java.net.URL(
                    "http://" + Config.SERVER_ENDPOINT + path).openConnection();
            call.setRequestProperty("Cookie", cookie);
            if (form != null) {
                call.setDoOutput(true);
                call.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                call.getOutputStream().write(form.getBytes("UTF-8"));
            }
            java.io.InputStream in = call.getResponseCode() < 400 ? call.getInputStream() : call.getErrorStream();
            return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Hands the push service a data message of this type, as the push service would, and opens
     * what a tap on the notification it posts opens (HomePage, on the screen the type names).
     */
    public static HomePage tapNotification(String type) {
        backend();
        com.evralix.shopwellandroid.util.firebase.MyFirebaseMessagingService service = Robolectric
                .buildService(com.evralix.shopwellandroid.util.firebase.MyFirebaseMessagingService.class).create().get();
        service.onMessageReceived(new com.google.firebase.messaging.RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("message", "A message of type " + type).addData("type", type).build());
        android.app.NotificationManager manager = (android.app.NotificationManager)
                service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
        android.app.Notification notification = shadowOf(manager)
                .getNotification(com.evralix.shopwellandroid.util.firebase.MyFirebaseMessagingService.NOTIFICATION_ID);
        HomePage home = start(HomePage.class, shadowOf(notification.contentIntent).getSavedIntent());
        settle();
        return home;
    }

    /**
     * A new older account with its session open, as after the user opened HomePage from a
     * notification (its first calls sign in with the stored e-mail and password). Returns the e-mail.
     */
    public static String legacySession() {
        String email = legacyAccount();
        HomePage home = tapNotification("HOME");
        await(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(home).getString("JSESSIONID", "").length() > 0
                && com.evralix.shopwellandroid.util.Global.isGreenLight());
        return email;
    }

    /**
     * The dialog this screen shows last that holds a view with this id, or null. (Calls an earlier
     * test left running may show dialogs on its screens meanwhile.)
     */
    public static android.app.Dialog shownDialog(Activity screen, int viewId) {
        android.app.Dialog found = null;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            android.content.Context owner = dialog.getContext();
            while (!(owner instanceof Activity) && owner instanceof android.content.ContextWrapper) {
                owner = ((android.content.ContextWrapper) owner).getBaseContext();
            }
            if (owner == screen && dialog.isShowing() && dialog.findViewById(viewId) != null) {
                found = dialog;
            }
        }
        return found;
    }

    /** Launches PageZero as the launcher does and returns the screen it leads to. */
    public static Activity launch() {
        backend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evralix.shopwellandroid", PageZero.class.getName());
        return follow(start(PageZero.class, launcher));
    }

    /**
     * Opens a link as the system does when it is tapped in another app: the app's screens are in
     * the background (stopped), and the activity whose intent filter takes the link starts with a
     * VIEW intent of it. Returns the screen it leads to.
     */
    public static Activity open(String link) {
        backend();
        for (org.robolectric.android.controller.ActivityController<?> screen : started) {
            screen.pause().stop();
        }
        started.clear();
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        android.content.pm.ResolveInfo target = application.getPackageManager().resolveActivity(view, 0);
        if (target == null) {
            throw new AssertionError("no activity takes " + link);
        }
        view.setClassName(target.activityInfo.packageName, target.activityInfo.name);
        try {
            return follow(start(Class.forName(target.activityInfo.name).asSubclass(Activity.class), view));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        org.robolectric.android.controller.ActivityController<T> screen = Robolectric.buildActivity(type, intent);
        started.add(screen);
        return screen.setup().get();
    }

    /** Starts the activity that {@code from} started last, as the system would, and returns it. */
    public static Activity follow(Activity from) {
        settle();
        // The start screen moves on once Branch has answered (its servers' stand-in, in real time).
        if (from instanceof PageZero) {
            await(() -> shadowOf(from).peekNextStartedActivity() != null
                    || shadowOf(from.getApplication()).peekNextStartedActivity() != null);
        }
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = start(type, next);
            settle();
            return opened;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void tap(View view) {
        view.performClick();
        settle();
    }

    /**
     * Waits, in real time (at most 20 s), until the condition holds, running the main looper
     * meanwhile: the answers of the servers arrive on other threads.
     */
    public static void await(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("still waiting after 20 s");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        settle();
    }

    /**
     * Gives the host's LocationManager a fix from this provider, taken at this time since boot:
     * what its listeners get, and its last known location.
     */
    public static void locate(String provider, double latitude, double longitude, long elapsedMillis) {
        android.location.Location fix = new android.location.Location(provider);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(java.util.concurrent.TimeUnit.MILLISECONDS.toNanos(elapsedMillis));
        shadowOf((android.location.LocationManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
        settle();
    }

    /** Runs the main looper until what is due has run, moving its clock a little. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
