/*
 * Holds a search term and its source. They are set directly after the empty constructor, or read
 * from JSON, where absent or null keys leave the fields null.
 */
package com.evralix.shopwellandroid.models;

import org.json.JSONException;
import org.json.JSONObject;

public class SWSearchTerm {

    public String term;
    public String source;

    public SWSearchTerm() {
    }


    /**
     * A parse error is only printed and leaves any field not yet read as null.
     */
    public SWSearchTerm(JSONObject jsonObj) {

        try {

            if (jsonObj.has("term") && !jsonObj.isNull("term")) {
                term = jsonObj.getString("term");
            }
            if (jsonObj.has("source") && !jsonObj.isNull("source")) {
                source = jsonObj.getString("source");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
