package com.evralix.shopwellandroid;

import java.util.Map;

/**
 * Robolectric calls this as it sets up each test, before it clears the last test's application.
 * A test ends with its screens still live, and their requests may still be on their way. What one
 * posts to the main thread after the loopers are reset would run in Robolectric's own setup of the
 * next test, with no application there. So the setup first waits until no thread is at the app's
 * work any more; what they posted is then dropped with the loopers, as a process that has ended
 * would drop it.
 */
public class QuietStart implements org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        // Older API calls wait while another one has the red light; a new process has none.
        com.evralix.shopwellandroid.util.Global.setGreenLight(true);
        long end = System.currentTimeMillis() + 10000;
        // A task handed to a pool shows in no thread until one takes it: three looks in a row.
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Whether a thread is still at the app's work: a task, a request or a picture on its way. */
    public static boolean busy() {
        java.util.concurrent.ThreadPoolExecutor tasks = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        if (!tasks.getQueue().isEmpty()) {
            return true;
        }
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                if (name.startsWith("com.evralix.") || name.startsWith("android.os.AsyncTask$")
                        || name.startsWith("okhttp3.") && name.endsWith("RealCall$AsyncCall")
                        || name.startsWith("com.squareup.picasso.BitmapHunter") || name.startsWith("io.branch.")) {
                    return true;
                }
            }
        }
        return false;
    }
}
