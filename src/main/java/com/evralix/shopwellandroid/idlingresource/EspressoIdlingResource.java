/*
 * Exposes one shared CountingIdlingResource named GLOBAL through static methods, so
 * increments and decrements from anywhere in the app move the same instance that getIdlingResource
 * hands to Espresso tests.
 */
package com.evralix.shopwellandroid.idlingresource;

import androidx.test.espresso.IdlingResource;
import androidx.test.espresso.idling.CountingIdlingResource;

public class EspressoIdlingResource {

    private static final String RESOURCE = "GLOBAL";

    private static CountingIdlingResource
    		simpleIdlingresource = new CountingIdlingResource(RESOURCE);

    public static void increment() {
        simpleIdlingresource.increment();
    }

    public static void decrement() {
        simpleIdlingresource.decrement();
    }

    public static IdlingResource getIdlingResource() {
        return simpleIdlingresource;
    }

}
