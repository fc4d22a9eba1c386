/*
 * Exposes one shared SimpleCountingIdlingResource named GLOBAL through static methods, so
 * increments and decrements from anywhere in the app move the same instance that getIdlingResource
 * hands to Espresso tests.
 */
package com.evralix.shopwellandroid.idlingresource;

import androidx.test.espresso.IdlingResource;

public class EspressoIdlingResource {

    private static final String RESOURCE = "GLOBAL";

    private static SimpleCountingIdlingResource
    		simpleIdlingresource = new SimpleCountingIdlingResource(RESOURCE);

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
