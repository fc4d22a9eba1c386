/*
 * Holds a nutrient name and its quantity, both as text, set in the constructor.
 */
package com.evralix.shopwellandroid.models;

public class SWProductNutrition {

    public String name;
    public String quantity;

    public SWProductNutrition(String name, String quantity) {
        this.name = name;
        this.quantity = quantity;
    }

}
