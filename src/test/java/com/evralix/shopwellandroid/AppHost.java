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

    /** Launches PageZero as the launcher does and returns the screen it leads to. */
    public static Activity launch() {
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

    /** Runs the main looper until what is due has run, moving its clock a little. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
