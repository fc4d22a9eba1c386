/*
 * Contract for returning the object held at a given integer position.
 */
package com.evralix.shopwellandroid.myproductfeed;

public interface ObjectAtPositionInterface {
    public Object getObjectAtPosition(int position);
}
