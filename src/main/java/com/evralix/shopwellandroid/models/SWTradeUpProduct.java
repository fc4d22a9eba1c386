/*
 * Builds one product record from a JSON object and turns its fit score fields into display text.
 * Each key is copied only when present and non-null, so an absent key leaves its field at the
 * declared default. hasScore decides whether a score means anything, and getMatchString relies on
 * it before bucketing the number, while getScoreString checks the type itself. The class is
 * Serializable, but geoLocation is transient and is dropped from serialized copies.
 */
package com.evralix.shopwellandroid.models;

import android.location.Location;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SWTradeUpProduct implements Serializable {

    public String productId;
    public String productName;
    public String productDescription;
    public String productImage;
    public double productSize;
    public String productSizeUnit;
    public String productUpc;
    public String productBrandName;
    /**
     * Stays 0 when the payload has no fit_score, and getScoreString then shows "0" for any type
     * that is not one of the special constants.
     */
    public int productFitScore = 0;
    public String productFitScoreLabel;
    public String productFitScoreType;
    public String thrivePageUrl;
    public String productPrice;
    /**
     * Transient, so a deserialized copy has this null even when the original held a location.
     */
    public transient Location geoLocation;
    public boolean matchesAvoids = false;
    public boolean matchesDontWants = false;
    public boolean matchesWants = false;

    /**
     * has plus isNull treats a missing key and an explicit JSON null alike. All reads share one
     * try, so the first JSONException, such as a non-numeric fit_score, stops parsing and every
     * later field keeps its default.
     */
    public SWTradeUpProduct(JSONObject jsonObject) {

        try {

            if (jsonObject.has("id") && !jsonObject.isNull("id")) {this.productId = jsonObject.getString("id");}
            if (jsonObject.has("product_name") && !jsonObject.isNull("product_name")) {this.productName = jsonObject.getString("product_name");}
            if (jsonObject.has("product_description") && !jsonObject.isNull("product_description")) {this.productDescription = jsonObject.getString("product_description");}
            if (jsonObject.has("product_image") && !jsonObject.isNull("product_image")) {
                // Swap the thumbnail image for the full-size one
                String image = jsonObject.getString("product_image");
                // Only a URL with one of the two thumbnail suffixes is stored; for example
                // a_thumb.png becomes a_full.jpg, and a URL with neither suffix leaves
                // productImage null.
                if (image.contains("thumb.png")) {
                    image = image.replace("thumb.png", "full.jpg");
                    this.productImage = image;
                } else if (image.contains("thumb.jpg")) {
                    image = image.replace("thumb.jpg", "full.jpg");
                    this.productImage = image;
                }

            }
            if (jsonObject.has("product_size") && !jsonObject.isNull("product_size")) {this.productSize = jsonObject.getDouble("product_size");}
            if (jsonObject.has("product_size_unit") && !jsonObject.isNull("product_size_unit")) {this.productSizeUnit = jsonObject.getString("product_size_unit");}
            if (jsonObject.has("upc") && !jsonObject.isNull("upc")) {this.productUpc = jsonObject.getString("upc");}
            if (jsonObject.has("brand_name") && !jsonObject.isNull("brand_name")) {this.productBrandName = jsonObject.getString("brand_name");}
            if (jsonObject.has("fit_score") && !jsonObject.isNull("fit_score")) {this.productFitScore = jsonObject.getInt("fit_score");}
            if (jsonObject.has("fit_score_label") && !jsonObject.isNull("fit_score_label")) {this.productFitScoreLabel = jsonObject.getString("fit_score_label");}
            if (jsonObject.has("thrivePageUrl") && !jsonObject.isNull("thrivePageUrl")) {this.thrivePageUrl = jsonObject.getString("thrivePageUrl");}
            if (jsonObject.has("productPrice") && !jsonObject.isNull("productPrice")) {this.productPrice = jsonObject.getString("productPrice");}
            // Falls back to an empty string rather than null, which hasScore treats as no score
            // and getScoreString formats as the plain number.
            if (jsonObject.has("fit_score_type") && !jsonObject.isNull("fit_score_type")) {this.productFitScoreType = jsonObject.getString("fit_score_type");} else { this.productFitScoreType = "";}
            if (jsonObject.has("geoLocation") && !jsonObject.isNull("geoLocation")) {
                JSONObject geoLocationJson = jsonObject.getJSONObject("geoLocation");
                // isNull also returns true for an absent key, so a Location is built only when
                // both coordinates are present and non-null.
                if (!geoLocationJson.isNull("latitude") && !geoLocationJson.isNull("longitude")) {
                    this.geoLocation = new Location("scan_location");
                    this.geoLocation.setLatitude(geoLocationJson.getDouble("latitude"));
                    this.geoLocation.setLongitude(geoLocationJson.getDouble("longitude"));
                }
            }
            if (jsonObject.has("matches_avoids") && !jsonObject.isNull("matches_avoids")) {this.matchesAvoids = jsonObject.getBoolean("matches_avoids");}
            if (jsonObject.has("matches_dont_wants") && !jsonObject.isNull("matches_dont_wants")) {this.matchesDontWants = jsonObject.getBoolean("matches_dont_wants");}
            if (jsonObject.has("matches_wants") && !jsonObject.isNull("matches_wants")) {this.matchesWants = jsonObject.getBoolean("matches_wants");}


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * True only for a non-null type that is neither of the two SWProduct no-score constants, nor
     * empty, nor the text "null".
     */
    public boolean hasScore() {
        return this.productFitScoreType != null
                && !this.productFitScoreType.equals(SWProduct.ProductScoreTypeNone)
                && !this.productFitScoreType.equals(SWProduct.ProductScoreTypeNoScore)
                && !this.productFitScoreType.equals("")
                && !this.productFitScoreType.equals("null");
    }

    /**
     * Unlike hasScore, an empty type falls into the last branch and shows the number. A null type,
     * left when parsing stopped before fit_score_type was read, gives "0".
     */
    public String getScoreString() {
        String scoreString = "0";
        if (this.productFitScoreType != null) {
            if (this.productFitScoreType.equals(SWProduct.ProductScoreTypeNone)) {
                scoreString = "N/A";
            } else if (this.productFitScoreType.equals(SWProduct.ProductScoreTypeNoScore)) {
                scoreString = "0";
            } else {
                // Formatted with the default locale; for example a score of 72 gives "72".
                scoreString = String.format("%d", this.productFitScore);
            }
        }
        return  scoreString;
    }

    /**
     * An allergy-type score always reads "Avoid!" whatever its number. Otherwise the score is
     * bucketed, so 72 falls in 70 to 84 and gives "Good Match!". A score below 0 or above 100
     * matches no range and stays "N/A", as does any product for which hasScore is false.
     */
    public String getMatchString() {
        String matchString = "N/A";
        if (this.hasScore()) {
            if (this.productFitScoreType.equals(SWProduct.ProductScoreTypeAllergy)) {
                matchString = "Avoid!";
            } else {
                if (this.productFitScore >= 0 && this.productFitScore <= 29) {
                    matchString = "Weak Match!";
                } else if (this.productFitScore >= 30 && this.productFitScore <= 69) {
                    matchString = "Okay Match!";
                } else if (this.productFitScore >= 70 && this.productFitScore <= 84) {
                    matchString = "Good Match!";
                } else if (this.productFitScore >= 85 && this.productFitScore <= 100) {
                    matchString = "Excellent Match!";
                }

            }
        }
        return matchString;
    }
}
