/*
 * Holds one quick fact's name, label and display color string, which SWProduct fills in.
 */
package com.evralix.shopwellandroid.models;

import java.io.Serializable;

public class SWProductQuickFact implements Serializable {

    public String quickFactName;
    public String quickFactLabel;
    public String quickFactColorString;
}
