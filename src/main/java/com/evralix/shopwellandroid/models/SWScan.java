/*
 * Builds a scan record from JSON: an id, a title, photo file names and the products found, each
 * parsed by the SWProduct constructor. Lists are created before parsing, so they are empty rather
 * than null when keys are missing. Dummy scans are read from a bundled asset with the same
 * constructor, and getDummyImagePath uses the first photo.
 */
package com.evralix.shopwellandroid.models;

import com.evralix.shopwellandroid.util.SWApplication;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SWScan {

    public int scanId;
    public String title;

    public ArrayList<String> photos;

    public ArrayList<SWProduct> products;


    /**
     * Keys are read only when present and not JSON null. A JSONException stops parsing, but
     * products already added are kept. A failure inside an SWProduct constructor is caught there
     * and does not reach this method.
     */
    public SWScan(JSONObject jsonObj) {

        photos = new ArrayList<>();
        products = new ArrayList<>();

        try {

            if (jsonObj.has("scan_id") && !jsonObj.isNull("scan_id")) {
                scanId = jsonObj.getInt("scan_id");
            }
            if (jsonObj.has("title") && !jsonObj.isNull("title")) {
                title = jsonObj.getString("title");
            }

            if (jsonObj.has("photos") && !jsonObj.isNull("photos")) {
                JSONArray array = jsonObj.getJSONArray("photos");

                for (int i = 0; i < array.length(); i++) {
                    String photoItem = array.getString(i);
                    photos.add(photoItem);
                }
            }

            if (jsonObj.has("products") && !jsonObj.isNull("products")) {
                JSONArray array = jsonObj.getJSONArray("products");

                for (int i = 0; i < array.length(); i++) {
                    JSONObject itemObj = array.getJSONObject(i);
                    SWProduct product = new SWProduct(itemObj);
                    products.add(product);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the asset text throws JSONException. The cast below assumes every element
     * is a JSON object.
     */
    public static ArrayList<SWScan> getDummyListItems() {
        String jsonString = getJsonStringForDummyData();

        ArrayList<SWScan> scans = new ArrayList<>();
        try {
            JSONArray jArray = new JSONArray(jsonString);
            for (int i = 0; i < jArray.length(); ++i) {
                JSONObject obj = (JSONObject) jArray.get(i);

                SWScan scanItem = new SWScan(obj);
                scans.add(scanItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return scans;
    }

    /**
     * Sizes the buffer from available(), decodes the bytes read as UTF-8, and returns null on any
     * IOException.
     */
    private static String getJsonStringForDummyData() {
        String jsonString = null;

        InputStream is;
        try {
            is = SWApplication.getAppContext().getAssets().open("dummy/scan/scans.json");


            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            jsonString = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return jsonString;
    }

    /**
     * Returns an empty string when there are no photos. Otherwise returns the first photo's path
     * relative to the assets.
     */
    public String getDummyImagePath() {
        if (photos.size() > 0)
            return "dummy/scan/" + photos.get(0);
        else return "";
    }
}
