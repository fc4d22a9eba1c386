/*
 * Declares an empty class with no fields or methods.
 */
package com.evralix.shopwellandroid.login;

public class TwitterHelper  {

}
