/*
 * Models one shopping list entry, stored through Realm and built from a server JSON object. The
 * JSON constructor starts each field at an empty or zero default and overwrites only keys that are
 * present and not JSON null; the nested product is parsed into SWTradeUpProduct but is not stored
 * by Realm.
 */
package com.evralix.shopwellandroid.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

@RealmClass
public class SWListItem extends RealmObject implements Serializable {

    @PrimaryKey
    public String id;
    public String label;
    public String note;
    public int quantity;
    public String quantityUnit;
    public boolean isNew;


    @Ignore
    public SWTradeUpProduct product;

    //empty constructor required for Realm
    public SWListItem() {

        label = "";
        note = "";
        quantity = 0;
        quantityUnit = "";
        isNew = false;

    }

    public SWListItem(JSONObject itemJSON) {

        label = "";
        note = "";
        quantity = 0;
        quantityUnit = "";
        isNew = false;

        // A JSONException stops parsing at the bad key; earlier fields keep their parsed values
        // and the rest keep their defaults.
        try {
            if (itemJSON.has("id") && !itemJSON.isNull("id")) {
                id  = itemJSON.getString("id");
            }
            if (itemJSON.has("label") && !itemJSON.isNull("label")) {
                label  = itemJSON.getString("label");
            }
            if (itemJSON.has("note") && !itemJSON.isNull("note")) {
                note  = itemJSON.getString("note");
            }
            if (itemJSON.has("quantity") && !itemJSON.isNull("quantity")) {
                quantity  = itemJSON.getInt("quantity");
            }
            // The server sends this key in snake case, unlike the other keys.
            if (itemJSON.has("quantity_unit") && !itemJSON.isNull("quantity_unit")) {
                quantityUnit  = itemJSON.getString("quantity_unit");
            }

            if (itemJSON.has("product") && !itemJSON.isNull("product")) {
                product = new SWTradeUpProduct(itemJSON.getJSONObject("product"));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
