package com.evralix.shopwellandroid.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product category offered on the search screen; its id is the query of a category search.
 */
public class SWSearchCategory {

    public String id;
    public String name;
    public String imageUrl;

    /**
     * Missing or null keys leave the fields null; a type error is printed and ignored. A numeric
     * id is kept as its text.
     */
    public SWSearchCategory(JSONObject jsonObj) {

        try {

            if (jsonObj.has("id") && !jsonObj.isNull("id")) {
                id = jsonObj.getString("id");
            }
            if (jsonObj.has("name") && !jsonObj.isNull("name")) {
                name = jsonObj.getString("name");
            }
            if (jsonObj.has("imageUrl") && !jsonObj.isNull("imageUrl")) {
                imageUrl = jsonObj.getString("imageUrl");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
