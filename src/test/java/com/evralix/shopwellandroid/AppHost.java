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

    /**
     * Starts the stand-in for the app's servers (stubs/server) once per JVM, and lets Retrofit take
     * its Android mode (callbacks on the main thread) as on a phone: Retrofit picks it only when
     * java.vm.name reads "Dalvik" while its Platform class first loads, once per sandbox.
     */
    public static void backend() {
        server.Server.start();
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

    /** Launches PageZero as the launcher does and returns the screen it leads to. */
    public static Activity launch() {
        backend();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.evralix.shopwellandroid", PageZero.class.getName());
        return follow(Robolectric.buildActivity(PageZero.class, launcher).setup().get());
    }

    /** Starts the activity that {@code from} started last, as the system would, and returns it. */
    public static Activity follow(Activity from) {
        settle();
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            next = shadowOf(from.getApplication()).getNextStartedActivity();
        }
        if (next == null) {
            return from;
        }
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Activity opened = Robolectric.buildActivity(type, next).setup().get();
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

    /** Runs the main looper until what is due has run, moving its clock a little. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
