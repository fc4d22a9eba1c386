/*
 * Holds nothing but a family member's name as a String.
 */
package com.evralix.shopwellandroid.models;

public class SWFamilyMember {

    public String name;
}
